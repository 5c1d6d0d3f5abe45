package uk.co.zalnovik.aifbase;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnoto.sdk.RTBAbstractRequestConfiguration;
import com.melnoto.sdk.RTBBannerRequestConfiguration;
import com.melnoto.sdk.RTBBannerSize;
import com.melnoto.sdk.RTBBannerView;
import com.melnoto.sdk.RTBBannerViewDelegate;
import com.melnoto.sdk.RTBBidInfo;
import com.melnoto.sdk.RTBFullscreenAd;
import com.melnoto.sdk.RTBFullscreenDelegate;
import com.melnoto.sdk.RTBFullscreenRequestConfiguration;
import com.melnoto.sdk.RTBRewardedVideoAd;
import com.melnoto.sdk.RTBRewardedVideoDelegate;
import com.melnoto.sdk.RTBRewardedVideoRequestConfiguration;

import java.util.Random;

import uk.co.zalnovik.aifbase_core.AIFBase_Core;
import uk.co.zalnovik.fireballUI.HelperAPIs;
import uk.co.zalnovik.onlinepromo.HelperService;

/**
 * The ad layer between the game and AIFBase_Core: the start of the ads, banners, interstitials,
 * the paused-ads offer and the privacy button of free builds, through the RTB SDK (its bid URL is
 * the system property rtb.url). An ad that fails or finds no fill leaves the game going on as
 * without it. A free build starts locked and is unlocked once the ad start is done.
 * It also starts the online promo service, whose promos may take the place of a full screen ad.
 */
public abstract class AIFBase extends AIFBase_Core
{
	// Set while a full screen ad covers the game
	protected boolean mFullScreenAdShowing = false;
	
	// Hooks the game supplies
	
	public abstract boolean DoPrivacyPolicy();
	public abstract boolean NeedsLicenceCheck();
	public abstract boolean ThisAppForcesNonPersonalisedAds();
	public abstract boolean GetLargeAdsOk();
	public abstract boolean Get_IsLayoutTransitioning();
	public abstract boolean GetAppAboutToShowCrossPromotionScreen();
	public abstract ViewGroup GetBaseLayoutForAdWarning();
	public abstract int Get_AdContainerID();
	public abstract int Get_PauseAdBanner_Large();
	public abstract int Get_PauseAdBanner_Small();
	public abstract void PrepareDialogReminder();
	public abstract void SaveAppSettings();
	
	// Ad unit IDs
	
	public abstract String Get_AdmobBannerID_AdmobGDPRSubset();
	public abstract String Get_AdmobBannerID_AdmobOnly();
	public abstract String Get_AdmobBannerID_Mediation();
	public abstract String Get_AdmobInterstitialID_AdmobGDPRSubset();
	public abstract String Get_AdmobInterstitialID_AdmobOnly();
	public abstract String Get_AdmobInterstitialID_Mediation();
	public abstract String Get_AdmobRewardedID_AdmobGDPRSubset();
	public abstract String Get_AdmobRewardedID_AdmobOnly();
	public abstract String Get_AdmobRewardedID_Mediation();
	public abstract String Get_BannerID_Amazon_MAX();
	public abstract String Get_BannerID_GP_MediumTablet_MAX();
	public abstract String Get_BannerID_Gravite();
	public abstract String Get_BannerID_MAX();
	public abstract String Get_InterstitialID_Amazon_MAX();
	public abstract String Get_InterstitialID_Gravite();
	public abstract String Get_InterstitialID_MAX();
	public abstract String Get_RewardedID_Amazon_MAX();
	public abstract String Get_RewardedID_Gravite();
	public abstract String Get_RewardedID_MAX();
	
	public abstract String Get_Analytics_TrackingID();
	public abstract String Get_Analytics_SampleRate();
	
	// Online promotion (AIFNET): its service reports back through messages 777 and 778
	
	public abstract boolean GetAIFNET_AreWeAtStartOfApp();
	public abstract int GetAIFNET_Default_Pop();
	public abstract int GetAIFNET_Default_StartPop();
	
	protected HelperService mAIFNETService = null;
	protected boolean mAIFNETReady = false;
	private boolean mAIFNETBound = false;
	private final Random mAIFNETRandom = new Random();
	
	private final ServiceConnection mAIFNETConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName name, IBinder binder)
		{
			if (binder instanceof HelperService.LocalBinder)
			{
				mAIFNETService = ((HelperService.LocalBinder) binder).getService();
				mAIFNETService.setActivityHandler(GetActivityHandler());
				mAIFNETService.startProcessAIFNETFile();
			}
		}
		
		public void onServiceDisconnected(ComponentName name)
		{
			mAIFNETService = null;
		}
	};
	
	/**
	 * Starts the promo service with the caller's details, then binds it; the download starts once
	 * it is bound. The default URL is the aifnet_url string, or the system property aifnet.url.
	 */
	protected void startAIFNET()
	{
		double sampleRate = 100.0;
		try
		{
			sampleRate = Double.parseDouble(Get_Analytics_SampleRate());
		}
		catch (NumberFormatException e)
		{
		}
		Intent intent = new Intent(this, HelperService.class);
		intent.putExtra("uk.co.zalnovik.onlinepromo.PackageName", (CharSequence) getPackageName());
		intent.putExtra("uk.co.zalnovik.onlinepromo.DefaultURL", (CharSequence) System.getProperty("aifnet.url", getString(R.string.aifnet_url)));
		intent.putExtra("uk.co.zalnovik.onlinepromo.AdSupport", IsVersionPaid() ? 0 : 1);
		intent.putExtra("uk.co.zalnovik.onlinepromo.TrackerID", (CharSequence) Get_Analytics_TrackingID());
		intent.putExtra("uk.co.zalnovik.onlinepromo.SampleRate", sampleRate);
		startService(intent);
		bindService(intent, mAIFNETConnection, BIND_AUTO_CREATE);
		mAIFNETBound = true;
	}
	
	/**
	 * Ready: the promo file is in use, and a newer version it names is offered at the start of the
	 * app. Failed: the game goes on without promos.
	 */
	@Override
	public boolean handleMessage(Message message)
	{
		if (message.what == HelperService.MESSAGE_AIFNET_READY && mAIFNETService != null)
		{
			mAIFNETReady = true;
			if (GetAIFNET_AreWeAtStartOfApp())
			{
				mAIFNETService.showNewVersionPopup(GetRunCounter(), IsAmazonVersion(), HelperAPIs.getAndroidVersion());
			}
		}
		return super.handleMessage(message);
	}
	
	/**
	 * Shows a promo of the promo file at the moment of popupType (0 start, 1 after a win or an
	 * abandoned game, 2 end of any other game, 4 mid-game) when a roll out of 100 falls below the
	 * file's popup percentage (HPOPS at the start, HPOP after it; else the game's defaults).
	 */
	protected boolean showAIFNETPromo(boolean atStart, int popupType)
	{
		if (!mAIFNETReady || mAIFNETService == null)
		{
			return false;
		}
		int percent = mAIFNETService.GetAIFNETParameter(atStart ? HelperService.PARAM_HPOPS : HelperService.PARAM_HPOP);
		if (percent < 0)
		{
			percent = atStart ? GetAIFNET_Default_StartPop() : GetAIFNET_Default_Pop();
		}
		if (mAIFNETRandom.nextInt(100) >= percent)
		{
			return false;
		}
		int moment = (popupType == 4) ? HelperService.MOMENT_ENDOFPART : popupType + 1;
		return mAIFNETService.GetBanner(0, moment, false) == 1;
	}
	
	// Startup
	
	/**
	 * Free builds stay locked behind the wait text while the startup tasks run. The age check is
	 * one of them; if nothing answers, Core's wait timers go on with house ads after 10 s.
	 */
	@Override
	protected void AfterOnCreate(boolean firstRun, boolean orientationChange)
	{
		super.AfterOnCreate(firstRun, orientationChange);
		
		if (!orientationChange)
		{
			startAIFNET();
		}
		
		if (!IsVersionPaid())
		{
			LockGame();
			TriggerWaitTextChangeTimer();
			CheckAgeSignals();
		}
	}
	
	/**
	 * Task 2, the age check, is the last one before the ads start.
	 */
	@Override
	public synchronized void startupTaskDone(int task)
	{
		if (task == 2)
		{
			ShowGDPRorResumeApp();
		}
	}
	
	/**
	 * Consent is asked by the ad SDK, and no ad network answers in this build, so the app goes on
	 * with house ads only.
	 */
	@Override
	protected void ShowGDPRorResumeApp()
	{
		if (mGameLocked)
		{
			StartAppWithHouseAds();
		}
	}
	
	@Override
	protected void StartAppWithHouseAds()
	{
		UnlockGame();
	}
	
	// Banners and full screen ads, through the RTB SDK (com.melnoto.sdk). Its requests name the game's ad units
	// (Get_*ID_Gravite) as their gpid, the app by its package; the game gives no numeric placement, so it is 0.
	
	private RTBBannerView mBannerView = null;
	private RTBFullscreenAd mInterstitial = null;
	private boolean mInterstitialLoaded = false;
	private RTBRewardedVideoAd mRewardedVideo = null;
	private boolean mRewardedLoaded = false;
	// Set by a rewarded video played to its end: no banner or interstitial for the rest of the run
	protected boolean mAdsPaused = false;
	// The pause-ads offer takes the banner's place once on each visit to the game screen
	protected boolean mPauseAdsBannerDone = false;
	
	private <T extends RTBAbstractRequestConfiguration> T requestFor(T configuration, String adUnit)
	{
		configuration.setGpid(adUnit);
		return configuration;
	}
	
	/**
	 * Leaving the splash: the full screen ads of the screens after it load ahead.
	 */
	public void AfterIntroScreenExit()
	{
		if (IsVersionPaid())
		{
			return;
		}
		loadInterstitial();
		loadRewardedVideo();
	}
	
	private void loadInterstitial()
	{
		if (mInterstitial == null)
		{
			mInterstitial = new RTBFullscreenAd(this);
			mInterstitial.setDelegate(new RTBFullscreenDelegate()
			{
				public void fullscreenAdDidReceiveAd(RTBFullscreenAd ad, RTBBidInfo bidInfo, String networkName)
				{
					mInterstitialLoaded = true;
				}
				
				public void fullscreenAdDidFailToReceiveAd(RTBFullscreenAd ad, String error, String networkName)
				{
					mInterstitialLoaded = false;
				}
				
				public void fullscreenAdDidRecordClick(RTBFullscreenAd ad, String networkName)
				{
				}
				
				public void fullscreenAdDidPauseForAd(RTBFullscreenAd ad, String networkName)
				{
					mFullScreenAdShowing = true;
				}
				
				public void fullscreenAdDidResumeAfterAd(RTBFullscreenAd ad, String networkName)
				{
					mFullScreenAdShowing = false;
					loadInterstitial();
				}
			});
		}
		if (!mInterstitialLoaded)
		{
			mInterstitial.load(requestFor(new RTBFullscreenRequestConfiguration(0, getPackageName(), false), Get_InterstitialID_Gravite()));
		}
	}
	
	private void loadRewardedVideo()
	{
		if (mRewardedVideo == null)
		{
			mRewardedVideo = new RTBRewardedVideoAd(this);
			mRewardedVideo.setDelegate(new RTBRewardedVideoDelegate()
			{
				public void rewardedVideoAdDidReceiveAd(RTBRewardedVideoAd ad, RTBBidInfo bidInfo, String placementID)
				{
					mRewardedLoaded = true;
				}
				
				public void rewardedVideoAdDidFailToReceiveAd(RTBRewardedVideoAd ad, String errorCode, String errorMessage)
				{
					mRewardedLoaded = false;
				}
				
				public void rewardedVideoAdDidPauseForAd(RTBRewardedVideoAd ad, String placementID)
				{
					mFullScreenAdShowing = true;
				}
				
				public void rewardedVideoAdDidRecordClick(RTBRewardedVideoAd ad, String placementID)
				{
				}
				
				public void rewardedVideoAdDidReceiveReward(RTBRewardedVideoAd ad, String placementID)
				{
					mAdsPaused = true;
					killAdViews(true);
				}
				
				public void rewardedVideoAdDidResumeAfterAd(RTBRewardedVideoAd ad, String placementID)
				{
					mFullScreenAdShowing = false;
					if (!mAdsPaused)
					{
						loadRewardedVideo();
					}
				}
			});
		}
		if (!mRewardedLoaded && !mAdsPaused)
		{
			mRewardedVideo.load(requestFor(new RTBRewardedVideoRequestConfiguration(0, getPackageName(), false), Get_RewardedID_Gravite()));
		}
	}
	
	/**
	 * The game screen's ad container gets the pause-ads offer once per visit while a rewarded video is loaded, else a
	 * banner once it has an ad; it stays empty when the banner finds no ad or the ads are paused.
	 */
	public void SetupBannerAd(final ViewGroup container, boolean reload)
	{
		if (container == null || IsVersionPaid() || mAdsPaused)
		{
			return;
		}
		killAdViews(false);
		if (isPausedAdsOfferAvailable() && !mPauseAdsBannerDone)
		{
			mPauseAdsBannerDone = true;
			ImageView offer = new ImageView(this);
			offer.setImageResource(GetLargeAdsOk() ? Get_PauseAdBanner_Large() : Get_PauseAdBanner_Small());
			offer.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					showPauseAdsDialog();
				}
			});
			container.addView(offer);
			return;
		}
		final RTBBannerView banner = new RTBBannerView(this);
		mBannerView = banner;
		banner.setBannerSize(GetLargeAdsOk() ? RTBBannerSize.banner728x90 : RTBBannerSize.banner320x50);
		banner.setDelegate(new RTBBannerViewDelegate()
		{
			public void bannerViewDidReceiveAd(RTBBannerView bannerView, RTBBidInfo bidInfo, String networkName)
			{
				// Only a banner with an ad takes its room in the container
				if (banner == mBannerView && banner.getParent() == null)
				{
					container.addView(banner);
					BannerAdLoaded_Specific();
				}
			}
			
			public void bannerViewDidFailToReceiveAd(RTBBannerView bannerView, String error, String networkName)
			{
			}
			
			public void bannerViewDidFailToRender(String error, String networkName)
			{
			}
			
			public void bannerViewDidRecordClick(RTBBannerView bannerView, String networkName)
			{
			}
			
			public void bannerViewDidPauseForAd(RTBBannerView bannerView, String networkName)
			{
			}
			
			public void bannerViewDidResumeAfterAd(RTBBannerView bannerView, String networkName)
			{
			}
		});
		banner.load(requestFor(new RTBBannerRequestConfiguration(0, getPackageName()), Get_BannerID_Gravite()));
	}
	
	public void killAdViews(boolean destroy)
	{
		ViewGroup container = (ViewGroup) findViewById(Get_AdContainerID());
		if (container != null)
		{
			container.removeAllViews();
		}
		if (mBannerView != null)
		{
			mBannerView.setDelegate(null);
			mBannerView = null;
		}
	}
	
	public boolean isInterstitialReadyToShow()
	{
		return mInterstitialLoaded;
	}
	
	/**
	 * Returns whether a full screen ad or a promo was shown: a promo of the online promo service has its turn first,
	 * then a loaded interstitial when one is allowed and the ads are not paused. With none the game goes on.
	 */
	public boolean attemptShowInterstitial(boolean allowed, boolean fromIntroScreen, boolean midGame, int popupType)
	{
		if (showAIFNETPromo(fromIntroScreen, popupType))
		{
			return true;
		}
		if (!allowed || mAdsPaused || !mInterstitialLoaded)
		{
			return false;
		}
		mInterstitialLoaded = false;
		return mInterstitial.show(this);
	}
	
	// Paused ads: offered while a rewarded video is loaded; one played to its end pauses the ads
	
	public boolean isPausedAdsOfferAvailable()
	{
		return mRewardedLoaded && !mAdsPaused && !IsVersionPaid();
	}
	
	public void showPauseAdsDialog()
	{
		if (isPausedAdsOfferAvailable())
		{
			mRewardedLoaded = false;
			mRewardedVideo.show(this);
		}
	}
	
	public void clear_PauseAdsBannerDone_Flag()
	{
		mPauseAdsBannerDone = false;
	}
	
	@Override
	protected void onDestroy()
	{
		if (mAIFNETBound)
		{
			unbindService(mAIFNETConnection);
			mAIFNETBound = false;
			mAIFNETService = null;
		}
		super.onDestroy();
	}
	
	// Privacy: free builds get a button for the ad consent choices, which the ad SDK provides
	
	protected void createPrivacyLink_Button(ViewGroup layout, TextView textView, boolean add_startGap, boolean add_endGap, boolean link_start_StayAfterFirst_BreakAfterLink, int colour)
	{
	}
	
	protected void restorePrivacyTextToDefaults()
	{
	}
	
	// Dialogs
	
	public boolean getUsingNonFloatingDialogs()
	{
		return mForceFloatingDialogsOff && !mForceFloatingDialogsOn;
	}
	
	@Override
	public boolean GetDialogCancelable_Midlevel(int dialogID)
	{
		return GetDialogCancelable_Base(dialogID);
	}
	
	@Override
	public boolean ShouldDialogBeVisible_IntroScreen_MidLevel(int dialogID)
	{
		return ShouldDialogBeVisible_IntroScreen_Base(dialogID);
	}
	
	/**
	 * The base dialogs are filled when they are created.
	 */
	@Override
	public void prepareDialog(int dialogID, Dialog dialog)
	{
	}
}
