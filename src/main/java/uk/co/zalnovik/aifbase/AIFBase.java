package uk.co.zalnovik.aifbase;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import uk.co.zalnovik.aifbase_core.AIFBase_Core;

/**
 * The ad layer between the game and AIFBase_Core: the start of the ads, banners, interstitials,
 * the paused-ads offer and the privacy button of free builds. The ad SDK it joins is not in this
 * build, so no ad is ever found: banners show nothing, interstitials are never shown and the game
 * goes on. A free build starts locked and is unlocked once the ad start is done.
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
	
	// Online promotion (AIFNET): its service reports back through messages 777 and 778
	
	public abstract boolean GetAIFNET_AreWeAtStartOfApp();
	public abstract int GetAIFNET_Default_Pop();
	public abstract int GetAIFNET_Default_StartPop();
	
	// Startup
	
	/**
	 * Free builds stay locked behind the wait text while the startup tasks run. The age check is
	 * one of them; if nothing answers, Core's wait timers go on with house ads after 10 s.
	 */
	@Override
	protected void AfterOnCreate(boolean firstRun, boolean orientationChange)
	{
		super.AfterOnCreate(firstRun, orientationChange);
		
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
	 * Returns whether a full screen ad was shown. None is ever loaded in this build.
	 */
	public boolean attemptShowInterstitial(boolean allowed, boolean fromIntroScreen, boolean midGame, int popupType)
	{
		return false;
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
