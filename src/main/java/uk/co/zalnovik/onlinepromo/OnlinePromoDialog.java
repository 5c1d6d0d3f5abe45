/*
 * Shows a promo or update-notice dialog as an activity, built from strings passed in the launching
 * intent's extras. onCreate loads per-app popup counters from the "HelperService" preferences,
 * matches the app link against HelperService.appsToCheck to pick a counter slot, then picks a
 * layout from the banner text, a '+' code, the button text and network state. Taps on the image,
 * root view or Yes button go through processAIFNETClick, which opens the link and counts the
 * click; the close icon only finishes. onDestroy writes the counters and the don't-show-again flag
 * back.
 */
package uk.co.zalnovik.onlinepromo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.safedk.android.utils.Logger;

public class OnlinePromoDialog extends Activity {
	private android.graphics.Typeface mFont = null;
	private boolean mDontShowAgain = false;
	private Long mStartTime;
	/**
	 * Each array has 64 slots: 0–31 for paid apps and 32–63 for free ones, one per pair in
	 * HelperService.appsToCheck.
	 */
	private int [] mPopupsShown = new int[64];
	private int [] mPopupsClicked = new int[64];

	/**
	 * A missing active network, as in airplane mode, returns false and later forces the text-only
	 * layout with no click-through.
	 */
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	// ignore touches for a short moment after the dialog appears
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    // mStartTime is taken with the same clock in onCreate, so a touch 599 ms after creation is
	    // swallowed and one at 600 ms reaches the views.
	    if (SystemClock.uptimeMillis() < (mStartTime + 600)) {
	        return false;
	    } else {
	        return super.dispatchTouchEvent(ev);
	    }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			mStartTime = SystemClock.uptimeMillis();	
			boolean noNetwork = !isNetworkAvailable(); 
			
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			// If the asset cannot be loaded this throws, and the catch below closes the dialog.
			mFont = Typeface.createFromAsset(getAssets(), "Chantelli_Antiqua.ttf");		    

			// Reading the stored flag first means closing without a checkbox keeps the old value
			// when onDestroy writes it back.
			mDontShowAgain = getSharedPreferences("HelperService",0).getBoolean("mVersion_DontShowAgain", false);
			
			Bundle extras = getIntent().getExtras();
		    String xBannerText = extras.getString("uk.co.zalnovik.onlinepromo.BannerText"); 
		    String xCodeText = extras.getString("uk.co.zalnovik.onlinepromo.CodeText"); 
		    String xButtonText = extras.getString("uk.co.zalnovik.onlinepromo.ButtonText"); 
		    String xImage = extras.getString("uk.co.zalnovik.onlinepromo.Graphic");
		    String xAppLink = extras.getString("uk.co.zalnovik.onlinepromo.AppLink");
		    @SuppressWarnings("unused")
			String xUA = extras.getString("uk.co.zalnovik.onlinepromo.TrackerID");
		    String xAppName = extras.getString("uk.co.zalnovik.onlinepromo.AppName");
		    @SuppressWarnings("unused")
			double xRate = extras.getDouble("uk.co.zalnovik.onlinepromo.SampleRate");
		    
		    // get popup count 
		    int logging_index = -1;
		    
			SharedPreferences sp=getSharedPreferences("HelperService",0);
		    for (int i=0; i<mPopupsShown.length; i++)
		    {
		        // Keys run from "mPopupsShown0" to "mPopupsShown63", each defaulting to 0.
		        mPopupsShown[i]=sp.getInt("mPopupsShown" + String.valueOf(i),0);
		        mPopupsClicked[i]=sp.getInt("mPopupsClicked" + String.valueOf(i),0);
		    }

		    // is it free version (logging indices 32+)
		    for (int i=0; i<HelperService.appsToCheck.length; i+=2)
		    {
		    	// The free check runs first because a paid name also appears inside its free link.
		    	// appsToCheck is read in steps of 2, so a match at i=4 gives slot 32+2=34 here and
		    	// slot 2 in the paid loop. Slots stay inside the arrays only while appsToCheck has
		    	// at most 64 entries.
		    	if (xAppLink.contains(HelperService.appsToCheck[i] + "free"))
		    	{
		    		logging_index=32+i/2;
		    		break;
		    	}
		    }
		    
		    if (logging_index == -1)
		    {
			    for (int i=0; i<HelperService.appsToCheck.length; i+=2)
			    {
			    	if (xAppLink.contains(HelperService.appsToCheck[i]))
			    	{
			    		logging_index=i/2;
			    		break;
			    	}
			    }
		    }
		    
		    // No match leaves -1, so nothing is counted for this link.
		    if (logging_index >= 0)
		    {
		    	mPopupsShown[logging_index]++;
		    }
		    
		    Log.i("LOAD", "LOGGING INDEX:" + String.valueOf(logging_index));
		    
		    final int loggingIndex = logging_index;
		    
		    // Every branch below assigns this exactly once, which keeps it effectively final so
		    // the listeners can capture it.
		    String dialogName;
		    if(xBannerText.length()==0) {
		    	// image only
				setContentView(R.layout.dialog_image);
				dialogName = "dialog_image";
				
				// An empty banner means an image-only dialog loaded from the file path in xImage.
				Drawable b = Drawable.createFromPath(xImage);
				if (b != null)
					((ImageView)findViewById(R.id.image)).setImageDrawable(b);
				else {
					// finish() does not return from onCreate, so the listener below is still
					// attached.
					finish();
				}
				
				((ImageView)findViewById(R.id.image)).setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						processAIFNETClick(xAppLink,xAppName, dialogName, loggingIndex);					
					}
				});
				
			} else {		

				// do we have code?
				if((xCodeText.length()>=1) && (xCodeText.charAt(0) != '+'))
					finish();
				
				// A '+' code picks an icon from its second character or, for '1' to '3', a
				// version-notice mode; an unlisted character falls back to the allgames icon, and
				// '+' alone leaves both at zero.
				int mode = 0;
				int iconId = 0;
				if((xCodeText.length()>=2) && (xCodeText.charAt(0) == '+'))
				{
					char m = xCodeText.charAt(1);
					switch (m)
					{
						case 'E':
							iconId=R.drawable.euchre;
							break;
						case 'Y':
							iconId=R.drawable.gomoku;
							break;
						case 'C':
							iconId=R.drawable.chess;
							break;
						case 'U':
							iconId=R.drawable.sudoku;
							break;
						case 'F':
							iconId=R.drawable.fourinaline;
							break;
						case 'R':
							iconId=R.drawable.ginrummy;
							break;
						case 'H':
							iconId=R.drawable.hearts;
							break;
						case 'O':
							iconId=R.drawable.solitaire;
							break;
						case 'V':
							iconId=R.drawable.reversi;
							break;
						case 'T':
							iconId=R.drawable.tictactoe;
							break;
						case 'K':
							iconId=R.drawable.checkers;
							break;
						case 'S':
							iconId=R.drawable.spades;
							break;
						case 'M':
							iconId=R.drawable.moveit;
							break;
						case 'I':
							iconId=R.drawable.stickyblocks;
							break;
						case 'B':
							iconId=R.drawable.backgammon;
							break;
						case 'G':
							iconId=R.drawable.go;
							break;
						case '$':
							iconId=R.drawable.allgames3;
							break;
						case '*':
							iconId=R.drawable.allgames;
							break;
						case '#':
							iconId=R.drawable.allgames2;
							break;
						case '1':
							mode = 1;
							break;
						case '2':
							mode = 2;
							break;
						case '3':
							mode = 3;
							break;
						default:
							iconId=R.drawable.allgames;
							break;
					}
				}
				// A version notice shows only while its flag is clear (HelperService), so it starts clear.
				if (mode != 0)
					mDontShowAgain = false;
								
				// With no network the plain layout is used even when button text was given, and no
				// click listener is set, so only the close icon leaves.
				if((xButtonText.length()==0) || noNetwork) {
					// text only
					if(iconId!=0) {
						setContentView(R.layout.dialog_icon);
						dialogName = "dialog_icon";
						((ImageView)findViewById(R.id.icon)).setImageResource(iconId);
					} else {
						setContentView(R.layout.dialog);
						dialogName = "dialog";
					}
					
					if (!noNetwork)
					{
						((FrameLayout)findViewById(R.id.RootView)).setOnClickListener(new OnClickListener() {
							public void onClick(View view) {
								processAIFNETClick(xAppLink,xAppName, dialogName, loggingIndex);					
							}
						});
					}
				}
				else {
					// button: new version notice or promo
					if (mode != 0)
					{
						setContentView(R.layout.dialog_newversion);
						dialogName = "dialog_newversion";
						// The mode number selects the title string for the version notice.
						if (mode == 1)
							((TextView)findViewById(R.id.TextTitle)).setText(R.string.update1);
						else if (mode == 2)
							((TextView)findViewById(R.id.TextTitle)).setText(R.string.update2);
						else if (mode == 3) {
							((TextView)findViewById(R.id.TextTitle)).setText(R.string.update3);
							// Mode 3 hides the close icon and removes the checkbox, so inside the
							// dialog only the Yes button or a root-view tap leaves it.
							findViewById(R.id.close).setVisibility(View.INVISIBLE);
							findViewById(R.id.CheckBox01).setVisibility(View.GONE);
						}
						((TextView)findViewById(R.id.TextTitle)).setTypeface(mFont, Typeface.BOLD);
						((CheckBox)findViewById(R.id.CheckBox01)).setTypeface(mFont, Typeface.BOLD);
					}
					else {
						if(iconId!=0) {
							setContentView(R.layout.dialog_iconbutton);
							((ImageView)findViewById(R.id.icon)).setImageResource(iconId);
							dialogName = "dialog_iconbutton";
						} else {
							setContentView(R.layout.dialog_button);
							dialogName = "dialog_button";
						}
					}
					((Button)findViewById(R.id.YesButton)).setOnClickListener(new OnClickListener() {
						public void onClick(View view) {
							processAIFNETClick(xAppLink,xAppName, dialogName, loggingIndex);					
						}
					});					

					((FrameLayout)findViewById(R.id.RootView)).setOnClickListener(new OnClickListener() {
						public void onClick(View view) {
							processAIFNETClick(xAppLink,xAppName, dialogName, loggingIndex);					
						}
					});
				
					((Button)findViewById(R.id.YesButton)).setText(xButtonText);
					((Button)findViewById(R.id.YesButton)).setTypeface(mFont, Typeface.BOLD);
				}
	
				((TextView)findViewById(R.id.Text)).setText(xBannerText);
				((TextView)findViewById(R.id.Text)).setTypeface(mFont, Typeface.BOLD);
			}
	
			((ImageView)findViewById(R.id.close)).setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					trackerSend("OnlinePromo " + dialogName, "Close", xAppLink, 1);			
										
					// Only some layouts have the checkbox; others keep the flag as read, or as
					// cleared for a version notice.
					if (findViewById(R.id.CheckBox01) != null) {
						mDontShowAgain = ((CheckBox)findViewById(R.id.CheckBox01)).isChecked();
					}
					finish();
				}
			});
			
			// The event records whether the dialog was shown with or without a connection.
			if (!noNetwork)
				trackerSend("OnlinePromo " + dialogName, "Shown", xAppLink, 1);
			else
				trackerSend("OnlinePromo " + dialogName, "ShownNoNetwork", xAppLink, 1);
		}
		catch (Exception ex)
		{
			// Any exception, such as missing extras giving a null string, ends the activity
			// instead of leaving a half-built dialog.
			ex.printStackTrace();
			finish();
		}
	}


	@Override
	public void onDestroy()
	{
	    super.onDestroy();
	    
	    // save popup count 
	    SharedPreferences sp=getSharedPreferences("HelperService",0);
	    SharedPreferences.Editor spe = sp.edit();
	    
	    // All 64 pairs are rewritten, including the ones onCreate did not change.
	    for (int i=0; i<mPopupsShown.length; i++)
	    {
	        spe.putInt("mPopupsShown" + String.valueOf(i),mPopupsShown[i]);	
	        spe.putInt("mPopupsClicked" + String.valueOf(i),mPopupsClicked[i]);	
	    }
	    spe.putBoolean("mVersion_DontShowAgain", mDontShowAgain);			
	    // commit() writes synchronously before destruction finishes.
	    spe.commit();
	}
	
	public void processAIFNETClick(String xAppLink, String xAppName, String dialogName, int logging_index){
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		// For an app named Foo this appends "&referrer=utm_source%3DFoo%26utm_campaign%3Daifnet",
		// whose encoded value decodes to utm_source=Foo&utm_campaign=aifnet.
		intent.setData(Uri.parse(xAppLink + "&referrer=utm_source%3D" + xAppName + "%26utm_campaign%3Daifnet"));
		// NEW_TASK lets the target open in its own task rather than on top of this dialog.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			safedkStartActivity(this, intent);
			// Tracking and counting happen only if starting the activity did not throw; if no app
			// can handle the link, the exception is swallowed and the dialog still closes.
			trackerSend("OnlinePromo " + dialogName, "Click through", xAppLink, 1);
			if (logging_index >= 0)
			{
				mPopupsClicked[logging_index]++;
			}		
		} catch (Exception ex) {}					

		if (findViewById(R.id.CheckBox01) != null) {
			mDontShowAgain = ((CheckBox)findViewById(R.id.CheckBox01)).isChecked();
		}
		finish();
	}

	public static void safedkStartActivity(Context context, Intent intent) {
		// Logs a marker for the call before delegating; a null intent returns without starting
		// anything.
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		context.startActivity(intent);
	}

	    /*
	     * General event tracking
	     */
	protected void trackerSend(String category, String action, String label, int value)
	{
	}
}
