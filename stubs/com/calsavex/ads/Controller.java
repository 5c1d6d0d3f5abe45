/*
 * Hands out one shared instance whose init() must run first: it resets the server URL, keeps the
 * application context, draws a new random session id, builds the device descriptor and flushes
 * saved error reports before posting the init body. Before the first successful answer the
 * placement map is empty, so getPlacement and getInlineSubPlacement throw, and isOnline needs the
 * context that init sets. A successful answer replaces every placement under the map's lock,
 * skipping entries for which Placement.factory returns null, while an answer without a placements
 * list reports a parsing error instead. Each logError report carries the message log that
 * logMessage builds.
 */
package com.calsavex.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.calsavex.ads.ads.AdUnitType;
import com.calsavex.ads.device.DeviceDescriptor;
import com.calsavex.ads.exceptions.DIOError;
import com.calsavex.ads.exceptions.DioErrorCode;
import com.calsavex.ads.exceptions.DioSdkException;
import com.calsavex.ads.exceptions.ErrorLevel;
import com.calsavex.ads.listeners.ResponseListener;
import com.calsavex.ads.listeners.SdkInitListener;
import com.calsavex.ads.placements.InlinePlacement;
import com.calsavex.ads.placements.Placement;
import com.calsavex.ads.request.DeviceData;
import com.calsavex.ads.service.AdsService;
import com.calsavex.ads.service.ErrorsService;
import com.calsavex.ads.tools.MessageLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Display.io SDK's controller, the singleton an app starts it with. init() sends
 * the app id to the ad server's init endpoint and keeps the placements its answer lists
 * ({"placements": [{"id", "name", "type"}, ...]}); it holds the context, the device, the message
 * log and the interstitial lock, and sends error reports. The server is BuildConfig.BASE_URL, or
 * the system property calsavex.url when it is set.
 */
public class Controller {
    /** The ad server's base URL */
    public static String uri = BuildConfig.BASE_URL;
    private static Controller instance;

    public DeviceDescriptor deviceDescriptor;
    private Context context;
    private String appId;
    private String userSession;
    private boolean interstitialLocked;
    private final Map<String, Placement> placements = new HashMap<>();
    private final MessageLogger messageLogger = new MessageLogger();
    private final ErrorsService errorsService = new ErrorsService();

    public static synchronized Controller getInstance() {
        if (instance == null) instance = new Controller();
        return instance;
    }

    public void init(Context context, String appId, SdkInitListener listener) {
        uri = System.getProperty("calsavex.url", BuildConfig.BASE_URL);
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.userSession = UUID.randomUUID().toString();
        this.deviceDescriptor = new DeviceDescriptor(this.context);
        errorsService.flushSavedErrors(this.context);

        JSONObject body = new JSONObject();
        try {
            body.put("app", appId);
            body.put("pkgName", this.context.getPackageName());
            body.put("sdkVer", getVer());
            body.put("device", new DeviceData().body());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AdsService.post(BuildConfig.INIT_ENDPOINT, body, new ResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                JSONArray list = response.optJSONArray("placements");
                if (list == null) {
                    listener.onInitError(new DIOError(DioErrorCode.ErrorParsing, new Error("No placements in init answer")));
                    return;
                }
                synchronized (placements) {
                    placements.clear();
                    for (int i = 0; i < list.length(); i++) {
                        Placement placement = Placement.factory(list.optJSONObject(i));
                        if (placement != null) placements.put(placement.getId(), placement);
                    }
                }
                logMessage("SDK initialized with " + placements.size() + " placements", MessageLogger.INFO, "DIO_SDK");
                listener.onInit();
            }

            @Override
            public void onError(DIOError error) {
                listener.onInitError(error);
            }
        });
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getVer() {
        return BuildConfig.VERSION_NAME;
    }

    public String getUserSession() {
        return userSession;
    }

    public Placement getPlacement(String placementId) throws DioSdkException {
        synchronized (placements) {
            Placement placement = placements.get(placementId);
            if (placement == null) throw new DioSdkException("No placement with id " + placementId);
            return placement;
        }
    }

    /** The placement itself when it is of that type, else the sub-placement of that type of an inline placement. */
    public Placement getInlineSubPlacement(String placementId, AdUnitType type) throws DioSdkException {
        Placement placement = getPlacement(placementId);
        if (placement.getType() == type) return placement;
        Placement sub = placement instanceof InlinePlacement ? ((InlinePlacement) placement).getSubPlacement(type) : null;
        if (sub == null) throw new DioSdkException("No " + type + " placement for id " + placementId);
        return sub;
    }

    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Open measurement: the SDK's OM build is bundled, so it is on. */
    public boolean getLorviTorEnabled() {
        return true;
    }

    public void setMultipleProcessApp(boolean multipleProcessApp) {
    }

    /** Takes the one full screen ad slot; false while another interstitial is open. */
    public synchronized boolean lockInterstitial() {
        if (interstitialLocked) return false;
        interstitialLocked = true;
        return true;
    }

    public synchronized void freeInterstitialLock() {
        interstitialLocked = false;
    }

    public void logMessage(String message, int level, String tag) {
        messageLogger.log(message);
        Log.d(tag, message);
    }

    public void logError(String message, String trace, ErrorLevel level) {
        Log.e("DIO_SDK", message);
        errorsService.reportError(appId, messageLogger.getString(), message, trace, null, level);
    }
}
