/*
 * Handles Google Play Games sign-in for the game's activities. When the device qualifies, onCreate
 * builds a sign-in client with the games scope, and onStart signs in silently if an earlier manual
 * sign-in was saved in preferences. Otherwise it waits for the user's sign-in screen, whose result
 * comes back through onActivityResult. Every successful connection, silent or manual, goes through
 * onConnected, which creates the Games clients and then calls onSignInSucceeded to record the
 * account, switch the sign-in views, open any queued screen and maybe load cloud saves. A failed
 * manual sign-in goes through onDisconnected and onSignInFailed. Subclasses supply view and string
 * IDs (-1 for none) and fill the empty hooks.
 */
package uk.co.zalnovik.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import uk.co.zalnovik.fireballUI.HelperAPIs;

/**
 * Subclasses supply the Amazon check, the activity handler, the main context and whether cloud
 * save is used. isGoogleCompatible calls IsAmazonVersion from onCreate onward, so that method must
 * work by then.
 */
public abstract class GooglePlusGameActivity extends AppCompatActivity {

    /**
     * When true, onSignInSucceeded also fetches the current player and its icon, and the logs
     * include player IDs. When false, the player is not fetched on sign-in.
     */
    public boolean PLAYER_ID_TEST = false;

    /**
     * Caches only a positive result of isGoogleCompatible, so a device that once qualified is
     * never checked again.
     */
    protected boolean googlePlusCompatible = false;
    /**
     * Matters only while signed out: isGoogleSwitchedOn returns true whenever an account is signed
     * in, whatever this holds.
     */
    protected boolean googlePlusSwitchedOff = false;

    /**
     * Bit flags. getSignInOptions looks only at the CLIENT_GAMES bit. For example, 0x01|0x08 =
     * 0x09 requests the games scope, while 0x04 on its own does not.
     */
    protected int mRequestedClients = CLIENT_GAMES;
    public static final int CLIENT_GAMES = 0x01;
    public static final int CLIENT_APPSTATE = 0x04;
    public static final int CLIENT_SNAPSHOT = 0x08;

    // Request codes for the UIs that we show with startActivityForResult:
    protected static final int RC_SIGN_IN = 9001;
    /**
     * Its result carries the list of players the user picked in the search screen.
     */
    protected static final int RC_SEARCH_PLAYERS = 9002;
    public static final int RC_RESOLVE = 5000;
    /**
     * Used for the Games screens whose result is ignored; onActivityResult here acts only on
     * RC_SIGN_IN and RC_SEARCH_PLAYERS.
     */
    public static final int RC_UNUSED = 5001;

    public static final int MAX_PLAYER_INFO = 20;

    /**
     * Created in onCreate only when isGoogleCompatible is true. beginUserInitiatedSignIn and
     * signOut use it behind the same check.
     */
    protected GoogleSignInClient mSignInClient = null;
    /**
     * A non-null value is what isSignedIn means. onSignInSucceeded sets it; signOut and
     * onSignInFailed clear it.
     */
    protected GoogleSignInAccount mGoogleSignInAccount = null;
    protected AchievementsClient mAchievementsClient = null;
    protected LeaderboardsClient mLeaderboardsClient = null;
    protected SnapshotsClient mSnapshotClient = null;
    /**
     * getCurrentPlayerSignedIn and searchPlayer use this without a null check, so they may only
     * run after onConnected has set it.
     */
    protected PlayersClient mPlayersClient = null;
    /**
     * Recreated on each connection. It loads both the player's own icon and other players' icons.
     */
    protected ImageManager mImageManager = null;


    /**
     * Set by getCurrentPlayerSignedIn, which stores null when fetching the player fails.
     */
    protected Player mThisPlayer = null;
    protected String mThisPlayer_GPGId = null;
    protected Drawable mThisPlayerImage = null;
    public boolean mErrorWithProfile = false;

    protected Player mOpponentPlayer = null;
    protected Player mSearchForPlayer = null;
    /**
     * Maps keyed by player ID.
     */
    public HashMap<String, Player> mAllMatchPlayers = new HashMap<>();
    public HashMap<String, Player> mInvitePlayers = new HashMap<>();
    /**
     * The gameplay map holds mutated copies of the same images, so changing a copy's state leaves
     * the cached original unchanged.
     */
    public HashMap<String, Drawable> mPlayerImages = new HashMap<>();
    public HashMap<String, Drawable> mPlayerImages_Gameplay = new HashMap<>();

    public List<String> mRecentPlayers_Ids = new ArrayList<String>();
    public List<Player> mRecentPlayers_Players = new ArrayList<Player>();

    static final int RC_SELECT_PLAYERS = 10000;
    static final int RC_LOOK_AT_MATCHES = 10001;

    public boolean isDoingTurn = false;


    /**
     * onSignInSucceeded acts on this value and then resets it to -1, so a later sign-in does not
     * reopen the same screen.
     */
    public int mMoveToAfterSignIn = -1; // 1 achievements, 2 leaderboards, 3 a specific leaderboard

    public String mMoveToAfterSignIn_specific; // leaderboard id used when mMoveToAfterSignIn is 3
    protected String mDeviceLanguage;
    /**
     * onStart sets this to true when the stored language differs from the device's current
     * language, or when no flag has been stored yet.
     */
    protected boolean mDeviceLanguageNeedsToBeSubmittedDatabase;

    /**
     * Loaded once from the asset Roboto-Medium.ttf by prepareSignInButtons, then reused.
     */
    public Typeface mGoogleFont = null;


    // Whether to sign in silently when the activity starts
    private boolean mConnectOnStart = false;
    /**
     * Read from preferences in onStart.
     */
    private boolean mMultiplayerTokenChanged = false;

    /**
     * Handles the player's own icon. It stores whatever drawable arrives, including null when the
     * load fails, then lets the subclass redraw through updateThisPlayerUI.
     */
    private ImageManager.OnImageLoadedListener imageLoadListener = new ImageManager.OnImageLoadedListener() {
        @Override
        public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable) {
            if (!isRequestedDrawable) {
                Log.e(GooglePlusGameActivity.TAG, "player image wasn't loaded");
            }
            mThisPlayerImage = drawable;
            updateThisPlayerUI();
        }
    };


    static final String TAG = "Multiplayer";


    public boolean m_delayDisconnect = false;
    public boolean m_exitAppAfterDisconnect = false;


    /**
     * The system creates activities through this constructor, so the games-only default applies
     * unless setRequestedClients is called before onCreate builds the options.
     */
    public GooglePlusGameActivity() {
        setRequestedClients(CLIENT_GAMES);
    }

    public GooglePlusGameActivity(int requestedClients) {
        setRequestedClients(requestedClients);
    }

    /**
     * Logs the call and starts the activity, skipping a null intent.
     */
    public static void startActivityForResultIfPresent(ComponentActivity activity, Intent intent, int requestCode) {
        // The log line runs before the null check, so it is written even when no activity starts.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }


    public abstract boolean UsesCloudSave();

    public abstract boolean IsAmazonVersion();

    /**
     * Called from onSignInSucceeded only when UsesCloudSave returns true.
     */
    public void loadFromCloud() {

    }

    public abstract Handler GetActivityHandler();
    public abstract Activity GetMainActivityContext();

    /**
     * A return of -1 means the subclass has no such view or string. findViewById returns null for
     * -1, which skips the view. A subclass that does supply the text view must also supply both
     * string IDs, because those are passed straight to setText.
     */
    public int getGooglePlusText1_StringID(){
        return -1;
    }

    public int getGooglePlusText2_StringID(){
        return -1;
    }

    public int getGooglePlusText_ViewID(){
        return -1;
    }
    public int getSignInButton_ViewID(){
        return -1;
    }
    public int getSignOutButton_ViewID(){
        return -1;
    }
    public int getPlusOneButton_ViewID(){
        return -1;
    }
    public int getSwitchOffButton_ViewID(){
        return -1;
    }


    public void onStateLoaded(int statusCode, int stateId, byte[] data) {
    }

    /**
     * Returning null leaves the choice between local and server data to the caller.
     */
    public byte[] onStateConflict(byte[] localData, byte[] serverData) {
        return null;
    }

    public void onUserDataUpdated() {

    }

    protected void updateThisPlayerUI(){

    }

    /**
     * Creates the clients before onSignInSucceeded runs, so the hooks it triggers
     * (processGoogleLogging, loadFromCloud, the queued screens) can use them.
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.d("AIF_SIGNIN", "onConnected(): connected to Google APIs");

            mAchievementsClient = Games.getAchievementsClient(this, googleSignInAccount);
            mLeaderboardsClient = Games.getLeaderboardsClient(this, googleSignInAccount);
            mSnapshotClient = Games.getSnapshotsClient(this, googleSignInAccount);
            mPlayersClient = Games.getPlayersClient(this, googleSignInAccount);

            mImageManager = ImageManager.create(this);

        onSignInSucceeded(googleSignInAccount);

    }

    /**
     * Reached only from a failed manual sign-in in onActivityResult. It clears three clients and
     * shows the signed-out UI.
     */
    private void onDisconnected() {
        Log.d("AIF_SIGNIN", "onDisconnected()");

        mAchievementsClient = null;
        mLeaderboardsClient = null;
        mSnapshotClient = null;

        onSignInFailed();
    }

    /**
     * Try to sign in without displaying dialogs to the user.
     *
     * If the user has already signed in previously, it will not show dialog.
     */
    private void signInSilently() {
        // The options are built the same way as the client's options in onCreate, so the scope
        // check below compares against the same set.
        GoogleSignInOptions signInOptions = getSignInOptions();

        GoogleSignInAccount prevAccount = GoogleSignIn.getLastSignedInAccount(this);
        if (prevAccount != null) {
            Log.d("AIF_SIGNIN", "signInSilently  Account ID:" + prevAccount.getId());
            Log.d("AIF_SIGNIN", "signInSilently  ServerAuthCode:" + prevAccount.getServerAuthCode());
        }

        // A cached account with the needed scopes is used at once only if it also carries a server
        // auth code. Without one, the code falls through to silentSignIn.
        if (prevAccount != null && GoogleSignIn.hasPermissions(prevAccount, signInOptions.getScopeArray())) {
            if (prevAccount.getServerAuthCode() == null){
                Log.d("AIF_SIGNIN", "signInSilently  doesn't have permissions");
                //mGoogleSignInAccount set when connection succeeds
            } else {
                onConnected(prevAccount);
                Log.d("AIF_SIGNIN", "signInSilently  hasPermissions");
                return;
            }
        } else {
            Log.d("AIF_SIGNIN", "signInSilently  doesn't have permissions");
        }

        // The listener is tied to this activity, so it is not called after the activity stops. A
        // failure is only logged: neither onSignInFailed nor the views change.
        GoogleSignIn.getClient(this, signInOptions).silentSignIn().addOnCompleteListener(this,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            Log.d("AIF_SIGNIN", "signInSilently  Task Success");
                            GoogleSignInAccount signedInAccount = task.getResult();
                            onConnected(signedInAccount);
                        } else {
                            Log.w("AIF_SIGNIN", "signInSilently  Task Fail " , task.getException());
                        }
                    }
                });
    }

    /**
     * Start a sign in activity. The result is handled in onActivityResult.
     */
    public void beginUserInitiatedSignIn() {
        // mSignInClient exists here because onCreate made it under the same check, and a true
        // result stays cached.
        if (isGoogleCompatible()){
            Log.d("AIF_SIGNIN", "beginUserInitiatedSignIn");

            final Intent signInIntent = mSignInClient.getSignInIntent();
            startActivityForResultIfPresent(this, signInIntent, RC_SIGN_IN);
        }
    }

    /**
     * The result goes to mThisPlayer, or null when the task fails. A found player's icon then
     * loads through imageLoadListener. Both arguments go unused; the player comes from
     * mPlayersClient.
     */
    public void getCurrentPlayerSignedIn(final GoogleSignInAccount googleSignInAccount, boolean addToRecentList) {
        mPlayersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
            @Override
            public void onComplete(@NonNull Task<Player> task) {
                Log.d("AIF_SIGNIN", "getCurrentPlayerSignedIn  Complete");

                mThisPlayer = task.isSuccessful() ? task.getResult() : null;

                if (mThisPlayer != null) {
                    if (PLAYER_ID_TEST){
                        Log.d("AIF_SIGNIN", "getCurrentPlayerSignedIn  Player not null: " + mThisPlayer.getPlayerId());
                    } else {
                        Log.d("AIF_SIGNIN", "getCurrentPlayerSignedIn  Player not null");
                    }

                    Uri imageUri = mThisPlayer.getIconImageUri();
                    mImageManager.loadImage(imageLoadListener, imageUri);

                } else {
                    Log.w("AIF_SIGNIN", "getCurrentPlayerSignedIn  Player null");
                }

            }
        });
    }

    /**
     * Returns true when it set an image or started a load. It returns false for a null player, for
     * a view that already has an image when updateEvenIfNotNeeded is false, for a cached null
     * entry, and for a player without an icon URI.
     */
    public boolean loadPlayerProfileIconToView(final ImageView viewToUpdate, Player playerObject, boolean updateEvenIfNotNeeded, boolean gameplay) {
        if (playerObject == null) {
            return false;
        }

        Drawable drawable = viewToUpdate.getDrawable();
        String playerID = playerObject.getPlayerId();
        if ((drawable == null) || updateEvenIfNotNeeded) {
            HashMap<String, Drawable> images = mPlayerImages;
            if (gameplay) {
                images = mPlayerImages_Gameplay;
            }

            // A cache hit sets the image at once, with no network load.
            if (images.containsKey(playerID)) {


                Drawable drawable_val = images.get(playerID);
                if (drawable_val != null) {
                    viewToUpdate.setImageDrawable(drawable_val);
                    return true;
                } else {
                    return false;
                }
            } else {
                // On a miss, the load callback fills both caches, so later calls for this player
                // hit the cache. This first load sets the normal drawable even when gameplay is
                // true; later gameplay calls get the copy from the cache.
                Uri imageUri = playerObject.getIconImageUri();
                final String playerID_ = playerObject.getPlayerId();
                if (imageUri != null) {
                    ImageManager.OnImageLoadedListener imageLoadListener = new ImageManager.OnImageLoadedListener() {
                        @Override
                        public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable) {
                            if (!isRequestedDrawable) {
                                Log.e(GooglePlusGameActivity.TAG, "player image wasn't loaded");
                            }
                            if (drawable != null) {
                                mPlayerImages.put(playerID_, drawable);
                                Drawable copiedDrawable = drawable.getConstantState().newDrawable().mutate();
                                mPlayerImages_Gameplay.put(playerID_, copiedDrawable);

                                viewToUpdate.setImageDrawable(drawable);
                            }
                        }
                    };
                    mImageManager.loadImage(imageLoadListener, imageUri);

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Provides the sign in options (required scopes etc)
     * @return the options for the requested clients
     */
    GoogleSignInOptions getSignInOptions() {
        // Starts from the default games sign-in options and adds the games scope when the
        // CLIENT_GAMES bit is set.
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);

        if ((mRequestedClients & CLIENT_GAMES) != 0) {
            builder.requestScopes(Games.SCOPE_GAMES);
        }

        return builder.build();
    }

    // Returns whether or not this device should support Google stuff
    protected boolean isGoogleCompatible(){
        // Amazon builds never use Google sign-in, and this check runs before the cache is read.
        if (IsAmazonVersion()){
            return false;
        }

        // Only a true result is cached; a false one is worked out again on each call.
        if (googlePlusCompatible){
            return true;
        }

        if (HelperAPIs.getAndroidVersion() >= 9){ //need Android 2.3 and up
            googlePlusCompatible = true;
            return true;
        }

        return false;
    }

    // Returns whether or not it should show and allow interaction with Google stuff
    protected boolean isGoogleSwitchedOn(){
        // Compatible and signed in gives true; compatible, signed out and switched off gives
        // false; incompatible gives false in every case.
        if (isGoogleCompatible()){
            return (isSignedIn() || !googlePlusSwitchedOff);
        }

        return false;
    }

    /**
     * Both conditions are needed: an account object alone does not count as signed in on an
     * incompatible build.
     */
    protected boolean isSignedIn(){
        return isGoogleCompatible() && (mGoogleSignInAccount != null);
    }

    public void updateUIAfterGoogleSignIn(boolean signInSucceeded){

    }

    public void updateUIAfterSignOut(){

    }

    /**
     * The account, player and image fields are cleared at once, without waiting for the sign-out
     * task; only updateUIAfterSignOut waits for it. Saving mConnectOnStart as false stops onStart
     * from signing in silently next time.
     */
    protected void signOut(){
        if (isGoogleCompatible()){
            Log.d("AIF_SIGNIN", "signOut");

            mSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    updateUIAfterSignOut();
                }
            });

            mGoogleSignInAccount = null;
            mThisPlayer = null;
            mThisPlayer_GPGId = null;
            mThisPlayerImage = null;

            mConnectOnStart = false;
            saveConnectOnStartSetting();


        }
    }

    /**
     * Shows the first text and the sign-in button, and hides sign-out and plus-one. The switch-off
     * checkbox is left as it is.
     */
    public void onSignInFailed() {

        Log.w("AIF_SIGNIN", "onSignInFailed");

        mGoogleSignInAccount = null;

        if (findViewById(getGooglePlusText_ViewID()) != null){
            ((TextView)findViewById(getGooglePlusText_ViewID())).setText(getGooglePlusText1_StringID());
        }
        if (findViewById(getSignInButton_ViewID()) != null){
            findViewById(getSignInButton_ViewID()).setVisibility(View.VISIBLE);
        }
        if (findViewById(getSignOutButton_ViewID()) != null){
            findViewById(getSignOutButton_ViewID()).setVisibility(View.GONE);
        }
        if ((getPlusOneButton_ViewID() != -1) && (findViewById(getPlusOneButton_ViewID()) != null)){
            findViewById(getPlusOneButton_ViewID()).setVisibility(View.GONE);
        }


    }

    /**
     * The account is stored first, so isSignedIn is already true when the queued screen below is
     * checked.
     */
    public void onSignInSucceeded(GoogleSignInAccount connectedAccount) {

        Log.d("AIF_SIGNIN", "onSignInSucceeded");


        mGoogleSignInAccount = connectedAccount;

        if (PLAYER_ID_TEST) {
            getCurrentPlayerSignedIn(connectedAccount, false);
        }

        if (findViewById(getGooglePlusText_ViewID()) != null){
            ((TextView)findViewById(getGooglePlusText_ViewID())).setText(getGooglePlusText2_StringID());
        }
        if (findViewById(getSignInButton_ViewID()) != null){
            findViewById(getSignInButton_ViewID()).setVisibility(View.GONE);
        }
        if (findViewById(getSignOutButton_ViewID()) != null){
            findViewById(getSignOutButton_ViewID()).setVisibility(View.VISIBLE);
        }
        if ((getPlusOneButton_ViewID() != -1) && (findViewById(getPlusOneButton_ViewID()) != null)){
            findViewById(getPlusOneButton_ViewID()).setVisibility(View.VISIBLE);
        }
        // While signed in, the switch-off checkbox is greyed out and disabled.
        if ((getSwitchOffButton_ViewID() != -1) && (findViewById(getSwitchOffButton_ViewID()) != null)){
            ((CheckBox)findViewById(getSwitchOffButton_ViewID())).setTextColor(Color.GRAY);
            ((CheckBox)findViewById(getSwitchOffButton_ViewID())).setEnabled(false);
        }




        processGoogleLogging();

        // For example, a value of 3 with mMoveToAfterSignIn_specific set to a leaderboard ID opens
        // that leaderboard alone; 1 opens achievements and 2 opens all leaderboards.
        if (mMoveToAfterSignIn == 1){
            if (isSignedIn()) {
                showAchievements();
            }
        } else if (mMoveToAfterSignIn == 2){
            if (isSignedIn()) {
                showAllLeaderboards();
            }
        } else if (mMoveToAfterSignIn == 3){
            if (isSignedIn()) {
                showLeaderboard(mMoveToAfterSignIn_specific);
            }
        }
        mMoveToAfterSignIn = -1;


        if (UsesCloudSave()){
            loadFromCloud();
        }
    }

    protected void saveConnectOnStartSetting(){
        // Preferences file GOOGLE_PLAY_GAMES_2 in private mode. commit writes synchronously, so
        // the value is on disk before this returns.
        SharedPreferences prefs = getSharedPreferences("GOOGLE_PLAY_GAMES_2", 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("mConnectOnStart", mConnectOnStart);

        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The sign-in client exists only on compatible builds; every later use sits behind the
        // same check.
        if (isGoogleCompatible()){
            Log.d("AIF_SIGNIN", "onCreate  GoogleSignIn.getClient");
            mSignInClient = GoogleSignIn.getClient(this, getSignInOptions());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Preferences are read again on every start, so a sign-out or sign-in saved during the
        // last visible period takes effect.
        if (isGoogleCompatible()){
            SharedPreferences prefs = getSharedPreferences("GOOGLE_PLAY_GAMES_2", 0);
            mConnectOnStart = prefs.getBoolean("mConnectOnStart", false);
            mMultiplayerTokenChanged = prefs.getBoolean("mMultiplayerTokenChanged", false);
            String deviceLanguage = prefs.getString("mDeviceLanguage", "not set");
            mDeviceLanguageNeedsToBeSubmittedDatabase = prefs.getBoolean("mDeviceLanguageNeedsToBeSubmittedDatabase", true);
            // For example, the first run stores nothing, so the saved value is "not set", which
            // differs from a current value such as "eng", and the flag becomes true.
            mDeviceLanguage = Locale.getDefault().getISO3Language();
            if (!deviceLanguage.equals(mDeviceLanguage)){
                mDeviceLanguageNeedsToBeSubmittedDatabase = true;
            }

            // Only a sign-in the user once completed manually (saved as true) leads to a silent
            // sign-in here.
            if (mConnectOnStart){
                signInSilently();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Keeps the stored flag in step with mConnectOnStart whenever the activity leaves the
        // screen.
        if (isGoogleCompatible()){
            saveConnectOnStartSetting();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void multiplayerResume() {

    }


    public void saveGameBeforeLogin(){

    }



    /**
     * The sign-in button gets the Roboto font, while the sign-out button and the text get the
     * caller's typeface and style. Both buttons share one listener, which must tell them apart by
     * view.
     */
    public void prepareSignInButtons(View.OnClickListener onClickListener, Typeface typeface, int style){
        if (isGoogleCompatible()){
            Log.d("AIF_SIGNIN", "prepareSignInButtons");

            if (mGoogleFont == null) {
                AssetManager mgr = getAssets();
                mGoogleFont = Typeface.createFromAsset(mgr, "Roboto-Medium.ttf");
            }
            if (findViewById(getSignInButton_ViewID()) != null){
                ((Button)findViewById(getSignInButton_ViewID())).setTypeface(mGoogleFont, Typeface.NORMAL);
            }
            if (findViewById(getSignInButton_ViewID()) != null){
                findViewById(getSignInButton_ViewID()).setOnClickListener(onClickListener);
            }
            if (findViewById(getSignOutButton_ViewID()) != null){
                findViewById(getSignOutButton_ViewID()).setOnClickListener(onClickListener);
                ((Button)findViewById(getSignOutButton_ViewID())).setTypeface(typeface, style);
            }

            // Sets the same visibility as onSignInSucceeded and onSignInFailed, so a rebuilt
            // layout matches the current sign-in state.
            if (isSignedIn()){
                if (findViewById(getGooglePlusText_ViewID()) != null){
                    ((TextView)findViewById(getGooglePlusText_ViewID())).setText(getGooglePlusText2_StringID());
                    ((TextView)findViewById(getGooglePlusText_ViewID())).setTypeface(typeface, style);
                }
                if (findViewById(getSignInButton_ViewID()) != null){
                    findViewById(getSignInButton_ViewID()).setVisibility(View.GONE);
                }
                if (findViewById(getSignOutButton_ViewID()) != null){
                    findViewById(getSignOutButton_ViewID()).setVisibility(View.VISIBLE);
                }
                if ((getPlusOneButton_ViewID() != -1) && (findViewById(getPlusOneButton_ViewID()) != null)){
                    findViewById(getPlusOneButton_ViewID()).setVisibility(View.VISIBLE);
                }
            } else {
                if (findViewById(getGooglePlusText_ViewID()) != null){
                    ((TextView)findViewById(getGooglePlusText_ViewID())).setText(getGooglePlusText1_StringID());
                    ((TextView)findViewById(getGooglePlusText_ViewID())).setTypeface(typeface, style);
                }
                if (findViewById(getSignInButton_ViewID()) != null){
                    findViewById(getSignInButton_ViewID()).setVisibility(View.VISIBLE);
                }
                if (findViewById(getSignOutButton_ViewID()) != null){
                    findViewById(getSignOutButton_ViewID()).setVisibility(View.GONE);
                }
                if ((getPlusOneButton_ViewID() != -1) && (findViewById(getPlusOneButton_ViewID()) != null)){
                    findViewById(getPlusOneButton_ViewID()).setVisibility(View.GONE);
                }
            }
        }
    }


    public void onSearchPlayerCompleted(){

    }

    /**
     * Needs mPlayersClient, so the player must be connected first. If getting the search intent
     * fails, the intent is null and nothing starts. The pick arrives in onActivityResult under
     * RC_SEARCH_PLAYERS.
     */
    public void searchPlayer(){

        Task<Intent> intentTask = mPlayersClient.getPlayerSearchIntent();
        intentTask.addOnCompleteListener(new OnCompleteListener<Intent>() {
                    public void onComplete(@NonNull Task<Intent> task) {
                        Intent intent = task.isSuccessful() ? task.getResult() : null;
                        startActivityForResultIfPresent(GooglePlusGameActivity.this, intent, RC_SEARCH_PLAYERS);
                    }
                });
    }


    public boolean shouldSignIntoFirebaseToo(){
        return false;
    }

    public void processGoogleLogging(){
    }

	public void startGame(){


	}



    protected void setRequestedClients(int requestedClients) {
        mRequestedClients = requestedClients;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // A cancelled sign-in changes nothing, neither state nor preferences.
            if (resultCode != RESULT_CANCELED) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    Log.d("AIF_SIGNIN", "signInManually  Task Success");
                    // getResult throws ApiException on failure, which sends control to the catch
                    // block.
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    onConnected(account);

                    // A successful manual sign-in is saved, so later starts sign in silently.
                    mConnectOnStart = true;
                    saveConnectOnStartSetting();
                } catch (ApiException e) {
                    Log.w("AIF_SIGNIN", "signInManually  Task Failure");

                    String msg = e.getMessage();
                    // Falls back to a fixed text when the error has no message, so the dialog is
                    // never blank.
                    if (msg == null || msg.isEmpty()) {
                        msg = "Sign In Error";
                    }
                    onDisconnected();
                    new AlertDialog.Builder(this).setMessage(msg)
                            .setNeutralButton(android.R.string.ok, null).show();
                }
            }

        } else if (requestCode == RC_SEARCH_PLAYERS) {
            if (resultCode == RESULT_OK) {
                List<Player> mPlayers = data.getParcelableArrayListExtra("player_search_results");
                // Only the first player of the search results is kept.
                mSearchForPlayer = mPlayers.get(0);
                if (PLAYER_ID_TEST) {
                    Log.w("AIF_SIGNIN", "mSearchForPlayer:" + mSearchForPlayer.getPlayerId());
                }

                onSearchPlayerCompleted();
            }

        }
    }

    /**
     * These screen methods build their own clients from the last signed-in account, not from the
     * stored fields. If getting the intent fails, nothing is shown.
     */
    protected void showAchievements() {
        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        startActivityForResultIfPresent(GooglePlusGameActivity.this, intent, RC_UNUSED);
                    }
                });
    }

    protected void showAllLeaderboards() {

        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .getAllLeaderboardsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        startActivityForResultIfPresent(GooglePlusGameActivity.this, intent, RC_UNUSED);
                    }
                });
    }

    protected void showLeaderboard(String leaderboardId) {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .getLeaderboardIntent(leaderboardId)
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        startActivityForResultIfPresent(GooglePlusGameActivity.this, intent, RC_UNUSED);
                    }
                });
    }

}
