// Stand-in for the Open Measurement SDK (the web-ad SDK's "yoc" build, com.iab.omid.library.yoc): a walk's result, serialized off the main thread and published on it (start()).
package com.iab.omid.library.yoc.walking.async;

import android.os.Handler;
import android.os.Looper;
import com.iab.omid.library.yoc.walking.WalkSession;
import java.util.HashSet;
import java.util.concurrent.Executors;
import org.json.JSONObject;

public abstract class AsyncWalkTask {
    protected final WalkSession walkSession;
    protected final HashSet<String> sessionIds;
    protected final JSONObject jsonObject;
    protected final long timestamp;

    protected AsyncWalkTask(WalkSession walkSession, HashSet<String> sessionIds, JSONObject jsonObject, long timestamp) {
        this.walkSession = walkSession;
        this.sessionIds = sessionIds;
        this.jsonObject = jsonObject;
        this.timestamp = timestamp;
    }

    public abstract String doInBackground(Object... params);

    public void onPostExecute(String result) {
    }

    public void start() {
        Handler main = new Handler(Looper.getMainLooper());
        Executors.newSingleThreadExecutor().execute(() -> {
            String result = doInBackground();
            main.post(() -> onPostExecute(result));
        });
    }
}
