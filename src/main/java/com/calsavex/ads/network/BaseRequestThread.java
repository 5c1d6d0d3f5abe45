/*
 * Runs one HTTP request off the main thread, parses the body as a JSON object and reports the
 * outcome to a ResponseListener on the main thread. Status 204, a missing body and an empty body
 * all become a no-data error. Parse failures and I/O exceptions become a miscellaneous error.
 */
package com.calsavex.ads.network;

import android.util.Log;

import com.calsavex.ads.Controller;
import com.calsavex.ads.exceptions.DIOError;
import com.calsavex.ads.exceptions.DioErrorCode;
import com.calsavex.ads.listeners.ResponseListener;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class BaseRequestThread extends AbstractRequestThread {

    protected ResponseListener listener;

    public BaseRequestThread(Request request, ResponseListener listener) {
        super(request);
        this.listener = listener;
    }

    protected static final int EMPTY_RESPONSE_CODE = 204;
    protected static final String NO_DATA_IN_RESPONSE = "No data in response";

    protected static final String RESPONSE_LOG_PREF = "RESPONSE : ";

    @Override
    public void run() {
        try {
            // Try-with-resources closes the response, releasing its connection, on every return
            // path including the early ones.
            try (Response response = httpClient.newCall(request).execute()) {
                // Only 204 is handled specially here; any other status, including error codes,
                // goes on to body parsing.
                if (response.code() == EMPTY_RESPONSE_CODE) {
                    getMainHandler().post(this::handleEmptyResponse);
                    return;
                }

                ResponseBody body = response.body();
                if (body == null) {
                    getMainHandler().post(this::handleNullBody);
                    return;
                }

                // string() reads the whole body into memory and can be consumed only once.
                String strRes = body.string();

                if (strRes.isEmpty()) {
                    getMainHandler().post(this::handleEmptyBody);
                    return;
                }
                // Throws JSONException on text that is not a JSON object, such as an array, and
                // the outer catch reports that as ErrorMisc.
                JSONObject responseObj = new JSONObject(strRes);

                Controller.getInstance().logMessage(RESPONSE_LOG_PREF + System.lineSeparator() + responseObj.toString(4), Log.DEBUG, "DIO_SDK");

                // responseObj is effectively final, so the lambda can capture it for the
                // main-thread callback.
                getMainHandler().post(() -> handleSuccess(responseObj));
            }
        } catch (Exception e) {
            e.printStackTrace();
            getMainHandler().post(() -> handleError(e));
        }
    }


    private void handleEmptyResponse() {
        listener.onError(new DIOError(DioErrorCode.ErrorNoDataInResponse, new Error(NO_DATA_IN_RESPONSE)));
    }

    private void handleNullBody() {
        listener.onError(new DIOError(DioErrorCode.ErrorNoDataInResponse, new Error(NO_DATA_IN_RESPONSE)));
    }

    private void handleEmptyBody() {
        listener.onError(new DIOError(DioErrorCode.ErrorNoDataInResponse, new Error(NO_DATA_IN_RESPONSE)));
    }

    private void handleSuccess(JSONObject responseObj) {
        listener.onSuccessResponse(responseObj);
    }

    private void handleError(Exception e) {
        listener.onError(new DIOError(DioErrorCode.ErrorMisc, e));
    }
}
