/*
 * Connects the ad views to the Open Measurement SDK. activate sets up the helper and prefetches
 * the measurement script, then activates Omid and builds the partner on the shared handler.
 * startSession builds an OmSessionImpl on that handler for each view, keyed by the view, and
 * blocks a calling thread that is not the main thread until the session is built. Each session
 * event is posted back to the handler and touches the SDK objects only there. The active flag,
 * partner, cached script and sessions map are the state shared between these steps.
 */
package lorvitor;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import network.OmSdkHelper;
import network.OmSdkHelperFactory;

import com.iab.omid.library.smartadserver1.Omid;
import com.iab.omid.library.smartadserver1.adsession.AdEvents;
import com.iab.omid.library.smartadserver1.adsession.AdSession;
import com.iab.omid.library.smartadserver1.adsession.AdSessionConfiguration;
import com.iab.omid.library.smartadserver1.adsession.AdSessionContext;
import com.iab.omid.library.smartadserver1.adsession.CreativeType;
import com.iab.omid.library.smartadserver1.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.smartadserver1.adsession.ImpressionType;
import com.iab.omid.library.smartadserver1.adsession.Owner;
import com.iab.omid.library.smartadserver1.adsession.Partner;
import com.iab.omid.library.smartadserver1.adsession.VerificationScriptResource;
import com.iab.omid.library.smartadserver1.adsession.media.InteractionType;
import com.iab.omid.library.smartadserver1.adsession.media.MediaEvents;
import com.iab.omid.library.smartadserver1.adsession.media.PlayerState;
import com.iab.omid.library.smartadserver1.adsession.media.Position;
import com.iab.omid.library.smartadserver1.adsession.media.VastProperties;

import app.AppContextHolder;
import app.UrlReader;
import app.VerificationStatus;
import app.logging2.LogHandler;

import logging.Logger2;

import adverification.AdVerification;
import adverification.AdVerificationGroup;
import adverification.VerificationResource;

import reporting.AdViewInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OmSdkAdapterImpl extends OmSdkAdapter {

    /**
     * Reading this field from OmSdkAdapter.getInstance makes the JVM load and initialize this
     * class inside that method's try block. It is assigned in the static block, so it is not a
     * compile-time constant that could be inlined.
     */
    public static final int INIT_MARKER;
    private static final String logTag;
    /**
     * Measurement script text shared by all sessions. It stays null until a fetch in loadScript
     * succeeds.
     */
    private static String omsdkScript;

    static {
        logTag = "b";
        INIT_MARKER = 0;
    }

    /**
     * Set in activate from the factory. While it is null, unexecuted verifications are not
     * reported.
     */
    private OmSdkHelper helper;
    /**
     * Becomes true only after the posted activation task runs and Omid reports itself active.
     * Until then startSession returns null.
     */
    private boolean active;
    private Partner partner;
    /**
     * Maps each ad View to its OmSessionImpl, one session per view. Entries are added inside
     * startSession's task and removed by finishSession.
     */
    HashMap sessions;

    public OmSdkAdapterImpl() {
        super();
        partner = null;
        active = false;
        sessions = new HashMap();
    }

    /**
     * Static accessor so the inner session class can obtain the cached or freshly loaded script.
     * It may still return null.
     */
    static String getScript() {
        return loadScript();
    }

    // Report the verification not executed by sending the tracking url with reason type 2
    private void reportUnexecutedVerification(AdVerificationGroup group) {
        for(Object ad : group.getVerifications()) {
            AdVerification verification = (AdVerification) ad;
            if(helper != null && verification.getStatus().equals(VerificationStatus.VERIFICATION_NOT_EXECUTED.toString())) {
                // macro REASON=2
                String url = verification.getUrl().replace("%5BREASON%5D", "2");
                helper.report(url, true);
            }
        }
    }

    /**
     * Fetches the script once and caches it. On the main thread the fetch runs on a new thread,
     * and the current value, usually null on first call, is returned at once. On any other thread
     * the fetch runs inline, so the text is returned when the fetch succeeded. A malformed URL
     * leaves the cache null, so a later call tries again.
     */
    private static String loadScript() {
        if(omsdkScript == null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // The system property sas.omsdk.url overrides the default script location.
                        omsdkScript = UrlReader.read(new URL(System.getProperty("sas.omsdk.url", "https://apps.cdn.example/sdk/omsdk/1.4.12/omsdk-v1.min.js")));
                    } catch (MalformedURLException e) { }
                }
            };

            if(isMainThread()) {
                new Thread(runnable).start();
            } else {
                runnable.run();
            }
        }
        return omsdkScript;
    }

    private static boolean isMainThread() {
        // The current thread counts as the main thread when its looper is the application's main
        // looper.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Looks up the session by view identity, as the key of the sessions map. Returns null when
     * none was started or it was finished.
     */
    @Override
    public OmSdkAdapter.OmSession getSession(View adView){
        return (OmSdkAdapter.OmSession)sessions.get(adView);
    }

    @Override
    public void activate(final Context context, final String partnerVersion, final String partnerName) {
        // The helper is assigned synchronously, before the posted activation runs.
        helper = OmSdkHelperFactory.getInstance(context);
        // Starts prefetching the script so it is likely ready by the time a native session needs
        // it.
        loadScript();
        // Activation runs later on the shared handler. If Omid rejects the context with
        // IllegalArgumentException, active stays false and partner stays null.
        AppContextHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    Omid.activate(context);
                    active = Omid.isActive();
                    updateLastActivity();
                    partner = Partner.createPartner(partnerName, partnerVersion);
                } catch (IllegalArgumentException e) {
                    Logger2.getInstance().log(logTag, "Can not activate Open Measurement SDK : " + e.getMessage());
                }
            }
        });
    }

    @Override
    public OmSdkAdapter.OmSession startSession(final View adView, final List verifications, final boolean isVideoAd, final boolean isPreloaded, final LogHandler logHandler) {

        // Before activation completes, or when it failed, no session is created.
        if (!active) return null;

        // An existing session for this view is reused, so a second call returns the same object.
        if (getSession(adView) == null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {

                    AdVerificationGroup verifyGrp = null;
                    // Get random verification
                    if (verifications != null && verifications.size() > 0) {
                        // Picks a uniform index from 0 to size - 1. For example, with 3 groups and
                        // random 0.7 the index is (int) 2.1 = 2. Only this chosen group is used
                        // for reporting. All groups are still passed to the session.
                        int randomVerifyId = (int) (Math.random() * verifications.size());
                        verifyGrp = (AdVerificationGroup) verifications.get(randomVerifyId);
                    }

                    try {
                        // The map entry is added only if construction succeeds. An
                        // IllegalArgumentException from the SDK skips the put, so the method then
                        // returns null.
                        OmSessionImpl session = new OmSessionImpl(partner, adView, verifications, isVideoAd, isPreloaded);
                        sessions.put(adView, session);
                        Logger2.getInstance().log(logTag, "Start session for Open Measurement SDK");
                        if (logHandler != null && verifyGrp != null && !verifyGrp.getResources().isEmpty()) {
                            // Only a chosen group with at least one resource is reported, with
                            // its first URL.
                            logHandler.handleWarning(verifyGrp.getVendorKey(), ((VerificationResource) verifyGrp.getResources().get(0)).getUrl(), AdViewInfo.AdViewType.NATIVE);
                        }
                    }catch(IllegalArgumentException e) {
                        Logger2.getInstance().log(logTag, "Can not start session for Open Measurement SDK : " + e.getMessage());
                        if (logHandler != null) {
                            // The view type reported with the exception is WEBVIEW for a WebView
                            // and NATIVE for anything else.
                            AdViewInfo.AdViewType type = adView instanceof WebView ? AdViewInfo.AdViewType.WEBVIEW : AdViewInfo.AdViewType.NATIVE;
                            if (verifyGrp != null && !verifyGrp.getResources().isEmpty()) {
                                logHandler.handleException(e, verifyGrp.getVendorKey(), ((VerificationResource) verifyGrp.getResources().get(0)).getUrl(), type);
                            } else {
                                logHandler.handleException(e, null, null, type);
                            }
                        }
                    }

                    // `this` here is the runnable itself, the same object the calling thread waits
                    // on below.
                    synchronized (this) {
                        notify();
                    }
                }
            };

            // On the main thread the task runs inline, because waiting there for a task posted to
            // the handler could block it.
            if (isMainThread()) {
                runnable.run();
            } else {
                // The lock is taken before posting. The task's notify therefore cannot run before
                // wait has released the lock, and the wakeup cannot be lost.
                synchronized (runnable) {
                    AppContextHolder.getHandler().post(runnable);
                    try {
                        // Blocks until the task notifies. On interruption the stack trace is
                        // printed and the method goes on to the lookup below.
                        runnable.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Returns whatever the task stored, or null if construction failed.
        return getSession(adView);
    }

    /**
     * Forwards to Omid.updateLastActivity. It is also called right after activation.
     */
    public void updateLastActivity() {
        Omid.updateLastActivity();
    }

    /**
     * Holds the SDK objects for one ad view. They are built in the constructor. Event methods post
     * to the handler and skip their work when the object they need is null.
     */
    private class OmSessionImpl implements OmSdkAdapter.OmSession {

        List verificationResources;
        View view;
        AdSessionConfiguration sessionConfig;
        AdSessionContext sessionContext;
        AdSession adSession;
        AdEvents adEvents;
        MediaEvents mediaEvents;

        /**
         * Converts the verification groups into script resources, reports groups that could not
         * run, then builds and starts the SDK session for the view. Exceptions from the SDK
         * factory methods propagate to startSession.
         */
        public OmSessionImpl(Partner partner, View adView, List verifications, boolean isVideoAd, boolean isPreloaded) {
            this.verificationResources = new ArrayList();
            this.view = adView;
            if(verifications != null && verifications.size() > 0){
                for(Object vg : verifications) {
                    AdVerificationGroup verification = (AdVerificationGroup) vg;
                    // hasExecuted records that at least one JavaScript resource was added.
                    // unExecuted records that a resource of another type was seen.
                    boolean hasExecuted = false, unExecuted = false;
                    String parameters = verification.getParameters();
                    String vendorKey = verification.getVendorKey();

                    for (Object vr : verification.getResources()) {
                        VerificationResource resource = (VerificationResource) vr;
                        if (resource.getType() == VerificationResource.ResourceType.JAVASCRIPT) {
                            try {
                                VerificationScriptResource verificationScriptResource;
                                // Vendor key and parameters are used only when both are non-null
                                // and non-empty. Otherwise the resource is built from the URL
                                // alone.
                                if (vendorKey != null && !vendorKey.isEmpty() && parameters != null && !parameters.isEmpty()) {
                                    verificationScriptResource = VerificationScriptResource.createVerificationScriptResourceWithParameters(vendorKey, new URL(resource.getUrl()), parameters);
                                } else {
                                    verificationScriptResource = VerificationScriptResource.createVerificationScriptResourceWithoutParameters(new URL(resource.getUrl()));
                                }
                                verificationResources.add(verificationScriptResource);
                                hasExecuted = true;
                            } catch (MalformedURLException e) {
                                // resources with an invalid url are skipped
                            }
                        } else {
                            unExecuted = true;
                        }
                    }
                    // A group is reported only when none of its resources was usable and it had a
                    // non-JavaScript resource. A group whose JavaScript URLs were all malformed
                    // and that had no other resources is not reported.
                    if(!hasExecuted && unExecuted){
                        reportUnexecutedVerification(verification);
                    }
                }
            }
            // A preloaded ad counts the impression when loaded. Any other ad counts it when
            // rendering begins.
            ImpressionType impressionType = (isPreloaded)? ImpressionType.LOADED : ImpressionType.BEGIN_TO_RENDER;
            // This value is passed as the media events owner. NONE for non-video ads means no
            // media events are expected.
            Owner contentType = (isVideoAd)? Owner.NATIVE : Owner.NONE;
            CreativeType creativeType;

            // A WebView gets an HTML session context around the view itself. Other views get a
            // native context carrying the script and the collected verification resources.
            if (adView instanceof WebView) {
                creativeType = CreativeType.HTML_DISPLAY;
                sessionContext = AdSessionContext.createHtmlAdSessionContext(partner, (WebView)adView, null, "");
            } else {
                creativeType = (isVideoAd)? CreativeType.VIDEO : CreativeType.NATIVE_DISPLAY;
                sessionContext = AdSessionContext.createNativeAdSessionContext(partner, OmSdkAdapterImpl.getScript(), verificationResources, null,  "");
            }

            // The impression owner is always NATIVE.
            sessionConfig = AdSessionConfiguration.createAdSessionConfiguration(creativeType, impressionType, Owner.NATIVE, contentType, false);
            adSession = AdSession.createAdSession(sessionConfig, sessionContext);
            adEvents = AdEvents.createAdEvents(adSession);

            // Media events exist only for native video creatives. For HTML and display sessions
            // every video event method therefore does nothing.
            if (creativeType == CreativeType.VIDEO)
                mediaEvents = MediaEvents.createMediaEvents(adSession);

            // The view must be registered before start so the session measures that view.
            adSession.registerAdView(adView);
            adSession.start();
        }

        @Override
        public void startVideo(final float duration, final float volume) {
            AppContextHolder.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        //check for valid media event and video duration
                        if (mediaEvents != null && duration > 0) {
                            mediaEvents.start(duration, volume);
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public synchronized void finishSession() {
            sessions.remove(view);
            if (adSession != null) {
                AppContextHolder.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the handler, so a second finishSession cannot finish
                        // the SDK session twice. Setting it to null makes later friendly
                        // obstructions skip.
                        if (adSession != null) {
                            adSession.finish();
                            adSession = null;
                        }
                    }
                });
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onVideoLoaded(final float skipOffset, final boolean isAutoPlay) {
            AppContextHolder.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (adEvents != null) {
                            VastProperties vastProperties;
                            // A negative offset means the media is not skippable. For example, -1
                            // gives non-skippable properties, while 5.0 gives skippable after 5 s.
                            // Both use the standalone position.
                            vastProperties = skipOffset >= 0.0f
                                    ? VastProperties.createVastPropertiesForSkippableMedia(skipOffset, isAutoPlay, Position.STANDALONE)
                                    : VastProperties.createVastPropertiesForNonSkippableMedia (isAutoPlay, Position.STANDALONE);
                            adEvents.loaded(vastProperties);
                            Logger2.getInstance().log(logTag, "trigger onVideoAdLoaded for Open Measurement SDK");
                        }
                    }
                    catch (IllegalArgumentException | IllegalStateException e) {
                        Logger2.getInstance().log(logTag, "Can not notify Open Measurement SDK of video ad loaded event: " + e.getMessage());
                    }
                }
            });
        }

        @Override
        public void onAdLoaded() {
            AppContextHolder.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (adEvents != null) {
                            adEvents.loaded();
                            Logger2.getInstance().log(logTag, "trigger onAdLoaded for Open Measurement SDK");
                        }
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        Logger2.getInstance().log(logTag, "Can not notify Open Measurement SDK of ad loaded event: " + e.getMessage());
                    }
                }
            });
        }

        @Override
        public void onAdClicked() {
            if (mediaEvents != null) {
                AppContextHolder.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mediaEvents != null)
                                mediaEvents.adUserInteraction(InteractionType.CLICK);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void addFriendlyObstruction(final View view, final ObstructionReason reason) {
            AppContextHolder.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Synchronizes on the session object, the same lock finishSession holds.
                    synchronized (OmSessionImpl.this) {
                        // Converts by name. This call is outside the try, so a name missing from
                        // FriendlyObstructionPurpose would throw on the handler thread.
                        FriendlyObstructionPurpose purpose = FriendlyObstructionPurpose.valueOf(reason.toString());
                        try {
                            if (adSession != null) {
                                adSession.addFriendlyObstruction(view, purpose, null);
                            }
                        } catch (IllegalArgumentException | IllegalStateException e) {
                            Logger2.getInstance().log(logTag, "Can not add Open Measurement SDK friendly obstruction: " + e.getMessage());
                        }
                    }
                }
            });
        }

        @Override
        public void onImpression() {
            AppContextHolder.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (adEvents != null) {
                            adEvents.impressionOccurred();
                            Logger2.getInstance().log(logTag, "trigger impression for Open Measurement SDK");
                        }
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        Logger2.getInstance().log(logTag, "Can not notify Open Measurement SDK of impression: " + e.getMessage());
                    }
                }
            });
        }

        @Override
        public void onVolumeChanged(final float volume) {
            AppContextHolder.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mediaEvents != null) {
                            mediaEvents.volumeChange(volume);
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onFirstQuartile() {
            AppContextHolder.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mediaEvents != null)
                            mediaEvents.firstQuartile();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onFullscreenChanged(final boolean isFullscreen) {
            if (mediaEvents != null) {
                AppContextHolder.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mediaEvents != null) {
                                PlayerState s = (isFullscreen) ? PlayerState.FULLSCREEN : PlayerState.NORMAL;
                                mediaEvents.playerStateChange(s);
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void onThirdQuartile() {
            AppContextHolder.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mediaEvents != null)
                            mediaEvents.thirdQuartile();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onMidpoint() {
            AppContextHolder.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mediaEvents != null)
                            mediaEvents.midpoint();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onVideoComplete() {
            AppContextHolder.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mediaEvents != null)
                            mediaEvents.complete();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onVideoPaused() {
            AppContextHolder.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mediaEvents != null)
                            mediaEvents.pause();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onVideoResumed() {
            AppContextHolder.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mediaEvents != null)
                            mediaEvents.resume();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onVideoSkipped() {
            AppContextHolder.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mediaEvents != null) {
                            mediaEvents.skipped();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
