// Stand-in for the Play Age Signals API's manager (com.google.android.play:age-signals, AgeSignalsManager and
// its factory), under the obfuscated name AIFBase_Core imports. There is no Play Store on this device to ask,
// so every check fails and the caller falls back.
package d3;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class c_2
{
	// The answer of a check: user status, install ID and lower age bound
	public interface Result
	{
		Integer f();
		String d();
		Integer a();
	}

	private c_2()
	{
	}

	public static c_2 a(Context context)
	{
		return new c_2();
	}

	public Task<Result> a(d_2 request)
	{
		return Tasks.forException(new IllegalStateException("Play age signals are not available"));
	}
}
