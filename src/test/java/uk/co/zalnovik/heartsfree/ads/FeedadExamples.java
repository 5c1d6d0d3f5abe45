/*
 * Requests an in-feed ad twice through the SDK's standalone handler, first for a known placement
 * and then for an invalid id. The SDK's address is pointed at the local ad server first. Each
 * request shows a status line, then either adds the ad's view when it loads or writes the error
 * into that line. It then waits a second and takes a screenshot.
 */
package uk.co.zalnovik.heartsfree.ads;

import android.graphics.Color;
import android.widget.TextView;
import com.zalnenor.android.FeedAd;
import com.zalnenor.android.FeedAdError;
import com.zalnenor.android.FeedAdSdkOptions;
import com.zalnenor.android.RequestOptions;
import com.zalnenor.android.StandaloneAdPlaybackListener;
import com.zalnenor.android.StandaloneAdRequestListener;
import com.zalnenor.android.min.RequestContext;
import com.zalnenor.android.min.SdkLog;
import com.zalnenor.android.min.StandaloneHandler;
import uk.co.zalnovik.heartsfree.AdExample;

/** The FeedAd SDK's standalone in-feed handler, as an app requests an in-feed ad for its list. */
public final class FeedadExamples {
    /** feedad: requests an ad for a placement from the ad server (no fill without -Dad), then for an invalid placement id. */
    public static void feedad() throws Exception {
        // Set before any handler is built, so the requests go to the local server.
        System.setProperty("feedad.url", AdExample.server.url());
        SdkLog.enabled = true;
        request("feed-placement");
        request("not a placement id");
    }

    private static void request(String placementId) throws Exception {
        TextView status = new TextView(AdExample.activity);
        status.setTextColor(Color.BLACK);
        status.setText("requesting " + placementId);
        AdExample.content.removeAllViews();
        AdExample.content.addView(status);
        // The handler is never kept, so building it is all the test does to start the request. The
        // listener captures placementId and status for use in its callbacks.
        new StandaloneHandler(AdExample.activity, placementId, FeedAd.cooldowns, new StandaloneAdRequestListener() {
            @Override
            public void onAdLoaded(ViewFactory factory) {
                AdExample.say("onAdLoaded " + placementId);
                // The loaded ad's view comes from the factory, with its own playback listener for
                // completion and playback errors.
                AdExample.content.addView(factory.createView(AdExample.activity, new StandaloneAdPlaybackListener() {
                    @Override
                    public void onPlacementComplete() {
                        AdExample.say("onPlacementComplete " + placementId);
                    }

                    @Override
                    public void onError(FeedAdError error) {
                        AdExample.say("playback onError " + error.getErrorMessage());
                    }
                }));
            }

            @Override
            public void onError(FeedAdError error) {
                AdExample.say("onError " + placementId + ": " + error.getErrorMessage());
                // On failure the status line shows the error, so the screenshot records it.
                status.setText(placementId + ": " + error.getErrorMessage());
            }
        }, new RequestContext(), new RequestOptions(), new FeedAdSdkOptions());
        // A fixed one-second wait for the callbacks before the screenshot.
        AdExample.waitMs(1000);
        AdExample.shot("feedad");
    }
}
