package uk.co.zalnovik.heartsfree;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import com.google.android.material.appbar.MaterialToolbar;
import java.nio.ByteBuffer;
import java.util.Locale;

import uk.co.zalnovik.aifbase.AIFBase;

public class HeartsFreeActivity extends AIFBase {
    private final ActivityResultLauncher<String> photoPickerLauncher;

    // Replace with the app's own salt
    private static final byte[] SALT = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public static int byteArrayToInt(byte[] b)
    {
        final int MASK = 0xff;
        final int STEP = 8;
        // Big-endian: b[0] becomes the top byte, and it needs no mask because its sign-extended
        // bits are shifted out. Needs at least 4 bytes and ignores any beyond the fourth. Example:
        // {0x00,0x00,0x01,0x02} gives 258.
        return (b[0] << Integer.SIZE-STEP)
                | (b[1] & MASK) << Integer.SIZE-2*STEP
                | (b[2] & MASK) << Integer.SIZE-3*STEP
                | (b[3] & MASK) << Integer.SIZE-4*STEP;
    }


    /**
     * Big-endian, like ByteBuffer's default order; this reverses longToByteArray. More than 8
     * bytes throws BufferOverflowException at put. Fewer than 8 leave the limit short after flip,
     * so getLong throws BufferUnderflowException.
     */
    public static long byteArrayToLong(byte[] bytes) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(Long.BYTES);
        byteBuffer.put(bytes);
        // flip moves the limit to the bytes written and rewinds to 0, so getLong reads from the
        // first byte put.
        byteBuffer.flip();
        //need flip
        return byteBuffer.getLong();
    }

    /**
     * Builds one row of fixed-size cells. It is not added to in_tL, so the caller must attach it.
     * A cell shows an image when in_images is non-null and its entry is not -1; otherwise
     * in_strings must hold text at that index. A divider 1dp wide follows column in_dividerFor; an
     * index outside the columns gives none.
     */
    private TableRow createStatsRow_FixedSizes(TableLayout in_tL, int[] in_images, String[] in_strings, int[] in_columnWidths, float in_textSize, int in_textCol, float in_rowHeightMul, int in_dividerFor, int in_dividerCol, float in_textScale) {
        //row height follows the scaled text size; the text itself keeps its unscaled size
        final float origTextSize=in_textSize*in_textScale;

        final float rowY=in_rowHeightMul*origTextSize;
        in_tL.getChildCount();

        TableRow resultTR = null;

        resultTR=new TableRow(this);

        for(int i=0;i<in_columnWidths.length;++i){
            // Widths are in dp, scaled by density and text scale. Example: width 40, density 2,
            // scale 1.5 gives 120 px.
            int nCellW=(int)(in_columnWidths[i] * getResources().getDisplayMetrics().density * in_textScale);
            // Example: text size 14, scale 1.5, multiplier 1.2, density 2 gives 25.2 * 2 = 50.4,
            // truncated to 50 px.
            int nCellH=(int)(rowY * getResources().getDisplayMetrics().density);

            if(in_images!=null && in_images[i] != -1) {

                ImageView nextImage = new ImageView(this);
                nextImage.setImageResource(in_images[i]);
                TableRow.LayoutParams params = new TableRow.LayoutParams(nCellW,nCellH);
                nextImage.setLayoutParams(params);

                resultTR.addView(nextImage);
            }
            else {
                TextView tv3 = new TextView(this);
                tv3.setText(in_strings[i]);
                tv3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, in_textSize);

                tv3.setGravity(Gravity.CENTER);
                tv3.setTextColor(in_textCol);

                // Black text gets a white shadow and any other colour gets a black one, so the
                // text stands off the background.
                int bg_colour = Color.WHITE;
                if(in_textCol != Color.BLACK){
                    bg_colour = Color.BLACK;
                }

                tv3.setShadowLayer(0.5f,1,1,bg_colour);
                tv3.setTypeface(mAppFont, Typeface.BOLD);


                TableRow.LayoutParams params = new TableRow.LayoutParams(nCellW,nCellH);
                tv3.setLayoutParams(params);

                resultTR.addView(tv3);
            }

            if(in_dividerFor==i){
                View div=new View(this);
                TableRow.LayoutParams params = new TableRow.LayoutParams((int)(1 * getResources().getDisplayMetrics().density),nCellH);
                div.setBackgroundColor(in_dividerCol);
                div.setLayoutParams(params);
                resultTR.addView(div);
            }

        }
        return resultTR;
    }

    /**
     * Short labels for stats cells. Locale.US keeps '.' as the decimal mark on every device.
     * Examples: 999 gives "999", 1234 gives "1.2k", 56789 gives "56k", 2500000 gives "2.5M",
     * 12345678 gives "12M". Negative values fall into the first branch and print in full.
     */
    private static String formatTableEntry(int in_entry){
        if(in_entry<1000){
            return ""+in_entry;
        }else    if(in_entry<10000){
            return String.format(Locale.US,"%.1fk",in_entry/1000.0);
        }else if(in_entry<100000){
            // Integer division truncates, so 15999 shows as "15k".
            return ""+(in_entry/1000)+"k";
        }else if(in_entry<1000000){
            return ""+(in_entry/1000)+"k";
        }else if(in_entry<10000000){
            return  String.format(Locale.US,"%.1fM",in_entry/1000000.0);
        }
        return ""+(in_entry/1000000)+"M";
    }




    /**
     * 18 entries, so each selection must be 0..17 or the lookup throws.
     */
    private static final int[] weightedDifficulties={1,1,1,2,2,2,3,3,3,4,4,4,5,5,5,5,5,5};
    private int getDifficultyOfGame() {
        // Sums seats 1 to 3 only, giving a range of 3 to 15.
        return weightedDifficulties[mPlayerSelection[1]]+weightedDifficulties[mPlayerSelection[3]]+weightedDifficulties[mPlayerSelection[2]];
    }

    private int popViewStack(){
        if(mViewStackCurrent>0){
            mViewStackCurrent--;
            return mViewStackContents[mViewStackCurrent];
        }
        // -1 means the stack was empty.
        return -1;
    }

    public static  byte[] intToByteArray(int val){

        byte[] vals=new byte[4];
       // Most significant byte first, the order byteArrayToInt reads back. Example: 258 gives
       // {0,0,1,2}.
       vals[0]=(byte)(val>>>24);
        vals[1]=(byte)(val>>>16);
        vals[2]=(byte)(val>>>8);
        vals[3]=(byte)(val);
        return vals;
    }

    /**
     * Writes 8 big-endian bytes, the order byteArrayToLong reads back.
     */
    public static byte[] longToByteArray(long value) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(Long.BYTES);
        byteBuffer.putLong(value);
        return byteBuffer.array();
    }

    private SoundManager mSoundManager;


    private HeartsGridView mHeartsView;

    private boolean mAnimateFaces;
    private boolean mShowSpeedUp;
    public boolean mActionBarAlwaysShown;

    @Override
    public void PlayButtonSFX(){
        mSoundManager.playSound(0);
    }

    public int GetGameStageForAnalytics(){
        return mAppState;
    }

    @Override
    public boolean ShouldDialogBeVisible_TopLevel(int in_dialogNumber, boolean in_bSuppressNewUserDialogs) {

        // Any state other than 0 makes every dialog visible. At state 0, suppression hides them
        // all.
        if(mAppState != 0 ){
            return true;
        }else{
            if(in_bSuppressNewUserDialogs)return false;
        }

        switch(in_dialogNumber){
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
            case 13:
            case 14:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
                return false;

            case 15:
            return true;

            // Numbers not listed above, such as 3 and 11, are decided by the mid-level check.
            default:
                return ShouldDialogBeVisible_IntroScreen_MidLevel(in_dialogNumber);
        }
    }

    @Override
    public boolean GetDialogCancelable_TopLevel(int in_dialogNumber) {
        switch (in_dialogNumber) {
            case 0:
            case 5:
            case 18:
            case 21:
                return false;

            case 1:
            case 2:
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 19:
            case 20:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
                return true;

            // Numbers not listed above, such as 3 and 11, are decided by the mid-level check.
            default:
                return GetDialogCancelable_Midlevel(in_dialogNumber);
        }
    }


    @Override
    protected String Get_PublicKey_PaidVersion() {
        return "YOUR_LICENSE_PUBLIC_KEY";
    }

    public String Get_VungleAppID(){
        return "YOUR_VUNGLE_APP_ID";
    }

    @Override
    public ViewGroup GetBaseLayoutForAdWarning() {
        ViewGroup rtg=(ViewGroup)findViewById(R.id.MainLayout);
        return rtg;
    }

    @Override
    public boolean GetAppAboutToShowCrossPromotionScreen() {
        if(mAppState>0)return false;
        // Only at app state 0 or below, and only on run counts divisible by 5 (0, 5, 10, ...).
        return mRunCount % 5 ==0;
    }

    public String Get_AdmobBannerID(){ return "YOUR_ADMOB_BANNER_ID"; }

    @Override
    public String Get_AdmobBannerID_Mediation() {
        return "YOUR_ADMOB_BANNER_ID_MEDIATION";
    }

    @Override
    public String Get_AdmobBannerID_AdmobGDPRSubset() {
        return "YOUR_ADMOB_BANNER_ID_GDPR_SUBSET";
    }

    @Override
    public String Get_AdmobBannerID_AdmobOnly() {
        return "YOUR_ADMOB_BANNER_ID_ADMOB_ONLY";
    }

    public String Get_AdmobInterstitialID() {
        return "YOUR_ADMOB_INTERSTITIAL_ID";
    }

    @Override
    public String Get_AdmobInterstitialID_AdmobGDPRSubset() {
        return "YOUR_ADMOB_INTERSTITIAL_ID_GDPR_SUBSET";
    }

    @Override
    public String Get_AdmobInterstitialID_AdmobOnly() {
        return "YOUR_ADMOB_INTERSTITIAL_ID_ADMOB_ONLY";
    }

    @Override
    public String Get_AdmobInterstitialID_Mediation() {
        return "YOUR_ADMOB_INTERSTITIAL_ID_MEDIATION";
    }

    @Override
    public String Get_AdmobRewardedID_AdmobGDPRSubset() {
        return "YOUR_ADMOB_REWARDED_ID";
    }

    @Override
    public String Get_AdmobRewardedID_AdmobOnly() {
        return "YOUR_ADMOB_REWARDED_ID";
    }

    @Override
    public String Get_AdmobRewardedID_Mediation() {
        return "YOUR_ADMOB_REWARDED_ID";
    }

    @Override
    public String Get_BannerID_Amazon_MAX() {
        return "YOUR_MAX_AMAZON_BANNER_ID";
    }

    @Override
    public String Get_BannerID_GP_MediumTablet_MAX() {
        return "YOUR_MAX_MEDIUM_TABLET_BANNER_ID";
    }

    @Override
    public String Get_BannerID_Gravite() {
        return "Hearts Banner";
    }

    @Override
    public String Get_BannerID_MAX() {
        return "YOUR_MAX_BANNER_ID";
    }

    @Override
    public String Get_InterstitialID_Amazon_MAX() {
        return "YOUR_MAX_AMAZON_INTERSTITIAL_ID";
    }

    @Override
    public String Get_InterstitialID_Gravite() {
        return "Hearts Inter";
    }

    @Override
    public String Get_InterstitialID_MAX() {
        return "YOUR_MAX_INTERSTITIAL_ID";
    }

    @Override
    public String Get_RewardedID_Amazon_MAX() {
        return "YOUR_MAX_AMAZON_REWARDED_ID";
    }

    @Override
    public String Get_RewardedID_Gravite() {
        return "Hearts Reward";
    }

    @Override
    public String Get_RewardedID_MAX() {
        return "YOUR_MAX_REWARDED_ID";
    }

    @Override
    public String Get_AppName(){ return "heartsfree"; }
    @Override
    public String Get_AppName_OldAndNew(final int n) {
        switch (n) {
            case 1:
                return getString(R.string.app_name_free_new);
            case 2:
                return getString(R.string.app_name_paid_old);
            // Any n other than 0, 1 or 2 gets the new paid name.
            default:
            case 3:
                return getString(R.string.app_name_paid_new);
            case 0:
                return getString(R.string.app_name_free_old);
        }
    }
    @Override
    public String  Get_AppTitle(){
        return getString(R.string.app_name);
    }
    @Override
    public int GetRunCounter(){
        return mRunCount;
    }


    @Override
    public ViewGroup Get_LayoutForPleaseWait() {
        if(findViewById(R.id.PleaseWaitHolder)!=null){
            return (ViewGroup)findViewById(R.id.PleaseWaitHolder);
        }else {
            return null;
        }

    }

    @Override
    public boolean GetLargeAdsOk() {
        // Large ads are allowed only when the inflated layout contains the xlarge tag view.
        return findViewById(R.id.xlarge_layout_tag) != null;
    }

    @Override
    public float Get_TextSizeForPleaseWait(){
        if(findViewById(R.id.TextView01)!=null){
            TextView tv=(TextView)findViewById(R.id.TextView01);
            // getTextSize is in pixels, so the result is doubled pixels. 50 is the fallback when
            // the view is absent.
            final float ts=tv.getTextSize();
            return ts*2;
        }else {
            return 50;
        }
    }

    public String  Get_Analytics_SampleRate(){
        return   getString(R.string.ga_sampleFrequency);
    }

    public String  Get_Analytics_TrackingID() {
        return  getString(R.string.ga_trackingId);
    }

    private void showTapScreenToast(boolean in_bIsClearOrPlay) {
        if (mHeartsView != null && mShowSpeedUp) {
            int scoreData[]=mHeartsView.eng_getScoreData();
            // Shows only when each of the first four score entries equals the entry four places
            // after it.
            if(scoreData[0]-scoreData[4]==0 && scoreData[1]-scoreData[5]==0 && scoreData[2]-scoreData[6]==0 && scoreData[3]-scoreData[7]==0) {

                // Cancel the previous toast so a new one replaces it and does not queue behind it.
                if (m_toast != null) {
                    m_toast.cancel();
                    m_toast = null;
                }
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.custom_toast_tap, (ViewGroup) findViewById(R.id.toast_layout_root));
                TextView text = (TextView) layout.findViewById(R.id.text);
                if (in_bIsClearOrPlay) {
                    text.setText(R.string.tap_to_clear);
                } else {
                    text.setText(R.string.tap_to_play);
                }
                text.setTypeface(mAppFont, Typeface.BOLD);
                int yOffset = mScreenSize[1] / 8;

                if (findViewById(R.id.p3) != null) {
                    View centre = findViewById(R.id.p3);
                    int centreY = (int) centre.getY();
                    int centreH = centre.getHeight();

                    // Places the toast half a p3 height below p3's bottom edge. Example: y 300,
                    // height 100 gives 450. getY is relative to p3's parent.
                    yOffset = centreY + centreH + centreH / 2;
                }

                m_toast = new Toast(getApplicationContext());
                m_toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yOffset);
                m_toast.setDuration(Toast.LENGTH_SHORT);
                m_toast.setView(layout);
                m_toast.show();
            }
        }
    }

    private void showNewPopupOptionToast() {
        // Shown at most three times in total, and never when mNewUserAt2pt0 is set. The counter
        // only advances when a toast is actually shown.
        if(mNewUserAt2pt0 || mPopupOptionsCounter>2){
            return;
        }
        if(mHeartsView==null){
            return;
        }

        if(m_toast!=null){
            m_toast.cancel();
            m_toast=null;
        }

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup)findViewById(R.id.toast_layout_root));
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(R.string.new_popup_option_toast);
        text.setTypeface(mAppFont, Typeface.BOLD);
        m_toast = new Toast(getApplicationContext());
        m_toast.setGravity(Gravity.CENTER, 0, mScreenSize[1]/8);
        m_toast.setDuration(Toast.LENGTH_LONG);
        m_toast.setView(layout);
        m_toast.show();
        mPopupOptionsCounter++;
    }

    private final int mPlayerSelection[];
    private Typeface mAppFont;
    private int mAppState;

    private Toast m_toast;
    private int mBackgroundSelection;
    private int mViewStackCurrent;
    private int mRunCount;
    private final int mViewStackContents[];

    private boolean mScreenTransitions;
    private boolean mNewUserAt2pt0;
    private int mPopupOptionsCounter;

    private void updateFaceManager(){
        int players[]=null;
        ImageView faces[]=null,animFaces[]=null,animFaces2[]=null;

        // Slot 0 is a placeholder so array indexes match seats 1 to 3.
        players=new int[]{-1,mPlayerSelection[1],mPlayerSelection[2],mPlayerSelection[3]};
        faces=new ImageView[]{null,(ImageView)findViewById(R.id.p2_face),(ImageView)findViewById(R.id.p3_face),(ImageView)findViewById(R.id.p4_face)};
        animFaces=new ImageView[]{null,(ImageView)findViewById(R.id.p2_face_anim),(ImageView)findViewById(R.id.p3_face_anim),(ImageView)findViewById(R.id.p4_face_anim)};
        animFaces2=new ImageView[]{null,(ImageView)findViewById(R.id.p2_face_anim2),(ImageView)findViewById(R.id.p3_face_anim2),(ImageView)findViewById(R.id.p4_face_anim2)};

        // Passing all nulls turns face animation off completely.
        if(!mShowFaces || !mAnimateFaces){
            players=null;
            faces=null;
            animFaces=null;
            animFaces2=null;
        }
        mFaceManager.initPlayerAnimations(players,faces,animFaces,animFaces2);

    }
    private void setBackground(){

        // A custom bitmap overrides any selection.
        if(mCustomBackground != null){
            if(findViewById(R.id.backimage)!=null){
                ((ImageView)findViewById(R.id.backimage)).setImageBitmap(mCustomBackground);
            }
            return;
        }
        int setup=mBackgroundSelection;
        if(mBackgroundSelection==0){
            // Automatic choice cycles with the run count over 1..8, so bg_009 to bg_011 are only
            // reached by explicit selection. Example: run 0 gives 102 % 8 + 1 = 7, which is
            // bg_007.
            setup=((mRunCount + 102)%8)+1;
        }
        // Any value outside 1..11 falls back to bg_001.
        int id=R.drawable.bg_001;
        switch(setup){
            case 2:id=R.drawable.bg_002;break;
            case 3:id=R.drawable.bg_003;break;
            case 4:id=R.drawable.bg_004;break;
            case 5:id=R.drawable.bg_005;break;
            case 6:id=R.drawable.bg_006;break;
            case 7:id=R.drawable.bg_007;break;
            case 8:id=R.drawable.bg_008;break;
            case 9:id=R.drawable.bg_009;break;
            case 10:id=R.drawable.bg_010;break;
            case 11:id=R.drawable.bg_011;break;
            case 1:
            default:id=R.drawable.bg_001;break;
        }
        if(findViewById(R.id.backimage)!=null){
            ((ImageView)findViewById(R.id.backimage)).setImageResource(id);
        }

    }

    private void pushViewStack(int in_viewId){
        // Capacity is 20 entries, and mViewStackContents must hold at least that many. Pushes onto
        // a full stack are dropped silently.
        if(mViewStackCurrent<20){
            mViewStackContents[mViewStackCurrent++]=in_viewId;
        }
    }

    private void runPhotoPicker() {
        photoPickerLauncher.launch("image/*");
    }

    @Override
    public int GetDialogStyle() {
        return getDialogTheme();
    }

    private boolean mShowFaces;

    @Override
    public boolean Get_ScreenTransitions() {
        return mScreenTransitions;
    }

    @Override
    public boolean Get_IsLayoutTransitioning() {
        // A missing layout counts as not transitioning. Only state 1 counts as settled.
        return findViewById(R.id.AIF_LinearLayout) != null &&
                ((AIF_LinearLayout) findViewById(R.id.AIF_LinearLayout)).getLayoutState() != 1;
    }

    @Override
    public Typeface GetFont() {
        return mAppFont;
    }
    @Override
    protected byte[] Get_Salt() {
        return SALT;
    }

    @Override
    public void ShowActionBar(boolean in_bJustBeingPauseOnly) {
        // When the call only reflects a pause, the bar is shown only if it is configured as always
        // shown.
        if(in_bJustBeingPauseOnly && !mActionBarAlwaysShown)return;
        MaterialToolbar tb = findViewById(R.id.customToolbar);

        if (tb != null) {
            tb.setVisibility(View.VISIBLE);
            if (getSupportActionBar() != null) {
                // Rebuild the menu before showing the bar so its items match the current state.
                invalidateOptionsMenu();
                getSupportActionBar().show();
            }
        }
    }

    public void InvalidateActionBar() {
        MaterialToolbar tb = findViewById(R.id.customToolbar);

        if (tb != null) {
            if (getSupportActionBar() != null) {
                invalidateOptionsMenu();
            }
        }
    }

    public boolean IsActionBarShowing() {
        MaterialToolbar tb = findViewById(R.id.customToolbar);

        if (tb != null) {
            // Reports the toolbar view's visibility, not the support action bar's state.
            return tb.getVisibility() == View.VISIBLE;
        } else return false;
    }

    @Override
    public void HideActionBar(boolean in_bJustBeingSwitchingOff) {
        MaterialToolbar tb = findViewById(R.id.customToolbar);

        if (tb != null) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            tb.setVisibility(View.GONE);
        }
    }


    @Override
    public void LockGame_Specific() {
        if(findViewById(R.id.ButtonPlay)!=null){
            findViewById(R.id.ButtonPlay).setVisibility(View.INVISIBLE);
        }
        if(findViewById(R.id.Intro_CheckBox)!=null){
            findViewById(R.id.Intro_CheckBox).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void UnlockGame_Specific() {
        if(findViewById(R.id.ButtonPlay)!=null){
            findViewById(R.id.ButtonPlay).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void SaveAppSettings() {
        saveLocalVals();
    }

    @Override
    public boolean GetAIFNET_AreWeAtStartOfApp() {
        // Zero and negative states both count as the start of the app.
        return  mAppState <=0;
    }

    private final FaceManager mFaceManager;




}
