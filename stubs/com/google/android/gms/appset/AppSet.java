// Stand-in for Google Play services' app set id API: this device has no Play services, so the task fails as the real
// one does then.
package com.google.android.gms.appset;

import android.content.Context;
import com.google.android.gms.tasks.Tasks;

public class AppSet {
    public static AppSetIdClient getClient(Context context) {
        return () -> Tasks.forException(new IllegalStateException("Google Play services are not available"));
    }
}
