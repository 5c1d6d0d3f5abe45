// Stand-in for the display SDK's missing logger of its SDK and OM classes: levels, one shared instance, writes through
// android.util.Log.
package logging;

import android.util.Log;

public final class Logger2 {
    public enum Level { DEBUG, INFO, WARNING, ERROR }

    private static final Logger2 INSTANCE = new Logger2();

    public static Logger2 getInstance() {
        return INSTANCE;
    }

    public void log(String tag, String message) {
        Log.d(tag, message);
    }
}
