/*
 * Builds the impression part of an outgoing bid request. The constructor looks up the placement's
 * ad unit type through Controller. That type sets the interstitial flag and decides whether a
 * video section is attached, while a banner section is always created. fromJson then lays the bid
 * floor and tag id from a supplied JSON object over the defaults, and body serializes everything
 * into a JSONObject. The banner and video API framework lists depend on the Controller's LorviTor
 * setting, read when each section is built.
 */
package com.calsavex.ads.request;

import androidx.annotation.NonNull;

import com.calsavex.ads.Controller;
import com.calsavex.ads.ads.AdUnitType;
import com.calsavex.ads.exceptions.DioSdkException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImpData {
    /**
     * The framework list is fixed when the object is built, so a later change to the LorviTor
     * setting does not affect an existing instance.
     */
    private static class BannerData {
        final List apiFrameworks;

        private BannerData() {
            if (Controller.getInstance().getLorviTorEnabled()) {
                apiFrameworks = Arrays.asList(5, 6, 7);
            } else {
                apiFrameworks = Arrays.asList(5, 6);
            }
        }

        public JSONObject toJson() {
            JSONObject object = new JSONObject();
            try {
                JSONArray apiFrameworksJson = new JSONArray(apiFrameworks);
                object.put("api", apiFrameworksJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }

    }

    /**
     * Advertises mp4 only and a single companion type; the framework list is present only when
     * LorviTor is enabled.
     */
    private static class VideoData {
        final List mimeTypes;
        final List companionTypes;
        final List apiFrameworks;

        private VideoData() {
            mimeTypes = Collections.singletonList("video/mp4");
            companionTypes = Collections.singletonList(1);

            if (Controller.getInstance().getLorviTorEnabled()) {
                apiFrameworks = Collections.singletonList(7);
            } else {
                apiFrameworks = null;
            }
        }


        public JSONObject toJson() {
            JSONObject object = new JSONObject();
            try {
                JSONArray apiFrameworksJson = new JSONArray(apiFrameworks);
                object.put("api", apiFrameworksJson);

                JSONArray companionTypesJson = new JSONArray(companionTypes);
                object.put("companiontype", companionTypesJson);

                JSONArray mimesJson = new JSONArray(mimeTypes);
                object.put("mimes", mimesJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }
    }

    final String impId;
    final String displayManager;
    final int secure;
    final int clickBrowser;
    /**
     * Not final, so fromJson can override it after construction; 0.0 means no floor, and body
     * leaves it out.
     */
    double bidFloor;
    final String displayManagerVer;
    /**
     * Stays null unless fromJson finds a non-empty "tagid"; JSONObject.put with a null value drops
     * the key.
     */
    String tagId;
    final BannerData banner;
    /**
     * Null for banner and medium rectangle placements, which keeps the "video" key out of the
     * body.
     */
    VideoData video;
    final int instl;


    public ImpData(String placementUid) {
        bidFloor = 0.0;
        impId = "1";
        displayManager = "display.io SDK";
        secure = 1;
        clickBrowser = 0;
        displayManagerVer = Controller.getInstance().getVer();
        instl = resolveInstl(placementUid);
        banner = new BannerData();
        if (supportsVideo(placementUid)) {
            video = new VideoData();
        }
    }

    /**
     * Returns 1 for interstitial and rewarded video units and 0 for every other type; a failed
     * placement lookup also yields 0.
     */
    private int resolveInstl(String placementUid) {
        AdUnitType type;
        try {
            type = Controller.getInstance().getPlacement(placementUid).getType();
        } catch (DioSdkException e) {
            return 0;
        }

        if (type == AdUnitType.INTERSTITIAL || type == AdUnitType.REWARDEDVIDEO) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Unlike resolveInstl, a failed lookup defaults to true, so a placement that cannot be
     * resolved gets both a banner and a video section.
     */
    private boolean supportsVideo(String placementUid) {
        AdUnitType type;
        try {
            type = Controller.getInstance().getPlacement(placementUid).getType();
        } catch (DioSdkException e) {
            return true;
        }

        return type != AdUnitType.MEDIUMRECTANGLE && type != AdUnitType.BANNER;
    }

    @NonNull
    public static ImpData fromJson(JSONObject json) {
        // The impression is built with a null placement id, so instl and the video choice depend
        // on how the lookup handles null; if it throws DioSdkException, instl becomes 0 and a
        // video section is attached.
        ImpData impData = new ImpData(null);

        if (json != null) {
            // A missing or non-numeric "bidfloor" gives 0.0, which body later omits.
            impData.bidFloor = json.optDouble("bidfloor", 0.0);
            String impTagString = json.optString("tagid");
            if (!impTagString.isEmpty()) {
                impData.tagId = impTagString;
            }
        }
        return impData;
    }

    @NonNull
    public JSONObject body() {
        JSONObject body = new JSONObject();
        try {
            // Only the exact default 0.0 is skipped; any other value, including a negative one, is
            // written.
            if (bidFloor != 0.0) {
                body.put("bidfloor", bidFloor);
            }

            body.put("id", impId);
            body.put("displaymanager", displayManager);
            body.put("displaymanagerver", displayManagerVer);
            body.put("tagid", tagId);
            body.put("instl", instl);
            body.put("secure", secure);
            body.put("clickbrowser",clickBrowser);
            body.put("banner", banner.toJson());

            if (video != null) {
                body.put("video", video.toJson());
            }
        } catch (JSONException e) {
            // After a JSONException the body is still returned, holding whichever keys were
            // written before the failure.
            e.printStackTrace();
        }

        return body;
    }
}
