/*
 * Runs an OkHttp request synchronously on a pool thread, parses the body as a JSON object, and
 * posts one outcome to the listener on the main thread. A 204 status, a null body and an empty
 * body each produce their own no-data error. Any exception, including a JSON parse failure,
 * becomes a miscellaneous error.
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

public class BaseRequestTask extends AbstractRequestTask {
    protected ResponseListener listener;

    protected static final int EMPTY_RESPONSE_CODE = 204;
    protected static final String NO_DATA_IN_RESPONSE = "No data in response";
    protected static final String RESPONSE = "RESPONSE : ";

    public BaseRequestTask(Request okHttpRequest, ResponseListener listener) {
        super(okHttpRequest);
        this.listener = listener;
    }

    private void notifyNoContent() {
        listener.onError(new DIOError(DioErrorCode.ErrorNoDataInResponse,
                new Error(NO_DATA_IN_RESPONSE + " (Response code: " + EMPTY_RESPONSE_CODE + ")")));
    }

    private void notifyNullBody() {
        listener.onError(new DIOError(DioErrorCode.ErrorNoDataInResponse,
                new Error(NO_DATA_IN_RESPONSE + " (Response body is null)")));
    }

    private void notifyEmptyBody() {
        listener.onError(new DIOError(DioErrorCode.ErrorNoDataInResponse,
                new Error(NO_DATA_IN_RESPONSE + " (Response body is empty)")));
    }

    private void notifySuccess(JSONObject jsonObject) {
        listener.onSuccessResponse(jsonObject);
    }

    @Override
    public void run() {
        // try-with-resources closes the Response on every return path, which releases its
        // connection.
        try (Response response = HttpClientProvider.getInstance().newCall(request).execute()) {
            if (response.code() == EMPTY_RESPONSE_CODE) {
                // Checked before the body is read, since a 204 carries no content.
                getMainHandler().post(this::notifyNoContent);
                return;
            }
            ResponseBody body = response.body();
            if (body == null) {
                getMainHandler().post(this::notifyNullBody);
                return;
            }

            // string() reads the whole body into memory and can be called only once.
            String responseBody = body.string();
            if (responseBody.isEmpty()) {
                getMainHandler().post(this::notifyEmptyBody);
                return;
            }

            // A body that is not a JSON object throws here and ends in notifyFailure.
            JSONObject jsonObject = new JSONObject(responseBody);

            Controller.getInstance().logMessage(RESPONSE +
                    System.lineSeparator() +
                    jsonObject.toString(4), Log.DEBUG, "DIO_SDK");

            // Listener calls are posted to the main thread, so code on the listener side runs
            // there and not on the pool thread.
            getMainHandler().post(() -> notifySuccess(jsonObject));
        } catch (Exception e) {
            e.printStackTrace();
            getMainHandler().post(() -> notifyFailure(e));
        }
    }

    private void notifyFailure(Exception e) {
        listener.onError(new DIOError(DioErrorCode.ErrorMisc, e));
    }
}
