/*
 * Base for every ad placement. It keeps the ad requests made under one placement id, looks them
 * up, replaces, removes and closes them, and builds the concrete placement type from server JSON.
 * addAdRequest keeps at most one entry per request id. ORTB loading runs in two steps: the bid
 * response is initialised first, and only on success is the request registered and asked for its
 * ad, with results sent to an OnORTBLoadListener. Several list-changing methods are synchronized
 * on the placement.
 */
package com.calsavex.ads.placements;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calsavex.ads.ads.Ad;
import com.calsavex.ads.ads.AdUnitType;
import com.calsavex.ads.exceptions.DIOError;
import com.calsavex.ads.exceptions.DioSdkException;
import com.calsavex.ads.listeners.AdRequestListener;
import com.calsavex.ads.request.AdRequest;
import com.calsavex.ads.request.AdRequestBuilder;
import com.calsavex.ads.request.ORTBRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public abstract class Placement {
	protected AdUnitType type;
	protected String id, name;
	private boolean showSoundControl = true;
	public static final String DEFAULT_TITLE_TEXT = "Sponsored";

	private final List<AdRequest> adRequests =  new ArrayList<>();

	public Placement(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public static boolean isRequestForId(final String requestId, final AdRequest adRequest) {
		return hasRequestId(requestId, adRequest);
	}

	private static boolean hasRequestId(final String requestId, final AdRequest adRequest) {
		return  adRequest != null && adRequest.getId().equals(requestId);
	}

	/**
	 * The type string is upper-cased with Locale.US and matched by enum name. An unknown name, or
	 * a missing id or name, throws and is logged, and null is returned. A valid type with no case
	 * below falls through to the same null.
	 */
	@Nullable
	public static Placement factory(final JSONObject jsonObject) {

		try {
			AdUnitType type = AdUnitType.valueOf(jsonObject.optString("type", "notype").toUpperCase(Locale.US));
			final String id = jsonObject.getString("id");
			final String name = jsonObject.getString("name");

			switch (type) {
				case INTERSTITIAL:
					return new InterstitialPlacement(id, name);
				case INLINE:
					return new InlinePlacement(id, name);
				case BANNER:
					return new BannerPlacement(id, name);
				case INRING:
					return new InRingPlacement(id, name);
				case INFEED:
					return new InfeedPlacement(id, name);
				case MEDIUMRECTANGLE:
					return new MediumRectanglePlacement(id, name);
				case INTERSCROLLER:
					return new InterscrollerPlacement(id, name);
				case REWARDEDVIDEO:
					return new RewardedVideoPlacement(id, name);
			}
		} catch (Exception e) {
			Log.e("DIO_SDK", e.getLocalizedMessage(), e);
		}

		return null;
	}

	/**
	 * Stamps this placement's id on the request. It then replaces an entry with the same request
	 * id in place, keeping its position, or appends the request. A lookup miss, including a null
	 * id, shows up as the ignored exception.
	 */
	public synchronized void addAdRequest(@NonNull final AdRequest adRequest) {
		adRequest.setPlacementId(id);

		AdRequest existingRequest = null;
		try {
			existingRequest = getAdRequestById(adRequest.getId());
		} catch (DioSdkException ignored) {}

		if (existingRequest != null) {
			adRequests.set(adRequests.indexOf(existingRequest), adRequest);
		} else {
			adRequests.add(adRequest);
		}
	}

	public void clearAdRequests() {
		adRequests.clear();
	}

	/**
	 * removeIf drops every entry whose id matches, not just the first. The lint suppression covers
	 * removeIf's API level.
	 */
	@SuppressLint("NewApi")
	public synchronized void destroyAdRequest(final String adRequestId) {
		adRequests.removeIf(new RequestIdPredicate(adRequestId));
	}

	@Override
	public boolean equals(@Nullable final Object object) {
		if (object == null) {
			return false;
		} else if (object.getClass() != this.getClass()) {
			return false;
		} else {
			final Placement placement = (Placement) object;
			return (this.name.equals(placement.name)
					&& this.id.equals(placement.id)
					&& this.type == placement.type);
		}
	}

	/**
	 * Ads are collected into a separate list first, so the closing loop does not iterate
	 * adRequests while close runs. Requests without an ad are skipped, and both lists are emptied
	 * afterwards.
	 */
	public synchronized void finishAllAds() {
		final List<Ad> ads = new ArrayList<>();
		for (final AdRequest adRequest : adRequests) {
			ads.add(adRequest.getAd());
		}

		for (final Ad ad : ads) {
			if (ad != null) {
				ad.close();
			}
		}
		ads.clear();
		adRequests.clear();
	}

	/**
	 * A linear search returns the first request with an equal id and skips requests whose id is
	 * null. Rather than returning null, it throws both for a null requestId and when nothing
	 * matches.
	 */
	public AdRequest getAdRequestById(final String requestId) throws DioSdkException {
		if (requestId == null) {
			throw new DioSdkException("null passed as a request id" +
					"Placement id: " + this.id);
		}

		for (AdRequest adRequest : adRequests) {
			if (adRequest.getId() != null && adRequest.getId().equals(requestId)) {
				return adRequest;
			}
		}
		throw new DioSdkException("No ad request for id " + requestId + "" +
				"Placement id: " + this.id);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public AdUnitType getType() {
		return type;
	}

	public boolean isShowSoundControl() {
		return showSoundControl;
	}

	/**
	 * Both failure callbacks, failed load and no ads, reach the listener as onFailToLoad. The
	 * listener is attached before requestAd is called.
	 */
	protected void loadAdFromORTB(ORTBRequest bidRequest, OnORTBLoadListener listener) {
		bidRequest.setAdRequestListener(new AdRequestListener() {
			@Override
			public void onAdReceived(Ad ad) {
				listener.onLoaded(ad);
			}

			@Override
			public void onFailedToLoad(DIOError error) {
				listener.onFailToLoad(error);
			}

			@Override
			public void onNoAds(DIOError error) {
				listener.onFailToLoad(error);
			}
		});
		bidRequest.requestAd();
	}

	public synchronized AdRequest newAdRequest() {
		final AdRequest newAdRequest = new AdRequest(this.id);
		addAdRequest(newAdRequest);
		return newAdRequest;
	}

	/**
	 * Like newAdRequest, the request is registered under this placement before the builder is
	 * returned.
	 */
	public AdRequestBuilder newAdRequestBuilder() {
		final AdRequest newAdRequest = new AdRequest(this.id);
		addAdRequest(newAdRequest);
		return new AdRequestBuilder(newAdRequest);
	}

	protected synchronized void newORTBRequest(String bidResponse, OnORTBLoadListener listener) {
		final ORTBRequest ortbRequest = new ORTBRequest(this.id);
		ortbRequest.init(bidResponse, error -> handleORTBResult(listener, ortbRequest, error));
	}

	public void setShowSoundControl(boolean showSoundControl) {
		this.showSoundControl = showSoundControl;
	}

	/**
	 * On success the request is registered before loading starts, so it can be found by id while
	 * the ad is requested.
	 */
	private void handleORTBResult(OnORTBLoadListener listener, ORTBRequest ortbRequest, DIOError error) {
		if (error != null) {
			listener.onFailToLoad(error);
		} else {
			addAdRequest(ortbRequest);
			loadAdFromORTB(ortbRequest, listener);
		}
	}

	public interface OnORTBLoadListener {
		void onLoaded(Ad ad);
		void onFailToLoad(DIOError error);
	}
}
