/*
 * Runs the shared activity layer beneath the game screens. onCreate records device metrics, store
 * presence and the festive period. AfterOnCreate then unlocks paid builds, runs the package check,
 * preloads the in-app review and builds the opponent list. Every pop-up goes through
 * showAppDialog, which adds an AppDialogFragment tagged by dialog ID; the fragment calls back into
 * createDialog and prepareDialog, and each button ends with dismissAppDialog for the same ID.
 * Delayed work is posted to mActivityHandler and dispatched in handleMessage. Stats are saved and
 * loaded through subclass stream hooks with a backup copy, guarded by flags that saveSettings_Base
 * and loadSettings_Base persist.
 */
package uk.co.zalnovik.aifbase_core;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.safedk.android.utils.Logger;

import d3.c_2;
import d3.d_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import com.google.android.play.core.review.ReviewManager;

import uk.co.zalnovik.basegameutils.GooglePlusGameActivity;

/**
 * Subclasses supply app identity, paid and store flags, dialog styling, stats storage and the
 * opponent engine through the abstract methods and empty hooks. As the Handler.Callback of its own
 * mActivityHandler it receives every message posted here, and as the DialogHost it answers
 * AppDialogFragment's calls. The permission helpers pass mActivityContext, not this, to
 * ContextCompat and ActivityCompat.
 */
public abstract class AIFBase_Core extends GooglePlusGameActivity implements Handler.Callback, DialogHost
{
	// Paths and filenames
	
	private static final String AIF_FOLDER = "Studio Stats";
	
	// Permission Dialogs
	
	protected static final int BASE_DIALOG_EXPLAIN_PERMISSION = 705;
	/**
	 * Dialog IDs also form fragment tags ("app_dialog_" + ID) in showAppDialog and
	 * dismissAppDialog, so each one must differ from every other dialog ID the subclasses use.
	 */
	protected static final int BASE_DIALOG_RESTORE_STATS_QUESTION = 706;
	protected static final int BASE_DIALOG_PERMISSION_MISSING = 708;

	/**
	 * Request codes passed to ActivityCompat.requestPermissions; they come back in
	 * onRequestPermissionsResult and select the texts in getPermissionExplanation and
	 * getPermissionMissingText. Only the load-stats code gets extra handling on a grant.
	 */
	protected static final int MY_PERMISSIONS_REQUEST_SAVE_STATS = 401;
	protected static final int MY_PERMISSIONS_REQUEST_LOAD_STATS = 402;
	protected static final int MY_PERMISSIONS_REQUEST_SAVE_MATCH = 403;
	protected static final int MY_PERMISSIONS_REQUEST_LOAD_MATCH = 404;
	
	// Revert Dialogs
	
	protected boolean mFestiveMode;
	/**
	 * Set by either button of the festive revert dialog, after which showXMasModeDialog no longer
	 * offers that dialog; persisted by saveSettings_Base.
	 */
	protected boolean mRevertPopupDone;
	
	// Loading from file
	
	protected static final int BASE_DIALOG_WRONG_FILE_TYPE = 720;

	/**
	 * Request codes for the document picker intents; onActivityResult switches on them, so they
	 * must not collide with other startActivityForResult codes used by subclasses.
	 */
	protected static final int SAVE_STATS_FILE = 7001;
	protected static final int LOAD_STATS_FILE = 7002;
	protected static final int SAVE_OTHER_FILE = 7003;
	protected static final int LOAD_OTHER_FILE = 7004;
	protected static final String STATS_FILE_EXTENSION = ".stats";
	/**
	 * Bit flags ORed into extraCodes by saveStats_withBackup and loadStats_withBackup and shown in
	 * decimal in the error dialog. Every load flag carries the 0x01000000 bit and no save flag
	 * does, so a shown code tells the two paths apart. For example, a save whose backup file
	 * cannot be opened gives 0x00001000, shown as 4096.
	 */
	protected static final int SAVE_ERROR_FILE_NOT_FOUND1 = 0x00000010;
	protected static final int LOAD_ERROR_FILE_NOT_FOUND1 = 0x01000010;
	protected static final int SAVE_ERROR_FILE_NOT_FOUND2 = 0x00001000;
	protected static final int LOAD_ERROR_FILE_NOT_FOUND2 = 0x01001000;
	protected static final int SAVE_ERROR_FILE_READ_ERROR1 = 0x00000100;
	protected static final int LOAD_ERROR_FILE_READ_ERROR1 = 0x01000100;
	protected static final int SAVE_ERROR_FILE_READ_ERROR2 = 0x00010000;
	protected static final int LOAD_ERROR_FILE_READ_ERROR2 = 0x01010000;
	protected static final int LOAD_ERROR_SAVE_NOT_OK = 0x01000001;
	
	// Xmas
	
	protected static final int BASE_DIALOG_XMAS = 702;
	protected static final int BASE_DIALOG_XMAS_REVERT = 703;
	protected static final int BASE_DIALOG_XMAS_BASIC = 704;
	
	// Rating dialog
	
	protected static final int BASE_DIALOG_RATING = 710;
	/**
	 * Values of mRatingMessageCounterBase at which testShowRatingDialog posts the rating prompt,
	 * each multiplied by a per-package factor of 1, 2 or 3; the paid list applies when
	 * IsVersionPaid is true.
	 */
	private static final int[] ratingMessageThresholds_Free = new int[]{2,6,15,30,60,120,240};
	private static final int[] ratingMessageThresholds_Paid = new int[]{3,10,25,50,100,200,400};
	/**
	 * Counts testShowRatingDialog calls across runs through the settings. The rating dialog's Yes
	 * button sets it to 100000, far above the largest threshold times factor (400 × 3 = 1200), so
	 * no threshold is ever matched again.
	 */
	protected int mRatingMessageCounterBase;
	
	// New name
	
	protected static final int BASE_DIALOG_NEW_NAME = 721;
	protected static final int BASE_DIALOG_SAMSUNG_DIALOG_BUG = 722;
	protected boolean mNewStatsSystemExplainDone;
	/**
	 * Decides, in AfterOnCreate and showNewNamePopup, whether the new-name dialog appears before
	 * resumeUI. It is cleared by the continue button of that dialog and of the dialog with ID 722,
	 * and with no stored value its default comes from GetRunCounter.
	 */
	protected boolean mNeedToShowNewNamePopup;
	
	// Both
	
	protected boolean mShownPermissionExplainFirstTime;
	/**
	 * Permission and request code last routed through checkPermission or checkPermissionGranted.
	 * The explain and missing-permission dialogs read both when built and again when their button
	 * is pressed, so they must be set before those dialogs are shown.
	 */
	protected String mPreviousPermission;
	protected int mPreviousPermissionIDExplained;
	
	// Logging
	
	protected static final int BASE_DIALOG_DEBUG_MODE = 723;
	protected boolean mForceFloatingDialogsOff;
	protected boolean mForceFloatingDialogsOn;
	
	// Multiplayer Notification permission (Android 13+)
	
	protected static final int BASE_DIALOG_MULTIPLAYER_NOTIFICATION_EXPLAIN = 724;
	/**
	 * Request code for the POST_NOTIFICATIONS request; onRequestPermissionsResult has no branch
	 * for it, so a grant does nothing further and a denial calls ShowGDPRorResumeApp like any
	 * other.
	 */
	protected static final int MY_PERMISSIONS_REQUEST_NOTIFICATIONS = 800;

	/**
	 * Bundle key for AppDialogFragment's dialog ID. Fragment arguments are restored when the
	 * FragmentManager recreates the fragment, so the ID survives rotation and process restore.
	 */
	private static final String ARG_ID = "dialog_id";
	
	// Import issues
	
	protected static final int BASE_DIALOG_WRONG_FILE_TYPE_IMPORT = 725;
	
	// Runtime Error saving
	
	protected static final int BASE_DIALOG_ERROR_MESSAGE = 719;
	protected static final int BASE_DIALOG_STATS_NEW_SYSTEM_EXPLAIN = 717;
	protected static final int BASE_DIALOG_STATS_LOAD_ERROR = 716;
	protected static final int BASE_DIALOG_STATS_LOAD_CONFIRM = 718;
	
	// Revert
	
	protected int mRevertTo1;
	protected int mRevertTo2;
	protected int mRevertTo3;
	protected int mRevertTo4;
	/**
	 * Written to settings as strings under the revert_ keys, with null removing the key;
	 * loadSettings_Base parses them back into Uris.
	 */
	protected Uri mRevert_CustomBackgroundPath;
	protected Uri mRevert_Path2;
	
	// Cross promotion
	
	protected int[] crossPromButtons;
	protected int[] crossPromSlots;
	protected int[] crossPromText;
	protected int[] crossPromTick;
	protected int mTotalCrossPromAds = 12;
	
	// Device details
	
	public String mDeviceLanguage;
	protected String mEngineVersion = null;
	/**
	 * Two-letter upper-case codes filled in as a side effect of isInEEA and isInUSA, or "--" when
	 * the source gives no two-letter value; they stay "--" until one of those methods runs.
	 */
	protected String mSimCountry = "--";
	protected String mNetworkCountry = "--";
	
	// Activity handler
	
	protected Handler mActivityHandler;
	/**
	 * Returns null once onDestroy has cleared the handler, so callers must check before posting.
	 */
	@Override
	public Handler GetActivityHandler() { return mActivityHandler; }
	@Override
	public Activity GetMainActivityContext() { return mActivityContext; }
	protected Activity mActivityContext;
	/**
	 * Festive dialogs default to the normal dialog background and to image resource 0; subclasses
	 * can override these to supply their own art.
	 */
	public int GetDialogBackgroundXmas() { return GetDialogBackground(); }
	public int GetDialogImageXmas() { return 0; }
	public int GetDialogImageXmas_Settings() { return 0; }
	
	// Messages
	
	protected static final int MESSAGE_TEST_GP_AGE_DELAY = 810;
	protected static final int MESSAGE_SHOW_BASE_RATING_POPUP = 806;
	protected static final int MESSAGE_SHOW_NEW_NAME_POPUP = 807;
	protected static final int MESSAGE_UPDATE_WAIT_TEXT = 808;
	protected static final int MESSAGE_CONTINUE_NO_ADS = 809;
	/**
	 * TriggerWaitTextChangeTimer posts the text change after 4000 ms, and that message's handler
	 * posts the no-ads continuation 6000 ms later. House ads therefore start about 10 s after the
	 * trigger if the game is still locked.
	 */
	protected static final int WAIT_TIME_MESSAGE_CHANGE = 4000;  // 4 seconds
	protected static final int WAIT_TIME_CONTINUE_NO_ADS = 6000;  // 6 seconds
	
	// App Details
	
	protected String mVersionName = null;
	
	public abstract String Get_AppTitle();
	public abstract String Get_AppName();
	public abstract String Get_AppName_OldAndNew(int type);
	
	// Ratings
	
	protected abstract String getRateMeText();
	/**
	 * Created and asked for a ReviewInfo in AfterOnCreate when IsAmazonVersion is false.
	 * handleMessage launches the in-app review only when both fields are non-null, and otherwise
	 * shows BASE_DIALOG_RATING.
	 */
	protected ReviewManager mReviewManager = null;
	protected ReviewInfo mReviewInfo = null;
	
	// Google+ Override
	
	public abstract long GetPKID();
	
	// Paid version licensing
	
	protected abstract String Get_PublicKey_PaidVersion();
	protected abstract byte[] Get_Salt();
	
	// Banner Ad Loaded + Dialogs (child)
	
	public abstract void BannerAdLoaded_Specific();
	public abstract void PlayButtonSFX();
	public abstract boolean GetDialogCancelable_Midlevel(int dialogID);
	@Override
	public abstract boolean GetDialogCancelable_TopLevel(int dialogID);
	public abstract int GetDialogBackground();
	public abstract int GetDialogStyle();
	/**
	 * At this level only the rating dialog may be cancelled by back or an outside touch.
	 * AppDialogFragment applies GetDialogCancelable_TopLevel, not this method.
	 */
	public boolean GetDialogCancelable_Base(int dialogID)
	{
		return dialogID == BASE_DIALOG_RATING;
	}
	
	/**
	 * Lists the base dialogs allowed while the intro screen is showing. Any other ID returns
	 * false, including the restore-stats question, the load confirmation, both wrong-file dialogs
	 * and the notification explanation.
	 */
	public boolean ShouldDialogBeVisible_IntroScreen_Base(int dialogID)
	{
		if (dialogID == BASE_DIALOG_EXPLAIN_PERMISSION) return true;
		if (dialogID == BASE_DIALOG_PERMISSION_MISSING) return true;
		if (dialogID == BASE_DIALOG_RATING) return true;
		if (dialogID == BASE_DIALOG_ERROR_MESSAGE) return true;
		if (dialogID == BASE_DIALOG_STATS_LOAD_ERROR) return true;
		if (dialogID == BASE_DIALOG_STATS_NEW_SYSTEM_EXPLAIN) return true;
		if (dialogID == BASE_DIALOG_NEW_NAME) return true;
		if (dialogID == BASE_DIALOG_SAMSUNG_DIALOG_BUG) return true;
		if (dialogID == BASE_DIALOG_DEBUG_MODE) return true;

		// Xmas Mode
		if (dialogID == BASE_DIALOG_XMAS) return true;
		if (dialogID == BASE_DIALOG_XMAS_REVERT) return true;
		if (dialogID == BASE_DIALOG_XMAS_BASIC) return true;

		return false;
	}
	
	public abstract boolean ShouldDialogBeVisible_IntroScreen_MidLevel(int dialogID);
	@Override
	public abstract boolean ShouldDialogBeVisible_TopLevel(int dialogID, boolean isSavedInstanceState);
	
	// Loading assets
	public abstract Typeface GetFont();

	// Recalled on resize etc
	protected void prepareMoreGamesLayout()
	{
	}
	public void resumeUI()
	{
	}
	
	protected boolean mOrientationChange = false;
	
	// Startup age check (Google)
	
	Handler gp_age_handler = new Handler(Looper.getMainLooper());
	/**
	 * Shared by the timeout, the failure and success listeners, and MESSAGE_TEST_GP_AGE_DELAY.
	 * Whichever compareAndSet(false, true) wins calls startupTaskDone(2), and the others do
	 * nothing.
	 */
	final AtomicBoolean gp_age_completed = new AtomicBoolean(false);
	/**
	 * Fires 3000 ms after the Google request if no listener has removed it. The compareAndSet lets
	 * it report only once per request. The flag is reset when CheckAgeSignals starts a Google
	 * request.
	 */
	Runnable gp_age_timeout = () ->
	{
		if (gp_age_completed.compareAndSet(false, true))
		{
			logDebugOnly_i("STUDIOLOG_TRACK", "Google CheckAgeSignals: Timed out \u2014 fallback");
			startupTaskDone(2);
		}
	};
	
	/**
	 * Both constructors leave all setup to onCreate and AfterOnCreate; the layout-ID form only
	 * passes the ID to the superclass.
	 */
	public AIFBase_Core()
	{
	}
	
	public AIFBase_Core(int layoutID)
	{
		super(layoutID);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The handler exists before AfterOnCreate posts to it. This activity is its own
		// Handler.Callback, so every message lands in handleMessage.
		mActivityHandler = new Handler(this);
		
		// Stays "Not Set" if the package lookup throws.
		mVersionName = "Not Set";
		try
		{
			mVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e("STUDIOLOG", "onCreate PackageManager.NameNotFoundException", e);
		}
		
		// Converts the screen size to dp by dividing pixels by density; for example, 1080 px wide
		// at density 2.625 gives about 411.4 dp.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float density = getResources().getDisplayMetrics().density;
		mDensityScale_Core = density;
		mDpHeight_Core = outMetrics.heightPixels / density;
		mDpWidth_Core = outMetrics.widthPixels / density;
		
		// The store check runs before AfterOnCreate, so testShowRatingDialog sees its result. The
		// festive period is fixed from the device date once per onCreate.
		CheckGooglePlayInstalled();
		setIsChristmasPeriod();
	}
	
	/**
	 * Called by subclass code after onCreate with its two flags. For a paid build on an
	 * orientation change, both the new-name popup and resumeUI are skipped here.
	 */
	protected void AfterOnCreate(boolean firstRun, boolean orientationChange)
	{
		mOrientationChange = orientationChange;
		
		// Paid builds never keep the please-wait layer: UnlockGame runs at once, and LockGame does
		// nothing when the version is paid.
		if (IsVersionPaid())
		{
			UnlockGame();
		}
		
		// Runs the package check. It may call finish(), but finish does not return early, so the
		// rest of this method still runs.
		initGoogleServices();
		
		if (IsVersionPaid() && !orientationChange)
		{
			if (mNeedToShowNewNamePopup)
			{
				if (mActivityHandler != null)
				{
					// Posted 50 ms later instead of shown at once. handleMessage then calls
					// showNewNamePopup, which falls back to resumeUI if the flag was cleared in
					// the meantime.
					mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(AIFBase_Core.MESSAGE_SHOW_NEW_NAME_POPUP),50);
				}
			}
			else
			{
				resumeUI();
			}
		}
		
		if (!this.IsAmazonVersion())
		{
			// Pre-load Google Rating API for later
			mReviewManager = ReviewManagerFactory.create(this);
			// The result is cached in mReviewInfo for MESSAGE_SHOW_BASE_RATING_POPUP. A failed
			// request leaves it null, so the rating message falls back to the app's own dialog.
			Task<ReviewInfo> request = mReviewManager.requestReviewFlow();
			request.addOnCompleteListener(task ->
			{
				if (task.isSuccessful())
				{
					// We can get the ReviewInfo object
					mReviewInfo = task.getResult();
				}
			});
		}
		
		// Runs only once per instance, because progress_BuildListOfOpponents returns early when
		// mOpponentList already exists.
		progress_BuildListOfOpponents();
	}

	/**
	 * Drops both pending please-wait messages, so neither the long wait text nor
	 * StartAppWithHouseAds fires; UnlockGame removes the same two.
	 */
	public void CancelWaitTextTimers()
	{
		if (mActivityHandler != null)
		{
			// Timers no longer needed
			mActivityHandler.removeMessages(MESSAGE_UPDATE_WAIT_TEXT);
			mActivityHandler.removeMessages(MESSAGE_CONTINUE_NO_ADS);
		}
	}
	
	// Anti-tamper check: the package name hash must match the one the app was built with
	protected void initGoogleServices()
	{
		// Packages whose name contains ".test" skip the check. Otherwise the hash is doubled
		// before each character is ORed in, so bits overlap instead of adding: for "ab" the steps
		// are 97, then 194 | 98 = 226. Only the low 64 bits are kept, so early characters shift
		// out on long names. A mismatch with GetPKID logs an error and calls finish().
		String packageName = getPackageName();
		if (!packageName.contains(".test"))
		{
			int length = packageName.length();
			long hash = 0L;
			for (int i = 0; i < length; i++)
			{
				hash = hash * 2L | packageName.charAt(i);
			}
			if (GetPKID() != hash)
			{
				Log.e("STUDIOLOG", "Google Services Failed To Initialise");
				finish();
			}
		}
	}
	
	@Override
	public boolean handleMessage(Message message)
	{
		// Returns false for every message, so the Handler's own handleMessage also runs after this
		// callback.
		switch (message.what)
		{
			case MESSAGE_SHOW_BASE_RATING_POPUP:
			{
				// Uses the in-app review flow when it was preloaded, otherwise the app's own
				// rating dialog. When IsAmazonVersion is true, the dialog is always used.
				if (!IsAmazonVersion() && mReviewInfo != null && mReviewManager != null)
				{
					logDebugOnly_i("STUDIO", "RATERATERATE");
					mReviewManager.launchReviewFlow(this, mReviewInfo);
					break;
				}
				showAppDialog(BASE_DIALOG_RATING);
				break;
			}
			case MESSAGE_SHOW_NEW_NAME_POPUP:
			{
				showNewNamePopup();
				break;
			}
			case MESSAGE_UPDATE_WAIT_TEXT:
			{
				// Acts only while a free build is still locked; once UnlockGame has run, the
				// message is ignored and no continuation is posted.
				if (!IsVersionPaid() && mGameLocked)
				{
					if (findViewById(mPleaseWait_ID) != null)
					{
						logDebugOnly_v("STUDIOLOG_INIT","-------- MESSAGE_UPDATE_WAIT_TEXT ---------");
						((TextView)findViewById(mPleaseWait_ID)).setText(R.string.please_wait_long);
						
						// Pulses the text between 90% and 100% size around its centre, 600 ms each
						// way, without end. Clearing the old animation first restarts the pulse
						// from the beginning.
						Animation mEmphasiseAnim = new ScaleAnimation(0.9f,1.0f,0.9f,1.0f,Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
						mEmphasiseAnim.setDuration(600);
						mEmphasiseAnim.setStartTime(0);
						mEmphasiseAnim.setStartOffset(0);
						mEmphasiseAnim.setFillBefore(false);
						mEmphasiseAnim.setFillAfter(false);
						mEmphasiseAnim.setRepeatCount(Animation.INFINITE);
						mEmphasiseAnim.setRepeatMode(Animation.REVERSE);
						((TextView)findViewById(mPleaseWait_ID)).setAnimation(null);
						((TextView)findViewById(mPleaseWait_ID)).startAnimation(mEmphasiseAnim);
					}
					
					if (mActivityHandler != null)
					{
						logDebugOnly_v("STUDIOLOG_INIT","-------- Sending MESSAGE_CONTINUE_NO_ADS ---------");
						// The second timer is chained from here, so the no-ads continuation is
						// only scheduled if the first timer fired while the game was still locked.
						mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(MESSAGE_CONTINUE_NO_ADS), WAIT_TIME_CONTINUE_NO_ADS);
					}
				}
				break;
			}
			case MESSAGE_CONTINUE_NO_ADS:
			{
				logDebugOnly_v("STUDIOLOG_INIT","-------- MESSAGE_CONTINUE_NO_ADS ---------");
				// The lock is checked again when this message arrives. StartAppWithHouseAds is
				// empty in this class and acts only through a subclass override.
				if (!IsVersionPaid() && mGameLocked)
				{
					StartAppWithHouseAds();
				}
				break;
			}
			case MESSAGE_TEST_GP_AGE_DELAY:
			{
				// Ends the age check the same way the timeout does. Removing the pending runnable
				// and winning compareAndSet keep startupTaskDone(2) to a single call per request.
				gp_age_handler.removeCallbacks(gp_age_timeout);
				if (gp_age_completed.compareAndSet(false, true))
				{
					startupTaskDone(2);
				}
				break;
			}
			default:
			{
				break;
			}
		}
		return false;
	}
	
	// Android Things
	
	protected void processViewAllGamesClick()
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String url;
		if (IsAmazonVersion())
		{
			url = "amzn://apps/android?p=com.example.studio.checkers&showAll=1";
		}
		else
		{
			intent.setPackage("com.android.vending");
			url = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID";
		}
		trackerSend("Cross Prom", "View all", url, 0);
		intent.setData(Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			safeStartActivity(this, intent);
		}
		catch (Exception e)
		{
		}
	}
	
	// Logging and Debug
	
	protected static final boolean DEBUG_MODE_OVERRIDE = false;
	protected static final boolean AIF_VERBOSE_LOGGING = false;
	
	/**
	 * These analytics hooks are empty here, so the calls spread through the dialogs do nothing
	 * unless a subclass overrides them.
	 */
	protected void trackerPageLog(String name)
	{
	}
	protected void trackerSend(String category, String action, String label, int value)
	{
	}
	protected void logScreenViewEvent(String eventText)
	{
	}
	protected void logScreenInteractEvent(String eventText, String extra)
	{
	}
	protected void logCustomEvent(String whichEvent, List<Map.Entry<String, Integer>> intParams, List<Map.Entry<String, String>> stringParams)
	{
	}
	public abstract boolean isDebugBuild_DoNotUseOutsideOfDefinition();
	/**
	 * Verbose logging follows debug mode. The _i, _v and _w loggers therefore print only in debug
	 * builds, and CheckAgeSignals ignores its yearly skip there.
	 */
	public boolean isInDebugMode()
	{
		return isDebugBuild_DoNotUseOutsideOfDefinition();
	}
	public boolean isInVerboseLoggingMode()
	{
		return isInDebugMode();
	}
	
	/**
	 * In all four loggers a null tag or text is dropped silently instead of being passed to Log.
	 */
	public void logDebugOnly_e(String tag, String text)
	{
		// always log errors
		if (tag != null && text != null) { Log.e(tag, text); }
	}
	public void logDebugOnly_i(String tag, String text)
	{
		if (tag != null && text != null && isInVerboseLoggingMode()) { Log.i(tag, text); }
	}
	public void logDebugOnly_v(String tag, String text)
	{
		if (tag != null && text != null && isInVerboseLoggingMode()) { Log.v(tag, text); }
	}
	public void logDebugOnly_w(String tag, String text)
	{
		if (tag != null && text != null && isInVerboseLoggingMode()) { Log.w(tag, text); }
	}
	
	/**
	 * Copies in 1024-byte chunks until read returns -1 at the end of the stream. This overload
	 * opens and closes both streams; the next two close only the stream they open and leave the
	 * caller's stream open.
	 */
	public static void copyFile(File source, File destination) throws IOException
	{
		try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination))
		{
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, length);
			}
		}
	}
	
	/**
	 * The caller owns out and must flush and close it.
	 */
	public static void copyFile(File source, OutputStream out) throws IOException
	{
		try (InputStream in = new FileInputStream(source))
		{
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, length);
			}
		}
	}
	
	/**
	 * The caller owns in; it is read to the end but not closed here.
	 */
	public static void copyFile(InputStream in, File destination) throws IOException
	{
		try (OutputStream out = new FileOutputStream(destination))
		{
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, length);
			}
		}
	}
	
	/**
	 * Closes the stream if there is one, ignoring any error.
	 */
	private static void closeQuietly(InputStream stream)
	{
		if (stream != null)
		{
			try
			{
				stream.close();
			}
			catch (IOException e)
			{
			}
		}
	}
	
	// Versions
	
	public boolean IsAmazonUnderground()
	{
		return false;
	}
	public abstract boolean IsVersionPaid();
	
	public void openStoreURLForThisApp()
	{
		Context context = getApplicationContext();
		String packageName = context.getPackageName();
		String url = "market://details?id=" + packageName;
		if (IsAmazonVersion())
		{
			url = "amzn://apps/android?p=" + packageName;
		}
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try
		{
			safeStartActivity(this, intent);
		}
		catch (Exception e)
		{
		}
	}
	
	public void openStoreURLForPaidApp()
	{
		// Does nothing in a paid build. The last four characters are cut from the package name, so
		// a.b.gameabcd becomes a.b.game. The referrer value is percent-encoded (%3D for =, %26 for
		// &) so that it travels as one parameter, with the app name as source and privacy as
		// campaign.
		if (!IsVersionPaid())
		{
			String packageName = getApplicationContext().getPackageName();
			// Paid package name is the free one without its last 4 characters
			String paidPackageName = packageName.substring(0, packageName.length() - 4);
			String device = "market://details?id=" + paidPackageName;
			if (IsAmazonVersion())
			{
				device = "amzn://apps/android?p=" + paidPackageName;
			}
			String url = device + "&referrer=utm_source%3D" + Get_AppName() + "%26utm_campaign%3Dprivacy";
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try
			{
				safeStartActivity(this, intent);
			}
			catch (Exception e)
			{
			}
		}
	}
	
	/**
	 * When IsAmazonVersion is true the store counts as present, so testShowRatingDialog is not
	 * blocked. Otherwise the installed packages are scanned for com.android.vending. The flag only
	 * ever goes from false to true.
	 */
	void CheckGooglePlayInstalled()
	{
		if (IsAmazonVersion())
		{
			mGooglePlayStoreInstalled = true;
			return;
		}
		
		List<PackageInfo> packs = getApplication().getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		for(PackageInfo p : packs)
		{
			if (p.packageName.equals("com.android.vending"))
			{
				mGooglePlayStoreInstalled = true;
				break;
			}
		}
		logDebugOnly_i("STUDIOLOG", "mGooglePlayStoreInstalled: " + String.valueOf(mGooglePlayStoreInstalled));
	}
	public boolean mGooglePlayStoreInstalled = false;

	/**
	 * Only the dialog ID is stored in the fragment. Layout, buttons and visibility rules all come
	 * from the hosting DialogHost, so the FragmentManager can recreate the fragment from its
	 * arguments alone.
	 */
	public static class AppDialogFragment extends DialogFragment
	{
		/**
		 * Throws IllegalStateException when the fragment has no dialog_id, for example when it was
		 * built without newInstance; requireArguments throws the same exception when there are no
		 * arguments at all.
		 */
		private int dialogId()
		{
			Bundle args = requireArguments();
			if (!args.containsKey(ARG_ID)) {
				throw new IllegalStateException("Missing dialog_id");
			}
			return args.getInt(ARG_ID);
		}
		
		public static AppDialogFragment newInstance(int dialogID)
		{
			AppDialogFragment fragment = new AppDialogFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_ID, dialogID);
			fragment.setArguments(args);
			return fragment;
		}
		
		@NonNull
		@Override
		public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
		{
			// When the host refuses the dialog, the fragment dismisses itself and returns a hidden
			// empty Dialog, because onCreateDialog must return non-null. A non-null
			// savedInstanceState tells the host that this is a recreation.
			int dialogID = dialogId();
			
			// The hosting activity implements DialogHost
			DialogHost host = (DialogHost) requireActivity();
			
			boolean shouldContinueToOpen = host.ShouldDialogBeVisible_TopLevel(dialogID,savedInstanceState != null);
			if (!shouldContinueToOpen)
			{
				dismissAllowingStateLoss();
				Dialog dummyDialog = new Dialog(requireContext());
				dummyDialog.hide();
				return dummyDialog;
			}
			
			// The fragment's cancelable setting is what DialogFragment applies to its Dialog, so
			// it overrides any setCancelable call createDialog made on the Dialog itself.
			setCancelable(host.GetDialogCancelable_TopLevel(dialogID));
			
			// Build the fragment
			return host.createDialog(dialogID);
		}
		
		@Override
		public void onStart()
		{
			// Visibility is checked again on every start, with isSavedInstanceState false, so a
			// dialog that became unwanted while the activity was stopped is dropped. Otherwise
			// prepareDialog receives the live Dialog each time it starts.
			super.onStart();
			
			int dialogID = dialogId();
			
			// The hosting activity implements DialogHost
			DialogHost host = (DialogHost) requireActivity();
			
			boolean shouldContinueToOpen = host.ShouldDialogBeVisible_TopLevel(dialogID,false);
			if (!shouldContinueToOpen)
			{
				dismissAllowingStateLoss();
				return;
			}
			
			host.prepareDialog(dialogID, requireDialog());
		}
	}
	
	@Override
	public Dialog createDialog(int dialogID)
	{
		// Works in three passes: choose the layout and cancel setting for the ID, apply the font
		// and the cancel listener, then wire the buttons for the ID. An ID outside the first
		// switch returns null before any listener is attached.
		Dialog dialog = null;
		
		// Layout
		switch (dialogID)
		{
			case BASE_DIALOG_XMAS:
			{
				// ImageView01 may be missing from these layouts, hence the null check, but
				// RootView must exist or the cast line throws.
				dialog = new Dialog(this, GetDialogStyle());
				dialog.setContentView(R.layout.dialog_xmas);
				dialog.setCancelable(false);
				if (dialog.findViewById(R.id.ImageView01) != null)
				{
					((ImageView) dialog.findViewById(R.id.ImageView01)).setImageResource(GetDialogImageXmas());
				}
				((LinearLayout) dialog.findViewById(R.id.RootView)).setBackgroundResource(GetDialogBackgroundXmas());
				break;
			}
			case BASE_DIALOG_XMAS_REVERT:
			{
				dialog = new Dialog(this, GetDialogStyle());
				dialog.setContentView(R.layout.dialog_xmas_revert);
				dialog.setCancelable(false);
				if (dialog.findViewById(R.id.ImageView01) != null)
				{
					((ImageView) dialog.findViewById(R.id.ImageView01)).setImageResource(GetDialogImageXmas());
				}
				((LinearLayout) dialog.findViewById(R.id.RootView)).setBackgroundResource(GetDialogBackgroundXmas());
				break;
			}
			case BASE_DIALOG_XMAS_BASIC:
			{
				dialog = new Dialog(this, GetDialogStyle());
				dialog.setContentView(R.layout.dialog_xmas_basic);
				dialog.setCancelable(false);
				if (dialog.findViewById(R.id.ImageView01) != null)
				{
					((ImageView) dialog.findViewById(R.id.ImageView01)).setImageResource(GetDialogImageXmas());
				}
				if (dialog.findViewById(R.id.ImageView02) != null)
				{
					((ImageView) dialog.findViewById(R.id.ImageView02)).setImageResource(GetDialogImageXmas_Settings());
				}
				((LinearLayout) dialog.findViewById(R.id.RootView)).setBackgroundResource(GetDialogBackgroundXmas());
				break;
			}
			case BASE_DIALOG_RESTORE_STATS_QUESTION:
			case BASE_DIALOG_STATS_LOAD_CONFIRM:
			{
				dialog = new Dialog(this, GetDialogStyle());
				dialog.setContentView(R.layout.dialog_base_yesno);
				((LinearLayout) dialog.findViewById(R.id.RootView)).setBackgroundResource(GetDialogBackground());
				dialog.setCancelable(false);
				break;
			}
			case BASE_DIALOG_RATING:
			{
				dialog = new Dialog(this, GetDialogStyle());
				dialog.setContentView(R.layout.dialog_base_rating);
				dialog.setCancelable(true);
				
				// Change Rate me to say it is free to rate
				String ratingText = getRateMeText();
				if (IsVersionPaid())
				{
					// Paid builds drop every occurrence of " Free", leading space included, from
					// the rate-me text.
					ratingText = ratingText.replace(" Free","");
				}
				((TextView) dialog.findViewById(R.id.Text)).setText(ratingText);
				break;
			}
			case BASE_DIALOG_EXPLAIN_PERMISSION:
			case BASE_DIALOG_PERMISSION_MISSING:
			case BASE_DIALOG_STATS_LOAD_ERROR:
			case BASE_DIALOG_STATS_NEW_SYSTEM_EXPLAIN:
			case BASE_DIALOG_ERROR_MESSAGE:
			case BASE_DIALOG_WRONG_FILE_TYPE:
			case BASE_DIALOG_NEW_NAME:
			case BASE_DIALOG_SAMSUNG_DIALOG_BUG:
			case BASE_DIALOG_DEBUG_MODE:
			case BASE_DIALOG_MULTIPLAYER_NOTIFICATION_EXPLAIN:
			case BASE_DIALOG_WRONG_FILE_TYPE_IMPORT:
			{
				dialog = new Dialog(this, GetDialogStyle());
				dialog.setContentView(R.layout.dialog_base_prompt);
				((LinearLayout) dialog.findViewById(R.id.RootView)).setBackgroundResource(GetDialogBackground());
				dialog.setCancelable(false);
				break;
			}
			default:
			{
				break;
			}
		}
		
		if (dialog != null)
		{
			// Applies the subclass font in bold to every TextView under the dialog's content view,
			// which includes its Buttons, since Button extends TextView.
			Typeface mFont = GetFont();
			if (mFont != null)
			{
				View embeddedView = dialog.findViewById(android.R.id.content);
				if (embeddedView != null)
				{
					applyFontToViews(embeddedView, mFont, Typeface.BOLD);
				}
			}
		}
		
		if (dialog == null)
		{
			return null;
		}
		
		// Cancelling with back or an outside touch still goes through dismissAppDialog, so the
		// fragment is removed along with its Dialog.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialogInterface)
			{
				dismissAppDialog(dialogID);
			}
		});
		
		// Buttons and text
		switch (dialogID)
		{
			case BASE_DIALOG_RATING:
			{
				logScreenViewEvent("BASE_DIALOG_RATING");
				
				Button button = (Button) dialog.findViewById(R.id.YesButton);
				button.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						PlayButtonSFX();
						
						AIFBase_Core.this.openStoreURLForThisApp();
						
						// Only once, ever (per app install)
						mRatingMessageCounterBase = 100000;
						dismissAppDialog(dialogID);
						logScreenInteractEvent("BASE_DIALOG_RATING", "YesButton");
					}
				});
	
				button = (Button) dialog.findViewById(R.id.NoButton);
				button.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						PlayButtonSFX();
						dismissAppDialog(dialogID);
						logScreenInteractEvent("BASE_DIALOG_RATING", "NoButton");
					}
				});
				break;
			}
			case BASE_DIALOG_XMAS:
			{
				logScreenViewEvent("BASE_DIALOG_XMAS");
				
				// No stores the don't-ask flag and leaves festive mode off. Yes also records
				// acceptance, which showXMasModeDialog requires before it offers the revert
				// dialog. Maybe stores nothing, so the question returns on the next call from a
				// screen other than the intro.
				Button button = (Button) dialog.findViewById(R.id.NoButton);
				button.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						PlayButtonSFX();
						mFestiveMode_DontAsk = true;
						mFestiveMode = false;
						dismissAppDialog(dialogID);
						leaveIntroScreen(true);
						PostCloseXmasDialog();
						logScreenInteractEvent("BASE_DIALOG_XMAS", "NoButton");
					}
				});
				
				button = (Button) dialog.findViewById(R.id.YesButton);
				button.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						PlayButtonSFX();
						mFestiveMode_DontAsk = true;
						mFestiveMode_Accepted = true;
						mFestiveMode = true;
						switchToFestiveMode();
						dismissAppDialog(dialogID);
						leaveIntroScreen(true);
						PostCloseXmasDialog();
						logScreenInteractEvent("BASE_DIALOG_XMAS", "YesButton");
					}
				});
				
				button = (Button) dialog.findViewById(R.id.MaybeButton);
				button.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						PlayButtonSFX();
						dismissAppDialog(dialogID);
						leaveIntroScreen(true);
						PostCloseXmasDialog();
						logScreenInteractEvent("BASE_DIALOG_XMAS", "MaybeButton");
					}
				});
				break;
			}
			case BASE_DIALOG_XMAS_REVERT:
			{
				logScreenViewEvent("BASE_DIALOG_XMAS_REVERT");
				
				// Both buttons set mRevertPopupDone, so the revert question is asked only once;
				// only Revert clears mFestiveMode and calls switchOffFestiveMode.
				Button button = (Button) dialog.findViewById(R.id.RevertButton);
				button.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						PlayButtonSFX();
						mRevertPopupDone = true;
						mFestiveMode = false;
						switchOffFestiveMode();
						dismissAppDialog(dialogID);
						PostCloseXmasDialog();
						logScreenInteractEvent("BASE_DIALOG_XMAS_REVERT", "RevertButton");
					}
				});
				
				button = (Button) dialog.findViewById(R.id.KeepButton);
				button.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						PlayButtonSFX();
						mRevertPopupDone = true;
						dismissAppDialog(dialogID);
						PostCloseXmasDialog();
						logScreenInteractEvent("BASE_DIALOG_XMAS_REVERT", "KeepButton");
					}
				});
				break;
			}
			case BASE_DIALOG_XMAS_BASIC:
			{
				logScreenViewEvent("BASE_DIALOG_XMAS_BASIC");
				
				// Marking the intro variant done stops showXMasModeDialog from offering it again;
				// from then on only screens other than the intro get the full question.
				Button button = (Button) dialog.findViewById(R.id.MaybeButton);
				button.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						PlayButtonSFX();
						mFestiveMode_Basic_Done = true;
						dismissAppDialog(dialogID);
						leaveIntroScreen(true);
						logScreenInteractEvent("BASE_DIALOG_XMAS_BASIC", "MaybeButton");
					}
				});
				break;
			}
			case BASE_DIALOG_EXPLAIN_PERMISSION:
			{
				logScreenViewEvent("BASE_DIALOG_EXPLAIN_PERMISSION");
				
				((TextView) dialog.findViewById(R.id.Text)).setText(getPermissionExplanation(mPreviousPermissionIDExplained));
				
				Button button = (Button) dialog.findViewById(R.id.ContinueButton);
				button.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						PlayButtonSFX();
						dismissAppDialog(dialogID);
						
						// The flag is set before the request, so later refusals are judged by
						// shouldShowRequestPermissionRationale in checkPermission and
						// checkUserClicked_DoNotAskAgain. The stored request code is sent, so the
						// result returns to onRequestPermissionsResult under the code
						// checkPermission was given.
						mShownPermissionExplainFirstTime = true;
						if (mPreviousPermission != null &&
							ContextCompat.checkSelfPermission(mActivityContext, mPreviousPermission) != PackageManager.PERMISSION_GRANTED)
						{
							ActivityCompat.requestPermissions(mActivityContext, new String[]{mPreviousPermission}, mPreviousPermissionIDExplained);
						}
						logScreenInteractEvent("BASE_DIALOG_EXPLAIN_PERMISSION", "ContinueButton");
					}
				});
				break;
			}
			case BASE_DIALOG_RESTORE_STATS_QUESTION:
			{
				logScreenViewEvent("BASE_DIALOG_RESTORE_STATS_QUESTION");
				
				String question = getString(R.string.restore_stats_question);
				// The extra sentence is added only when internal stats already exist; the format
				// also leaves a trailing space.
				String extra = areThereExistingInternalStatsLogged() ? getString(R.string.restore_stats_question_extra) : "";
				((TextView) dialog.findViewById(R.id.Text)).setText(String.format("%s%s ", question, extra));
				((TextView) dialog.findViewById(R.id.YesButton)).setText(R.string.store_stats_question_yes);
				((TextView) dialog.findViewById(R.id.NoButton)).setText(R.string.no_thanks);
				
				Button button = (Button) dialog.findViewById(R.id.YesButton);
				button.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						PlayButtonSFX();
						// Either answer is passed to the subclass before the app resumes, and the
						// dialog is dismissed last.
						responseToRestoreOldStats(true);
						ShowGDPRorResumeApp();
						dismissAppDialog(dialogID);
						logScreenInteractEvent("BASE_DIALOG_RESTORE_STATS_QUESTION", "YesButton");
					}
				});
				
				button = (Button) dialog.findViewById(R.id.NoButton);
				button.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						PlayButtonSFX();
						responseToRestoreOldStats(false);
						ShowGDPRorResumeApp();
						dismissAppDialog(dialogID);
						logScreenInteractEvent("BASE_DIALOG_RESTORE_STATS_QUESTION", "NoButton");
					}
				});
				break;
			}
			case BASE_DIALOG_PERMISSION_MISSING:
			{
				logScreenViewEvent("BASE_DIALOG_PERMISSION_MISSING");
				
				((TextView) dialog.findViewById(R.id.Text)).setText(getPermissionMissingText(mPreviousPermission, mPreviousPermissionIDExplained));
				
				Button button = (Button) dialog.findViewById(R.id.ContinueButton);
				button.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						PlayButtonSFX();
						dismissAppDialog(dialogID);
						// Continue re-enters checkPermission with the stored pair. That call
						// explains again, asks the system, or resumes the app if the permission
						// was granted in the meantime.
						checkPermission(mPreviousPermission, mPreviousPermissionIDExplained);
						logScreenInteractEvent("BASE_DIALOG_PERMISSION_MISSING", "ContinueButton");
					}
				});
				break;
			}
			case BASE_DIALOG_STATS_LOAD_ERROR:
			{
				logScreenViewEvent("BASE_DIALOG_STATS_LOAD_ERROR");
				
				((TextView) dialog.findViewById(R.id.Text)).setText(R.string.import_error);
				
				Button button = (Button) dialog.findViewById(R.id.ContinueButton);
				button.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						PlayButtonSFX();
						dismissAppDialog(dialogID);
						logScreenInteractEvent("BASE_DIALOG_STATS_LOAD_ERROR", "ContinueButton");
					}
				});
				break;
			}
			case BASE_DIALOG_STATS_NEW_SYSTEM_EXPLAIN:
			{
				logScreenViewEvent("BASE_DIALOG_STATS_NEW_SYSTEM_EXPLAIN");
				
				((TextView) dialog.findViewById(R.id.Text)).setText(R.string.new_stats_explain);
				
				Button button = (Button) dialog.findViewById(R.id.ContinueButton);
				button.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						mNewStatsSystemExplainDone = true;
						PlayButtonSFX();
						dismissAppDialog(dialogID);
						logScreenInteractEvent("BASE_DIALOG_STATS_NEW_SYSTEM_EXPLAIN", "ContinueButton");
					}
				});
				break;
			}
			case BASE_DIALOG_STATS_LOAD_CONFIRM:
			{
				logScreenViewEvent("BASE_DIALOG_STATS_LOAD_CONFIRM");
				
				((TextView) dialog.findViewById(R.id.Text)).setText(R.string.load_confirm);
				((TextView) dialog.findViewById(R.id.YesButton)).setText(R.string.base_import);
				((TextView) dialog.findViewById(R.id.NoButton)).setText(R.string.base_cancel);
				
				Button button = (Button) dialog.findViewById(R.id.YesButton);
				button.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						PlayButtonSFX();
						dismissAppDialog(dialogID);
						// Reads the stream that onActivityResult left open, with validateFilename
						// true; on failure loadLocalStatsFile runs before the error dialog. The No
						// button closes the stream instead.
						if (!loadStatsFromStream(mImportStream, true))
						{
							// Restore what we had before the failed import
							loadLocalStatsFile();
							showAppDialog(BASE_DIALOG_STATS_LOAD_ERROR);
						}
						logScreenInteractEvent("BASE_DIALOG_STATS_LOAD_CONFIRM", "YesButton");
					}
				});
				
				button = (Button) dialog.findViewById(R.id.NoButton);
				button.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// The pending import stream is closed and cleared, since nothing else
						// reads it once the import is declined.
						closeQuietly(mImportStream);
						mImportStream = null;
						PlayButtonSFX();
						dismissAppDialog(dialogID);
						logScreenInteractEvent("BASE_DIALOG_STATS_LOAD_CONFIRM", "NoButton");
					}
				});
				break;
			}
			case BASE_DIALOG_ERROR_MESSAGE:
			{
				logScreenViewEvent("BASE_DIALOG_ERROR_MESSAGE");
				
				((TextView) dialog.findViewById(R.id.Text)).setText(String.format("%s\n\nError: %s ", mErrorText, mErrorCode));
				
				Button button = (Button) dialog.findViewById(R.id.ContinueButton);
				button.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						PlayButtonSFX();
						dismissAppDialog(dialogID);
						logScreenInteractEvent("BASE_DIALOG_ERROR_MESSAGE", "ContinueButton");
					}
				});
				break;
			}
			case BASE_DIALOG_WRONG_FILE_TYPE:
			{
				logScreenViewEvent("BASE_DIALOG_WRONG_FILE_TYPE");

				((TextView) dialog.findViewById(R.id.Text)).setText(R.string.wrong_file_type);
				
				Button button = (Button) dialog.findViewById(R.id.ContinueButton);
				button.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						PlayButtonSFX();
						dismissAppDialog(dialogID);
						logScreenInteractEvent("BASE_DIALOG_WRONG_FILE_TYPE", "ContinueButton");
					}
				});
				break;
			}
			case BASE_DIALOG_NEW_NAME:
			{
				logScreenViewEvent("BASE_DIALOG_NEW_NAME");
				
				// Types 0 and 1 give the new names and types 2 and 3 the old ones; the new_names
				// format string takes them in the order new1, new2, old1, old2.
				String appNameOld1 = Get_AppName_OldAndNew(2);
				String appNameOld2 = Get_AppName_OldAndNew(3);
				String appNameNew1 = Get_AppName_OldAndNew(0);
				String appNameNew2 = Get_AppName_OldAndNew(1);
				
				String message = String.format(getString(R.string.new_names), appNameNew1, appNameNew2, appNameOld1, appNameOld2);
				((TextView) dialog.findViewById(R.id.Text)).setText(message);
	
				Button button = (Button) dialog.findViewById(R.id.ContinueButton);
				button.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// No longer want this popup
						mNeedToShowNewNamePopup = false;
						
						PlayButtonSFX();
						dismissAppDialog(dialogID);
						
						// Continue clears the flag and then runs resumeUI, the step that
						// AfterOnCreate and showNewNamePopup held back while the popup was
						// pending.
						resumeUI();
						logScreenInteractEvent("BASE_DIALOG_NEW_NAME", "ContinueButton");
					}
				});
				break;
			}
			case BASE_DIALOG_SAMSUNG_DIALOG_BUG:
			{
				logScreenViewEvent("BASE_DIALOG_SAMSUNG_DIALOG_BUG");
				
				String message = getString(R.string.samsung_bug_explain);
				((TextView) dialog.findViewById(R.id.Text)).setText(message);
				
				Button button = (Button) dialog.findViewById(R.id.ContinueButton);
				button.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// No longer want this popup
						mNeedToShowNewNamePopup = false;
						
						PlayButtonSFX();
						dismissAppDialog(dialogID);
						logScreenInteractEvent("BASE_DIALOG_SAMSUNG_DIALOG_BUG", "ContinueButton");
					}
				});
				break;
			}
			case BASE_DIALOG_DEBUG_MODE:
			{
				logScreenViewEvent("BASE_DIALOG_DEBUG_MODE");

				String message = getString(R.string.debug_mode);
				((TextView) dialog.findViewById(R.id.Text)).setText(message);
				
				Button button = (Button) dialog.findViewById(R.id.ContinueButton);
				button.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						PlayButtonSFX();
						dismissAppDialog(dialogID);
						logScreenInteractEvent("BASE_DIALOG_DEBUG_MODE", "ContinueButton");
					}
				});
				break;
			}
			case BASE_DIALOG_MULTIPLAYER_NOTIFICATION_EXPLAIN:
			{
				logScreenViewEvent("BASE_DIALOG_MULTIPLAYER_NOTIFICATION_EXPLAIN");
				
				((TextView) dialog.findViewById(R.id.Text)).setText(R.string.multiplayer_notification_explain);
				Button button = (Button) dialog.findViewById(R.id.ContinueButton);
				button.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						PlayButtonSFX();
						dismissAppDialog(dialogID);
						// Passing true makes requestMultiplayerNotificationPermission go straight
						// to the system request instead of showing this explanation again.
						requestMultiplayerNotificationPermission(true);
						logScreenInteractEvent("BASE_DIALOG_MULTIPLAYER_NOTIFICATION_EXPLAIN", "ContinueButton");
					}
				});
				break;
			}
			case BASE_DIALOG_WRONG_FILE_TYPE_IMPORT:
			{
				logScreenViewEvent("BASE_DIALOG_WRONG_FILE_TYPE_IMPORT");
				
				((TextView) dialog.findViewById(R.id.Text)).setText(R.string.wrong_file_type_import);
				
				Button button = (Button) dialog.findViewById(R.id.ContinueButton);
				button.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						PlayButtonSFX();
						dismissAppDialog(dialogID);
						logScreenInteractEvent("BASE_DIALOG_WRONG_FILE_TYPE_IMPORT", "ContinueButton");
					}
				});
				break;
			}
			default:
			{
				break;
			}
		}
		
		return dialog;
	}
	
	/**
	 * Recurses through ViewGroups and sets the typeface and style on each TextView it reaches;
	 * views that are neither are left alone.
	 */
	public static void applyFontToViews(View view, Typeface font, int style)
	{
		if (view instanceof ViewGroup)
		{
			ViewGroup vg = (ViewGroup) view;
			for (int i = 0; i < vg.getChildCount(); i++)
			{
				View child = vg.getChildAt(i);
				applyFontToViews(child, font, style);
			}
		}
		else if (view instanceof TextView)
		{
			TextView tv = (TextView) view;
			tv.setTypeface(font, style);
		}
	}
	
	public void showAppDialog(int dialogId)
	{
		// Returns without showing when the host refuses the ID, when a fragment tagged
		// app_dialog_<ID> already exists (so the same dialog never stacks), or when the
		// FragmentManager state is saved, where a commit would throw IllegalStateException.
		// showNow commits synchronously, so a second call made straight afterwards already finds
		// the tag.
		boolean shouldContinueToOpen = ShouldDialogBeVisible_TopLevel(dialogId,false);
		if (!shouldContinueToOpen) { return; }
		
		String tag = "app_dialog_" + dialogId;
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		if (fragment != null || fragmentManager.isStateSaved())
		{
			return;
		}
		
		AppDialogFragment appFragment = AppDialogFragment.newInstance(dialogId);
		appFragment.showNow(fragmentManager, tag);
	}
	
	public void dismissAppDialog(int dialogId)
	{
		// Uses the same tag as showAppDialog; an ID with no dialog showing is a no-op.
		String tag = "app_dialog_" + dialogId;
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment f = fragmentManager.findFragmentByTag(tag);
		if (f instanceof DialogFragment)
		{
			((DialogFragment) f).dismiss();
		}
	}
	
	protected void showErrorDialog(String errorText, String errorCode)
	{
		// While the activity is stopped the error is dropped, not queued. Otherwise the text and
		// code go into the fields that createDialog formats as "<text>\n\nError: <code> ".
		if (mIsStopped)
		{
			// Activity(s) gone that need to show this error
		}else
		{
			mErrorText = errorText;
			mErrorCode = errorCode;
			showAppDialog(BASE_DIALOG_ERROR_MESSAGE);
			trackerSend("Error", errorCode, null, 0);
		}
	}
	
	public void showNewNamePopup()
	{
		// A pending popup is shown and resumeUI then runs later from its button; with nothing
		// pending, resumeUI runs at once.
		if (mNeedToShowNewNamePopup)
		{
			showAppDialog(BASE_DIALOG_NEW_NAME);
			return;
		}
		resumeUI();
	}
	
	public abstract int GetRunCounter();
	protected void storeLinkClick(String appname, String campaign)
	{
		// appname is appended to a fixed package prefix, and campaign becomes utm_campaign in the
		// encoded referrer, as in openStoreURLForPaidApp.
		String device = "market://details?id=com.example.studio." + appname;
		if (IsAmazonVersion())
		{
			device = "amzn://apps/android?p=com.example.studio." + appname;
		}
		
		String url = device + "&referrer=utm_source%3D" + Get_AppName() + "%26utm_campaign%3D" + campaign;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			safeStartActivity(this, intent);
		}
		catch (Exception e)
		{
		}
	}
	
	
	// Pipe process() functions into progress (points)
	public boolean progress_AssessOpponentChange(int[] mOpponentIDs, int mLastGamesPlayedNumber)
	{
		// Returns false without touching progress_mSuggestedOpponentChanges when the subclass
		// gives no intervals or no opponent list exists. Otherwise mOpponentIDs holds the current
		// opponent of each player, and the result array gets one slot per player, preset to -1 for
		// no change.
		if (progress_GetGamesIntervalsForChecking() == null)
		{
			return false;
		}
		
		if (mOpponentList == null)
		{
			return false;
		}
		
		mOpponentsToSuggest = false;
		progress_mSuggestedOpponentChanges = new int[mOpponentIDs.length];
		Arrays.fill(progress_mSuggestedOpponentChanges, -1);
		
		// Build opponent stats from engine
		for (int i = 0; i < mOpponentList.length; i++)
		{
			AIFBase_Core_Opponent opponentObj = mOpponentList[i];
			// Every opponent's success rate and game count are refreshed from the subclass before
			// any comparison, so progress_FindAlternativePlayerID also sees current mGamesVs
			// values.
			opponentObj.updateStats(progress_GetSuccessVsOpponent(opponentObj.mId),progress_GetGamesVsOpponent(opponentObj.mId));
			
			logDebugOnly_i("STUDIOLOG","progress_AssessOpponentChange, updateStats.... " + opponentObj.toString());
		}
		
		// Compare them to our config rates
		for (int i = 0; i < mOpponentIDs.length; i++)
		{
			int opponentID = mOpponentIDs[i];
			AIFBase_Core_Opponent opponentObj = getOpponent(opponentID);
			
			// Only opponents whose game count has just crossed an interval start are judged, so
			// suggestions appear at those milestones and not after every game.
			int passedInterval = progress_CheckForPassingInterval(opponentObj,mLastGamesPlayedNumber);
			
			if (passedInterval >= 0)
			{
				// Winning too often moves one step harder (+1) unless the opponent is already at
				// the hardest difficulty; losing too often moves easier (-1) unless it is at the
				// easiest. A rate exactly on a bound changes nothing.
				if (opponentObj.mSuccessVs > progress_GetSuccessRateUpperBounds(passedInterval) && opponentObj.mDifficulty < mMaxOpponentDifficulty)
				{
					// The suggestions made so far are passed in, so a later player is not offered
					// an opponent already picked.
					progress_mSuggestedOpponentChanges[i] = progress_FindAlternativePlayerID(opponentObj, 1, passedInterval, progress_mSuggestedOpponentChanges, mOpponentIDs);
				}
				else if (opponentObj.mSuccessVs < progress_GetSuccessRateLowerBounds(passedInterval) && opponentObj.mDifficulty > mMinOpponentDifficulty)
				{
					progress_mSuggestedOpponentChanges[i] = progress_FindAlternativePlayerID(opponentObj, -1, passedInterval, progress_mSuggestedOpponentChanges, mOpponentIDs);
				}
				
				if (progress_mSuggestedOpponentChanges[i] != -1)
				{
					mOpponentsToSuggest = true;
				}
			}
		}
		
		return mOpponentsToSuggest; // actual suggestions stored in progress_mSuggestedOpponentChanges, per player
	}
	
	/**
	 * Default stubs. With null intervals, progress_AssessOpponentChange and
	 * progress_CheckForPassingInterval never suggest anything, and with zero opponents no list is
	 * built.
	 */
	public int progress_GetNumberOfOpponents() { return 0; } // override me
	public String progress_GetOpponentName(int a) { return "Not Set"; } // override me
	public int progress_GetOpponentDifficulty(int a) { return 0; } // override me

	public float progress_GetSuccessVsOpponent(int a) { return 0; } // override me
	public int progress_GetGamesVsOpponent(int a) { return 0; } // override me
	public int[] progress_GetGamesIntervalsForChecking() { return null; } // override me
	public int progress_GetSuccessRateUpperBounds(int a) { return 0; } // override me
	public int progress_GetSuccessRateLowerBounds(int a) { return 0; } // override me
	
	public void progress_BuildListOfOpponents()
	{
		// Fetch the opponent list from my engine
		if (mOpponentList == null)
		{
			// Each difficulty is read once and folded into mMinOpponentDifficulty and
			// mMaxOpponentDifficulty, whose starting values 200000 and -1 are replaced by the
			// first opponent. mId is the engine index i and stays with the opponent after sorting.
			int mOpponentNum = progress_GetNumberOfOpponents();
			
			if (mOpponentNum > 0)
			{
				mOpponentList = new AIFBase_Core_Opponent[progress_GetNumberOfOpponents()];
				
				for (int i = 0; i < mOpponentList.length; i++)
				{
					int mDifficulty = progress_GetOpponentDifficulty(i);
					
					if (mDifficulty > mMaxOpponentDifficulty)
					{
						mMaxOpponentDifficulty = mDifficulty;
					}
					if (mDifficulty < mMinOpponentDifficulty)
					{
						mMinOpponentDifficulty = mDifficulty;
					}
					
					mOpponentList[i] = new AIFBase_Core_Opponent(i,progress_GetOpponentName(i),mDifficulty);
				}
				
				// Sort them in ascending order of difficulty
				boolean success = false;
				// Repeats passes until one makes no swap. Equal difficulties are never swapped, so
				// they keep their engine order. For difficulties 3, 1, 2 the first pass makes two
				// swaps and gives 1, 2, 3, and the second pass confirms it.
				while (!success)
				{
					success = true;
					for (int i = 0; i < mOpponentList.length-1; i++)
					{
						if (mOpponentList[i].mDifficulty > mOpponentList[i+1].mDifficulty)
						{
							AIFBase_Core_Opponent a = mOpponentList[i];
							AIFBase_Core_Opponent b = mOpponentList[i+1];
							mOpponentList[i] = b;
							mOpponentList[i+1] = a;
							success = false;
						}
					}
				}
			}
		}
	}
	
	protected int progress_CheckForPassingInterval(AIFBase_Core_Opponent opponentObj, int mLastGamesPlayedNumber)
	{
		// Scans from the last interval down and returns the index of the highest start that the
		// latest games crossed. With intervals {5, 10, 20}, mGamesVs 10 and mLastGamesPlayedNumber
		// 1, 20 is not reached, 10 is reached and 9 was below it, so 1 is returned; at mGamesVs 11
		// nothing is crossed and -1 comes back. Scanning from the end finds the highest start only
		// if the intervals are ascending.
		if (progress_GetGamesIntervalsForChecking() == null)
		{
			return -1;
		}
		
		int[] mIntervals = progress_GetGamesIntervalsForChecking();
		
		for (int i = mIntervals.length-1; i >= 0; i--)
		{
			int startOfThisInterval = mIntervals[i];
			
			if (opponentObj.mGamesVs >= startOfThisInterval && opponentObj.mGamesVs - mLastGamesPlayedNumber < startOfThisInterval)
			{
				// This last game puts us over an interval
				return i;
			}
		}
		
		return -1;
	}
	/**
	 * Returns the mId of an opponent in mOpponentList, or -1. Direction +1 means harder and -1 easier, because
	 * the list is sorted by difficulty. The first pass wants an unplayed opponent and the second
	 * one whose rate is within its own interval's bounds. If the current opponent is not found,
	 * only direction +1 scans anything, starting at position 0.
	 */
	protected int progress_FindAlternativePlayerID(AIFBase_Core_Opponent opponentCurrent, int direction, int passedInterval, int[] mInUse, int[] mInUseProtected)
	{
		// Find the current opponent in the list
		int mFoundIndex = -1;
		for (int mCurrentIndex = 0; mCurrentIndex < mOpponentList.length; mCurrentIndex++)
		{
			if (opponentCurrent.mId == mOpponentList[mCurrentIndex].mId)
			{
				mFoundIndex = mCurrentIndex;
				break;
			}
		}
		
		// First choice: an unplayed opponent of a different difficulty in the given direction
		if (mFoundIndex != -1)
		{
			for (int i = mFoundIndex + direction; i >= 0 && i < mOpponentList.length; i+= direction)
			{
				// Check not In Use
				boolean matched = false;
				// A candidate is skipped when it is already suggested for another player (mInUse,
				// whose unfilled -1 slots match no id, since ids run from 0) or is some player's
				// current opponent (mInUseProtected).
				if (mInUse != null)
				{
					for (int j = 0; j < mInUse.length; j++)
					{
						if (mOpponentList[i].mId == mInUse[j])
						{
							matched = true;
							break;
						}
					}
				}
				if (mInUseProtected != null)
				{
					for (int j = 0; j < mInUseProtected.length; j++)
					{
						if (mOpponentList[i].mId == mInUseProtected[j])
						{
							matched = true;
							break;
						}
					}
				}
				
				if (!matched)
				{
					// The scan walks outward from the current opponent, so the nearest unplayed
					// opponent of a different difficulty in the given direction is the one
					// returned.
					if (mOpponentList[i].mDifficulty != opponentCurrent.mDifficulty && mOpponentList[i].mGamesVs == 0)
					{
						// Suggest this player
						return mOpponentList[i].mId;
					}
				}
			}
		}
		
		// Otherwise: an opponent whose success rate is within the bounds of their own interval
		for (int i = mFoundIndex + direction; i >= 0 && i < mOpponentList.length; i+= direction)
		{
			// Check not In Use
			boolean matched = false;
			if (mInUse != null)
			{
				for (int j = 0; j < mInUse.length; j++)
				{
					if (mOpponentList[i].mId == mInUse[j])
					{
						matched = true;
						break;
					}
				}
			}
			if (mInUseProtected != null)
			{
				for (int j = 0; j < mInUseProtected.length; j++)
				{
					if (mOpponentList[i].mId == mInUseProtected[j])
					{
						matched = true;
						break;
					}
				}
			}
			
			// Find out which interval this opponent has reached
			int[] mIntervals = progress_GetGamesIntervalsForChecking();
			// Finds the highest interval start this candidate has reached, falling back to
			// interval 0 below the first start. With intervals {5, 10, 20}, 12 games gives 1 and 3
			// games gives 0.
			int myReference = mIntervals.length - 1;
			while (myReference >= 0 && mOpponentList[i].mGamesVs < mIntervals[myReference])
			{
				myReference--;
			}
			if (myReference < 0)
			{
				myReference = 0;
			}
			
			if (!matched)
			{
				if (mOpponentList[i].mDifficulty != opponentCurrent.mDifficulty
					&& mOpponentList[i].mSuccessVs <= progress_GetSuccessRateUpperBounds(myReference)
					&& mOpponentList[i].mSuccessVs >= progress_GetSuccessRateLowerBounds(myReference))
				{
					// Next best
					return mOpponentList[i].mId;
				}
			}
		}
		
		return -1;
	}

	/**
	 * Searches by mId, not by array position, because sorting has reordered the array; returns
	 * null when no list exists or the id is absent.
	 */
	protected AIFBase_Core_Opponent getOpponent(int id)
	{
		int i = 0;
		if (mOpponentList == null)
		{
			return null;
		}
		
		while (i < mOpponentList.length)
		{
			if (id == mOpponentList[i].mId)
			{
				return mOpponentList[i];
			}
			
			i++;
		}
		
		return null;
	}
	
	/**
	 * Per-player suggestions from the last assessment, with -1 meaning no change; a new array
	 * replaces it on each assessment that gets past the early returns.
	 */
	public int[] progress_mSuggestedOpponentChanges = null;
	protected AIFBase_Core_Opponent[] mOpponentList = null;
	/**
	 * Starting values for the min and max fold in progress_BuildListOfOpponents; they stay at -1
	 * and 200000 when there are no opponents.
	 */
	protected int mMaxOpponentDifficulty = -1;
	protected int mMinOpponentDifficulty = 200000;
	public boolean mOpponentsToSuggest = false;

	protected void createPrivacyLink(ViewGroup layout, TextView textView, boolean add_startGap, boolean add_endGap, boolean link_start_StayAfterFirst_BreakAfterLink)
	{
	}
	
	// Import and export stats
	public String mFilePickerExtension = null;
	/**
	 * Held open between the picker result and the load-confirm dialog; the No button and a pick
	 * with the wrong extension close it.
	 */
	private InputStream mImportStream = null;
	/**
	 * Set by getFileName as a side effect and passed to importOtherFileFromStream, so getFileName
	 * must run on the same Uri first; it is 0 when the provider has no last_modified column.
	 */
	private long lastModifiedFromImport = 0L;
	
	public void startExportStatsIntent()
	{
		// Suggests the app title plus .stats as the name; onActivityResult then rejects any chosen
		// name that does not contain .stats.
		String title = Get_AppTitle();
		Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		intent.putExtra(Intent.EXTRA_TITLE, title + STATS_FILE_EXTENSION);
		safeStartActivityForResult(this, intent, SAVE_STATS_FILE);
	}
	
	public void startImportStatsIntent()
	{
		String title = Get_AppTitle();
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		intent.putExtra(Intent.EXTRA_TITLE, title + STATS_FILE_EXTENSION);
		safeStartActivityForResult(this, intent, LOAD_STATS_FILE);
	}
	
	public void startExportFileIntent(String fileName)
	{
		Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		intent.putExtra(Intent.EXTRA_TITLE, fileName);
		safeStartActivityForResult(this, intent, SAVE_OTHER_FILE);
	}
	
	public void startImportFileIntent(String extension)
	{
		// The extension is stored for the LOAD_OTHER_FILE result, which tests the name with
		// endsWith, so it must not be null.
		mFilePickerExtension = extension;
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		safeStartActivityForResult(this, intent, LOAD_OTHER_FILE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A picker that was cancelled (not RESULT_OK) or that returned no data Intent falls
		// through with no dialog.
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode)
		{
			case SAVE_STATS_FILE:
			{
				if (resultCode == Activity.RESULT_OK && data != null)
				{
					try
					{
						// The name test uses contains, so any name with .stats anywhere in it is
						// accepted; anything else shows the wrong-file dialog and nothing is
						// written.
						if (getFileName(data.getData()).contains(STATS_FILE_EXTENSION))
						{
							saveStatsToStream(getContentResolver().openOutputStream(data.getData()));
							return;
						}
						showAppDialog(BASE_DIALOG_WRONG_FILE_TYPE);
					}
					catch (FileNotFoundException e)
					{
					}
				}
				break;
			}
			case LOAD_STATS_FILE:
			{
				if (resultCode == Activity.RESULT_OK && data != null)
				{
					try
					{
						if (getFileName(data.getData()).contains(STATS_FILE_EXTENSION))
						{
							// The stream stays open. When stats already exist it waits for the
							// confirm dialog; otherwise it is loaded at once with validateFilename
							// true.
							mImportStream = getContentResolver().openInputStream(data.getData());
							if (mImportStream != null)
							{
								if (userHasExistingStats())
								{
									// Confirm before overwriting
									showAppDialog(BASE_DIALOG_STATS_LOAD_CONFIRM);
									return;
								}
								if (!loadStatsFromStream(mImportStream, true))
								{
									loadLocalStatsFile();
									showAppDialog(BASE_DIALOG_STATS_LOAD_ERROR);
									return;
								}
							}
							// A successful direct load ends here with no dialog. The base
							// userHasExistingStats returns true, so without an override every
							// import goes through the confirm dialog.
							break;
						}
						showAppDialog(BASE_DIALOG_STATS_LOAD_ERROR);
						return;
					}
					catch (FileNotFoundException e)
					{
						showAppDialog(BASE_DIALOG_STATS_LOAD_ERROR);
					}
				}
				break;
			}
			case SAVE_OTHER_FILE:
			{
				if (resultCode == Activity.RESULT_OK && data != null)
				{
					try
					{
						// The subclass decides which names are acceptable; a refused name shows
						// the wrong-file dialog and nothing is exported.
						if (isOtherFileNameExtensionOk(getFileName(data.getData())))
						{
							exportOtherFileToStream(getContentResolver().openOutputStream(data.getData()));
							return;
						}
						showAppDialog(BASE_DIALOG_WRONG_FILE_TYPE);
						return;
					}
					catch (FileNotFoundException e)
					{
					}
				}
				break;
			}
			case LOAD_OTHER_FILE:
			{
				if (resultCode == Activity.RESULT_OK && data != null)
				{
					try
					{
						// The stream is opened before the name check, so a wrong extension has to
						// close it again.
						mImportStream = getContentResolver().openInputStream(data.getData());
						String fileName = getFileName(data.getData());
						if (!fileName.endsWith(mFilePickerExtension))
						{
							closeQuietly(mImportStream);
							mImportStream = null;
							showAppDialog(BASE_DIALOG_WRONG_FILE_TYPE_IMPORT);
							return;
						}
						// lastModifiedFromImport is current here because getFileName ran on this
						// Uri just above.
						if (mImportStream != null && !importOtherFileFromStream(mImportStream, fileName, lastModifiedFromImport))
						{
							showAppDialog(BASE_DIALOG_STATS_LOAD_ERROR);
							return;
						}
					}
					catch (FileNotFoundException e)
					{
						showAppDialog(BASE_DIALOG_STATS_LOAD_ERROR);
					}
				}
				break;
			}
			default:
			{
				break;
			}
		}
	}
	
	// Also records the last modified time of the picked document, if available
	public String getFileName(Uri uri)
	{
		lastModifiedFromImport = 0L;
		String result = null;
		if (uri.getScheme().equals("content"))
		{
			try (Cursor cursor = getContentResolver().query(uri, null, null, null, null))
			{
				int nameIndex = cursor.getColumnIndex("_display_name");
				if (cursor.moveToFirst() && nameIndex >= 0)
				{
					result = cursor.getString(nameIndex);
				}
				if (cursor.moveToFirst())
				{
					int modifiedIndex = cursor.getColumnIndex("last_modified");
					if (modifiedIndex != -1)
					{
						lastModifiedFromImport = cursor.getLong(modifiedIndex);
					}
				}
			}
		}
		if (result == null)
		{
			result = uri.getPath();
			int cut = result.lastIndexOf('/');
			if (cut != -1)
			{
				result = result.substring(cut + 1);
			}
		}
		return result;
	}
	
	
	// Xmas period
	protected boolean isChristmasPeriod = false;
	/**
	 * Set by the intro-screen festive notice and persisted in settings.
	 */
	protected boolean mFestiveMode_Basic_Done;
	public void switchToFestiveMode()
	{
	}
	public void switchOffFestiveMode()
	{
	}
	public abstract boolean Get_ScreenTransitions();
	public void leaveIntroScreen(boolean mGoFahterAfterTransition)
	{
	}
	protected boolean mFestiveMode_Accepted;	// must save
	protected boolean mFestiveMode_DontAsk;
	public abstract void ShowActionBar(boolean v);
	public abstract void HideActionBar(boolean v);
	/**
	 * The no-argument form passes true.
	 */
	public void HideActionBar()
	{
		HideActionBar(true);
	}
	public void PostCloseXmasDialog ()
	{
	}
	
	// Natural day device calendar
	protected boolean showXMasModeDialog(boolean isIntroScreen)
	{
		// First time for whole Xmas period
		if (isChristmasPeriod && !mFestiveMode_DontAsk && !mFestiveMode)
		{
			// During the period, and before any answer, the intro screen gets the basic notice
			// once and other screens get the full question. After festive mode has been accepted,
			// the revert dialog is offered off the intro screen until it is answered. A true
			// result means a dialog was requested, even if showAppDialog then refused it.
			if (isIntroScreen && !mFestiveMode_Basic_Done)
			{
				showAppDialog(BASE_DIALOG_XMAS_BASIC);
				return true;
			}
			else if (!isIntroScreen)
			{
				showAppDialog(BASE_DIALOG_XMAS);
				return true;
			}
		}
		else if (!mRevertPopupDone && mFestiveMode && !isIntroScreen && mFestiveMode_Accepted)
		{
			showAppDialog(BASE_DIALOG_XMAS_REVERT);
			return true;
		}
		return false;
	}
	
	protected void setIsChristmasPeriod()
	{
		// Uses the device's default calendar and time zone. The period runs from 29 November
		// through 2 January inclusive, so 1 January gives true and 3 January leaves the flag
		// alone. The flag is only ever set to true, never cleared.
		Calendar calendarNow = Calendar.getInstance();
		int mMonth = calendarNow.get(Calendar.MONTH);
		int mDay = calendarNow.get(Calendar.DAY_OF_MONTH);
		
		if (mMonth == Calendar.DECEMBER)
		{
			isChristmasPeriod = true;
		}
		else if (mMonth == Calendar.NOVEMBER && mDay >= 29)
		{
			isChristmasPeriod = true;
		}
		else if (mMonth == Calendar.JANUARY && mDay <= 2)
		{
			isChristmasPeriod = true;
		}
	}
	
	/**
	 * Set in onCreate; the width and height are the pixel sizes divided by density, so they are in
	 * dp.
	 */
	protected float mDensityScale_Core;
	protected float mDpWidth_Core;
	protected float mDpHeight_Core;

	// I/O *** (but not UI)
	
	protected int[] mScreenSize = new int[2];
	protected float mDensityScale = 1f;

	protected int mConfigScreenSize = Configuration.SCREENLAYOUT_SIZE_UNDEFINED;
	protected boolean mInLandscape = false;

	protected int mConfigDensity = 160;	// standard density (1.0)
	
	// Custom Background Image
	
	protected Uri mCustomBackgroundPath;
	protected Bitmap mCustomBackground = null;
	
	protected void loadBackgroundCustomImage(Uri pathOverride, Boolean forceScale) throws FileNotFoundException
	{
		// The previous bitmap is recycled and cleared first, so a null path or a failed bounds
		// read leaves no background at all.
		if (mCustomBackground != null)
		{
			mCustomBackground.recycle();
		}
		mCustomBackground = null;
			
		if (pathOverride != null)
		{
			// Images outside our own files folder are always scaled
			boolean scale = forceScale;
			if (!forceScale)
			{
				File appFilesDir = getExternalFilesDir(null);
				String fich1 = pathOverride.toString();
				String fich2 = appFilesDir.toString();
				if (!fich1.contains(fich2))
				{
					scale = true;
				}
			}
			
			if (scale)
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first decode reads only the dimensions and allocates no pixels. The stream
				// is reopened for the real decode because the first pass consumed it.
				options.inJustDecodeBounds = true;
				
				try (InputStream boundsStream = getContentResolver().openInputStream(pathOverride))
				{
					BitmapFactory.decodeStream(boundsStream, null, options);
				}
				catch (Exception e)
				{
					Log.e("STUDIOLOG", "loadBackgroundCustomImage", e);
					return;
				}
				
				// Repeat loading the bitmap but scale it down
				int mImageHeight = options.outHeight;
				int mImageWidth = options.outWidth;
				int scaleDimension = Math.max(mImageWidth,mImageHeight);
				
				int largestBitmap = Math.max(mScreenSize[0],mScreenSize[1]);
				// The sample size is the integer ratio of the image's longer side to the screen's
				// longer side, at least 1; a 4000 px image on a 1080 px screen gives 4000 / 1080 =
				// 3.
				options.inSampleSize = scaleDimension/largestBitmap;
				
				if (options.inSampleSize < 1)
				{
					options.inSampleSize = 1;
				}
				
				// Round up to a power of two
				if (options.inSampleSize > 2)
				{
					// Rounds up into the power-of-two ranges (2, 4], (4, 8] and so on up to (32,
					// 64], so 3 becomes 4 and 5 becomes 8. Values of 65 or more are left as they
					// are, and values 1 and 2 never enter the loop.
					int ref2 = 2;
					int refMax = 4;
					for (int i = 0; i < 5; i++)
					{
						if (options.inSampleSize > ref2 &&  options.inSampleSize <= refMax)
						{
							options.inSampleSize = refMax;
							break;
						}
						ref2 *= 2;
						refMax *= 2;
					}
				}

				options.inJustDecodeBounds = false;
				InputStream imageStream = getContentResolver().openInputStream(pathOverride);
				try
				{
					mCustomBackground = BitmapFactory.decodeStream(imageStream, null, options);
				}
				finally
				{
					closeQuietly(imageStream);
				}
				
				// The EXIF reader here needs a file path. A provider without a DATA column throws
				// IllegalArgumentException, and the rotation is then skipped.
				String filePathReal = null;
				try
				{
					filePathReal = getRealPathFromURI(this,pathOverride);
				}
				catch (IllegalArgumentException e)
				{
					Log.e("STUDIOLOG", "loadBackgroundCustomImage no data column", e);
				}
				int orientation = 0;
				if (filePathReal != null)
				{
					orientation = getExifRotation(filePathReal);
				}
				// Rotates by the EXIF angle into a new filtered bitmap of the same pixel area.
				if (orientation != 0)
				{
					Matrix matrix = new Matrix();
					matrix.postRotate(orientation);
					mCustomBackground = Bitmap.createBitmap(mCustomBackground, 0, 0, mCustomBackground.getWidth(), mCustomBackground.getHeight(), matrix, true);
				}
				
				// Imported, useable, now save as local background
				if (mCustomBackground != null)
				{
					// Only the scaling path keeps a copy. storeImage writes it into the app's
					// external files folder and points mCustomBackgroundPath at it, so the next
					// load of that path takes the unscaled branch.
					storeImage(mCustomBackground);
				}
			}
			else
			{
				// The unscaled branch decodes at full size, with no EXIF rotation and no stored
				// copy.
				InputStream imageStream = getContentResolver().openInputStream(pathOverride);
				try
				{
					mCustomBackground = BitmapFactory.decodeStream(imageStream, null, null);
				}
				finally
				{
					closeQuietly(imageStream);
				}
			}
		}
	}
	
	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Normal or mirrored values, a
	 * missing tag and any read or parse error all give 0.
	 */
	public static int getExifRotation(String filePath)
	{
		try
		{
			String orientation = new ExifInterface(filePath).getAttribute(ExifInterface.TAG_ORIENTATION);
			if (!TextUtils.isEmpty(orientation))
			{
				switch (Integer.parseInt(orientation))
				{
					case ExifInterface.ORIENTATION_ROTATE_180:
						return 180;
					case ExifInterface.ORIENTATION_ROTATE_90:
						return 90;
					case ExifInterface.ORIENTATION_ROTATE_270:
						return 270;
					default:
						return 0;
				}
			}
		}
		catch (Exception e)
		{
		}
		return 0;
	}
	
	private void storeImage(Bitmap image)
	{
		// The same file name is reused, so each import replaces the last. PNG is lossless and
		// ignores the quality value 90. mCustomBackgroundPath changes only after the write and
		// close succeed.
		File pictureFile = new File(getExternalFilesDir(null), "custombackground.tmp");
		try
		{
			Bitmap scaled = scaleToScreen(image, true);
			FileOutputStream fos = new FileOutputStream(pictureFile);
			scaled.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.close();
			mCustomBackgroundPath = Uri.fromFile(pictureFile);
		}
		catch (FileNotFoundException e)
		{
			Log.d("STUDIOLOG", "File not found: " + e.getMessage());
		}
		catch (IOException e)
		{
			Log.d("STUDIOLOG", "Error accessing file: " + e.getMessage());
		}
	}
	
	public Bitmap scaleToScreen(Bitmap bitmap, boolean filter)
	{
		// Keeps the aspect ratio at screen width: a 2000 × 1000 bitmap with mScreenSize[0] = 1080
		// has ratio 2.0 and becomes 1080 × 540. The int cast truncates the height.
		float aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
		int width = mScreenSize[0];
		return Bitmap.createScaledBitmap(bitmap, width, (int) (width / aspectRatio), filter);
	}
	
	public String getRealPathFromURI(Context context, Uri contentUri)
	{
		Cursor cursor = null;
		try
		{
			// Asks the provider for the DATA column; getColumnIndexOrThrow throws
			// IllegalArgumentException when it is missing, which loadBackgroundCustomImage
			// catches. The cursor is closed on every path.
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			if (cursor == null)
			{
				return null;
			}
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}
	
	
	/**
	 * Read by createDialog for BASE_DIALOG_ERROR_MESSAGE; showErrorDialog sets both before showing
	 * it.
	 */
	protected String mErrorText = null;
	protected String mErrorCode = null;
	
	public boolean testShowRatingDialog()
	{
		// Without a store app it returns false before the counter moves.
		if (mGooglePlayStoreInstalled == false)
		{
			return false;
		}
		
		int[] ver = ratingMessageThresholds_Free;
		if (IsVersionPaid())
		{
			ver = ratingMessageThresholds_Paid;
		}
		
		Context context = getApplicationContext();
		String mPackageName = context.getPackageName();
		int multiplier = 1;
		// The package name picks a factor that stretches the thresholds, so with factor 2 the free
		// thresholds become 4, 12, 30 and so on. The counter is incremented before the check, so
		// with factor 1 a free build prompts on its 2nd, 6th and 15th call.
		if (mPackageName.contains("example.studio.rr"))
		{
			multiplier = 2;
		}
		else if (mPackageName.contains("example.studio.fial"))
		{
			multiplier = 3;
		}
		mRatingMessageCounterBase++;
		for (int i = 0; i < ver.length; i++)
		{
			if (mRatingMessageCounterBase == ver[i] * multiplier)
			{
				if (mActivityHandler != null)
				{
					// The prompt is posted 1 s later. True is returned on a threshold hit even
					// when the handler is gone and nothing is posted.
					mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(AIFBase_Core.MESSAGE_SHOW_BASE_RATING_POPUP),1000);
				}
				return true;
			}
		}
		
		return false;
	}
	
	public int GetRunCounter_GPG() { return GetRunCounter(); } // wrapper for AIFBase_Core_SettingsScreen
	
	// Please Wait

	private int mPleaseWait_ID = -1;
	public abstract ViewGroup Get_LayoutForPleaseWait();
	public abstract int Get_ColourForPleaseWait();
	public abstract float Get_TextSizeForPleaseWait();
	
	public abstract void LockGame_Specific();
	public abstract void UnlockGame_Specific();
	/**
	 * Starts true. UnlockGame is the only place that clears it, and LockGame sets it again only
	 * for free builds.
	 */
	protected boolean mGameLocked = true;
	public void LockGame()
	{
		logDebugOnly_v("STUDIOLOG_INIT","-------- LockGame ---------");

		// Paid builds are left untouched. The text view is built once and added to the subclass
		// layout; later calls only make it visible again. A null layout skips the overlay, but the
		// game is still locked.
		if (IsVersionPaid() == false)
		{
			mGameLocked = true;
			LockGame_Specific();
			
			// Prepare Please Wait layer for fade in and out when UI enabled or disabled
			
			ViewGroup mWaitLayout = Get_LayoutForPleaseWait();
			
			if (mWaitLayout != null)
			{
				if (mPleaseWait_ID == -1)
				{
					TextView text = new TextView(this);
					mPleaseWait_ID = View.generateViewId();
					text.setId(mPleaseWait_ID);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.CENTER;
					text.setGravity(Gravity.CENTER);
					text.setTextSize(TypedValue.COMPLEX_UNIT_PX, Get_TextSizeForPleaseWait());
					text.setTextColor(Get_ColourForPleaseWait());
					text.setBackgroundColor(0x55000000);
					text.setLayoutParams(params);
					text.setText(R.string.please_wait);
					mWaitLayout.addView(text);
					
					Animation mEmphasiseAnim = new ScaleAnimation(0.9f,1.0f,0.9f,1.0f,Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
					mEmphasiseAnim.setDuration(600);
					mEmphasiseAnim.setStartTime(0);
					mEmphasiseAnim.setStartOffset(0);
					mEmphasiseAnim.setFillBefore(false);
					mEmphasiseAnim.setFillAfter(false);
					mEmphasiseAnim.setRepeatCount(Animation.INFINITE);
					mEmphasiseAnim.setRepeatMode(Animation.REVERSE);
					text.startAnimation(mEmphasiseAnim);
				}
				else
				{
					View textCurrent = findViewById(mPleaseWait_ID);
					if (textCurrent != null)
					{
						textCurrent.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
	
	public void TriggerWaitTextChangeTimer()
	{
		if (mGameLocked)
		{
			if (IsVersionPaid() == false && mActivityHandler != null)
			{
				logDebugOnly_v("STUDIOLOG_INIT","-------- Sending MESSAGE_UPDATE_WAIT_TEXT ---------");
				mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(MESSAGE_UPDATE_WAIT_TEXT), WAIT_TIME_MESSAGE_CHANGE);
			}
		}
	}
	
	public void UnlockGame()
	{
		logDebugOnly_v("STUDIOLOG_INIT","-------- UnlockGame ---------");
		
		// Clears the lock in every build, paid ones included, before the subclass hook runs.
		mGameLocked = false;
		UnlockGame_Specific();
		
		// Fade out the Please Wait layer
		
		ViewGroup mWaitLayout = Get_LayoutForPleaseWait();
		
		if (mWaitLayout != null && mPleaseWait_ID != -1)
		{
			TextView textCurrent = findViewById(mPleaseWait_ID);
			// In debug or verbose logging mode the overlay stays up and is relabelled with that
			// mode instead of being hidden; otherwise its pulse is cancelled and it is removed
			// from layout with GONE.
			if (textCurrent != null)
			{
				// Override for debug
				if (isInDebugMode() || isInVerboseLoggingMode())
				{
					if (isInDebugMode())
					{
						textCurrent.setText(R.string.debug_mode2);
					}
					else if (isInVerboseLoggingMode())
					{
						textCurrent.setText(R.string.verbose_logging);
					}
				}
				else
				{
					if (findViewById(mPleaseWait_ID).getAnimation() != null)
					{
						findViewById(mPleaseWait_ID).getAnimation().cancel();
					}
					findViewById(mPleaseWait_ID).setAnimation(null);
					findViewById(mPleaseWait_ID).setVisibility(View.GONE);
				}
			}
		}
		
		// Pending timers are removed in every case, so neither the long-wait text nor the
		// house-ads continuation can fire after unlocking.
		if (mActivityHandler != null)
		{
			// Timers no longer needed
			mActivityHandler.removeMessages(MESSAGE_UPDATE_WAIT_TEXT);
			mActivityHandler.removeMessages(MESSAGE_CONTINUE_NO_ADS);
		}
	}
	
	public void UpdatePleaseWaitText(String mMessage)
	{
		// Replaces the overlay text and restarts the same pulse that LockGame starts.
		if (findViewById(mPleaseWait_ID) != null)
		{
			((TextView)findViewById(mPleaseWait_ID)).setText(mMessage);
			
			Animation mEmphasiseAnim = new ScaleAnimation(0.9f,1.0f,0.9f,1.0f,Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
			mEmphasiseAnim.setDuration(600);
			mEmphasiseAnim.setStartTime(0);
			mEmphasiseAnim.setStartOffset(0);
			mEmphasiseAnim.setFillBefore(false);
			mEmphasiseAnim.setFillAfter(false);
			mEmphasiseAnim.setRepeatCount(Animation.INFINITE);
			mEmphasiseAnim.setRepeatMode(Animation.REVERSE);
			((TextView)findViewById(mPleaseWait_ID)).setAnimation(null);
			((TextView)findViewById(mPleaseWait_ID)).startAnimation(mEmphasiseAnim);
		}
	}
	
	protected void StartAppWithHouseAds()
	{
		// Do Nothing in Core
	}
	
	// Permissions checking
	
	protected void checkPermission(String permission, int intPermissionID)
	{
		// Check for permission to load
		if (ContextCompat.checkSelfPermission(mActivityContext, permission) != PackageManager.PERMISSION_GRANTED)
		{
			// On the first request the explanation is always shown, because
			// mShownPermissionExplainFirstTime is still false; after that, it appears only when
			// the system asks for a rationale. The pair is stored so that the dialog's button can
			// request with the same code.
			if (!mShownPermissionExplainFirstTime || ActivityCompat.shouldShowRequestPermissionRationale(mActivityContext, permission))
			{
				mPreviousPermission = permission;
				mPreviousPermissionIDExplained = intPermissionID;
				
				showAppDialog(BASE_DIALOG_EXPLAIN_PERMISSION);
				return;
			}
			
			// Requests directly without an explanation; the answer arrives in
			// onRequestPermissionsResult.
			ActivityCompat.requestPermissions(mActivityContext, new String[]{permission},intPermissionID);
		}
		else
		{
			// Already granted, so there is nothing to ask and startup continues.
			ShowGDPRorResumeApp();
		}
	}
	
	protected boolean checkUserClicked_DoNotAskAgain(String permission)
	{
		// True when the permission is missing, the explanation has been shown at least once, and
		// the system no longer asks for a rationale; getPermissionMissingText then appends the
		// extra text.
		return  ContextCompat.checkSelfPermission(mActivityContext, permission) != PackageManager.PERMISSION_GRANTED &&
				mShownPermissionExplainFirstTime &&
				!ActivityCompat.shouldShowRequestPermissionRationale(mActivityContext, permission);
	}
	
	/**
	 * Empty here; every permission path calls it as its way out.
	 */
	protected void ShowGDPRorResumeApp()
	{
		
	}
	
	protected boolean checkPermissionGranted(String permission, int intPermissionID)
	{
		// Check for permission to load
		if (ContextCompat.checkSelfPermission(mActivityContext, permission) != PackageManager.PERMISSION_GRANTED)
		{
			// Unlike checkPermission, this never requests anything. It stores the pair and shows
			// the missing-permission dialog, whose button then goes through checkPermission.
			mPreviousPermission = permission;
			mPreviousPermissionIDExplained = intPermissionID;
			
			showAppDialog(BASE_DIALOG_PERMISSION_MISSING);
			return false;
		}
		
		return true;
	}
	
	protected String getPermissionExplanation(int id)
	{
		// Any of the four storage request codes gives the paid or free warning; any other code,
		// the notification code included, gives "not found".
		switch (id)
		{
			case MY_PERMISSIONS_REQUEST_LOAD_STATS:
			case MY_PERMISSIONS_REQUEST_SAVE_STATS:
			case MY_PERMISSIONS_REQUEST_LOAD_MATCH:
			case MY_PERMISSIONS_REQUEST_SAVE_MATCH:
			{
				if (IsVersionPaid())
				{
					return getString(R.string.permission_warning_paid);
				}
				return getString(R.string.permission_warning);
			}
		}
		
		return "not found";
	}
	
	protected String getPermissionMissingText(String permission, int id)
	{
		// Starts from the missing-permission text for the four storage codes, or "not found" for
		// any other code, and appends the extra paragraph when checkUserClicked_DoNotAskAgain is
		// true.
		String mPermissionText = "not found";
		
		switch (id)
		{
			case MY_PERMISSIONS_REQUEST_LOAD_STATS:
			case MY_PERMISSIONS_REQUEST_SAVE_STATS:
			case MY_PERMISSIONS_REQUEST_LOAD_MATCH:
			case MY_PERMISSIONS_REQUEST_SAVE_MATCH:
			{
				mPermissionText = getString(R.string.permission_missing);
				break;
			}
		}
		
		if (checkUserClicked_DoNotAskAgain(permission))
		{
			mPermissionText += "\n\n";
			mPermissionText += getString(R.string.permission_missing_extra);
		}
		
		return mPermissionText;
	}
	
	protected boolean hasNotificationPermission()
	{
		// Below API 33 notifications need no runtime permission, so the answer is true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			return ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
		}
		return true;
	}
	
	protected void requestMultiplayerNotificationPermission(boolean explanationShown)
	{
		// Does nothing below API 33 or when the permission is already granted. The explanation
		// comes first only when the system asks for a rationale and it has not just been shown;
		// its button calls back here with true, which goes straight to the request.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
			ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
		{
			if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS) && !explanationShown)
			{
				showAppDialog(BASE_DIALOG_MULTIPLAYER_NOTIFICATION_EXPLAIN);
				return;
			}
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, MY_PERMISSIONS_REQUEST_NOTIFICATIONS);
		}
	}
	
	public void saveStatsFileLoadingFlags()
	{
	}

	protected abstract boolean attemptInternalStatsLoad();
	protected abstract boolean areThereExistingInternalStatsLogged();

	// Age signals
	
	protected boolean mAgeSignals_UseRestrictedAds = false;					// STORED
	/**
	 * The STORED fields are written and read by saveSettings_Base and loadSettings_Base. The
	 * last-check time stays 0 until a check receives a supervised or verified answer.
	 */
	private long mAgeSignals_LastSuccessfulCheck = 0;								// STORED
	private String mAgeSignals_mInstallID = null;							// STORED
	private int mAmazonTestCase = 0;											// STORED

	private static final long ONE_YEAR_MILLIS = 365L * 24 * 60 * 60 * 1000; // 31_536_000_000 ms
	
	/**
	 * Empty in this class. Each path through CheckAgeSignals reports task 2 here once per call:
	 * the skip, the inline branch, and whichever of the Task listeners or the timeout wins.
	 */
	public synchronized void startupTaskDone(int task)
	{
	}
	
	protected void CheckAgeSignals()
	{
		// A successful check less than a year old is reused unless verbose logging is on: a check
		// 200 days ago is skipped, one 400 days ago runs again, and 0 (never succeeded) always
		// runs.
		long currentTimeMillis = System.currentTimeMillis();
		
		// Only re-check once a year, unless logging
		if (mAgeSignals_LastSuccessfulCheck != 0 &&
			currentTimeMillis - mAgeSignals_LastSuccessfulCheck < ONE_YEAR_MILLIS &&
			!isInVerboseLoggingMode())
		{
			logDebugOnly_i("STUDIOLOG_AGE", "Google CheckAgeSignals: skipped");
			startupTaskDone(2);
			return;
		}
		
		if (IsAmazonVersion())
		{
			logDebugOnly_i("STUDIOLOG_AGE", "Amazon CheckAgeSignals: mAgeSignals_UseRestrictedAds value beforehand = " + String.valueOf(mAgeSignals_UseRestrictedAds));
			
			// Below API 24 the user data client is not called and restricted ads are switched on.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
			{
				logDebugOnly_i("STUDIOLOG_AGE", "Amazon CheckAgeSignals: Assume restricted ads due to Android version being too low to run Amazon code");
				mAgeSignals_UseRestrictedAds = true;
			}
			else
			{
				AmazonUserDataClient client = new AmazonUserDataClient(getApplicationContext());
				AmazonUserDataClient.UserData myData;
				try
				{
					// Called inline; a timeout, interrupt or execution failure leaves myData null
					// and keeps the stored ad setting.
					myData = client.getMyData(getApplicationContext(), 0);
				}
				catch (TimeoutException e)
				{
					logDebugOnly_w("STUDIOLOG_AGE", e.getMessage());
					logDebugOnly_i("STUDIOLOG_AGE", "Amazon CheckAgeSignals: TimeoutException");
					myData = null;
				}
				catch (InterruptedException e)
				{
					logDebugOnly_w("STUDIOLOG_AGE", e.getMessage());
					logDebugOnly_i("STUDIOLOG_AGE", "Amazon CheckAgeSignals: InterruptedException");
					myData = null;
				}
				catch (ExecutionException e)
				{
					logDebugOnly_w("STUDIOLOG_AGE", e.getMessage());
					logDebugOnly_i("STUDIOLOG_AGE", "Amazon CheckAgeSignals: ExecutionException");
					myData = null;
				}
				
				if (myData != null)
				{
					if (myData.getResponseStatus().equals("SUCCESS"))
					{
						logDebugOnly_i("STUDIOLOG_AGE", "Amazon CheckAgeSignals: SUCCESS");
						if (myData.getUserStatus() != null)
						{
							// Only the supervised and verified branches record the check time.
							// UNKNOWN, any other status, a null status or a response other than
							// SUCCESS leave both the time and the ad setting as they were, so the
							// check runs again next launch.
							switch (myData.getUserStatus())
							{
								case "CONSENT_NOT_GRANTED":
								case "SUPERVISED":
								{
									mAgeSignals_LastSuccessfulCheck = currentTimeMillis;
									logDebugOnly_i("STUDIOLOG_AGE", "Amazon CheckAgeSignals: SUPERVISED");
									mAgeSignals_mInstallID = myData.getUserId();
									// A lower age bound below 13 turns restricted ads on and 13 or
									// more turns them off; for example, 9 gives true and 13 gives
									// false.
									if (myData.getAgeLower().intValue() < 13)
									{
										logDebugOnly_i("STUDIOLOG_AGE", "Amazon CheckAgeSignals: AgeLower Under 13: " + myData.getAgeLower());
										logDebugOnly_i("STUDIOLOG_AGE", "Amazon CheckAgeSignals: mAgeSignals_UseRestrictedAds true");
										mAgeSignals_UseRestrictedAds = true;
										break;
									}
									logDebugOnly_i("STUDIOLOG_AGE", "Amazon CheckAgeSignals: AgeLower 13 or more: " + myData.getAgeLower());
									logDebugOnly_i("STUDIOLOG_AGE", "Amazon CheckAgeSignals: mAgeSignals_UseRestrictedAds false");
									mAgeSignals_UseRestrictedAds = false;
									break;
								}
								case "VERIFIED":
								{
									mAgeSignals_LastSuccessfulCheck = currentTimeMillis;
									logDebugOnly_i("STUDIOLOG_AGE", "Amazon CheckAgeSignals: VERIFIED");
									logDebugOnly_i("STUDIOLOG_AGE", "Amazon CheckAgeSignals: mAgeSignals_UseRestrictedAds false");
									mAgeSignals_UseRestrictedAds = false;
									break;
								}
								case "UNKNOWN":
								{
									logDebugOnly_i("STUDIOLOG_AGE", "Amazon CheckAgeSignals: UNKNOWN");
									logDebugOnly_i("STUDIOLOG_AGE", "Amazon CheckAgeSignals: mAgeSignals_UseRestrictedAds Unchanged");
									break;
								}
								default:
								{
									logDebugOnly_i("STUDIOLOG_AGE", "Amazon CheckAgeSignals: Other State: " + myData.getUserStatus());
									logDebugOnly_i("STUDIOLOG_AGE", "Amazon CheckAgeSignals: mAgeSignals_UseRestrictedAds Unchanged");
									break;
								}
							}
						}
						else
						{
							logDebugOnly_i("STUDIOLOG_AGE", "Amazon CheckAgeSignals: status null");
							logDebugOnly_i("STUDIOLOG_AGE", "Amazon CheckAgeSignals: mAgeSignals_UseRestrictedAds Unchanged");
						}
					}
					else
					{
						logDebugOnly_i("STUDIOLOG_AGE", "Amazon CheckAgeSignals: status: " + myData.getResponseStatus());
						logDebugOnly_i("STUDIOLOG_AGE", "Amazon CheckAgeSignals: mAgeSignals_UseRestrictedAds Unchanged");
					}
				}
			}
			
			startupTaskDone(2);
			return;
		}
		
		// Google: fall back if no answer arrives in time
		gp_age_completed.set(false);
		// The flag is reset and the 3000 ms timeout posted before the request starts, so a
		// listener that fires at once still finds both in place.
		gp_age_handler.postDelayed(gp_age_timeout, 3000);
		
		// The chained calls return a Task. Its failure and success listeners run on the main
		// thread by default, the same thread as the timeout, so all three race only through
		// compareAndSet.
		c_2.a(getApplicationContext()).a(d_2.a().a()).addOnFailureListener(e ->
		{
			logDebugOnly_w("STUDIOLOG_AGE", "Google CheckAgeSignals: " + e.getMessage());
			logDebugOnly_i("STUDIOLOG_AGE", "Google CheckAgeSignals: exception");
			gp_age_handler.removeCallbacks(gp_age_timeout);
			if (gp_age_completed.compareAndSet(false, true))
			{
				startupTaskDone(2);
			}
		}).addOnSuccessListener(result ->
		{
			Integer userStatus;
			String installID;
			Integer ageLower;
			if (result != null)
			{
				// The three accessors are read as status, install ID and lower age bound; a null
				// result leaves all three null, and the stored setting is unchanged.
				userStatus = result.f();
				installID = result.d();
				ageLower = result.a();
			}
			else
			{
				userStatus = null;
				ageLower = null;
				installID = null;
			}
			
			if (userStatus != null)
			{
				// Statuses 1 to 3 take the branch that logs SUPERVISED and store the install ID;
				// there, a missing lower age bound turns restricted ads on. Status 0 turns them
				// off, and status 4 or any other value changes nothing and records no check time.
				if (userStatus.equals(1) || userStatus.equals(2) || userStatus.equals(3))
				{
					mAgeSignals_LastSuccessfulCheck = System.currentTimeMillis();
					logDebugOnly_i("STUDIOLOG_AGE", "Google CheckAgeSignals: SUPERVISED");
					mAgeSignals_mInstallID = installID;
					if (ageLower != null)
					{
						if (ageLower.intValue() < 13)
						{
							logDebugOnly_i("STUDIOLOG_AGE", "Google CheckAgeSignals: mAgeSignals_UseRestrictedAds true");
							mAgeSignals_UseRestrictedAds = true;
						}
						else
						{
							logDebugOnly_i("STUDIOLOG_AGE", "Google CheckAgeSignals: mAgeSignals_UseRestrictedAds false");
							mAgeSignals_UseRestrictedAds = false;
						}
					}
					else
					{
						logDebugOnly_i("STUDIOLOG_AGE", "Google CheckAgeSignals: mAgeSignals_UseRestrictedAds true");
						mAgeSignals_UseRestrictedAds = true;
					}
				}
				else if (userStatus.equals(0))
				{
					mAgeSignals_LastSuccessfulCheck = System.currentTimeMillis();
					logDebugOnly_i("STUDIOLOG_AGE", "Google CheckAgeSignals: VERIFIED");
					mAgeSignals_UseRestrictedAds = false;
				}
				else if (userStatus.equals(4))
				{
					logDebugOnly_i("STUDIOLOG_AGE", "Google CheckAgeSignals: UNKNOWN");
				}
			}
			
			// If the timeout has already reported, the answer is still stored, but startupTaskDone
			// is not called again.
			gp_age_handler.removeCallbacks(gp_age_timeout);
			if (gp_age_completed.compareAndSet(false, true))
			{
				startupTaskDone(2);
			}
		});
	}
	
	protected abstract void responseToRestoreOldStats(boolean restore);
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// Only the first result is read, since every request made here asks for one permission. An
		// empty array, as returned when a request is interrupted, does nothing. Any denial resumes
		// the app, and a grant does more only for the load-stats code.
		if (grantResults.length > 0)
		{
			switch (grantResults[0]) {
				case PackageManager.PERMISSION_DENIED: {
					ShowGDPRorResumeApp();
					break;
				}
				case PackageManager.PERMISSION_GRANTED: {
					if (requestCode == MY_PERMISSIONS_REQUEST_LOAD_STATS)
					{
						// The write request made here uses MY_PERMISSIONS_REQUEST_SAVE_STATS, so
						// its result comes back through this method with no further step.
						giveWritePermissionIfReadGranted();
						
						// checkIfExternalStatsFileExists returns false in this class, so without
						// an override a granted read simply resumes the app.
						boolean lastExistsCheck = checkIfExternalStatsFileExists();
						if (lastExistsCheck)
						{
							showAppDialog(BASE_DIALOG_RESTORE_STATS_QUESTION);
						}
						else // No File Found
						{
							ShowGDPRorResumeApp();
						}
					}
					break;
				}
			}
		}
	}
	
	protected void giveWritePermissionIfReadGranted()
	{
		// Attempt to give another popup for write permission, if not already granted:
		if (ContextCompat.checkSelfPermission(mActivityContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
				PackageManager.PERMISSION_GRANTED)
		{
			// If READ now given, ask for write permission:
			if (ContextCompat.checkSelfPermission(mActivityContext, Manifest.permission.READ_EXTERNAL_STORAGE) ==
					PackageManager.PERMISSION_GRANTED)
			{
				// Asks for write access without any explanation dialog, and only when read is
				// granted and write is not.
				ActivityCompat.requestPermissions(
						mActivityContext,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						MY_PERMISSIONS_REQUEST_SAVE_STATS);
			}
		}
	}
	public boolean checkIfExternalStatsFileExists()
	{
		return false;
	}

	protected static boolean packageIsInstalled(String packageName, Context context)
	{
		// A package counts as installed only if it has a launch intent that resolves to at least
		// one activity; a package with no launcher entry, or any exception, gives false.
		boolean installed = false;
		try
		{
			PackageManager pm = context.getPackageManager();
			Intent checkIntent = pm.getLaunchIntentForPackage(packageName);
			if (checkIntent != null)
			{
				List<ResolveInfo> checkList = pm.queryIntentActivities(checkIntent, PackageManager.MATCH_DEFAULT_ONLY);
				if (checkList != null && checkList.isEmpty()==false) {
					installed = true;
				}
			}
		}
		catch (Exception e)
		{
		}
		
		return installed;
	}
	
	// Stats loading
	protected boolean mStatsFile_Ok_LOADING = true;
	protected boolean mStatsFile_Backup_Ok_LOADING = true;
	/**
	 * Reads filename from app-private storage, and backup_<filename> only if that fails, each
	 * through loadStatsFromStream with validateFilename false. True is returned if either copy
	 * loaded.
	 */
	public boolean loadStats_withBackup(String filename)
	{
		logDebugOnly_i("STUDIOLOG_STATS", "---------------------------------------");
		
		boolean mSucceeded = false;
		int extraCodes = 0;
		
		// mStatsFile_Ok_SAVING comes from settings, so a save that failed in an earlier run makes
		// this run skip the main file and go to the backup.
		if (mStatsFile_Ok_SAVING)
		{
			try
			{
				mStatsFile_Ok_LOADING = loadStatsFromStream(openFileInput(filename), false);
				if (mStatsFile_Ok_LOADING == false)
				{
					extraCodes |= LOAD_ERROR_FILE_READ_ERROR1;
				}
			}
			catch (FileNotFoundException fnfe)
			{
				// Nothing to load (can happen)
				mStatsFile_Ok_LOADING = false;
				extraCodes |= LOAD_ERROR_FILE_NOT_FOUND1;
			}
		}
		else
		{
			// Don't load what a failed save may have left behind
			logDebugOnly_i("STUDIOLOG_STATS",
						   "--- LOAD: We didn't try loading the core stats, due to it not saving properly before");
			mStatsFile_Ok_LOADING = false;
			extraCodes |= LOAD_ERROR_SAVE_NOT_OK;
		}
		if (mStatsFile_Ok_LOADING)
		{
			logDebugOnly_i("STUDIOLOG_STATS",
						   "--- LOAD: mStatsFile_Ok_LOADING = " + String.valueOf(mStatsFile_Ok_LOADING));
		}
		else
		{
			Log.e("STUDIOLOG_STATS", "--- LOAD: mStatsFile_Ok_LOADING = " + String.valueOf(mStatsFile_Ok_LOADING));
		}
		
		// The backup flag is refreshed only when the main load failed; after a good main load it
		// keeps its old value, and the block decision below still comes out false because the main
		// flag is true.
		if (mStatsFile_Ok_LOADING == false)
		{
			try
			{
				mStatsFile_Backup_Ok_LOADING = loadStatsFromStream(openFileInput("backup_" + filename), false);
				if (mStatsFile_Backup_Ok_LOADING == false)
				{
					extraCodes |= LOAD_ERROR_FILE_READ_ERROR2;
				}
			}
			catch (FileNotFoundException fnfe)
			{
				// Nothing to load (can happen)
				mStatsFile_Backup_Ok_LOADING = false;
				extraCodes |= LOAD_ERROR_FILE_NOT_FOUND2;
			}
			if (mStatsFile_Backup_Ok_LOADING)
			{
				logDebugOnly_i("STUDIOLOG_STATS",
							   "--- LOAD: mStatsFile_Backup_Ok_LOADING = " + String.valueOf(mStatsFile_Backup_Ok_LOADING));
			}
			else
			{
				Log.e("STUDIOLOG_STATS",
					  "--- LOAD: mStatsFile_Backup_Ok_LOADING = " + String.valueOf(mStatsFile_Backup_Ok_LOADING));
			}
		}
		
		// Block saving so that unreadable stats are not overwritten
		if (mStatsFile_Ok_LOADING == false && mStatsFile_Backup_Ok_LOADING == false)
		{
			mBlockStatsSave = true;
			logDebugOnly_i("STUDIOLOG_STATS",
						   "--- LOAD: SAVE STATS BLOCKED !!!!");
		}
		else
		{
			mBlockStatsSave = false;
		}
		// The error dialog appears whenever the main copy failed, even if the backup loaded, and
		// only once per instance, since mCode2_dialogShown is not persisted. A main file skipped
		// after a failed save plus a missing backup gives 0x01000001 | 0x01001000 = 0x01001001,
		// shown as 16781313.
		if (!mStatsFile_Ok_LOADING)
		{
			if (mCode2_dialogShown == false)
			{
				showErrorDialog(getString(R.string.error_load), String.valueOf(extraCodes));
				mCode2_dialogShown = true;
			}
		}
		
		mSucceeded = (mStatsFile_Ok_LOADING || mStatsFile_Backup_Ok_LOADING);
		return mSucceeded;
	}
	
	/**
	 * With these defaults every stream save, load, import and name check reports failure, and
	 * userHasExistingStats reports true.
	 */
	public void loadLocalStatsFile()
	{
	}
	public boolean saveStatsToStream(OutputStream os)
	{
		return false;
	}

	public void exportOtherFileToStream(OutputStream os)
	{
	}
	
	public boolean loadStatsFromStream(InputStream stream, boolean validateFilename)
	{
		return false;
	}
	
	public boolean importOtherFileFromStream(InputStream stream, String filename, long timestamp)
	{
		return false;
	}
	
	public boolean isOtherFileNameExtensionOk(String filename)
	{
		return false;
	}
	
	public boolean userHasExistingStats()
	{
		return true;
	}
	
	// Stats saving
	protected boolean mStatsFile_Ok_SAVING = true;
	protected boolean mStatsFile_Backup_Ok_SAVING = true;

	// We need this to stop saving, which may over-write a legit set of stats due to a file error
	protected boolean mBlockStatsSave = false;
	
	/**
	 * One-shot guards for the save error dialog (1) and the load error dialog (2); they are not
	 * persisted, so each new instance can show each dialog once.
	 */
	protected boolean mCode1_dialogShown = false;
	protected boolean mCode2_dialogShown = false;

	public boolean saveStats_withBackup(String filename)
	{
		logDebugOnly_i("STUDIOLOG_STATS", "---------------------------------------");
		
		if (mBlockStatsSave)
		{
			// Don't even try... as we don't know what's actually on disk!
			logDebugOnly_i("STUDIOLOG_STATS",
						   "--- LOAD: We didn't try saving stats, due to stats not loading properly before");
			return false;
		}
		
		// The backup is written only after the main write succeeded, so a failed main write leaves
		// the previous backup untouched. A failed backup write also shows the error dialog, yet
		// the method returns true because the main copy succeeded.
		boolean mSucceeded = false;
		int extraCodes = 0;
		
		try
		{
			// openFileOutput with MODE_PRIVATE replaces the file before the subclass writes, so a
			// failed write can leave the main file partial; the next load then skips it because
			// mStatsFile_Ok_SAVING is persisted as false.
			mStatsFile_Ok_SAVING = saveStatsToStream(openFileOutput(filename, Context.MODE_PRIVATE));
			if (mStatsFile_Ok_SAVING == false)
			{
				extraCodes |= SAVE_ERROR_FILE_READ_ERROR1;
			}
		}
		catch (FileNotFoundException fnfe)
		{
			mStatsFile_Ok_SAVING = false;
			extraCodes |= SAVE_ERROR_FILE_NOT_FOUND1;
		}
		if (mStatsFile_Ok_SAVING)
		{
			logDebugOnly_i("STUDIOLOG_STATS",
						   "*** SAVE: mStatsFile_Ok_SAVING = " + String.valueOf(mStatsFile_Ok_SAVING));
		}
		else
		{
			Log.e("STUDIOLOG_STATS", "*** SAVE: mStatsFile_Ok_SAVING = " + String.valueOf(mStatsFile_Ok_SAVING));
		}
		
		if (mStatsFile_Ok_SAVING)
		{
			// BACKUP
			try
			{
				mStatsFile_Backup_Ok_SAVING = saveStatsToStream(openFileOutput("backup_" + filename, Context.MODE_PRIVATE));
				if (mStatsFile_Backup_Ok_SAVING == false)
				{
					extraCodes |= SAVE_ERROR_FILE_READ_ERROR2;
				}
			}
			catch (FileNotFoundException fnfe)
			{
				mStatsFile_Backup_Ok_SAVING = false;
				extraCodes |= SAVE_ERROR_FILE_NOT_FOUND2;
			}
			if (mStatsFile_Backup_Ok_SAVING)
			{
				logDebugOnly_i("STUDIOLOG_STATS",
							   "*** SAVE: mStatsFile_Backup_Ok_SAVING = " + String.valueOf(mStatsFile_Backup_Ok_SAVING));
			}
			else
			{
				Log.e("STUDIOLOG_STATS",
					  "*** SAVE: mStatsFile_Backup_Ok_SAVING = " + String.valueOf(mStatsFile_Backup_Ok_SAVING));
			}
		}
		else
		{
			Log.e("STUDIOLOG_STATS", "*** SAVE: Backup not being saved as main file failed");
		}
		
		if (!mStatsFile_Ok_SAVING || !mStatsFile_Backup_Ok_SAVING)
		{
			if (mCode1_dialogShown == false)
			{
				showErrorDialog(getString(R.string.error_save), String.valueOf(extraCodes));
				mCode1_dialogShown = true;
			}
		}
		
		mSucceeded = (mStatsFile_Ok_SAVING || mStatsFile_Backup_Ok_SAVING);
		return mSucceeded;
	}
	
	// Settings
	
	public void saveSettings_Base(SharedPreferences.Editor editor)
	{
		// Key names must match loadSettings_Base exactly; mPreviousPermission is stored under the
		// key mPreviousPermissionExplained.
		editor.putBoolean("mFestiveMode", mFestiveMode);
		editor.putBoolean("mFestiveMode_DontAsk", mFestiveMode_DontAsk);
		editor.putBoolean("mFestiveMode_Basic_Done", mFestiveMode_Basic_Done);
		editor.putBoolean("mRevertPopupDone", mRevertPopupDone);
		editor.putBoolean("mFestiveMode_Accepted", mFestiveMode_Accepted);
		editor.putBoolean("mShownPermissionExplainFirstTime", mShownPermissionExplainFirstTime);
		editor.putString("mPreviousPermissionExplained", mPreviousPermission);
		editor.putInt("mPreviousPermissionIDExplained", mPreviousPermissionIDExplained);
		editor.putInt("mRatingMessageCounterBase", mRatingMessageCounterBase);
		editor.putBoolean("mNewStatsSystemExplainDone", mNewStatsSystemExplainDone);
		editor.putBoolean("mNeedToShowNewNamePopup", mNeedToShowNewNamePopup);
		editor.putBoolean("mForceFloatingDialogsOff", mForceFloatingDialogsOff);
		editor.putBoolean("mForceFloatingDialogsOn", mForceFloatingDialogsOn);
		editor.putInt("mRevertTo1", mRevertTo1);
		editor.putInt("mRevertTo2", mRevertTo2);
		editor.putInt("mRevertTo3", mRevertTo3);
		editor.putInt("mRevertTo4", mRevertTo4);
		editor.putBoolean("mAgeSignals_UseRestrictedAds", mAgeSignals_UseRestrictedAds);
		editor.putLong("mAgeSignals_LastSuccessfulCheck", mAgeSignals_LastSuccessfulCheck);
		editor.putString("mAgeSignals_mInstallID", mAgeSignals_mInstallID);
		editor.putInt("mAmazonTestCase", mAmazonTestCase);
		editor.putBoolean("mStatsFile_Ok_SAVING", mStatsFile_Ok_SAVING);
		editor.putBoolean("mStatsFile_Backup_Ok_SAVING", mStatsFile_Backup_Ok_SAVING);
		editor.putBoolean("mStatsFile_Ok_LOADING", mStatsFile_Ok_LOADING);
		editor.putBoolean("mStatsFile_Backup_Ok_LOADING", mStatsFile_Backup_Ok_LOADING);
		
		// putString with null removes the key, so loading reads its null default and leaves the
		// Uri null.
		if (mRevert_CustomBackgroundPath != null)
		{
			editor.putString("revert_customBackground", mRevert_CustomBackgroundPath.toString());
		}
		else
		{
			editor.putString("revert_customBackground", null);
		}
		if (mRevert_Path2 != null)
		{
			editor.putString("revert_customCardBack", mRevert_Path2.toString());
		}
		else
		{
			editor.putString("revert_customCardBack", null);
		}
	}
	
	public void loadSettings_Base(SharedPreferences settings)
	{
		mFestiveMode = settings.getBoolean("mFestiveMode", false);
		mFestiveMode_DontAsk = settings.getBoolean("mFestiveMode_DontAsk", false);
		mFestiveMode_Basic_Done = settings.getBoolean("mFestiveMode_Basic_Done", false);
		mRevertPopupDone = settings.getBoolean("mRevertPopupDone", false);
		// Defaults to the mFestiveMode value loaded just above, so this line must stay after it;
		// settings without this key treat an active festive mode as accepted.
		mFestiveMode_Accepted = settings.getBoolean("mFestiveMode_Accepted", mFestiveMode);
		mShownPermissionExplainFirstTime = settings.getBoolean("mShownPermissionExplainFirstTime", false);
		mPreviousPermission = settings.getString("mPreviousPermissionExplained", null);
		mPreviousPermissionIDExplained = settings.getInt("mPreviousPermissionIDExplained", 0);
		mRatingMessageCounterBase = settings.getInt("mRatingMessageCounterBase", 0);
		mNewStatsSystemExplainDone = settings.getBoolean("mNewStatsSystemExplainDone", false);
		// With no stored value, the popup is wanted when GetRunCounter() is -1 or more.
		mNeedToShowNewNamePopup = settings.getBoolean("mNeedToShowNewNamePopup", GetRunCounter() >= -1);
		mForceFloatingDialogsOff = settings.getBoolean("mForceFloatingDialogsOff", false);
		mForceFloatingDialogsOn = settings.getBoolean("mForceFloatingDialogsOn", false);
		
		// Fall back to the older rating counter key
		if (mRatingMessageCounterBase == 0)
		{
			mRatingMessageCounterBase = settings.getInt("ratingCounter", 0);
		}
		
		mRevertTo1 = settings.getInt("mRevertTo1", 0);
		mRevertTo2 = settings.getInt("mRevertTo2", 0);
		mRevertTo3 = settings.getInt("mRevertTo3", 0);
		mRevertTo4 = settings.getInt("mRevertTo4", 0);
		mAgeSignals_UseRestrictedAds = settings.getBoolean("mAgeSignals_UseRestrictedAds", false);
		mAgeSignals_LastSuccessfulCheck = settings.getLong("mAgeSignals_LastSuccessfulCheck", 0L);
		mAgeSignals_mInstallID = settings.getString("mAgeSignals_mInstallID", null);
		mAmazonTestCase = settings.getInt("mAmazonTestCase", 0);
		// The four stats flags default to true, so a fresh install tries the main file first and
		// saving is not blocked.
		mStatsFile_Ok_SAVING = settings.getBoolean("mStatsFile_Ok_SAVING", true);
		mStatsFile_Backup_Ok_SAVING = settings.getBoolean("mStatsFile_Backup_Ok_SAVING", true);
		mStatsFile_Ok_LOADING = settings.getBoolean("mStatsFile_Ok_LOADING", true);
		mStatsFile_Backup_Ok_LOADING = settings.getBoolean("mStatsFile_Backup_Ok_LOADING", true);
		
		try
		{
			mRevert_CustomBackgroundPath = null;
			String customBackground = settings.getString("revert_customBackground", null);
			if (customBackground != null)
			{
				mRevert_CustomBackgroundPath = Uri.parse(customBackground);
			}
			mRevert_Path2 = null;
			String customCardBack = settings.getString("revert_customCardBack", null);
			if (customCardBack != null)
			{
				mRevert_Path2 = Uri.parse(customCardBack);
			}
		}
		catch (IllegalArgumentException e)
		{
			Log.e("STUDIOLOG", "loadSettings_Base illegal argument", e);
		}
	}
	
	// Region checks (any error counts as inside the region)
	
	protected boolean isInEEA()
	{
		// Tries four sources in turn and returns true at the first match: SIM country, network
		// country (skipped on CDMA), the default time zone ID, then the calendar's time zone ID.
		// If none matches, any recorded error still gives true.
		List<String> countries = new ArrayList<>();
		countries.add("AT");
		countries.add("BE");
		countries.add("BG");
		countries.add("HR");
		countries.add("CY");
		countries.add("CZ");
		countries.add("DK");
		countries.add("EE");
		countries.add("FI");
		countries.add("FR");
		countries.add("DE");
		countries.add("GR");
		countries.add("HU");
		countries.add("IE");
		countries.add("IT");
		countries.add("LV");
		countries.add("LT");
		countries.add("LU");
		countries.add("MT");
		countries.add("NL");
		countries.add("PL");
		countries.add("PT");
		countries.add("RO");
		countries.add("SK");
		countries.add("SI");
		countries.add("ES");
		countries.add("SE");
		countries.add("ES");
		countries.add("GB");
		countries.add("IS");
		countries.add("LI");
		countries.add("NO");
		countries.add("CH");
		
		// Starts true, and only the SIM step clears it, by completing without throwing; the later
		// steps can only set it again. A missing or non-two-letter SIM code still counts as
		// completed.
		boolean hadError = true;
		
		try
		{
			String simCountryIso = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
			mSimCountry = simCountryIso;
			// Only a two-letter code is compared; it is upper-cased and kept in mSimCountry even
			// when it matches nothing.
			if (simCountryIso != null && simCountryIso.length() == 2)
			{
				mSimCountry = mSimCountry.toUpperCase();
				for (int i = 0; i < countries.size(); i++)
				{
					if (countries.get(i).equalsIgnoreCase(mSimCountry))
					{
						logDebugOnly_i("STUDIOLOG", "is EU User (sim)");
						return true;
					}
				}
			}
			else
			{
				mSimCountry = "--";
			}
			hadError = false;
		}
		catch (Exception e)
		{
		}
		
		try
		{
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// Network country is unreliable on CDMA
			if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA)
			{
				String networkCountryIso = tm.getNetworkCountryIso();
				mNetworkCountry = networkCountryIso;
				if (networkCountryIso != null && networkCountryIso.length() == 2)
				{
					mNetworkCountry = mNetworkCountry.toUpperCase();
					for (int i = 0; i < countries.size(); i++)
					{
						if (countries.get(i).equalsIgnoreCase(mNetworkCountry))
						{
							logDebugOnly_i("STUDIOLOG", "is EU User (net)");
							return true;
						}
					}
				}
				else
				{
					mNetworkCountry = "--";
				}
			}
		}
		catch (Exception e)
		{
			hadError = true;
		}
		
		try
		{
			String timeZone = TimeZone.getDefault().getID().toLowerCase();
			// A time zone ID shorter than 10 characters counts as an error, so UTC alone makes the
			// final answer true. Longer IDs match on substrings: Europe/Paris contains euro,
			// Etc/GMT+3 contains etc and gmt, and America/New_York matches nothing here.
			if (timeZone.length() >= 10)
			{
				if (timeZone.contains("euro") || timeZone.contains("gb") || timeZone.contains("gmt") || timeZone.contains("greenwich")
					|| timeZone.contains("eire") || timeZone.contains("etc"))
				{
					logDebugOnly_i("STUDIOLOG", "is EU User (time)");
					return true;
				}
			}
			else
			{
				hadError = true;
			}
		}
		catch (Exception e)
		{
			hadError = true;
		}
		
		try
		{
			// Applies the same test to the Calendar's time zone, which is normally the default
			// one, so it only changes the outcome when the two differ.
			String timeZone = Calendar.getInstance().getTimeZone().getID().toLowerCase();
			if (timeZone.length() >= 10)
			{
				if (timeZone.contains("euro") || timeZone.contains("gb") || timeZone.contains("gmt") || timeZone.contains("greenwich")
					|| timeZone.contains("eire") || timeZone.contains("etc"))
				{
					logDebugOnly_i("STUDIOLOG", "is EU User (time)");
					return true;
				}
			}
			else
			{
				hadError = true;
			}
		}
		catch (Exception e)
		{
			hadError = true;
		}
		
		if (hadError)
		{
			logDebugOnly_i("STUDIOLOG", "is EU User (err)");
			return true;
		}
		return false;
	}
	
	protected boolean isInUSA()
	{
		// Uses the same four-source scheme as isInEEA with a one-entry list. The substrings etc
		// and gmt appear in both methods' time zone tests, so a zone such as Etc/GMT+5 makes both
		// return true.
		List<String> countries = new ArrayList<>();
		countries.add("US");
		
		boolean hadError = true;
		
		try
		{
			String simCountryIso = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
			mSimCountry = simCountryIso;
			if (simCountryIso != null && simCountryIso.length() == 2)
			{
				mSimCountry = mSimCountry.toUpperCase();
				for (int i = 0; i < countries.size(); i++)
				{
					if (countries.get(i).equalsIgnoreCase(mSimCountry))
					{
						logDebugOnly_i("STUDIOLOG", "is USA User (sim)");
						return true;
					}
				}
			}
			else
			{
				mSimCountry = "--";
			}
			hadError = false;
		}
		catch (Exception e)
		{
		}
		
		try
		{
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// Network country is unreliable on CDMA
			if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA)
			{
				String networkCountryIso = tm.getNetworkCountryIso();
				mNetworkCountry = networkCountryIso;
				if (networkCountryIso != null && networkCountryIso.length() == 2)
				{
					mNetworkCountry = mNetworkCountry.toUpperCase();
					for (int i = 0; i < countries.size(); i++)
					{
						if (countries.get(i).equalsIgnoreCase(mNetworkCountry))
						{
							logDebugOnly_i("STUDIOLOG", "is USA User (net)");
							return true;
						}
					}
				}
				else
				{
					mNetworkCountry = "--";
				}
			}
		}
		catch (Exception e)
		{
			hadError = true;
		}
		
		try
		{
			String timeZone = TimeZone.getDefault().getID().toLowerCase();
			if (timeZone.length() >= 10)
			{
				if (timeZone.contains("america") || timeZone.contains("us/") || timeZone.contains("etc") || timeZone.contains("gmt"))
				{
					logDebugOnly_i("STUDIOLOG", "is USA User (time)");
					return true;
				}
			}
			else
			{
				hadError = true;
			}
		}
		catch (Exception e)
		{
			hadError = true;
		}
		
		try
		{
			String timeZone = Calendar.getInstance().getTimeZone().getID().toLowerCase();
			if (timeZone.length() >= 10)
			{
				if (timeZone.contains("america") || timeZone.contains("us/") || timeZone.contains("etc") || timeZone.contains("gmt"))
				{
					logDebugOnly_i("STUDIOLOG", "is USA User (time)");
					return true;
				}
			}
			else
			{
				hadError = true;
			}
		}
		catch (Exception e)
		{
			hadError = true;
		}
		
		if (hadError)
		{
			logDebugOnly_i("STUDIOLOG", "is USA User (err)");
			return true;
		}
		return false;
	}
	
	// Lifecycle
	
	public boolean mRunningForeground = false;
	/**
	 * Set in onStop and cleared in onStart; showErrorDialog drops errors while it is true.
	 */
	public boolean mIsStopped = false;
	
	@Override
	protected void onDestroy()
	{
		logDebugOnly_i("STUDIOLOG", "ON DESTROY");
		super.onDestroy();
		
		// Removes every pending message and runnable and clears the handler, so later posts behind
		// a null check do nothing. The age-check timeout lives on gp_age_handler and is not
		// removed here.
		if (mActivityHandler != null)
		{
			mActivityHandler.removeCallbacksAndMessages(null);
			mActivityHandler = null;
		}
	}
	
	@Override
	protected void onPause()
	{
		logDebugOnly_i("STUDIOLOG", "ON PAUSE");
		mRunningForeground = false;
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		logDebugOnly_i("STUDIOLOG", "ON RESUME");
		mRunningForeground = true;
		super.onResume();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		mIsStopped = false;
	}
	
	@Override
	protected void onStop()
	{
		logDebugOnly_i("STUDIOLOG", "ON STOP");
		super.onStop();
		mIsStopped = true;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}
	
	// Visuals, Please Wait etc.
	public abstract View.OnClickListener getOnClickListener();
	
	protected Random mRandy = new Random();
	
	protected void processMoreGamesIconClick(int gameNumber)
	{
	}
	
	// Activity launches, logged through SafeDK
	
	public static void safeStartActivityForResult(ComponentActivity activity, Intent intent, int requestCode)
	{
		// Logs the call through the SafeDK Logger before launching, and a null intent is logged
		// but not started. Launch exceptions, such as no activity for the intent, reach the
		// caller; the store-link methods catch them.
		Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
		if (intent == null)
		{
			return;
		}
		activity.startActivityForResult(intent, requestCode);
	}
	
	public static void safeStartActivity(Context context, Intent intent)
	{
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if (intent == null)
		{
			return;
		}
		context.startActivity(intent);
	}
	
	/**
	 * Holds one engine opponent. Its id, name and difficulty are fixed at construction, and its
	 * success rate and games played are overwritten by updateStats on each assessment. mId is the
	 * engine index, which getOpponent and the suggestion search compare against.
	 */
	protected static class AIFBase_Core_Opponent
	{
		public float mSuccessVs = 0f;
		public int mGamesVs = 0;
		public int mId;
		public String mName;
		public int mDifficulty;
		
		AIFBase_Core_Opponent(int id, String name, int difficulty)
		{
			mId = id;
			mName = name;
			mDifficulty = difficulty;
		}
		
		@NonNull
		@Override
		public String toString()
		{
			// Used in the debug log line of progress_AssessOpponentChange.
			return "AIFBase_Core_Opponent{id=" + mId + ", name=" + mName + ", difficulty=" + mDifficulty
				   + ", success_vs=" + mSuccessVs + ", games_vs=" + mGamesVs + "}";
		}
		
		public void updateStats(float successVs, int gamesVs)
		{
			mSuccessVs = successVs;
			mGamesVs = gamesVs;
		}
	}
}
