// Stand-in for the FeedAd SDK's tag loader: a background task that posts the request to the ad server at the system
// property feedad.url (none set: no request). The stand-in reads no tag answers: no answer (HTTP 204 or an empty body),
// a failed request or an answer it can't read is reported as an AdException through the error callback.
package com.zalnenor.android.min;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

final class AdLoader {
    AdLoader(Context context, AdType type, FillChecker fillChecker, Callback onLoaded, Getter requestOptions,
             EventDispatcher dispatcher, Getter sdkOptions) {
    }

    @SuppressWarnings("deprecation")
    AsyncTask<StandaloneRequest, Void, AdException> load(Callback onResponse, Callback onError) {
        return new AsyncTask<StandaloneRequest, Void, AdException>() {
            @Override
            protected AdException doInBackground(StandaloneRequest... requests) {
                StandaloneRequest request = requests[0];
                String server = System.getProperty("feedad.url");
                if (server == null) return new AdException("no fill: no ad server", request.placementId, null);
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(server + "/tag").openConnection();
                    connection.setDoOutput(true);
                    String body = "placement=" + URLEncoder.encode(request.placementId, "UTF-8") + "&cycle=" + request.cycleId
                            + "&autoload=" + request.isAutoload + (request.tag == null ? "" : "&tag=" + request.tag.tag.getId());
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                    int code = connection.getResponseCode();
                    byte[] answer;
                    try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                        answer = in == null ? new byte[0] : in.readAllBytes();
                    }
                    if (code == 204 || code == 200 && answer.length == 0) {
                        return new AdException("no fill", request.placementId, null);
                    }
                    if (code != 200) return new AdException("HTTP " + code, request.placementId, null);
                    return new AdException("tag answer not readable (" + answer.length + " bytes)", request.placementId, null);
                } catch (IOException e) {
                    return new AdException("request failed: " + e, request.placementId, null);
                }
            }

            @Override
            protected void onPostExecute(AdException error) {
                onError.call(error);
            }
        };
    }
}
