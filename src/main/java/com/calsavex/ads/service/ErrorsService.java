/*
 * Builds JSON error reports from the controller's session, SDK version, package name and device
 * data, then either sends one at once through the error API or saves it to a private file.
 * flushSavedErrors reads that saved file back and posts it. It deletes the file only when
 * makeRequest returns without throwing, so a failed send leaves the report for the next flush.
 * Each call to storeErrorReport replaces the file, so at most one saved report waits at a time.
 */
package com.calsavex.ads.service;

import android.content.Context;

import androidx.annotation.Nullable;

import com.calsavex.ads.Controller;
import com.calsavex.ads.exceptions.ErrorLevel;
import com.calsavex.ads.network.api.ErrorApi;
import com.calsavex.ads.request.DeviceData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorsService {

    private final ErrorApi errorApi;
    /**
     * File name shared by storeErrorReport and flushSavedErrors; both resolve it inside the app's
     * internal files directory, so it must stay the same in both.
     */
    private final String crashReportFilename = "calsavex_crash_report.json";
    public ErrorsService() {
        errorApi = new ErrorApi();
    }

    public void flushSavedErrors(Context context) {
        // getFilesDir is the directory that openFileOutput writes into, so this points at the file
        // storeErrorReport produced.
        File cachedReport = new File(context.getFilesDir(), crashReportFilename);

        if (!cachedReport.exists()) {
            return;
        }

        FileInputStream fileInputStream = null;

        try {
            fileInputStream = new FileInputStream(cachedReport);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Copies the file in 1024-byte chunks until read returns -1 at end of file.
            while ((len = fileInputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }

            // Closed early on the normal path; the finally block closes again and ignores errors,
            // which covers a read that throws before this line.
            fileInputStream.close();

            String fileContent = byteArrayOutputStream.toString("UTF-8");
            // Malformed contents throw JSONException, which the catch below swallows, so the file
            // is kept and fails again on every flush.
            JSONObject castedJson = new JSONObject(fileContent);

            errorApi.makeRequest(castedJson);
            // Runs only after makeRequest returns without throwing; the boolean result of delete
            // is ignored.
            cachedReport.delete();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

    }

    /**
     * Returns {"userSession": ..., "data": {...}}, or null if any put throws JSONException, so
     * callers must handle null.
     */
    private JSONObject buildErrorReport(
            String app, String messageLog, String error, String trace,
            @Nullable JSONObject additionalData,
            ErrorLevel level
    ) {
        Controller controller = Controller.getInstance();

        JSONObject content = new JSONObject();
        JSONObject data = new JSONObject();

        try {
            content.put("userSession", controller.getUserSession());

            data.put("action", "reportError");
            data.put("level", level.getValue());
            data.put("messageLog", messageLog);
            data.put("error", error);
            data.put("trace", trace);
            data.put("app", app);
            data.put("integration", "SDK");
            data.put("sdkVer", controller.getVer());
            data.put("omidpn", "Displayio");
            data.put("pkgName", controller.getContext().getPackageName());

            // Starts from the DeviceData body and then sets osver from the controller's device
            // descriptor, replacing any osver the body already had.
            JSONObject deviceInfo = new DeviceData().body();
            deviceInfo.put("osver", controller.deviceDescriptor.osver);
            data.put("device", deviceInfo);

            // storeErrorReport always passes null here, so saved reports never carry
            // additionalData.
            if (additionalData != null) {
                data.put("additionalData", additionalData);
            }

            content.put("data", data);
            return content;
        } catch (JSONException e) {
            e.printStackTrace();
        }

       return null;
    }

    public void reportError(
            String app, String messageLog, String error, String trace,
            @Nullable JSONObject additionalData,
            ErrorLevel level
    ) {
        JSONObject content = buildErrorReport(app, messageLog, error, trace, additionalData, level);
        // sendReport drops the report silently when buildErrorReport returned null.
        sendReport(content);
    }

    public void storeErrorReport(
            Context context, String app, String messageLog, String error, String trace,
            ErrorLevel level
    ) {
        JSONObject content = buildErrorReport(app, messageLog, error, trace, null, level);

        if (content != null) {
            try {
                // MODE_PRIVATE truncates any existing file, so an unsent earlier report is
                // overwritten; try-with-resources closes the stream even if write throws.
                try (FileOutputStream fileOutputStream = context.openFileOutput(crashReportFilename, Context.MODE_PRIVATE)) {
                    fileOutputStream.write(content.toString().getBytes(StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendReport(JSONObject content) {
        // Guards against the null that buildErrorReport returns on JSONException.
        if (content == null) {
            return;
        }

        errorApi.makeRequest(content);
    }
}
