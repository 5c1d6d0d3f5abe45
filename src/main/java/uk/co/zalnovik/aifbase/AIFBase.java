package uk.co.zalnovik.aifbase;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Random;

import uk.co.zalnovik.aifbase_core.AIFBase_Core;
import uk.co.zalnovik.fireballUI.HelperAPIs;
import uk.co.zalnovik.onlinepromo.HelperService;

/**
 * The ad layer between the game and AIFBase_Core: the start of the ads, banners, interstitials,
 * the paused-ads offer and the privacy button of free builds. The ad SDK it joins is not in this
 * build, so no ad is ever found: banners show nothing, interstitials are never shown and the game
 * goes on. A free build starts locked and is unlocked once the ad start is done.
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
	
	// Banners and full screen ads
	
	public void AfterIntroScreenExit()
	{
		// No ad to load for the screens after the splash
	}
	
	public void SetupBannerAd(ViewGroup container, boolean reload)
	{
		// No banner is found, so the container stays empty
	}
	
	public void killAdViews(boolean destroy)
	{
		// No ad view was added
	}
	
	public boolean isInterstitialReadyToShow()
	{
		return false;
	}
	
	/**
	 * Returns whether a full screen ad or a promo was shown. No ad is ever loaded in this build, so
	 * only a promo of the online promo service can show.
	 */
	public boolean attemptShowInterstitial(boolean allowed, boolean fromIntroScreen, boolean midGame, int popupType)
	{
		return showAIFNETPromo(fromIntroScreen, popupType);
	}
	
	// Paused ads: offered only when a rewarded ad can pay for the pause
	
	public boolean isPausedAdsOfferAvailable()
	{
		return false;
	}
	
	public void showPauseAdsDialog()
	{
	}
	
	public void clear_PauseAdsBannerDone_Flag()
	{
	}
	
	@Override
	protected void onDestroy()
	{
		if (mAIFNETService != null)
		{
			unbindService(mAIFNETConnection);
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
