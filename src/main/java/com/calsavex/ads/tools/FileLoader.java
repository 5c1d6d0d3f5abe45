package com.calsavex.ads.tools;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calsavex.ads.Controller;
import com.calsavex.ads.network.FileLoaderClientProvider;

import java.io.File;
import java.security.MessageDigest;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

public class FileLoader {

    /**
     * Only an exact 200 counts as success; any other code, 204 included, is reported as an error.
     */
    protected static final int SUCCESS_RESPONSE_CODE = 200;
    public static final String ANDROID_LOCAL_RESOURCE = "android.resource://";
    public static final String MESSAGE_SUCCESS = "Media file loaded successfully";
    public static final String MESSAGE_FAIL = "Failed to load media file";

    private OnLoadedListener listener;

    private String cacheFilePath;
    private String cacheDirPath;
    private final String url;
    private boolean cached = false;

    /**
     * For local resources both cache paths stay null; exec and getUri check the prefix before
     * touching them.
     */
    public FileLoader(String url){
        this.url = url;
        if(url.contains(FileLoader.ANDROID_LOCAL_RESOURCE)){
            return;
        }

        cacheDirPath = Controller.getInstance().getContext().getCacheDir()
                + File.separator + "calsavex.ads" + "-" + "cache";
        // Yields <cacheDir>/calsavex.ads-cache/<40 hex chars>.cache, so the same URL always maps
        // to the same file.
        cacheFilePath = cacheDirPath
                + File.separator + sha1Hex(url) + ".cache";
    }

    public void exec(){
        if(url.contains(ANDROID_LOCAL_RESOURCE)){
            cached = true;
            if(listener != null){
                listener.onLoaded();
            }
            return;
        }

        File cacheDir = new File(cacheDirPath);
        // mkdirs runs only when the directory is missing; this failure is reported on the caller's
        // thread, not posted.
        if(!cacheDir.exists() && !cacheDir.mkdirs()) {
            Log.i("DIO_SDK", MESSAGE_FAIL);
            if(listener != null){
                listener.onLoadError();
            }
            return;
        }

        startDownload();
    }

    /**
     * A new main-looper Handler for every post; protected so a subclass can supply another one.
     */
    protected Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    public Uri getUri(){
        if(url.contains(ANDROID_LOCAL_RESOURCE)) {
            return Uri.parse(url);
        }
        
        File castedFile = new File(cacheFilePath);
        if (!castedFile.canRead()) {
            castedFile.setReadable(true);
        }

        // The cached path is returned only after a download in this instance succeeded. A file
        // left by an earlier run is ignored and the remote URL is returned.
        if(cached && castedFile.exists() && castedFile.length() > 0){
            return Uri.parse(cacheFilePath);
        }
        return Uri.parse(url);
    }

    public void setListener(OnLoadedListener listener){
        this.listener = listener;
    }

    private void startDownload() {
        // Every exec call starts a fresh thread, with no guard against overlapping downloads of
        // the same file.
        new Thread(this::download).start();
    }

    /** Reporting on main thread */
    private void reportHttpError() { if (listener != null) listener.onLoadError(); }
    /**
     * Every error reporter calls the same onLoadError, so the listener cannot tell which failure
     * happened.
     */
    private void reportEmptyBody() { if (listener != null) listener.onLoadError(); }
    private void reportLoaded() { if (listener != null) listener.onLoaded(); }
    private void reportWriteError() { if (listener != null) listener.onLoadError(); }
    private void reportNetworkError() { if (listener != null) listener.onLoadError(); }

    private void download() {
        Request request = new Request.Builder()
                .url(url)
                .build();

        Log.i("DIO_SDK", "Caching media file: " + url);

        // execute blocks, which is why download runs on its own thread; try-with-resources closes
        // the response on every path.
        try (Response response = FileLoaderClientProvider.getInstance().newCall(request).execute()) {
            int code = response.code();

            if (code != SUCCESS_RESPONSE_CODE) {
                getMainHandler().post(this::reportHttpError);
                Log.i("DIO_SDK", MESSAGE_FAIL);
                Controller.getInstance().logMessage(MESSAGE_FAIL, MessageLogger.COLLECT_REPORT, "DIO_SDK");
                return;
            }

            ResponseBody body = response.body();
            // A contentLength of -1 (unknown length) or 0 takes the empty-body branch and is
            // reported as an error.
            if (body != null && body.contentLength() > 0) {
                File castedFile = new File(cacheFilePath);
                // The sink overwrites the cache file and is closed before the size check below, so
                // all bytes are flushed.
                try (BufferedSink bufferedSink = Okio.buffer(Okio.sink(castedFile))) {
                    bufferedSink.writeAll(body.source());
                }

                if (castedFile.exists() && castedFile.length() != 0) {
                    // Set on the download thread before the callback is posted, so getUri called
                    // from onLoaded sees true.
                    cached = true;
                    getMainHandler().post(this::reportLoaded);
                    Log.i("DIO_SDK", MESSAGE_SUCCESS);
                    Controller.getInstance().logMessage(MESSAGE_SUCCESS, MessageLogger.COLLECT_REPORT, "DIO_SDK");
                } else {
                    getMainHandler().post(this::reportWriteError);
                    Log.i("DIO_SDK", MESSAGE_FAIL);
                    Controller.getInstance().logMessage(MESSAGE_FAIL, MessageLogger.COLLECT_REPORT, "DIO_SDK");
                }
            } else {
                getMainHandler().post(this::reportEmptyBody);
                Log.i("DIO_SDK", MESSAGE_FAIL);
                Controller.getInstance().logMessage(MESSAGE_FAIL, MessageLogger.COLLECT_REPORT, "DIO_SDK");
            }
        } catch (Exception e) {
            // Any exception, including a failed file write, ends up here as a network error; a
            // partly written file may remain, but cached stays false.
            e.printStackTrace();
            getMainHandler().post(this::reportNetworkError);
        }
    }

    /**
     * Hex-encodes the SHA-1 of the URL's bytes in the default charset, two lowercase digits per
     * byte (byte 10 gives "0a"). If hashing fails it falls back to the decimal hashCode.
     */
    private String sha1Hex(String data) {
        try {
            byte[] bytes = MessageDigest.getInstance("SHA-1").digest(data.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte b : bytes) {
                hexString.append(String.format("%02x", b));
            }
            return hexString.toString();
        } catch (Exception e) {
            return String.valueOf(data.hashCode());
        }
    }

    public static abstract class OnLoadedListener {
        public abstract void onLoaded();
        public abstract void onLoadError();
    }

}
