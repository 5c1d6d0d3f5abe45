/*
 * Turns an ad response JSON into a playable video ad. The constructor reads the click, mute,
 * reward and verification settings and registers the click tracking URLs. preload builds the
 * player, then prepares it either straight from a stream URL or after a file loader finishes, and
 * the player's callbacks are passed on to the ad's event listener. The player built in
 * setupVideoPlayer is shared state for the impression, click, pause, resume, sound, view and
 * capture methods, so preload must run first; callImpBeacons and reportUserClick use it without a
 * null check. When enabled, Open Measurement objects are created on the player's view and receive
 * loaded and click interaction events, and close stops playback and animates the view's height
 * down to zero.
 */
package com.calsavex.ads.ads.supers;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.calsavex.ads.Controller;
import com.calsavex.ads.ads.AdUnit;
import com.calsavex.ads.ads.components.BaseMediaPlayer;
import com.calsavex.ads.ads.components.OmController;
import com.calsavex.ads.ads.components.VideoBehaviorController;
import com.calsavex.ads.ads.components.VideoPlayer;
import com.calsavex.ads.ads.models.ScreenCapture;
import com.calsavex.ads.ads.models.VerificationScriptData;
import com.calsavex.ads.exceptions.AdViewException;
import com.calsavex.ads.exceptions.DIOError;
import com.calsavex.ads.exceptions.DioErrorCode;
import com.calsavex.ads.exceptions.ErrorLevel;
import com.calsavex.ads.tools.FileLoader;
import com.calsavex.ads.tools.Utils;
import com.iab.omid.library.displayio.adsession.AdEvents;
import com.iab.omid.library.displayio.adsession.media.InteractionType;
import com.iab.omid.library.displayio.adsession.media.MediaEvents;
import com.iab.omid.library.displayio.adsession.media.Position;
import com.iab.omid.library.displayio.adsession.media.VastProperties;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class VideoAd extends MediaAd {

	/**
	 * Created in addOmAdSession only when a session is made; it stays null when Open Measurement
	 * is off or session creation returns null.
	 */
	protected MediaEvents omMediaEvents;
	/**
	 * Is 0 when the key is absent, and is passed to VideoBehaviorController.factory when the
	 * player is built.
	 */
	protected final int allowPlaybackWhenOutOfView;
	protected final String clickUrl;
	/**
	 * Defaults to 1 when absent; only the exact value 1 starts the player muted.
	 */
	protected final int defaultMute;
	protected final int rewarded;
	/**
	 * Holds the response's click beacons followed by the SDK's own click beacon, and is registered
	 * under the "click" tracking event.
	 */
	protected final ArrayList<String> clickTracking = new ArrayList<>();
	protected VideoPlayer player;
	/**
	 * Passed to OmController when the Open Measurement session is created on the player's view.
	 */
	protected ArrayList<VerificationScriptData> verificationScripts;

	public static final int MRC_VIDEO_VIEWABLE_DURATION = 2000;

	public VideoAd(JSONObject adResponse) {
		super(adResponse);

		// optString returns an empty string for a missing key, so clickUrl is never null;
		// setupVideoPlayer tests isEmpty to decide whether to attach a click listener.
		this.clickUrl = adResponse.optString("clickUrl");
		this.defaultMute = adResponse.optInt("defaultMute", 1);
		this.rewarded = adResponse.optInt("rewarded");

		JSONArray clicks = adResponse.optJSONArray("clickTracking");

		// The null check sits in the loop condition, so a missing array leaves the SDK beacon as
		// the only entry.
		for(int i = 0; clicks != null && i < clicks.length(); i++) {
			this.clickTracking.add(clicks.optString(i));
		}

		// Appended after the response beacons, so the SDK beacon is always the last URL in the
		// list.
		this.clickTracking.add(this.dioClickTrackingBeacon());

		// Stored in the tracking map that setupVideoPlayer later hands to the player with
		// setEvents.
		this.trackingEvents.put("click", this.clickTracking);

		this.verificationScripts = VerificationScriptData.convertVerificationScripts(adResponse.optJSONArray("verificationScripts"));

		this.allowPlaybackWhenOutOfView = adResponse.optInt("allowPlaybackWhenOutOfView");
	}

	@Override
	protected void callImpBeacons() {
		// Delegates to the player, which exists only after preload has called setupVideoPlayer.
		this.player.impressed();
	}

	@Override
	public boolean isVideo() {
		return true;
	}

	@Override
	public void leave() {
		if(this.getPlayer() != null)
			this.getPlayer().pause();
	}

	@Override
	public void reenter() {
		// Resumes only when the player exists and is not already playing, so a repeated reenter
		// does not restart playback.
		if(this.getPlayer() != null && !this.getPlayer().isPlaying())
			this.getPlayer().resume();
	}

	@Override
	public boolean reportUserClick() {
		// Redirects first, then signals "click" to the player that holds the tracking map; the
		// method always returns true.
		this.redirect(this.clickUrl);

		this.player.signalEvent("click");

		return true;
	}

	public VideoPlayer getPlayer() {
		return this.player;
	}

	@Override
	public void close() {
		// The superclass close runs before the player is stopped.
		super.close();

		if(this.player != null)
			this.player.stop();

		try {
			// getView throws AdViewException when there is no player; the broad catch below also
			// absorbs missing layout params, so close finishes quietly in both cases.
			View view = this.getView();
			final ViewGroup.LayoutParams params = view.getLayoutParams();

			int height = view.getLayoutParams().height;
			// Only an exact 0 is skipped; a layout constant such as MATCH_PARENT (-1) is used as
			// the animator's start value.
			if(height != 0) {
				// collapse the ad view to zero height
				ValueAnimator anim = ValueAnimator.ofInt(height, 0);
				// Over 400 ms, each frame writes the animated value into the same params object
				// and requests layout.
				anim.setDuration(400).addUpdateListener(animation -> applyAnimatedHeight(params, view, animation));

				anim.start();
			}
		} catch (Exception ignored) {}
	}

	@Override
	public void preload() {
		// Invalid media fails before any player is built, so getView keeps throwing
		// AdViewException afterwards.
		if(!this.mediaData.isValid()) {
			this.broadcastPreloadError(new DIOError(DioErrorCode.ErrorLoading, new Error("Invalid media data")));
			return;
		}

		// Both branches below prepare this.player, so it has to be built first.
		this.setupVideoPlayer();

		if(this.mediaData.isStreamType()) {
			// The stream path prepares directly from the URL and does not fire the Open
			// Measurement loaded event.
			this.player.prepareMediaPlayer(this.context.get(), Uri.parse(this.mediaData.getMediaUrl()), this.onMediaPlayerPreparedListener);
		} else {

			// A non-stream file is loaded first; on success the loaded event fires and the player
			// is prepared from loader.getUri().
			FileLoader loader = new FileLoader(this.mediaData.getMediaUrl());

			loader.setListener(new FileLoader.OnLoadedListener() {
				@Override
				public void onLoadError() {
					broadcastPreloadError(new DIOError(DioErrorCode.ErrorLoading, new Error("Error preloading media")));
				}

				@Override
				public void onLoaded() {
					triggerOmLoadedEvent();
					player.prepareMediaPlayer(context.get(), loader.getUri(), onMediaPlayerPreparedListener);
				}
			});

			loader.exec();
		}

		// Called once per preload with valid media data, whichever branch ran and whether or not
		// loading later fails.
		this.callMetricAdLoad();
	}

	/**
	 * Subclass hook, run as the last step of setupVideoPlayer once every listener is attached.
	 */
	protected abstract void setVideoFeatures();

	protected void addOmAdSession() {
		// Only when the controller flag is on; otherwise the session and event fields are left
		// untouched. The player must already exist because the session is created on its view.
		if(Controller.getInstance().getLorviTorEnabled()) {

			omAdSession = OmController.getInstance().createVideoAdSession(this.player.getView(), verificationScripts, null);

			if(omAdSession != null) {
				omAdEvents = AdEvents.createAdEvents(omAdSession);
				omMediaEvents = MediaEvents.createMediaEvents(omAdSession);
				// Gives the player the media events object so it can report playback to the
				// session.
				this.player.setOmMediaEvents(omMediaEvents);

				Log.i("DIO_SDK", "OM session start");
				omAdSession.start();
			}
		}
	}

	protected void triggerOmLoadedEvent() {
		// Does nothing without a session, so it can be called whether Open Measurement is on or
		// off.
		if(omAdSession == null) return;

		VastProperties vastProperties =
				VastProperties.createVastPropertiesForNonSkippableMedia(true, Position.STANDALONE);
		omAdEvents.loaded(vastProperties);
		Log.i("DIO_SDK", "OM loaded event");
	}

	protected void replaceVideoWithEndcard() {
		// End card clicks fire the SDK click beacon and then redirect to the URL the end card
		// supplies.
		this.endCard.setEndcardClickListener(url -> trackAndRedirect(url));
	}

	private void trackAndRedirect(String url) {
		// Fires the same SDK beacon that the constructor appends to clickTracking.
		AdUnit.callBeacon(dioClickTrackingBeacon());
		redirect(url);
	}

	/**
	 * Throws instead of returning null so that callers such as close and screen capture can tell
	 * that no player exists.
	 */
	public View getView() throws AdViewException {
		if(this.player != null) {
			return this.player.getView();
		}

		throw new AdViewException();
	}

	public SurfaceView getVideoView() throws AdViewException {
		if(this.player != null) {
			return this.player.getVideoView();
		}

		throw new AdViewException();
	}

	@SuppressLint("NewApi")
	@Override
	protected void getScreenScreenCapture(AdUnit.ScreenCaptureListener listener) {
		final View view;
		final SurfaceView svView;

		try {
			view = this.getView();
			svView = this.getVideoView();
		} catch (AdViewException e) {
			listener.onScreenCaptured(null);
			return;
		}

		if(svView == null || view == null || svView.getWidth() <= 0 || svView.getHeight() <= 0) {
			listener.onScreenCaptured(null);
			return;
		}

		Point point = new Point();
		Rect rect = new Rect();
		view.getGlobalVisibleRect(rect, point);

		// The bitmap matches the surface size at 4 bytes per pixel, so a 1080×608 surface needs
		// 2,626,560 bytes.
		final Bitmap bitmap = Bitmap.createBitmap(svView.getWidth(), svView.getHeight(), Bitmap.Config.ARGB_8888);

		final PixelCopy.OnPixelCopyFinishedListener pixelCopyListener = copyResult -> deliverScreenCapture(svView, listener, bitmap, view, copyResult);

		try {
			// new Handler() binds to the calling thread's Looper, so the copy result is delivered
			// on that thread.
			PixelCopy.request(svView, bitmap, pixelCopyListener, new Handler());
		} catch (Exception e) {
			listener.onScreenCaptured(null);

			Controller.getInstance().logError("Fail to get screen capture : " + e, Log.getStackTraceString(e), ErrorLevel.ErrorLevelError);
			e.printStackTrace();
		}
	}

	private static void applyAnimatedHeight(ViewGroup.LayoutParams params, View view, ValueAnimator valueAnimator) {
		params.height = (Integer) valueAnimator.getAnimatedValue();
		view.requestLayout();
	}

	private static void deliverScreenCapture(SurfaceView svView, AdUnit.ScreenCaptureListener listener, Bitmap bitmap, View view, int copyResult) {
		if(copyResult != PixelCopy.SUCCESS) {
			listener.onScreenCaptured(null);
			return;
		}

		Point point = new Point();
		Rect rect = new Rect();
		// The visible rectangle is measured on the surface when the copy finishes, then adjusted
		// by Utils.subsRectOffset with the measured point.
		svView.getGlobalVisibleRect(rect, point);

		listener.onScreenCaptured(new ScreenCapture(bitmap, view.getWidth(), view.getHeight(), svView.getWidth(), svView.getHeight(), Utils.subsRectOffset(rect, point)));
	}

	/**
	 * String.replace changes every "imp?", so a beacon "…/imp?id=5" becomes
	 * "…/click?id=5&tracked=1&advertiserClickUrl=" plus clickUrl.
	 */
	@Override
	public String getAdvertiserClickUrl(){
		// The SDK beacon with "imp?" replaced by "click?", then "&tracked=1&advertiserClickUrl="
		// followed by clickUrl unencoded.
		return this.dioImpBeacon().replace("imp?", "click?") + "&tracked=1" + "&advertiserClickUrl=" + this.clickUrl;
	}

	protected void setupVideoPlayer() {
		// Mute is true only when defaultMute is 1; the stream flag and the media size come from
		// mediaData.
		this.player = VideoPlayer.factory(this.mediaDuration, this.defaultMute == 1, this.mediaData.isStreamType(), this.mediaData.getWidth(), this.mediaData.getHeight());
		this.player.setVideoBehaviorController(VideoBehaviorController.factory(allowPlaybackWhenOutOfView));
		this.player.setEvents(this.trackingEvents);

		// With an empty clickUrl, no player click listener is attached at all.
		if(!this.clickUrl.isEmpty()) {
			this.player.addOnClickListener(new VideoPlayer.OnClickListener() {
				@Override
				public void onClick() {
					redirect(clickUrl);

					// omAdEvents and omMediaEvents are assigned together in addOmAdSession, so
					// this check covers both; an exception is only printed and does not undo the
					// redirect already done.
					if (omAdEvents != null) {
						try {
							omMediaEvents.adUserInteraction(InteractionType.CLICK);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}

		// This and the callbacks below read eventListener when they fire, so a listener set after
		// preload still gets later events.
		this.player.setOnSoundToggleListener(new VideoPlayer.OnSoundToggleListener() {
			@Override
			public void onSoundToggle(boolean shouldEnable) {
				if(eventListener != null)
					eventListener.onSoundToggle(shouldEnable);
			}
		});

		this.player.addOnCompleteListener(new BaseMediaPlayer.OnCompletionListener() {
			@Override
			public void onComplete() {
				if(eventListener != null)
					eventListener.onAdCompleted(VideoAd.this);
			}
		});

		this.player.addOnStartListener(new BaseMediaPlayer.OnStartListener() {
			@Override
			public void onStart() {
				if(eventListener != null)
					eventListener.onAdStarted(VideoAd.this);
			}
		});

		this.player.addOnErrorListener(new BaseMediaPlayer.OnErrorListener() {
			@Override
			public void onError(DIOError error) {
				// The DIOError is dropped; only the ad itself is reported as failed to show.
				if(eventListener != null)
					eventListener.onFailedToShow(VideoAd.this);
			}
		});

		this.setVideoFeatures();
	}

	@Override
	public void toggleSound(boolean toggle) {

		// Does nothing until preload has built the player.
		if (this.player != null) {
			this.player.enableSound(toggle, true);
		}
	}
}
