/*
 * Runs a cross-promotion and remote-settings service for a family of game apps, backed by a native
 * engine loaded from the "onlinepromo" library. onStartCommand restores persisted state from the
 * "HelperService" preferences, reads the caller's intent extras and locates the cached and
 * download promo files. startProcessAIFNETFile then feeds the cached file to the engine and
 * decides whether to download a new one. The download, its timeout and PostDownload_Runnable share
 * flags guarded by the service's monitor. postProcessActions copies engine values into fields for
 * the getters, and sendAIFNETMessage tells the activity handler once, READY or FAILED.
 */
package uk.co.zalnovik.onlinepromo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.safedk.android.utils.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.util.EncodingUtils;

/**
 * Clients can bind in-process through LocalBinder to call the public getters and popup methods.
 * onStartCommand returns START_STICKY, so the system may recreate the service on its own.
 */
public class HelperService extends Service {
    /**
     * Ad network codes stored in mAdNetwork_Gravite. GetAdNetwork never returns 1, 5 or 6; it maps
     * those three to ADNETWORK_GRAVITE_ONLY (9), which is also the default whenever no value is
     * known.
     */
    public static final int ADNETWORK_OFF = 0;
    public static final int ADNETWORK_MOPUB_ = 1;
    public static final int ADNETWORK_ADMOB_MEDIATION_ = 2;
    public static final int ADNETWORK_MAX = 3;
    public static final int ADNETWORK_ADMOB_ONLY = 4;
    public static final int ADNETWORK_GDPR_AO_ELSE_MM_ = 5;
    public static final int ADNETWORK_GDPR_AS_ELSE_MM_ = 6;
    public static final int ADNETWORK_ADMOB_SUBSET = 7;
    public static final int ADNETWORK_GDPR_AS_ELSE_AM_ = 8;
    public static final int ADNETWORK_GRAVITE_ONLY = 9;

    /**
     * Numeric game IDs. The mCallerAppID values set in onStartCommand come from this numbering,
     * for example 8 for the spades free package, and are passed to eng_GetBanner as gameCode.
     */
    public static final int GAME_MOVEIT = 0;
    public static final int GAME_BACKGAMMON = 1;
    public static final int GAME_CHESS = 2;
    public static final int GAME_GO = 3;
    public static final int GAME_REVERSI = 4;
    public static final int GAME_CHECKERS = 5;
    public static final int GAME_SUDOKU = 6;
    public static final int GAME_FIAL = 7;
    public static final int GAME_SPADES = 8;
    public static final int GAME_HEARTS = 9;
    public static final int GAME_GINRUMMY = 10;
    public static final int GAME_STICKYBLOCKS = 11;
    public static final int GAME_MANCALA = 12;
    public static final int GAME_DOMINOES = 13;
    public static final int GAME_EUCHRE = 14;
    public static final int GAME_SHOGI = 15;
    public static final int GAME_CRIBBAGE = 16;
    public static final int GAME_CHINESECHESS = 17;
    public static final int GAME_SOLITAIRE = 18;
    public static final int GAME_TICTACTOE = 19;
    public static final int GAME_BATTLESHIPS = 20;
    public static final int GAME_CHINESECHECKERS = 21;
    public static final int GAME_DOUDIZHOU = 22;

    /**
     * Moment codes passed to GetBanner as whatTime. whatTime indexes mBannerSeeds, which has five
     * slots, so only 0 to 4 are valid and these four codes fit.
     */
    public static final int MOMENT_STARTUP = 1;
    public static final int MOMENT_ENDOFWIN = 2;
    public static final int MOMENT_ENDOFGAME = 3;
    public static final int MOMENT_ENDOFPART = 4;

    /**
     * Results of getMoreGamesSpecialTreatment, checked in the order NEW, UPDATED, SILENTPUSH, with
     * NONE as the fallback.
     */
    public static final int MOREGAMES_TREATMENT_NONE = 0;
    public static final int MOREGAMES_TREATMENT_NEW = 1;
    public static final int MOREGAMES_TREATMENT_UPDATED = 2;
    public static final int MOREGAMES_TREATMENT_SILENTPUSH = 3;

    /**
     * Results of getSpecialAdMode. OFF takes precedence over ALT when an app appears in both the
     * stop list and the alternative list.
     */
    public static final int SPECIAL_AD_TREATMENT_NONE = 0;
    public static final int SPECIAL_AD_TREATMENT_OFF = 1;
    public static final int SPECIAL_AD_TREATMENT_ALT = 2;

    public static final int STORE_GOOGLEPLAY = 1;
    public static final int STORE_AMAZON = 2;

    /**
     * 60*60*1000*24*7 is 604,800,000 ms. That stays below the int limit of 2,147,483,647, so the
     * int multiplication does not overflow before being widened to long. startProcessAIFNETFile
     * compares the time since the last download attempt against it to clear the backoff counters.
     */
    private long mTimeBeforeBackoffIsReset = 60*60*1000*24*7; // 1 week
    private final IBinder mBinder = new LocalBinder();

    /**
     * _Old is true when B.current existed at start-up and has not been deleted by a kill result.
     * _New becomes true only after PostDownload_Runnable sees a fully copied download.
     */
    private boolean mPromoFileAvailable_Old = false;
    private boolean mPromoFileAvailable_New = false;
    /**
     * Set only when external storage is mounted and an intent arrived. If it stays null,
     * mPromoFile also stays null and startProcessAIFNETFile skips the whole download block.
     */
    private File mRootDataFolder=null;
    /**
     * A.new receives each download. B.current is the cached file processed at start-up. A new file
     * that the engine accepts is renamed over B.current so it becomes the cache for the next
     * start.
     */
    private File mPromoFile=null;
    private File mPromoFile_Old=null;
    /**
     * The file most recently handed to eng_ProcessPromoFile: the cached file at start-up, or the
     * new download after a successful transfer.
     */
    private File mLatestPromoFile=null;

    /**
     * One letter per installed app from appsToCheck: upper case for the base package and lower
     * case for its "free" variant. It is rebuilt from scratch on each findInstalledApps call.
     */
    private String mAppsInstalled="";
    private String mCallerPackage=null;
    private String mDefaultURL=null;
    private int mAdSupport=1;
    private String mTrackerID=null;
    private int mCallerAppID=0;
    /**
     * Used to build per-app engine keys such as "V"+letter+"::" and the "?letter?" search token in
     * getSpecialAdMode. It stays '-' until an intent is processed, and becomes 'i' for an
     * unrecognised caller.
     */
    private char mCallerAppLetter='-';
    private String mAppName=null;
    /**
     * The value comes from the intent and is forwarded unchanged in every dialog intent.
     * Bundle.getDouble returns 0.0 when the extra is absent, which replaces this 100.0 default.
     */
    private double mAnalyticsSampleRate=100.0;

    /**
     * The position of each key here must match its PARAM_ constant below: 44 names for indices 0
     * to 43. postProcessActions fetches mParamNames[i] into mParameters[i], so inserting a name
     * without renumbering shifts every later value.
     */
    private static final String[] mParamNames = { "SPMASK::", "SPID::", "SPALL::", "OPOP::", "KPOP::", "CPOP::", "SPOP::", "VPOP::", "BPOP::", "HPOP::", "RPOP::", "UPOP::", "EPOP::", "CICO::", "CICOS::", "MGF::", "SPOP2::", "HPOP2::", "RPOP2::", "KBLK::", "CPOPS::", "OPOPS::", "KPOPS::", "SPOPS::", "VPOPS::", "BPOPS::", "HPOPS::", "RPOPS::", "UPOPS::", "EPOPS::", "PAID::", "DATA1::", "DATA0::", "WEBVIEWFIX::", "RFIRST::", "RGROW::", "SAMSBUGTABS::", "SAMSBUGALL::", "SAMSBUGTABL::", "META_USLAW::", "FB_ANALY::", "AF_ANALY::", "DATA2::", "DATA3::" };
    public static final int PARAM_SPMASK = 0;
    public static final int PARAM_SPID = 1;
    public static final int PARAM_SPALL = 2;
    public static final int PARAM_OPOP = 3;
    public static final int PARAM_KPOP = 4;
    public static final int PARAM_CPOP = 5;
    public static final int PARAM_SPOP = 6;
    public static final int PARAM_VPOP = 7;
    public static final int PARAM_BPOP = 8;
    public static final int PARAM_HPOP = 9;
    public static final int PARAM_RPOP = 10;
    public static final int PARAM_UPOP = 11;
    public static final int PARAM_EPOP = 12;
    public static final int PARAM_CICO = 13;
    public static final int PARAM_CICOS = 14;
    public static final int PARAM_MGF = 15;
    public static final int PARAM_SPOP2 = 16;
    public static final int PARAM_HPOP2 = 17;
    public static final int PARAM_RPOP2 = 18;
    public static final int PARAM_KBLK = 19;
    public static final int PARAM_CPOPS = 20;
    public static final int PARAM_OPOPS = 21;
    public static final int PARAM_KPOPS = 22;
    public static final int PARAM_SPOPS = 23;
    public static final int PARAM_VPOPS = 24;
    public static final int PARAM_BPOPS = 25;
    public static final int PARAM_HPOPS = 26;
    public static final int PARAM_RPOPS = 27;
    public static final int PARAM_UPOPS = 28;
    public static final int PARAM_EPOPS = 29;
    public static final int PARAM_PAID = 30;
    public static final int PARAM_DATA1 = 31;
    public static final int PARAM_DATA0 = 32;
    public static final int PARAM_WEBVIEWFIX = 33;
    public static final int PARAM_RFIRST = 34;
    public static final int PARAM_RGROW = 35;
    public static final int PARAM_SAMSBUGTABS = 36;
    public static final int PARAM_SAMSBUGALL = 37;
    public static final int PARAM_SAMSBUGTABL = 38;
    public static final int PARAM_META_USLAW = 39;
    public static final int PARAM_FB_ANALY = 40;
    public static final int PARAM_AF_ANALY = 41;
    public static final int PARAM_DATA2 = 42;
    public static final int PARAM_DATA3 = 43;
    /**
     * Same index contract as mParamNames: the eight keys line up with PARAM_MGN (0) through
     * PARAM_INTERALT (7) and fill mStringParameters.
     */
    private static final String[] mStringParamNames = { "MGN::", "MGU::", "MGP::", "SPADES_AN::", "BANNERSTOP::", "INTERSTOP::", "BANNERALT::", "INTERALT::" };
    public static final int PARAM_MGN = 0;
    public static final int PARAM_MGU = 1;
    public static final int PARAM_MGP = 2;
    public static final int PARAM_SPADES_AN = 3;
    public static final int PARAM_BANNERSTOP = 4;
    public static final int PARAM_INTERSTOP = 5;
    public static final int PARAM_BANNERALT = 6;
    public static final int PARAM_INTERALT = 7;
    /**
     * Per-app keys are built as prefix + upper-case app letter + "::", with prefix + PARAM_GENERIC
     * + "::" as the fallback. For the chess free app, "INT_ST_" gives "INT_ST_C::" first and then
     * "INT_ST__::".
     */
    private static final String PARAM_GENERIC = "_";
    private static final String PARAM_ADNET_GRAV = "ADNETGRAV_";
    private static final String PARAM_CCPA_HIDE_CMP = "CCPA_HIDE_";
    private static final String PARAM_USEMAX = "USEMAXALL_";
    private static final String PARAM_ADSTART_TIME = "INT_ST_";
    private static final String PARAM_ADREPEAT_TIME_MAX = "INT_RE_MAX_";
    private static final String PARAM_ADREPEAT_TIME_MIN = "INT_RE_MIN_";
    private static final String PARAM_ADREPEAT_COUNT = "INT_RE_C_";
    private static final String PARAM_ADSBEFOREMIDADS2 = "INT_C_MI2_";
    private static final String PARAM_ADSPAUSE_REWARD = "INT_REW_P_";

    /**
     * Up to ten release notes for versions newer than the installed one. Each weight is
     * versionNumber + importance*10000, so sorting by weight puts higher importance first and,
     * within one importance, newer versions first.
     */
    private String[] mVersionStrings = new String[10];
    private int[] mVersionStrings_Weight = new int[10];
    private int mVersionStringCount=0;
    /**
     * The highest importance among the collected notes: 0 normal, 1 for a '*' marker, 2 for a '#'
     * marker.
     */
    private int mVersionPromptImportance=0;
    private int mVersionLatestAvailable=-1;
    public int mVersionLatestAvailable_GP=-1;
    public int mVersionLatestAvailable_Priority_GP=-1;
    /**
     * Not persisted, so at most one update popup per service instance. Set only by
     * showNewVersionPopup.
     */
    private boolean mVersion_ShownThisStartup=false;
    private boolean mVersion_LatestOnGooglePlay=false;
    private boolean mVersion_LatestOnAmazon=false;
    /**
     * Read from "V<letter>A::". If the key is missing, the engine's negative return makes the
     * Android version check in needToShowNewVersionPopup pass for every device.
     */
    private int mVersionMinimumAndroidVersion=1;

    private String mAppsClicked="";

    /**
     * Content of the dialog being launched. GetBanner, showNewVersionPopup and the test path
     * overwrite these fields before building each intent.
     */
    private String mBannerText=null;
    private String mCodeText=null;
    private String mButtonText=null;
    private String mGraphic=null;
    private String mAppLink=null;

    /**
     * Five engine counters. Indices 0 to 3 are saved as delay1 to delay4 and index 4 as
     * lastbanner. They are passed to eng_GetBanner, and after each GetBanner call the array is
     * replaced by the engine's updated copy.
     */
    private int[] mDelays = new int[5];
    /**
     * Backoff state. mBackoffCount is the number of eligible start-ups to skip downloading.
     * mBackoffPreset doubles on each failure while a usable cached file exists (capped at 8),
     * halves on success, and is set to 16 by a kill result.
     */
    private int mBackoffPreset=0;
    private int mBackoffCount=0;

    /**
     * Persisted ad network code. It is set from the engine in postProcessActions and forced back
     * to 9 by a kill result.
     */
    private int mAdNetwork_Gravite=ADNETWORK_GRAVITE_ONLY;
    private int mAdNetwork_MaxOverride = 0;
    private int mCCPAHideCMPArea = 0;
    /**
     * Defaults in onStartCommand are startTime+1, so on a first run timeSinceUpdate is close to
     * zero. With no cached file, timeBetweenDownloads is 0 and only an exact 0 skips. For example,
     * startTime 1000 and a run at 1005 gives 1005-1001=4, so a download proceeds.
     */
    private long mLastDownloadTime=0;
    private long mLastDownloadAttemptTime=0;
    private int mVersion_LastShownVersion=-1;
    private int mVersion_ShownCount=0;
    private boolean mVersion_DontShowAgain=false;
    private int mVersion_QueryCount=0;
    private int mVersion_FirstQueryStartupCounter=0;
    /**
     * Start-up offsets, counted from the first query, at which a normal-importance update prompt
     * is allowed. If the first query was at start-up 12, prompts fall on 12, 15, 20, 26, 32, 38,
     * 44 and 50.
     */
    private static final int[] mNormalNewVersionFrequency = {0, 3, 8, 14, 20, 26, 32, 38};
    /**
     * 64 slots. A base package uses slot i/2 and its free variant uses slot i/2+32. The 25 pairs
     * in appsToCheck need at most slot 24+32=56.
     */
    private int[] mPopupsShown = new int[64];
    private int[] mPopupsClicked = new int[64];
    /**
     * -1 means "not set". onStartCommand resets every entry to -1, and postProcessActions fills
     * them from the engine.
     */
    private int mParameters[] = new int[mParamNames.length];
    private String mStringParameters[] = new String[mStringParamNames.length];

    /**
     * Per-app ad timing values from postProcessActions. The engine's negative "not found" result
     * can remain when neither the per-app key nor the generic key exists.
     */
    private int mParameters_AdStart_Time=-1;
    private int mParameters_AdRepeat_Time_MAX=-1;
    private int mParameters_AdRepeat_Time_MIN=-1;
    private int mParameters_AdRepeat_Count=-1;
    private int mParameters_AdsBeforeMidGameAds=-1;
    private int mParameters_AdsPauseRewardTime=-1;

    /**
     * Each moment slot in mBannerSeeds starts at 0 and is replaced with nextInt() after every
     * GetBanner call for that moment. The same generator also picks the download percentage roll.
     */
    private Random mSeedGenerator = new Random();
    private int[] mBannerSeeds = new int[5];
    private int mTotalPopupsShown = 0;
    private int mTotalPopupsClicked = 0;

    private String[] mBannerArtRequired = new String[5];
    private File[] mBannerArtFiles = new File[5];
    private boolean mArtBeingDownloaded=false;
    /**
     * Installed versionCode. It bounds the release-note walk in postProcessActions and is compared
     * with a banner's required version in GetBanner.
     */
    private int mVersionCode = 0;
    /**
     * 1 when the current locale's country is "US", otherwise 0. Passed to eng_GetBanner as
     * territory.
     */
    private int m_territory = 0;
    private Locale m_currentLocale = null;

    /**
     * Gates most diagnostic logging. A few Log.i calls, such as "AIFNET attempting", are outside
     * the gate and always run.
     */
    private boolean loggingOn = false;
    /**
     * Test mode: shows a debug dialog on start, uses a fixed test URL, sets the refresh interval
     * to 0 minutes and lengthens the download timeout from 3 to 20 seconds.
     */
    public boolean useTestAIFNETFile = false;

    /**
     * Receives MESSAGE_AIFNET_READY or MESSAGE_AIFNET_FAILED. While it is null, sendAIFNETMessage
     * does nothing and leaves the sent flag clear, so a later call can still deliver the message.
     */
    private Handler mActivityHandler = null;
    public static final int MESSAGE_AIFNET_READY = 777;
    public static final int MESSAGE_AIFNET_FAILED = 778;
    /**
     * Ensures PostDownload_Runnable's body runs once per download, whether it is reached first
     * through the main-thread post or through the timeout task. The check-and-set inside the
     * runnable holds the service's monitor.
     */
    public boolean mPostRunnable_called;
    public long m_startTime;
    public long bytesDownloaded;
    /**
     * True only after a complete stream copy in the current download. It is cleared at the start
     * of each attempt and by a kill result.
     */
    private boolean mPromoFileDownloaded = false;
    /**
     * Last eng_ProcessPromoFile result as this class handles it: 1 accepted, 0 failed, 2 kill.
     * GetBanner and TestGetBanner act only on 1. postProcessActions acts on any value above 0.
     */
    private int mPromoFileProcessed = 0;
    private static final int COMMAND_INIT = 0;
    private static final int COMMAND_PROMO_QUERY = 1;
    /**
     * Also the deciding flag in sendAIFNETMessage: true sends READY, false sends FAILED.
     */
    private boolean postProcessActions_Done=false;                      // AFTER DOWNLOAD (could be old file if there's no new file/new one failed)
    private boolean postProcessActions_MessageSent=false;               // to stop message being sent twice by accident
    private boolean downloadBeingAttempted=false;                       // has download been attempted (does NOT include situations where the refresh timer has blocked it)
    private boolean mDownloadAborted=false;

    /**
     * Pairs of package name and app letter. Every loop here skips pairs with an empty letter, so
     * the final entry never counts as an app. Pair index i/2 selects the slot in mPopupsShown and
     * mPopupsClicked.
     */
    public static final String[] appsToCheck = {
            "uk.co.zalnovik.chess", "c",
            "uk.co.zalnovik.checkers", "k",
            "uk.co.zalnovik.backgammon", "b",
            "uk.co.zalnovik.sudoku", "u",
            "uk.co.zalnovik.go", "g",
            "uk.co.zalnovik.rr", "v",
            "uk.co.zalnovik.fial", "f",
            "uk.co.zalnovik.moveit", "m",
            "uk.co.zalnovik.spades", "s",
            "uk.co.zalnovik.hearts", "h",
            "uk.co.zalnovik.ginrummy", "r",
            "uk.co.zalnovik.stickyblocks", "i",
            "uk.co.zalnovik.mancala", "a",
            "uk.co.zalnovik.dominoes", "d",
            "uk.co.zalnovik.euchre", "e",
            "uk.co.zalnovik.shogi", "j",
            "uk.co.zalnovik.cribbage", "l",
            "uk.co.zalnovik.chinesechess", "n",
            "uk.co.zalnovik.solitaire", "o",
            "uk.co.zalnovik.tictactoe", "t",
            "uk.co.zalnovik.gomoku", "y",
            "uk.co.zalnovik.ships", "w",
            "uk.co.zalnovik.chinesecheckers", "x",
            "uk.co.zalnovik.doudizhou", "z",
            "%22Sample Studio%22", "",
    };

    static {
        // Loaded when the class is initialised, so the library is present before any eng_ native
        // method can be called. A missing library raises UnsatisfiedLinkError here.
        System.loadLibrary("onlinepromo");
    }

    /**
     * Returns the running service instance itself, so bound clients share the same fields as the
     * started service.
     */
    public class LocalBinder extends Binder {
        public HelperService getService() {
            return HelperService.this;
        }
    }

    /**
     * Checks each lettered package and its "free" variant for a launchable activity and appends
     * the upper- or lower-case letter. If the chess base app and the checkers free app are
     * installed, the result is "Ck". Any exception is swallowed: the string keeps what was built
     * so far and mAppsInstalledByte keeps its previous value.
     */
    private void findInstalledApps() {
        mAppsInstalled = "";
        try {
            long millis = System.currentTimeMillis();
            PackageManager packageManager = getPackageManager();
            Intent mainIntent;

            for (int i = 0; i < appsToCheck.length; i = i + 2) {
                String packageName = appsToCheck[i];
                String appID = appsToCheck[i+1];
                if (appID.length()>0) {
                    mainIntent = packageManager.getLaunchIntentForPackage(packageName);
                    if (mainIntent != null) {
                        // A launch intent alone is not enough; at least one default activity must
                        // resolve before the app counts as installed.
                        List pkgAppsList = packageManager.queryIntentActivities(mainIntent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (pkgAppsList.size() > 0) {
                            mAppsInstalled += appID.toUpperCase();
                        }
                    }

                    mainIntent = packageManager.getLaunchIntentForPackage(packageName+"free");
                    if (mainIntent != null) {
                        List pkgAppsList = packageManager.queryIntentActivities(mainIntent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (pkgAppsList.size() > 0) {
                            mAppsInstalled += appID;
                        }
                    }
                }
            }
            Long endTime = System.currentTimeMillis() - millis;
            if (loggingOn) Log.i("AIFACTORYLOG_AIFNET","*************** Counted "+mAppsInstalled.length()+" apps in " + endTime + " millisecs");
            if (loggingOn) Log.i("AIFACTORYLOG_AIFNET","*************** Apps Installed: "+mAppsInstalled);
            // eng_GetBanner takes the list as ASCII bytes. Until this line succeeds the array is
            // null.
            mAppsInstalledByte = EncodingUtils.getAsciiBytes(mAppsInstalled);
        } catch(Exception e){
        }
    }

    /**
     * Builds the same letter encoding as findInstalledApps, but from click counts. An upper-case
     * letter means the base package's slot has clicks, a lower-case letter means the free slot
     * (+32) does. The result goes to eng_GetBanner as clickedAppsThisSession.
     */
    private void getClickedList() {
        mAppsClicked = "";
        try {
            for (int i = 0; i < appsToCheck.length; i = i + 2) {
                String appID = appsToCheck[i+1];
                if (appID.length()>0) {
                    if (mPopupsClicked[(i/2)] > 0) {
                        mAppsClicked += appID.toUpperCase();
                    }
                    if (mPopupsClicked[(i/2)+32] > 0) {
                        mAppsClicked += appID;
                    }
                }
            }
            if (loggingOn) Log.i("AIFACTORYLOG_AIFNET","*************** Apps Clicked: "+mAppsClicked);
            // Replaces the initial 64-byte zero array. If an exception occurs earlier in the loop,
            // the old bytes stay.
            mAppsClickedByte = EncodingUtils.getAsciiBytes(mAppsClicked);

        } catch(Exception e){
        }
    }

    /**
     * The same LocalBinder is returned for every bind.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Prepares state only. It loads persisted counters, reads the caller's extras and resolves
     * file paths; the download decision is made later by startProcessAIFNETFile.
     * mPromoFileAvailable_New, mPromoFileProcessed and postProcessActions_Done are left untouched.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        long startTime = System.currentTimeMillis();
        downloadBeingAttempted = false;
        mVersionCode = 0;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            mVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The territory value is derived once per start command from the resource configuration's
        // locale, not on each banner request.
        m_currentLocale = getResources().getConfiguration().locale;
        m_territory = 0;
        if (m_currentLocale!=null && m_currentLocale.getCountry().contentEquals("US")) {
            m_territory = 1;
        }

        // These keys must match the ones saveAllData and the kill branch write. The popup counts
        // are only read from preferences in this class, never written.
        SharedPreferences prefs = getSharedPreferences("HelperService", MODE_PRIVATE);
        mDelays[0] = prefs.getInt("delay1", 1);
        mDelays[1] = prefs.getInt("delay2", 0);
        mDelays[2] = prefs.getInt("delay3", 0);
        mDelays[3] = prefs.getInt("delay4", 0);
        mDelays[4] = prefs.getInt("lastbanner", 0);
        mBackoffPreset = prefs.getInt("backoff_preset_new", 0);
        mBackoffCount = prefs.getInt("backoff_count_new", 0);
        mAdNetwork_Gravite = prefs.getInt("mAdNetwork_Gravite", ADNETWORK_GRAVITE_ONLY);
        mAdNetwork_MaxOverride = prefs.getInt("mAdNetwork_MaxOverride", 0);
        mCCPAHideCMPArea = prefs.getInt("mCCPAHideCMPArea", 0);
        mLastDownloadTime = prefs.getLong("lastdownloadtime", startTime + 1);
        mLastDownloadAttemptTime = prefs.getLong("mLastDownloadAttemptTime", startTime + 1);
        mVersion_LastShownVersion = prefs.getInt("mVersion_LastShownVersion", -1);
        mVersion_ShownCount = prefs.getInt("mVersion_ShownCount", 0);
        mVersion_DontShowAgain = prefs.getBoolean("mVersion_DontShowAgain", false);
        mVersion_QueryCount = prefs.getInt("mVersion_QueryCount", 0);
        mVersion_FirstQueryStartupCounter = prefs.getInt("mVersion_FirstQueryStartupCounter", 0);
        // The loop covers all 64 slots, keyed "mPopupsShown0" to "mPopupsShown63" and the same for
        // clicks.
        for (int i = 0; i < mPopupsShown.length; i++) {
            mPopupsShown[i] = prefs.getInt("mPopupsShown" + String.valueOf(i), 0);
            mPopupsClicked[i] = prefs.getInt("mPopupsClicked" + String.valueOf(i), 0);
        }

        // Getters return -1 until postProcessActions runs again, even if an earlier start had
        // filled these values.
        for (int i = 0; i < mParameters.length; i++) mParameters[i] = -1;

        mParameters_AdStart_Time=-1;
        mParameters_AdRepeat_Time_MAX=-1;
        mParameters_AdRepeat_Time_MIN=-1;
        mParameters_AdRepeat_Count=-1;

        if (loggingOn) {
            Log.i("AIFACTORYLOG_AIFNET","** Received start id " + startId + ": " + intent);
        }
        if (loggingOn) {
            Log.i("AIFACTORYLOG_AIFNET","** Delay Values LOADED = "+String.valueOf(mDelays[0])+","+String.valueOf(mDelays[1])+","+String.valueOf(mDelays[2])+","+String.valueOf(mDelays[3])+","+String.valueOf(mDelays[4]));
        }
        if (loggingOn) {
            Log.i("AIFACTORYLOG_AIFNET","** Backoff Preset LOADED = " + String.valueOf(mBackoffPreset));
        }
        if (loggingOn) {
            Log.i("AIFACTORYLOG_AIFNET","** Backoff Count LOADED = " + String.valueOf(mBackoffCount));
        }

        // intent is null if the app has had a recent crash and is restarting
        if (intent!= null) {
            // With a null intent the caller fields keep their earlier values and no file paths are
            // set. On a fresh instance this leaves mPromoFile null, so no download is tried.
            if (loggingOn) {
                Log.i("AIFACTORYLOG_AIFNET", "** Intent available...");
            }

            Bundle bundle = intent.getExtras();

            // The PackageName extra must be present: a missing one makes mCallerPackage null, and
            // the contentEquals chain below throws.
            mCallerPackage = (String) bundle.getCharSequence("uk.co.zalnovik.onlinepromo.PackageName");
            mDefaultURL = (String) bundle.getCharSequence("uk.co.zalnovik.onlinepromo.DefaultURL");
            // getInt returns 0 for a missing extra, replacing the field default of 1.
            mAdSupport = bundle.getInt("uk.co.zalnovik.onlinepromo.AdSupport");
            mTrackerID = (String) bundle.getCharSequence("uk.co.zalnovik.onlinepromo.TrackerID");
            mAnalyticsSampleRate = bundle.getDouble("uk.co.zalnovik.onlinepromo.SampleRate");
            // Installed apps are re-scanned only on start commands that carry an intent.
            findInstalledApps();
            if (loggingOn) {
                Log.i("AIFACTORYLOG_AIFNET", "** App        = " + mCallerPackage);
            }
            if (loggingOn) {
                Log.i("AIFACTORYLOG_AIFNET", "** Ad Support = " + String.valueOf(mAdSupport));
            }

            // These defaults apply to any package not matched below. A match sets the game ID from
            // the GAME_ numbering and the upper-case letter from appsToCheck; for example, the
            // spades free package gets ID 8, name "spadesfree" and letter 'S', so its version keys
            // start with "VS".
            mCallerAppLetter = 'i';
            mCallerAppID = 0;
            mAppName = "i";
            if (mCallerPackage.contentEquals("uk.co.zalnovik.checkersfree")) {
                mCallerAppID = 5;
                mAppName = "checkersfree";
                mCallerAppLetter = 'K';
            } else if (mCallerPackage.contentEquals("uk.co.zalnovik.chessfree")) {
                mCallerAppID = 2;
                mAppName = "chessfree";
                mCallerAppLetter = 'C';
            } else if (mCallerPackage.contentEquals("uk.co.zalnovik.rrfree")) {
                mCallerAppID = 4;
                mAppName = "rrfree";
                mCallerAppLetter = 'V';
            } else if (mCallerPackage.contentEquals("uk.co.zalnovik.moveitfree")) {
                mCallerAppID = 0;
                mAppName = "moveitfree";
                mCallerAppLetter = 'M';
            } else if (mCallerPackage.contentEquals("uk.co.zalnovik.stickyblocksfree")) {
                mCallerAppID = 11;
                mAppName = "stickyblocksfree";
                mCallerAppLetter = 'I';
            } else if (mCallerPackage.contentEquals("uk.co.zalnovik.spadesfree")) {
                mCallerAppID = 8;
                mAppName = "spadesfree";
                mCallerAppLetter = 'S';
            } else if (mCallerPackage.contentEquals("uk.co.zalnovik.heartsfree")) {
                mCallerAppID = 9;
                mAppName = "heartsfree";
                mCallerAppLetter = 'H';
            } else if (mCallerPackage.contentEquals("uk.co.zalnovik.ginrummyfree")) {
                mCallerAppID = 10;
                mAppName = "ginrummyfree";
                mCallerAppLetter = 'R';
            } else if (mCallerPackage.contentEquals("uk.co.zalnovik.backgammonfree")) {
                mCallerAppID = 1;
                mAppName = "backgammonfree";
                mCallerAppLetter = 'B';
            } else if (mCallerPackage.contentEquals("uk.co.zalnovik.gofree")) {
                mCallerAppID = 3;
                mAppName = "gofree";
                mCallerAppLetter = 'G';
            } else if (mCallerPackage.contentEquals("uk.co.zalnovik.sudokufree")) {
                mCallerAppID = 6;
                mAppName = "sudokufree";
                mCallerAppLetter = 'U';
            } else if (mCallerPackage.contentEquals("uk.co.zalnovik.fialfree")) {
                mCallerAppID = 7;
                mAppName = "fialfree";
                mCallerAppLetter = 'F';
            } else if (mCallerPackage.contentEquals("uk.co.zalnovik.solitairefree")) {
                mCallerAppID = 18;
                mAppName = "solitairefree";
                mCallerAppLetter = 'O';
            } else if (mCallerPackage.contentEquals("uk.co.zalnovik.euchrefree")) {
                mCallerAppID = 14;
                mAppName = "euchrefree";
                mCallerAppLetter = 'E';
            }

            // Reset before the existence check so that a B.current removed since the last start is
            // not treated as available.
            mPromoFileAvailable_Old = false;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                if (loggingOn) {
                    Log.i("AIFACTORYLOG_AIFNET", "** External Storage Writeable");
                }
                try {
                    // App-specific external folder. Neither file is created here; paths are only
                    // resolved, and existence is checked for B.current alone.
                    mRootDataFolder = getExternalFilesDir(null);
                    if (loggingOn) {
                        Log.i("AIFACTORYLOG_AIFNET", "** Storage Folder = " + mRootDataFolder.getPath());
                    }
                    mPromoFile = new File(mRootDataFolder, "A.new");
                    mPromoFile_Old = new File(mRootDataFolder, "B.current");
                    if (mPromoFile_Old.exists()) {
                        if (loggingOn) {
                            Log.i("AIFACTORYLOG_AIFNET", "** Old File Detected");
                        }
                        mPromoFileAvailable_Old = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (loggingOn) {
                    Log.e("AIFACTORYLOG_AIFNET", "** External Storage not writable at the moment");
                }
            }
        }

        // A diagnostic dialog appears on every start command while test mode is on.
        // FLAG_ACTIVITY_NEW_TASK is needed because a Service context has no task of its own.
        if (useTestAIFNETFile) {
            Intent mainIntent = new Intent(getBaseContext(), OnlinePromoDialog.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainIntent.putExtra("uk.co.zalnovik.onlinepromo.BannerText", "DEBUG MODE\nNeeds to be switched off before release");
            mainIntent.putExtra("uk.co.zalnovik.onlinepromo.CodeText", "");
            mainIntent.putExtra("uk.co.zalnovik.onlinepromo.ButtonText", "");
            mainIntent.putExtra("uk.co.zalnovik.onlinepromo.AppLink", "");
            mainIntent.putExtra("uk.co.zalnovik.onlinepromo.AppName", "");
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(this, mainIntent);
        }

        // START_STICKY lets the system recreate the service after it is killed, which is how the
        // null-intent path above is reached.
        return START_STICKY;
    }

    /**
     * Persists counters and timestamps so the next instance starts from the same backoff and
     * version-prompt state.
     */
    @Override
    public void onDestroy() {
        saveAllData();
        super.onDestroy();
    }

    /**
     * Races the download against a timeout on a two-thread scheduled pool. shutdown() after
     * scheduling stops new work, but by default the already-scheduled timeout still fires. The
     * timeout then calls shutdownNow, which interrupts a transfer that is still running.
     */
    protected void DownloadFile(String url) {
        final ScheduledExecutorService scheduledExecutorService1
                = Executors.newScheduledThreadPool(2);

        // Posting to the main looper makes the normal completion path run on the UI thread. The
        // timeout path instead calls the runnable directly on a pool thread.
        Handler handler = new Handler(Looper.getMainLooper());
        final DownloadFile_Runnable downloadFileRunnable = new DownloadFile_Runnable();
        final PostDownload_Runnable postDownloadRunnable = new PostDownload_Runnable();
        downloadFileRunnable.mUrl = url;
        downloadFileRunnable.postHandler = handler;
        downloadFileRunnable.postRunnable = postDownloadRunnable;
        // Cleared on the calling thread before either task starts, so a timeout that fires before
        // the download thread begins still sees the flag unset.
        m_startTime = 0;
        bytesDownloaded = 0;
        mPostRunnable_called = false;
        scheduledExecutorService1.execute(downloadFileRunnable);
        // Example: a transfer takes 5 s. At 3 s the flag is still false, so bytesDownloaded is
        // zeroed and the post runnable reports failure. When the transfer later posts its own
        // runnable, the flag makes it return immediately.
        scheduledExecutorService1.schedule(() -> {
            synchronized (HelperService.this) {
                if (!mPostRunnable_called) {
                    bytesDownloaded = 0;
                    postDownloadRunnable.run();
                }
            }
            scheduledExecutorService1.shutdownNow();
        },  useTestAIFNETFile ? 20 : 3, TimeUnit.SECONDS);
        scheduledExecutorService1.shutdown();
    }

    /**
     * mUrl, postRunnable and postHandler must be set before execution; DownloadFile sets all
     * three.
     */
    public class DownloadFile_Runnable implements Runnable {
        public String mUrl=null;
        public PostDownload_Runnable postRunnable = null;
        public Handler postHandler = null;

        @Override
        public void run() {
            // Duplicates the resets done in DownloadFile, and starts the elapsed-time clock used
            // for the duration log.
            bytesDownloaded = 0;
            mPostRunnable_called = false;
            m_startTime = SystemClock.elapsedRealtime();
            mPromoFileDownloaded = false;
            mDownloadAborted = false;
            try {
                URL url = new URL(mUrl);
                URLConnection connection = url.openConnection();
                connection.connect();
                // getContentLength returns -1 when the server gives no length. Only an exact 0
                // takes the abort path; -1 still proceeds to read the stream.
                int fileLength = connection.getContentLength();
                if (fileLength==0) {
                    // an empty file is left to the timeout to report
                    mDownloadAborted = true;
                    bytesDownloaded = 0;
                    return;
                } else {
                    Log.i("AIFACTORYLOG_AIFNET", "AIFNET attempting");
                    if (loggingOn) {
                        Log.i("AIFACTORYLOG_AIFNET", "**** Attempting to download " + fileLength + " bytes from [ "+mUrl+" ]");
                    }
                    // Opens a second stream from the URL; the earlier connection is used only for
                    // the length. FileOutputStream truncates A.new, so a partial earlier download
                    // is overwritten.
                    try (InputStream input = new BufferedInputStream(url.openStream());
                         OutputStream output = new FileOutputStream(mPromoFile)) {
                        // bytesDownloaded is what PostDownload_Runnable uses to judge success. It
                        // grows as each block of up to 1024 bytes is written.
                        byte data[] = new byte[1024];
                        int count;
                        while ((count = input.read(data)) != -1) {
                            bytesDownloaded += count;
                            output.write(data, 0, count);
                        }
                        mPromoFileDownloaded = true;
                        output.flush();
                        output.close();
                        input.close();
                    }
                }
            } catch (Exception e) {
                // Every failure still falls through to the post below, so errors are reported at
                // once instead of waiting for the timeout.
                if (loggingOn) {
                    Log.e("AIFACTORYLOG_AIFNET", "**** Download aborted, or there is a download problem");
                }
                e.printStackTrace();
                mDownloadAborted = true;
                mPromoFileDownloaded = false;
                bytesDownloaded = 0;
            }
            // The post is ignored if the timeout already ran the runnable, because of
            // mPostRunnable_called.
            postHandler.post(postRunnable);
        }
    }

    public class PostDownload_Runnable implements Runnable {
        @Override
        public void run() {
            // Only the first of the two possible callers gets past this check; the second returns
            // without side effects.
            synchronized (HelperService.this) {
                if (mPostRunnable_called) return;
                mPostRunnable_called = true;
            }
            try {
                String sign = "";
                // Success is judged by the byte count. Any exception zeroes it, and so does the
                // timeout.
                if (bytesDownloaded != 0) {

                    // A successful transfer eases the backoff: 8 becomes 4, then 2, 1 and 0.
                    mBackoffPreset = mBackoffPreset / 2;

                    float durationInSeconds = (SystemClock.elapsedRealtime() - m_startTime) / 1000F;
                    sign = new String("Download finished. (" + bytesDownloaded + " bytes read in " + durationInSeconds + " seconds)");
                    Log.i("AIFADS", "AIFNET DOWNLOAD COMPLETE");
                    if (mPromoFileDownloaded) {
                        mPromoFileAvailable_New = true;
                        mLatestPromoFile = mPromoFile;
                        Log.i("AIFACTORYLOG_AIFNET", "AIFNET done");
                    }
                } else {
                    // Backoff grows only when a cached file was processed successfully, so service
                    // continues from the cache meanwhile: preset 0 becomes 1, then 2, 4, 8.
                    // Without a usable cache both counters return to 0 and the next start retries.
                    if (mPromoFileAvailable_Old && mPromoFileProcessed == 1) {
                        if (mBackoffPreset == 0) {
                            mBackoffPreset = 1;
                        } else {
                            mBackoffPreset = mBackoffPreset * 2;
                        }
                        mBackoffCount = mBackoffPreset;
                    } else {
                        mBackoffCount = 0;
                        mBackoffPreset = 0;
                    }
                    // Ordinary failures cap both values at 8; only the kill branch sets 16.
                    if (mBackoffCount > 8) mBackoffCount = 8;
                    if (mBackoffPreset > 8) mBackoffPreset = 8;
                    sign = new String("Download failed!");
                    Log.i("AIFACTORYLOG_AIFNET", "AIFNET fail");
                }

                if (loggingOn) {
                    Log.i("AIFACTORYLOG_AIFNET", "****** " + sign);
                }
                if (loggingOn) {
                    Log.i("AIFACTORYLOG_AIFNET", "****** Backoff Preset = " + String.valueOf(mBackoffPreset));
                }
                if (loggingOn) {
                    Log.i("AIFACTORYLOG_AIFNET", "****** Backoff Count = " + String.valueOf(mBackoffCount));
                }

                if (mPromoFileAvailable_New) {
                    // The new file's result is kept separately so that the rename and kill
                    // handling below always follow the new file, even when the old file is
                    // re-processed afterwards.
                    int newFileResult = eng_ProcessPromoFile(EncodingUtils.getAsciiBytes(mLatestPromoFile.getPath()));

                    if (mPromoFileAvailable_Old && mPromoFileProcessed == 1 && postProcessActions_Done) {
                        // we don't want to use the new file
                        // if we've already started to use the old one
                        mPromoFileProcessed = eng_ProcessPromoFile(EncodingUtils.getAsciiBytes(mPromoFile_Old.getPath()));
                        if (loggingOn) {
                            Log.i("AIFACTORYLOG_AIFNET", "****** Old file re-processed to overwrite: " + String.valueOf(mPromoFileProcessed));
                        }
                    } else {
                        mPromoFileProcessed = newFileResult;
                    }

                    // After acceptance, A.new replaces B.current, so the next start-up processes
                    // the new content as its cache. This happens even when the old file was kept
                    // active for this session.
                    if (newFileResult == 1) {
                        if (loggingOn) {
                            Log.i("AIFACTORYLOG_AIFNET", "****** NEW eng_ProcessPromoFile success");
                        }
                        if (mPromoFileAvailable_Old) {
                            mPromoFile_Old.delete();
                            if (loggingOn) {
                                Log.i("AIFACTORYLOG_AIFNET", "****** old file deleted, new file renamed to old file");
                            }
                        }
                        mPromoFile.renameTo(mPromoFile_Old);
                        // postProcessActions(true) also stamps mLastDownloadTime, which starts the
                        // refresh interval.
                        if (!postProcessActions_Done) {
                            if (loggingOn) {
                                Log.i("AIFACTORYLOG_AIFNET", "****** post processing new file, as none have been done yet ");
                            }
                            mPromoFileProcessed = newFileResult;
                            postProcessActions(true);
                        } else {
                            if (loggingOn) {
                                Log.i("AIFACTORYLOG_AIFNET", "****** not post processing new file, as old one has been done ");
                            }
                            // we have just re-processed old file to overwrite newer one
                        }
                    } else if (newFileResult == 0) {
                        // On failure both files stay as they are, and mPromoFileProcessed holds 0
                        // unless the old file was re-processed above.
                        if (loggingOn) {
                            Log.e("AIFACTORYLOG_AIFNET", "****** NEW eng_ProcessPromoFile failed");
                        }
                    } else if (newFileResult == 2) {
                        // kill switch!
                        if (loggingOn) {
                            Log.w("AIFACTORYLOG_AIFNET", "****** KILL detected");
                        }
                        // delete the files!
                        if (mPromoFileAvailable_Old) {
                            mPromoFile_Old.delete();
                            mPromoFileAvailable_Old = false;
                        }
                        if (mPromoFileAvailable_New) {
                            mPromoFile.delete();
                            mPromoFileAvailable_New = false;
                        }

                        mPromoFileDownloaded = false;
                        mPromoFileProcessed = 0;
                        // wipe clean the data
                        mDelays[0] = 1;
                        mDelays[1] = 0;
                        mDelays[2] = 0;
                        mDelays[3] = 0;
                        mDelays[4] = 0;
                        // force backoff high immediately
                        mBackoffPreset = 16;
                        mBackoffCount = 16;
                        // set ad network to Gravite
                        mAdNetwork_Gravite = ADNETWORK_GRAVITE_ONLY;
                        mAdNetwork_MaxOverride = 0;
                        mCCPAHideCMPArea = 0;
                        // stored times are moved into the future
                        mLastDownloadTime = System.currentTimeMillis() - (-1702967296L);
                        mLastDownloadAttemptTime = System.currentTimeMillis() - (-1702967296L);

                        // Written at once with commit, but only these fields; the version-prompt
                        // counters are not saved here.
                        SharedPreferences.Editor editor = getSharedPreferences("HelperService", MODE_PRIVATE).edit();
                        editor.putInt("delay1", mDelays[0]);
                        editor.putInt("delay2", mDelays[1]);
                        editor.putInt("delay3", mDelays[2]);
                        editor.putInt("delay4", mDelays[3]);
                        editor.putInt("lastbanner", mDelays[4]);
                        editor.putInt("backoff_preset_new", mBackoffPreset);
                        editor.putInt("backoff_count_new", mBackoffCount);
                        editor.putInt("mAdNetwork_Gravite", mAdNetwork_Gravite);
                        editor.putInt("mAdNetwork_MaxOverride", mAdNetwork_MaxOverride);
                        editor.putInt("mCCPAHideCMPArea", mCCPAHideCMPArea);
                        editor.putLong("lastdownloadtime", mLastDownloadTime);
                        editor.putLong("mLastDownloadAttemptTime", mLastDownloadAttemptTime);
                        editor.commit();
                    }
                } else {
                    // Without a new file, this saves the backoff changes made above.
                    saveAllData();
                }

                if (loggingOn) {
                    Log.i("AIFACTORYLOG_AIFNET", "after download attempt: Message Sent: "+String.valueOf(postProcessActions_MessageSent));
                }
                // Cleared before messaging. After a kill, postProcessActions_Done is usually still
                // false, so sendAIFNETMessage reports FAILED.
                downloadBeingAttempted = false;
                sendAIFNETMessage();

            } catch (Exception e) {
                e.printStackTrace();
                // attempt to get the message sent
                if (mActivityHandler!=null && !postProcessActions_MessageSent) {
                    // This path always sends FAILED, even if processing had finished. It uses the
                    // same 200 ms delay and once-only flag as sendAIFNETMessage.
                    mActivityHandler.removeMessages(HelperService.MESSAGE_AIFNET_READY);
                    mActivityHandler.removeMessages(HelperService.MESSAGE_AIFNET_FAILED);
                    if (loggingOn) {
                        Log.i("AIFACTORYLOG_AIFNET", "MESSAGE_AIFNET_FAILED sent, after download fail");
                    }
                    mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(HelperService.MESSAGE_AIFNET_FAILED), 200);
                    postProcessActions_MessageSent = true;
                }
                downloadBeingAttempted = false;
            }
        }
    }

    /**
     * Reflects only the latest attempt in this instance. It is false while a download runs, after
     * an abort and after a kill result.
     */
    public boolean GetAIFNETDownloadedThisSession() {
        return mPromoFileDownloaded;
    }

    /**
     * An out-of-range index returns -1, the same value as a parameter that is not set.
     */
    public int GetAIFNETParameter(int which) {
        if (which>=0 && which<mParameters.length) {
            return mParameters[which];
        } else {
            return -1;
        }
    }

    /**
     * Out-of-range indices give null. In-range entries are also null until postProcessActions has
     * run with an accepted file.
     */
    public String GetAIFNETStringParameter(int which) {
        if (which >= 0 && which < mStringParameters.length) {
            return mStringParameters[which];
        } else {
            return null;
        }
    }

    /**
     * Reads only the stored value; it does not ask the engine. The value is persisted, so the last
     * known network survives restarts and failed downloads.
     */
    public int GetAdNetwork() {
        int adNetworkProcessed = mAdNetwork_Gravite;
        if (adNetworkProcessed == ADNETWORK_MOPUB_ ||
                adNetworkProcessed == ADNETWORK_GDPR_AO_ELSE_MM_ ||
                adNetworkProcessed == ADNETWORK_GDPR_AS_ELSE_MM_
        )
        {
            // asking for mopub networks reverts to Gravite only
            return ADNETWORK_GRAVITE_ONLY;
        }
        return adNetworkProcessed;
    }

    /**
     * Can be negative after postProcessActions when neither the per-app key nor the generic key
     * exists. Unlike the ad network code, no default is substituted.
     */
    public int GetCCPAHideCMPArea() { return mCCPAHideCMPArea; }

    /**
     * These six getters return -1 before processing. After processing they return whatever the
     * engine gave for the per-app key, or failing that for the generic key.
     */
    public int GetAIFNETParameter_AdStart_Time() {
        return mParameters_AdStart_Time;
    }

    public int GetAIFNETParameter_AdRepeat_Time_MAX() {
        return mParameters_AdRepeat_Time_MAX;
    }

    public int GetAIFNETParameter_AdRepeat_Time_MIN() {
        return mParameters_AdRepeat_Time_MIN;
    }

    public int GetAIFNETParameter_AdRepeat_Count() {
        return mParameters_AdRepeat_Count;
    }

    public int GetAIFNETParameter_AdsBeforeMidGameAds() {
        return mParameters_AdsBeforeMidGameAds;
    }

    public int GetAIFNETParameter_AdsPauseRewardTime() {
        return mParameters_AdsPauseRewardTime;
    }

    /**
     * Finds the pair whose package plus "free" equals game, then looks for that pair's lower-case
     * letter in the MGN, MGU and MGP lists, in that order. For the hearts free package with MGN
     * "hs", the result is NEW. Unknown games, and null lists before processing (an exception that
     * is swallowed), give NONE.
     */
    public int getMoreGamesSpecialTreatment(String game) {
        try {
            for (int i = 0; i < appsToCheck.length; i = i + 2) {
                if (appsToCheck[i+1].length()>0 && (appsToCheck[i]+"free").contentEquals(game)) {
                    if (mStringParameters[PARAM_MGN].contains(appsToCheck[i+1])) {
                        return MOREGAMES_TREATMENT_NEW;
                    }
                    if (mStringParameters[PARAM_MGU].contains(appsToCheck[i+1])) {
                        return MOREGAMES_TREATMENT_UPDATED;
                    }
                    if (mStringParameters[PARAM_MGP].contains(appsToCheck[i+1])) {
                        return MOREGAMES_TREATMENT_SILENTPUSH;
                    }
                    break;
                }
            }
        } catch(Exception e){
        }
        return MOREGAMES_TREATMENT_NONE;
    }

    public int getSpecialAdMode(boolean banner, int appID) {
        // Banner requests use the BANNER lists and interstitial requests use the INTER lists.
        String appList = mStringParameters[PARAM_BANNERSTOP];
        String altAppList = mStringParameters[PARAM_BANNERALT];
        if (!banner) {
            appList = mStringParameters[PARAM_INTERSTOP];
            altAppList = mStringParameters[PARAM_INTERALT];
        }
        // Entries are matched as tokens delimited by '?'. For appID 8 and caller letter 'S', the
        // code searches "?8?" and "?S?", so a list containing "?18?" does not match appID 8.
        String appToSearchFor = "?"+String.valueOf(appID)+"?";
        String appLetterToSearchFor = "?"+mCallerAppLetter+"?";

        // A null list, as before any file is processed, is skipped, and the result falls through
        // to NONE.
        if (appList!=null && (appList.contains(appToSearchFor) || appList.contains(appLetterToSearchFor))) {
            return SPECIAL_AD_TREATMENT_OFF;
        } else if (altAppList!=null && (altAppList.contains(appToSearchFor) || altAppList.contains(appLetterToSearchFor))) {
            return SPECIAL_AD_TREATMENT_ALT;
        }
        return SPECIAL_AD_TREATMENT_NONE;
    }

    /**
     * Requires a processed file, a high enough Android version and the store flag for the current
     * store. The call has side effects: each time it gets past the checks it counts a query, and
     * the first query records the start-up counter used by the normal-frequency table.
     */
    public boolean needToShowNewVersionPopup(int startupCounter, boolean isAmazon, int androidVersion) {
        if (mPromoFileProcessed > 0) {
            if (androidVersion < mVersionMinimumAndroidVersion) {
                // the popup is not allowed at the moment, too low a version of Android!
                return false;
            }
            if (!isAmazon && !mVersion_LatestOnGooglePlay) {
                // we are not signalling that the latest version of this app should be pushed on Google Play
                return false;
            }
            if (isAmazon && !mVersion_LatestOnAmazon) {
                // we are not signalling that the latest version of this app should be pushed on Amazon
                return false;
            }
            if (mVersionStringCount > 0 && !mVersion_ShownThisStartup) {
                // we have the last version but we also have some details
                if (mVersion_QueryCount == 0) {
                    mVersion_FirstQueryStartupCounter = startupCounter;
                }
                mVersion_QueryCount++;
                // Importance 1 and 2 prompt on every start-up until the dialog has shown once in
                // this instance. Importance 0 prompts only at the offsets in
                // mNormalNewVersionFrequency.
                if (mVersionPromptImportance == 2 && !mVersion_DontShowAgain) {
                    return true;
                } else if (mVersionPromptImportance == 1 && !mVersion_DontShowAgain) {
                    return true;
                } else if (mVersionPromptImportance == 0 && !mVersion_DontShowAgain) {
                    // Example: first query at start-up 20 and now 28 gives a delta of 8, which is
                    // in the table, so the result is true. At 27 the delta is 7 and the result is
                    // false.
                    int deltaStartups = startupCounter - mVersion_FirstQueryStartupCounter;
                    for (int i = 0; i < mNormalNewVersionFrequency.length; i++) {
                        if (deltaStartups == mNormalNewVersionFrequency[i]) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public void showNewVersionPopup(int startupCounter, boolean isAmazon, int androidVersion) {
        // The check also increments mVersion_QueryCount, so a caller that checks first and then
        // calls this method counts two queries.
        if (needToShowNewVersionPopup(startupCounter, isAmazon, androidVersion)){
            // we have the last version but we also have some details
            Intent mainIntent = new Intent(getBaseContext(), OnlinePromoDialog.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mBannerText = "";
            // Notes are joined in sorted order, with a dashed line where the importance band
            // changes. Weights 20043 and 10042 give bands 2 and 1, so a divider goes between them;
            // 10042 and 10041 get a blank line.
            for (int i=0; i<mVersionStringCount; i++) {
                if (i>0) {
                    int beforePriority = mVersionStrings_Weight[i-1];
                    int afterPriority = mVersionStrings_Weight[i];
                    if ((beforePriority/10000) != (afterPriority/10000)) {
                        mBannerText += "\n------------------------\n";
                    } else {
                        mBannerText += "\n\n";
                    }
                }
                mBannerText += mVersionStrings[i];
            }
            // The link always targets the caller's own store page, using the market scheme.
            mAppLink = "market://details?id="+mCallerPackage;
            // The code text encodes importance 0, 1 and 2 as "+1", "+2" and "+3". Any other value
            // would leave the previous mCodeText.
            if (mVersionPromptImportance==0) {
                mCodeText = "+1";
            } else if (mVersionPromptImportance==1) {
                mCodeText = "+2";
            } else if (mVersionPromptImportance==2) {
                mCodeText = "+3";
            }
            mButtonText = "Update";
            mGraphic = "";
            mainIntent.putExtra("uk.co.zalnovik.onlinepromo.BannerText", mBannerText);
            mainIntent.putExtra("uk.co.zalnovik.onlinepromo.CodeText", mCodeText);
            mainIntent.putExtra("uk.co.zalnovik.onlinepromo.ButtonText", mButtonText);
            mainIntent.putExtra("uk.co.zalnovik.onlinepromo.AppLink", mAppLink);
            mainIntent.putExtra("uk.co.zalnovik.onlinepromo.TrackerID", mTrackerID);
            mainIntent.putExtra("uk.co.zalnovik.onlinepromo.AppName", mAppName);
            mainIntent.putExtra("uk.co.zalnovik.onlinepromo.SampleRate", mAnalyticsSampleRate);
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(this, mainIntent);
            // Recording the shown version lets postProcessActions reset the counters only when a
            // different latest version appears.
            mVersion_ShownCount++;
            mVersion_LastShownVersion = mVersionLatestAvailable;
            mVersion_ShownThisStartup = true;
        }
    }

    /**
     * Copies engine values into fields after eng_ProcessPromoFile succeeds, and persists state
     * whether or not anything was copied. majorPostProcess is true only for a new download, and
     * only then is mLastDownloadTime stamped.
     */
    public void postProcessActions(boolean majorPostProcess) {
        if (mPromoFileProcessed>0) {
            for (int i = 0; i < mParameters.length; i++) {
                mParameters[i] = eng_GetParameter(EncodingUtils.getAsciiBytes(mParamNames[i]));
            }

            // This uses the service's own package name, not the caller's. For the chess free
            // package nameModifier becomes "C"; an unmatched package keeps "_", so the per-app key
            // equals the generic key.
            String nameModifier = "_";
            try {
                for (int i = 0; i < appsToCheck.length; i = i + 2) {
                    if (appsToCheck[i+1].length()>0 && (appsToCheck[i]+"free").contentEquals(getPackageName())) {
                        nameModifier = appsToCheck[i+1].toUpperCase();
                        break;
                    }
                }
            } catch(Exception e){
            }

            // Per-app key first, generic key second. If both are missing, a default of
            // ADNETWORK_GRAVITE_ONLY is applied below, and the ad network is the only value here
            // that gets a default.
            mAdNetwork_Gravite = eng_GetParameter(EncodingUtils.getAsciiBytes(PARAM_ADNET_GRAV+nameModifier+"::"));
            if (mAdNetwork_Gravite<0) {
                mAdNetwork_Gravite = eng_GetParameter(EncodingUtils.getAsciiBytes(PARAM_ADNET_GRAV+PARAM_GENERIC+"::"));
            }
            mCCPAHideCMPArea = eng_GetParameter(EncodingUtils.getAsciiBytes(PARAM_CCPA_HIDE_CMP+nameModifier+"::"));
            if (mCCPAHideCMPArea<0) {
                mCCPAHideCMPArea = eng_GetParameter(EncodingUtils.getAsciiBytes(PARAM_CCPA_HIDE_CMP+PARAM_GENERIC+"::"));
            }
            if (mAdNetwork_Gravite<0) {
                mAdNetwork_Gravite = ADNETWORK_GRAVITE_ONLY;
            }
            mParameters_AdStart_Time = eng_GetParameter(EncodingUtils.getAsciiBytes(PARAM_ADSTART_TIME+nameModifier+"::"));
            if (mParameters_AdStart_Time<0) {
                mParameters_AdStart_Time = eng_GetParameter(EncodingUtils.getAsciiBytes(PARAM_ADSTART_TIME+PARAM_GENERIC+"::"));
            }
            mParameters_AdRepeat_Time_MAX = eng_GetParameter(EncodingUtils.getAsciiBytes(PARAM_ADREPEAT_TIME_MAX+nameModifier+"::"));
            if (mParameters_AdRepeat_Time_MAX<0) {
                mParameters_AdRepeat_Time_MAX = eng_GetParameter(EncodingUtils.getAsciiBytes(PARAM_ADREPEAT_TIME_MAX+PARAM_GENERIC+"::"));
            }
            mParameters_AdRepeat_Time_MIN = eng_GetParameter(EncodingUtils.getAsciiBytes(PARAM_ADREPEAT_TIME_MIN+nameModifier+"::"));
            if (mParameters_AdRepeat_Time_MIN<0) {
                mParameters_AdRepeat_Time_MIN = eng_GetParameter(EncodingUtils.getAsciiBytes(PARAM_ADREPEAT_TIME_MIN+PARAM_GENERIC+"::"));
            }
            mParameters_AdRepeat_Count = eng_GetParameter(EncodingUtils.getAsciiBytes(PARAM_ADREPEAT_COUNT+nameModifier+"::"));
            if (mParameters_AdRepeat_Count<0) {
                mParameters_AdRepeat_Count = eng_GetParameter(EncodingUtils.getAsciiBytes(PARAM_ADREPEAT_COUNT+PARAM_GENERIC+"::"));
            }
            mParameters_AdsBeforeMidGameAds = eng_GetParameter(EncodingUtils.getAsciiBytes(PARAM_ADSBEFOREMIDADS2+nameModifier+"::"));
            if (mParameters_AdsBeforeMidGameAds<0) {
                mParameters_AdsBeforeMidGameAds = eng_GetParameter(EncodingUtils.getAsciiBytes(PARAM_ADSBEFOREMIDADS2+PARAM_GENERIC+"::"));
            }
            mParameters_AdsPauseRewardTime = eng_GetParameter(EncodingUtils.getAsciiBytes(PARAM_ADSPAUSE_REWARD+nameModifier+"::"));
            if (mParameters_AdsPauseRewardTime<0) {
                mParameters_AdsPauseRewardTime = eng_GetParameter(EncodingUtils.getAsciiBytes(PARAM_ADSPAUSE_REWARD+PARAM_GENERIC+"::"));
            }

            for (int i = 0; i < mStringParameters.length; i++) {
                mStringParameters[i] = EncodingUtils.getAsciiString(eng_GetStringParameter(EncodingUtils.getAsciiBytes(mStringParamNames[i])));
            }

            // Google Play specific values, read from "V<letter>_GPV::" and "V<letter>_GPP::". They
            // are public fields, not used elsewhere in this class.
            mVersionLatestAvailable_GP = eng_GetParameter(EncodingUtils.getAsciiBytes("V" + mCallerAppLetter + "_GP" + "V" + "::"));
            mVersionLatestAvailable_Priority_GP = eng_GetParameter(EncodingUtils.getAsciiBytes("V" + mCallerAppLetter + "_GP" + "P" + "::"));

            mVersionLatestAvailable = eng_GetParameter(EncodingUtils.getAsciiBytes("V" + mCallerAppLetter + "::"));
            String stores = EncodingUtils.getAsciiString(eng_GetStringParameter(EncodingUtils.getAsciiBytes("V" + mCallerAppLetter + "P" + "::")));

            mVersion_LatestOnGooglePlay = false;
            mVersion_LatestOnAmazon = false;
            // Store letters: "G" enables the update prompt for Google Play and "A" enables it for
            // Amazon. An empty string disables both.
            if (stores.contains("G")) {
                mVersion_LatestOnGooglePlay = true;
            }
            if (stores.contains("A")) {
                mVersion_LatestOnAmazon = true;
            }

            mVersionMinimumAndroidVersion = eng_GetParameter(EncodingUtils.getAsciiBytes("V" + mCallerAppLetter + "A" + "::"));

            mVersionStringCount = 0;
            mVersionPromptImportance = 0;
            // Walks down from the latest advertised version and stops above the installed one. If
            // the latest key is missing (-1), the loop does not run.
            int i = mVersionLatestAvailable;
            while (i > mVersionCode) {
                String message = EncodingUtils.getAsciiString(eng_GetStringParameter(EncodingUtils.getAsciiBytes("V" + mCallerAppLetter + String.valueOf(i) + "::")));
                // Only messages longer than one character count. The first character is always
                // dropped, so a note with no '*' or '#' marker still needs a leading character.
                if (message.length() > 1) {
                    char c = message.charAt(0);
                    int importance = 0;
                    if (c == '*') {
                        // if new version available, prompt the user, repeatedly, each time they start
                        importance = 1;
                    } else if (c == '#') {
                        // if new version available, prompt the user, on every startup
                        importance = 2;
                    }
                    if (mVersionPromptImportance < importance) {
                        mVersionPromptImportance = importance;
                    }
                    mVersionStrings[mVersionStringCount] = message.substring(1);
                    // Example: installed 40, latest 43, and "VC43::" is "#Fixes". That stores
                    // "Fixes" with weight 43 + 2*10000 = 20043.
                    mVersionStrings_Weight[mVersionStringCount] = i + (importance * 10000);
                    mVersionStringCount++;
                }
                i--;
                // Once ten notes are collected, setting i to 0 ends the walk, because the loop
                // needs i > mVersionCode and versionCode is never negative.
                if (mVersionStringCount >= mVersionStrings.length) {
                    i = 0;
                }
            }
            if (mVersionStringCount > 0) {
                // A latest version different from the one last shown starts a fresh prompt cycle.
                if (mVersionLatestAvailable != mVersion_LastShownVersion) {
                    // this is a newer version than we know about
                    mVersion_QueryCount = 0;
                    mVersion_ShownCount = 0;
                    mVersion_DontShowAgain = false;
                }
            }

            // sort out into reverse order
            boolean done = false;
            // Repeated adjacent swaps until a full pass makes none. This leaves weights in
            // descending order, for example 10041, 20043 and 42 become 20043, 10041, 42.
            while (!done) {
                done = true;
                for (int j = 0; j < mVersionStringCount - 1; j++) {
                    if (mVersionStrings_Weight[j] < mVersionStrings_Weight[j + 1]) {
                        // sort this pair out
                        int saveWeight = mVersionStrings_Weight[j];
                        String saveString = mVersionStrings[j];
                        mVersionStrings_Weight[j] = mVersionStrings_Weight[j + 1];
                        mVersionStrings[j] = mVersionStrings[j + 1];
                        mVersionStrings_Weight[j + 1] = saveWeight;
                        mVersionStrings[j + 1] = saveString;
                        done = false;
                    }
                }
            }


            if (loggingOn) Log.i("AIFACTORYLOG_AIFNET","****** Ad Network Set = "+String.valueOf(mAdNetwork_Gravite));
            if (loggingOn) Log.i("AIFACTORYLOG_AIFNET","****** Max Override = "+String.valueOf(mAdNetwork_MaxOverride));
            if (loggingOn) Log.i("AIFACTORYLOG_AIFNET","****** CCPA Hide = "+String.valueOf(mCCPAHideCMPArea));

            if (majorPostProcess) {
                // don't mark this as last processed if it came from the old file processing
                mLastDownloadTime = System.currentTimeMillis();
            }
            // Marks that engine values are available. sendAIFNETMessage then reports READY, and
            // PostDownload_Runnable keeps the old file active rather than switching mid-session.
            postProcessActions_Done = true;

        }
        // Runs even when nothing was processed, so backoff and timestamps are saved either way.
        saveAllData();
    }

    /**
     * commit() writes synchronously on the calling thread. The kill branch writes a subset of
     * these same keys.
     */
    public void saveAllData() {
        SharedPreferences.Editor editor = getSharedPreferences("HelperService", MODE_PRIVATE).edit();
        editor.putInt("mAdNetwork_Gravite", mAdNetwork_Gravite);
        editor.putInt("mAdNetwork_MaxOverride", mAdNetwork_MaxOverride);
        editor.putInt("mCCPAHideCMPArea", mCCPAHideCMPArea);
        editor.putLong("lastdownloadtime", mLastDownloadTime);
        editor.putLong("mLastDownloadAttemptTime", mLastDownloadAttemptTime);
        editor.putInt("delay1", mDelays[0]);
        editor.putInt("delay2", mDelays[1]);
        editor.putInt("delay3", mDelays[2]);
        editor.putInt("delay4", mDelays[3]);
        editor.putInt("lastbanner", mDelays[4]);
        editor.putInt("backoff_preset_new", mBackoffPreset);
        editor.putInt("backoff_count_new", mBackoffCount);
        editor.putInt("mVersion_LastShownVersion", mVersion_LastShownVersion);
        editor.putInt("mVersion_ShownCount", mVersion_ShownCount);
        editor.putInt("mVersion_QueryCount", mVersion_QueryCount);
        editor.putInt("mVersion_FirstQueryStartupCounter", mVersion_FirstQueryStartupCounter);
        editor.commit();
    }

    /**
     * Reloads every popup count from preferences, sums the totals passed to eng_GetBanner and
     * rebuilds the clicked-letter list. GetBanner calls it each time, so counts changed elsewhere
     * are picked up.
     */
    public void updateClickedData() {
        SharedPreferences prefs = getSharedPreferences("HelperService", MODE_PRIVATE);
        mTotalPopupsShown=0;
        mTotalPopupsClicked=0;
        for (int i=0; i<mPopupsShown.length; i++) {
            mPopupsShown[i] = prefs.getInt("mPopupsShown"+String.valueOf(i), 0);
            mPopupsClicked[i] = prefs.getInt("mPopupsClicked"+String.valueOf(i), 0);
            mTotalPopupsShown += mPopupsShown[i];
            mTotalPopupsClicked += mPopupsClicked[i];
        }
        getClickedList();
        if (loggingOn) {
            for (int i = 0; i < appsToCheck.length; i=i+2) {
                Log.i("LOAD", appsToCheck[i]+": "+String.valueOf(mPopupsShown[(i/2)])+"/"+String.valueOf(mPopupsClicked[(i/2)]));
                Log.i("LOAD", appsToCheck[i]+"free: "+String.valueOf(mPopupsShown[(i/2)+32])+"/"+String.valueOf(mPopupsClicked[(i/2)+32]));
            }
        }
    }

    /**
     * Asks the engine whether a promo should show at this moment, and if so launches
     * OnlinePromoDialog. With justTrack, the engine is consulted and its counters and seed still
     * advance, but no dialog appears. whatTime outside 0 to 4 throws inside the try, which returns
     * 0.
     */
    public int GetBanner(int whichBanner, int whatTime, boolean justTrack) {
        int toShow = 0;
        try {
            if (mPromoFileProcessed!=1) {
                if (loggingOn) {
                    Log.i("AIFACTORYLOG_AIFNET", "-- GetBanner: mPromoFileProcessed != 1 ");
                }
            } else {
                updateClickedData();

                if (loggingOn) {
                    Log.i("AIFACTORYLOG_AIFNET","** Delay Values USED = "+String.valueOf(mDelays[0])+","+String.valueOf(mDelays[1])+","+String.valueOf(mDelays[2])+","+String.valueOf(mDelays[3])+","+String.valueOf(mDelays[4]));
                }

                // Each moment has its own seed, and the stored delays are input; the engine
                // returns 1 to show a banner.
                toShow = eng_GetBanner(mBannerSeeds[whatTime], mCallerAppID, whichBanner, whatTime, mDelays, mAppsInstalledByte, mTotalPopupsShown, mTotalPopupsClicked, mAppsClickedByte, m_territory);

                if (justTrack) toShow = 0;

                if (toShow == 1) {
                    if (loggingOn) Log.i("AIFACTORYLOG_AIFNET","-- GetBanner: Success! Moment:"+String.valueOf(whatTime));
                    byte[] internalText = eng_GetBanner_Text();
                    byte[] internalCode = eng_GetBanner_Code();
                    byte[] internalButton = eng_GetBanner_Button();
                    byte[] internalGraphic = eng_GetBanner_Image();
                    byte[] internalLink = eng_GetBanner_Link();
                    mBannerText = EncodingUtils.getAsciiString(internalText);
                    mCodeText = EncodingUtils.getAsciiString(internalCode);
                    mButtonText = EncodingUtils.getAsciiString(internalButton);
                    mGraphic = EncodingUtils.getAsciiString(internalGraphic);
                    mAppLink = EncodingUtils.getAsciiString(internalLink);

                    File newFile = null;
                    boolean badBannerArt=false;
                    // Image-only banners need the named file in the root data folder. A missing
                    // file sets toShow to 0, so the caller is told nothing was shown.
                    if (mBannerText.length() == 0 && mGraphic!=null && mGraphic.length() > 1) {
                        newFile = new File(mRootDataFolder, mGraphic);
                        if (!newFile.exists()) {
                            if (loggingOn)
                                Log.e("AIFACTORYLOG_AIFNET", "-- Art not found for banner");
                            badBannerArt = true;
                            toShow = 0;
                        }
                    }

                    int requiredVersion = eng_GetBanner_Version();
                    // A banner naming a required version is shown only to installs below it; 0
                    // means any version. A mismatch suppresses the dialog but still returns 1.
                    if (requiredVersion != 0 && mVersionCode >= requiredVersion) {
                        if (loggingOn)
                            Log.i("AIFACTORYLOG_AIFNET", "-- Banner not for this version");
                        badBannerArt = true;
                    }

                    if (loggingOn) Log.i("AIFACTORYLOG_AIFNET","-- Banner Text = "+mBannerText);
                    if (loggingOn) Log.i("AIFACTORYLOG_AIFNET","-- Code Text = "+mCodeText);
                    if (loggingOn) Log.i("AIFACTORYLOG_AIFNET","-- Button Text = "+mButtonText);
                    if (loggingOn) Log.i("AIFACTORYLOG_AIFNET","-- Graphic = "+mGraphic);
                    if (loggingOn) Log.i("AIFACTORYLOG_AIFNET","-- Banner Text = "+mAppLink);
                    if (loggingOn) Log.i("AIFACTORYLOG_AIFNET","-- Version = "+ String.valueOf(requiredVersion));

                    if (!badBannerArt) {
                        Intent mainIntent = new Intent(getBaseContext(), OnlinePromoDialog.class);
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mainIntent.putExtra("uk.co.zalnovik.onlinepromo.BannerText", mBannerText);
                        mainIntent.putExtra("uk.co.zalnovik.onlinepromo.CodeText", mCodeText);
                        mainIntent.putExtra("uk.co.zalnovik.onlinepromo.ButtonText", mButtonText);
                        // The graphic path is attached only for image-only banners that passed the
                        // file check.
                        if (newFile != null) {
                            mainIntent.putExtra("uk.co.zalnovik.onlinepromo.Graphic", newFile.getPath());
                        }
                        mainIntent.putExtra("uk.co.zalnovik.onlinepromo.AppLink", mAppLink);
                        mainIntent.putExtra("uk.co.zalnovik.onlinepromo.TrackerID", mTrackerID);
                        mainIntent.putExtra("uk.co.zalnovik.onlinepromo.AppName", mAppName);
                        mainIntent.putExtra("uk.co.zalnovik.onlinepromo.SampleRate", mAnalyticsSampleRate);
                        safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(this, mainIntent);
                    }
                } else {
                    if (loggingOn) Log.i("AIFACTORYLOG_AIFNET","-- GetBanner: Not this time! "+String.valueOf(toShow)+" Moment:"+String.valueOf(whatTime));
                }

                // see whether we need to be saving the counters
                mDelays = eng_GetBanner_Delays();

                // The updated delays, index 4 included, are saved by the saveAllData call below.
                if (loggingOn) Log.i("AIFACTORYLOG_AIFNET","-- Delay Values = "+String.valueOf(mDelays[0])+","+String.valueOf(mDelays[1])+","+String.valueOf(mDelays[2])+","+String.valueOf(mDelays[3])+","+String.valueOf(mDelays[4]));

                saveAllData();

                // cycle the random seed
                mBannerSeeds[whatTime] = mSeedGenerator.nextInt();
                if (loggingOn) Log.i("AIFACTORYLOG_AIFNET","****** Random number (end of GetBanner) "+ String.valueOf(whatTime)+": "+String.valueOf(mBannerSeeds[whatTime]));
            }

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return toShow;
    }

    /**
     * Dry run of the engine decision with the current stored inputs. It does not reload counts,
     * show anything, read back delays or change seeds, so repeated calls pass identical inputs.
     * Exceptions give 0.
     */
    public int TestGetBanner(int whichBanner, int whatTime) {
        int shouldShowBanner = 0;
        try {
            if (mPromoFileProcessed == 1) {
                shouldShowBanner = eng_GetBanner(mBannerSeeds[whatTime], mCallerAppID, whichBanner, whatTime, mDelays, mAppsInstalledByte, mTotalPopupsShown, mTotalPopupsClicked, mAppsClickedByte, m_territory);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        return shouldShowBanner;
    }

    /**
     * May be called at any time. A message held back for lack of a handler is sent by the next
     * sendAIFNETMessage call.
     */
    public void setActivityHandler (Handler axh) {
        mActivityHandler = axh;
    }

    /**
     * Implemented in the "onlinepromo" native library. String results are ASCII byte arrays,
     * converted with EncodingUtils. Keys are passed as ASCII bytes ending in "::".
     */
    private native int eng_ProcessPromoFile (byte[] filename);
    private native byte[] eng_GetNetHost ();
    private native int eng_GetTimeBeforeRefresh ();
    private native byte[] eng_GetBanner_Text();
    private native byte[] eng_GetBanner_Code();
    private native byte[] eng_GetBanner_Image();
    private native byte[] eng_GetBanner_Button();
    private native byte[] eng_GetBanner_Link();
    private native int[] eng_GetBanner_Delays();
    private native int eng_GetParameter(byte[] which);
    private native byte[] eng_GetStringParameter(byte[] which);
    private native int eng_GetBanner_Version();

    public native int      eng_GetShowPopupNow(int playCount, int gamesPlayedThisSession);
    private native int     eng_GetAdNetwork(int adsShownInEra, int adsShownInSession);
    private native int     eng_GetBanner (int seed,
                                          int gameCode,
                                          int bannerSlot,
                                          int moment,
                                          int[] delays,
                                          byte[] allAppsInstalledOnDevice,
                                          int totalPlaysAllGames,
                                          int totalClicksAllGames,
                                          byte[] clickedAppsThisSession,
                                          int territory);
    /**
     * Null until findInstalledApps succeeds, so an intent-less start leaves it null for
     * eng_GetBanner.
     */
    private byte[] mAppsInstalledByte;
    private byte[] mAppsClickedByte = new byte[64];

    /**
     * Logs the call through the imported Logger, then starts the activity. A null intent is
     * ignored and nothing is launched.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Delivers at most one result per service instance. Pending READY or FAILED messages are
     * removed first so two cannot queue together. The 200 ms delay applies to both outcomes.
     */
    private void sendAIFNETMessage() {
        if (loggingOn) Log.i("AIFACTORYLOG_AIFNET","sendAIFNETMessage: Download Currently Being Attempted: "+ String.valueOf(downloadBeingAttempted)+" Message Already Sent: "+String.valueOf(postProcessActions_MessageSent));

        if (mActivityHandler!=null && !postProcessActions_MessageSent) {
            mActivityHandler.removeMessages(HelperService.MESSAGE_AIFNET_READY);
            mActivityHandler.removeMessages(HelperService.MESSAGE_AIFNET_FAILED);
            if (postProcessActions_Done) {
                if (loggingOn) Log.i("AIFACTORYLOG_AIFNET", "MESSAGE_AIFNET_READY sent, after connection");
                mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(HelperService.MESSAGE_AIFNET_READY), 200);
            } else {
                if (loggingOn) Log.i("AIFACTORYLOG_AIFNET","MESSAGE_AIFNET_FAILED sent, after connection");
                mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(HelperService.MESSAGE_AIFNET_FAILED), 200);
            }
            postProcessActions_MessageSent = true;
        } else {
            if (loggingOn) Log.i("AIFACTORYLOG_AIFNET","sendAIFNETMessage not done, message sent before");
        }
    }

    /**
     * Must follow an onStartCommand that carried an intent, which sets mDefaultURL and the file
     * paths. It processes the cached file, post-processes it, then applies the percentage roll,
     * refresh interval and backoff before any download. Any exception still ends in
     * sendAIFNETMessage.
     */
    public void startProcessAIFNETFile() {
        try {
            long runStartTime = System.currentTimeMillis();

            Long currentTime = runStartTime;
            String defaultNetHost = mDefaultURL;

            if (useTestAIFNETFile) {
                defaultNetHost = "https://www.promo-host.example/nethost/AIFNET_TEST.txt";
            }

            // Defaults used when no cached file is accepted. A 0 interval lets the time check
            // pass, and the 50% roll only blocks when mPromoFileProcessed is 1, so without a cache
            // neither one stops a download.
            long timeBetweenDownloads = 0;  // millisecs
            int pcttoupdate = 50;

            // if there's an old file, process it
            if (mPromoFileAvailable_Old) {
                if (loggingOn) Log.i("AIFACTORYLOG_AIFNET","** Processing Old File");
                mLatestPromoFile = mPromoFile_Old;
                mPromoFileProcessed = eng_ProcessPromoFile(EncodingUtils.getAsciiBytes(mLatestPromoFile.getPath()));
                if (mPromoFileProcessed == 1) {
                    if (loggingOn) Log.i("AIFACTORYLOG_AIFNET","** Old File Successfully Processed");
                    // An accepted cache supplies the host for the next download, and any "http:"
                    // is upgraded to "https:".
                    defaultNetHost = EncodingUtils.getAsciiString(eng_GetNetHost());
                    if (useTestAIFNETFile) defaultNetHost = "https://www.promo-host.example/nethost/AIFNET_TEST.txt";
                    defaultNetHost = defaultNetHost.replace("http:","https:");
                    long minutes = eng_GetTimeBeforeRefresh();
                    if (useTestAIFNETFile) minutes = 0;
                    timeBetweenDownloads = minutes * 60 * 1000; // convert to millisecs
                    // Percentage chance of refreshing; a missing "RB::" means 100, so the roll
                    // never skips.
                    pcttoupdate = eng_GetParameter(EncodingUtils.getAsciiBytes("RB::"));
                    if (pcttoupdate<0) {
                        if (loggingOn) Log.i("AIFACTORYLOG_AIFNET","** RB not found, so set to 100 ");
                        pcttoupdate = 100;
                    }
                    if (loggingOn) Log.i("AIFACTORYLOG_AIFNET", "** New Net Host = " + defaultNetHost);
                    if (loggingOn)
                        Log.i("AIFACTORYLOG_AIFNET", "** Minutes between downloads = " + String.valueOf(timeBetweenDownloads / 60000));
                } else if (mPromoFileProcessed == 0) {
                    if (loggingOn)
                        Log.e("AIFACTORYLOG_AIFNET", "** eng_ProcessPromoFile failed with old version on startup");
                } else if (mPromoFileProcessed == 2) {
                    if (loggingOn)
                        Log.w("AIFACTORYLOG_AIFNET", "** kill detected");
                }
            } else {
                if (loggingOn) Log.i("AIFACTORYLOG_AIFNET","** Old File Not Available");
            }

            // Null when storage was unavailable or no intent arrived. Downloading and start-up
            // post-processing are then skipped, and only the message below is sent.
            if (mPromoFile!=null) {

                if (loggingOn)
                    Log.i("AIFACTORYLOG_AIFNET", "** Backoff Count = " + String.valueOf(mBackoffCount));

                long timeSinceUpdate = currentTime - mLastDownloadTime;
                long timeSinceAttempt = currentTime - mLastDownloadAttemptTime;

                if (loggingOn) Log.i("AIFACTORYLOG_AIFNET","** Current Time = "+currentTime);
                if (loggingOn) Log.i("AIFACTORYLOG_AIFNET","** Last Download Time = "+String.valueOf(mLastDownloadTime));
                if (loggingOn) Log.i("AIFACTORYLOG_AIFNET","** Time Since Last Update = "+String.valueOf(timeSinceUpdate));
                if (loggingOn) Log.i("AIFACTORYLOG_AIFNET","** Time Between Downloads = "+timeBetweenDownloads);

                // Values are 0 to 99, and a roll at or above the percentage skips. With RB 30, a
                // roll of 45 skips and a roll of 12 continues.
                int randomNumber = mSeedGenerator.nextInt(100);

                boolean skipBecauseOfPCTToUpdate = false;
                if (randomNumber >= pcttoupdate) {
                    skipBecauseOfPCTToUpdate = true;
                }

                if (loggingOn)
                    Log.i("AIFACTORYLOG_AIFNET", "** randomNumber = " + String.valueOf(randomNumber));
                if (loggingOn)
                    Log.i("AIFACTORYLOG_AIFNET", "** PCTChanceOfUpdate = " + String.valueOf(pcttoupdate));

                if (mPromoFileAvailable_Old && mPromoFileProcessed == 1) {
                    if (loggingOn)
                        Log.i("AIFACTORYLOG_AIFNET", "** Post process on the file we already have - we now always do this on startup");
                    // The cached values become available immediately. majorPostProcess is false,
                    // so the refresh interval still counts from the last real download.
                    postProcessActions(false);
                }

                // Checks run in order: percentage roll, then refresh interval, then backoff. Only
                // the last one can start a download.
                if (skipBecauseOfPCTToUpdate && mPromoFileProcessed == 1) {
                    if (loggingOn) Log.i("AIFACTORYLOG_AIFNET","** Skipped due to RB percentage value");
                } else if (timeSinceUpdate <= timeBetweenDownloads && timeSinceUpdate >= 0) {
                    // if it's not time to do the next update, skip it
                    if (loggingOn) Log.i("AIFACTORYLOG_AIFNET","** Not time to update, so don't bother downloading");
                } else {

                    // if file hasn't been attempted in a week, reset and execute
                    if (timeSinceAttempt > mTimeBeforeBackoffIsReset) {
                        // A week without any attempt clears backoff. Future-dated attempt times
                        // make timeSinceAttempt negative, so this clear does not happen for them.
                        mBackoffCount=0;
                        mBackoffPreset=0;
                    }

                    // A non-zero count uses up one eligible start-up: with count 4, four start-ups
                    // skip and the fifth downloads.
                    if (mBackoffCount==0) {
                        if (loggingOn) Log.i("AIFACTORYLOG_AIFNET","** Execute file download");
                        downloadBeingAttempted = true;
                        // The attempt time is stamped before the transfer, so a failed or
                        // timed-out download still counts toward the one-week backoff reset.
                        mLastDownloadAttemptTime = currentTime;
                        DownloadFile(defaultNetHost);
                    } else {
                        if (loggingOn) Log.i("AIFACTORYLOG_AIFNET","** Decrease Backoff and don't download");
                        mBackoffCount--;
                    }
                }
            }

            // When a download is running and nothing is processed yet, the message is left to
            // PostDownload_Runnable, which the 3-second timeout also reaches.
            if (postProcessActions_Done || !downloadBeingAttempted) {
                // if we have a promo file that's been successfully processed, fire up
                // or if we've continued without a downloadAttempt, as it's way too soon
                sendAIFNETMessage();
            }

            Long runEndTime = System.currentTimeMillis() - runStartTime;
            if (loggingOn) Log.i("AIFACTORYLOG_AIFNET","*************** onStartCommand took " + runEndTime + " millisecs");


        } catch (Exception e) {
            e.printStackTrace();
            // Reports READY or FAILED depending on postProcessActions_Done, so the activity is not
            // left waiting after an unexpected error.
            sendAIFNETMessage();
        }
    }

}
