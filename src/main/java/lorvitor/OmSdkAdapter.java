/*
 * Provides the shared entry point for ad measurement: a single adapter that activates the Open
 * Measurement layer and opens one session per ad view. It also defines the session interface
 * through which load, impression, click, volume, quartile and playback events are forwarded.
 * Callers get the adapter from getInstance, call activate, call startSession for each view, send
 * events to the returned session and close it with finishSession.
 */
package lorvitor;

import android.content.Context;
import android.view.View;

import app.logging2.LogHandler;

import java.util.List;

public abstract class OmSdkAdapter {

    /**
     * Cached adapter shared by all callers. It is set once by getInstance and never replaced
     * afterwards.
     */
    private static OmSdkAdapter instance;

    /**
     * Builds the adapter lazily under the class lock. If loading or creating OmSdkAdapterImpl
     * throws any Exception or LinkageError, a do-nothing adapter is cached instead. Its
     * startSession and getSession return null, so every caller must handle a null session.
     */
    public static synchronized OmSdkAdapter getInstance() {
        if(instance == null) {
            try {
                // reads the implementation's marker before instantiating it
                int initMarker = OmSdkAdapterImpl.INIT_MARKER;
                instance = OmSdkAdapterImpl.class.newInstance();
            } catch (Exception | LinkageError e) {
                instance = new OmSdkAdapter() {
                    @Override
                    public void activate(Context context, final String partnerVersion, final String partnerName) { }

                    @Override
                    public OmSession startSession(View adView, List verifications, boolean isVideo, boolean isPreloaded, LogHandler logHandler) {
                        return null;
                    }

                    @Override
                    public OmSession getSession(View adView) {
                        return null;
                    }
                };
            }
        }
        return instance;
    }

    public abstract void activate(Context context, String partnerVersion, String partnerName);

    public abstract OmSession startSession(View adView, List verifications, boolean isVideo, boolean isPreloaded, LogHandler logHandler);
    public abstract OmSession getSession(View adView);

    /**
     * Per-view measurement session. Each method reports one ad or video event for the view the
     * session was started with.
     */
    public interface OmSession {

        /**
         * Constant names must match FriendlyObstructionPurpose names exactly, because the
         * implementation converts them by name with valueOf.
         */
        enum ObstructionReason {
            VIDEO_CONTROLS,
            CLOSE_AD,
            NOT_VISIBLE,
            OTHER
        }

        // Video and common events
        void startVideo(float duration, float volume);
        void finishSession();
        void onAdClicked();
        void onVideoLoaded(float skipOffset, boolean isAutoPlay);
        void addFriendlyObstruction(View view, ObstructionReason reason);
        void onVolumeChanged(float volume);
        void onFirstQuartile();
        void onFullscreenChanged(boolean isFullscreen);
        void onThirdQuartile();
        void onMidpoint();
        // Display and common events
        void onAdLoaded();
        void onImpression();
        // Video only events
        void onVideoComplete();
        void onVideoPaused();
        void onVideoResumed();
        void onVideoSkipped();
    }
}
