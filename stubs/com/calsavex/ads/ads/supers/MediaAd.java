package com.calsavex.ads.ads.supers;

import com.calsavex.ads.ads.AdUnit;
import com.calsavex.ads.ads.companion.EndCard;
import com.calsavex.ads.ads.components.BaseMediaPlayer;
import com.calsavex.ads.exceptions.DIOError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Display.io SDK's base of audio and video ads: the media file of the answer
 * ("media": url, width, height, delivery "streaming" or a file to download), its duration in
 * seconds, its tracking beacons per event ("trackingEvents"; the SDK's own impression beacon is
 * added) and its companion end card ("endCard"). The ad is loaded once its player is prepared.
 */
public abstract class MediaAd extends AdUnit {
    public static class MediaData {
        private final String mediaUrl;
        private final int width;
        private final int height;
        private final boolean stream;

        MediaData(JSONObject media) {
            mediaUrl = media == null ? "" : media.optString("url");
            width = media == null ? 0 : media.optInt("width");
            height = media == null ? 0 : media.optInt("height");
            stream = media != null && "streaming".equals(media.optString("delivery"));
        }

        public boolean isValid() {
            return !mediaUrl.isEmpty();
        }

        public boolean isStreamType() {
            return stream;
        }

        public String getMediaUrl() {
            return mediaUrl;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    protected final MediaData mediaData;
    protected final int mediaDuration;
    protected final HashMap<String, ArrayList<String>> trackingEvents = new HashMap<>();
    protected EndCard endCard;

    protected final BaseMediaPlayer.OnMediaPlayerPreparedListener onMediaPlayerPreparedListener = new BaseMediaPlayer.OnMediaPlayerPreparedListener() {
        @Override
        public void onMediaPlayerPrepared() {
            broadcastPreloadSuccess();
        }

        @Override
        public void onMediaPlayerPreparedError(DIOError error) {
            broadcastPreloadError(error);
        }
    };

    public MediaAd(JSONObject adResponse) {
        super(adResponse);
        mediaData = new MediaData(adResponse.optJSONObject("media"));
        mediaDuration = adResponse.optInt("duration");
        JSONObject events = adResponse.optJSONObject("trackingEvents");
        for (Iterator<String> names = events == null ? null : events.keys(); names != null && names.hasNext(); ) {
            String name = names.next();
            ArrayList<String> urls = new ArrayList<>();
            JSONArray list = events.optJSONArray(name);
            for (int i = 0; list != null && i < list.length(); i++) urls.add(list.optString(i));
            trackingEvents.put(name, urls);
        }
        if (!trackingEvents.containsKey("impressionEvent")) trackingEvents.put("impressionEvent", new ArrayList<>());
        trackingEvents.get("impressionEvent").add(dioImpBeacon());
        endCard = EndCard.createEndCard(adResponse.optJSONObject("endCard"));
    }

    public boolean isEndCardAvailable() {
        return endCard != null && endCard.getView() != null;
    }

    @Override
    public void close() {
        super.close();
        if (endCard != null) endCard.close();
    }
}
