// Stand-in for the display SDK's missing console logger of its remote-log classes: writes through android.util.Log.
package log;

import android.util.Log;

public final class ConsoleLogger {
    private static final ConsoleLogger INSTANCE = new ConsoleLogger();

    public static ConsoleLogger getInstance() {
        return INSTANCE;
    }

    public void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
