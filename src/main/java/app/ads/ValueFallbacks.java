/*
 * Returns the value from a property's a() method, or the given fallback when that value is null.
 */
package app.ads;

import com.zalnenor.android.min.Z3;

public abstract class ValueFallbacks {
	public static Object orDefault(Z3 property, Object fallback){
		Object value = property.a();

		if(value == null)
			return fallback;
		else
			return value;
	}
}
