package uk.co.zalnovik.heartsfree;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Random;

import uk.co.zalnovik.fireballUI.HelperAPIs;

/**
 * Layout that just puts effects on the screen.
 */
public class StarLayout extends FrameLayout {
	/** Base number of sway frames. */
	public static final int STAR_SWAY_FRAMES = 5;

	/** Normal anims. */
	private static final int anim_items_normal[] = {R.drawable.anim_hearts, R.drawable.anim_diamonds, R.drawable.anim_spades, R.drawable.anim_clubs};
	
	/** What animation do we currently display. */
	public int animToUse = 0;
	
	/** Random number source. */
	public Random mRandom = new Random();

	/** Size of our displayable area. */
	public int mViewSizeX = -1;
	public int mViewSizeY = -1;

	/** Time we started drawing from. */
	public long mStartTime = 0;

	/** Last frame render time. */
	public long mLastFrameTime = 0;
	
	/** One animated effect image. */
	public class StarObject {
		/** Position in view. */
		public float mPositionX;
		public float mPositionY;

		/** Original position we started from. */
		public float mPositionX_start;
		public float mPositionY_start;
		
		/** Velocity. */
		public float mVelocityX;
		public float mVelocityY;
		
		/** Image we are using. */
		public ImageView mStarImage;
		
		/** Size of image. */
		public int mSize;
		
		/** How far have we slowed down. */
		public int mXSlowdowns;
		
		/** Start and end times. */
		public int mStartTime;
		public int mLifeTime;
		public int mFadeTime;
		
		/** How many frames to sway for. */
		public int mSwayFrames;
		/** How far along sway we on? */
		public int mSways;
		/** Which dir are we swaying? */
		public int mSwaysIterator;
		/** How far do we sway? Between 0.5 and 1.0. */
		public float mSwayExtent;
		
		/**
		 * Initialise a star object with a random position and velocity.
		 */
		public void Init(int posX, int posY) {
			mXSlowdowns = 0;

			// We have to sway Max SWAY to inverse Max SWAY
			mSwayFrames = mRandom.nextInt(STAR_SWAY_FRAMES) + 2;	// +2 so we do one or more sways.
			if (mRandom.nextInt(20) < 10) {
				mSways = -mSwayFrames;
				mSwaysIterator = +1;
			} else {
				mSways = mSwayFrames;
				mSwaysIterator = -1;
			}
			mSwayExtent = (mRandom.nextFloat() * 0.5f) + 0.5f;
			
			// Times.
			mLifeTime = 800 + mRandom.nextInt(800);
			mFadeTime = 800 + mRandom.nextInt(800);
			
			// Initial position is in middle of where we passed in.
			mPositionX = posX - (((float)mSize) / 2.0f);
			mPositionY = posY - (((float)mSize) / 2.0f);
			
			// For rockets this centred target is the end point of the flight.
			mPositionX_start = mPositionX;
			mPositionY_start = mPositionY;
			// Random starting velocity depending on the animation type.

			if (animToUse == 2) {
				// nextInt needs a positive bound, so this needs a width of at least 60 px and a
				// height of at least 120 px. With 1200 x 2400, X is -10..9 and Y is -10..-29, so
				// the star always starts moving upwards.
				mVelocityX = mRandom.nextInt(mViewSizeX / 60) - ((float)mViewSizeX / 120);
				mVelocityY = - (mRandom.nextInt(mViewSizeY / 120) + ((float)mViewSizeY / 240));
			} else 	if (animToUse == 1) {
				mVelocityX = ((mRandom.nextFloat() - 0.5f) * 3.0f) * ((float)mViewSizeX / 480);
				mVelocityY = ((mRandom.nextFloat() - 0.5f) * 3.0f) * ((float)mViewSizeX / 480);			
			} else {
				mVelocityX = mRandom.nextInt(mViewSizeX / 60) - ((float)mViewSizeX / 120);
				mVelocityY = - (mRandom.nextInt(mViewSizeY / 120) + ((float)mViewSizeY / 240));
			}
		}
	}

	/** Rockets that fly from the start position to each target. */
	public StarObject mRockets[] = null;
	
	/** Stars to render. */
	public StarObject mStars[] = null;

	public int mStartPosX = 0;
	public int mStartPosY = 0;
	
	/** Android Context. */
	private final Context mContext;

	private final int FRAME_TIME = 30;

	/** The posted frame, so a new animation can take the running one's next frame off the queue. */
	private final Runnable mNextFrame = this::runStarAnimation;

	/** Constructor */
	public StarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/** Removes all effect views. */
	public void clearStarAnimation() {
		removeAllViews();
		mStars = null;
	}
	
	/** Layout pass. */
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	/** Update star positions and so on. Called after time delay. */
	public void runStarAnimation() {
		boolean keepPumping = false;
		long time_now = SystemClock.uptimeMillis();
		long time_ticks = time_now - mStartTime;

		// Upper limit for the falling speed used when easing the gravity.
		float dampening = (float) ((float)mViewSizeY / 60.0f);
		
		mLastFrameTime = time_now;
		
		// First update rockets.
		if (mRockets != null) {
			for (int i=0; i<mRockets.length; i++) {
				ViewGroup.MarginLayoutParams params = (FrameLayout.LayoutParams) mRockets[i].mStarImage.getLayoutParams();
				if (time_ticks > mRockets[i].mStartTime) {
					if (time_ticks <= mRockets[i].mStartTime + mRockets[i].mLifeTime) {
						mRockets[i].mStarImage.setVisibility(View.VISIBLE);
						
						// Update rocket position.
						float animPos = (float)(time_ticks - mRockets[i].mStartTime) / (float)mRockets[i].mLifeTime;
						
						// Ease out towards the target position.
						double anim_pos_slowdown = Math.sin(animPos * (Math.PI / 2));
						// Rockets move from the shared start point to their own centred target.
						// The sine eases out: at half the lifetime the rocket has covered 71% of
						// the distance.
						mRockets[i].mPositionX = (float) (mStartPosX + (((float)mRockets[i].mPositionX_start - mStartPosX) * anim_pos_slowdown));
						mRockets[i].mPositionY = (float) (mStartPosY + (((float)mRockets[i].mPositionY_start - mStartPosY) * anim_pos_slowdown));
						params.setMargins((int) mRockets[i].mPositionX, (int) mRockets[i].mPositionY, 0, 0);
						mRockets[i].mStarImage.setLayoutParams(params);
						keepPumping = true;

					} else {
						mRockets[i].mStarImage.setVisibility(View.INVISIBLE);
					}
				} else {
					mRockets[i].mStarImage.setVisibility(View.INVISIBLE);
				}
			}
		}
		
		// Update star positions and so on.
		for (int i=0; i<mStars.length; i++) {
			ViewGroup.MarginLayoutParams params = (FrameLayout.LayoutParams) mStars[i].mStarImage.getLayoutParams();
			// A star below the bottom edge is dropped from the layout and skipped, so it no longer
			// keeps the animation running.
			if (mStars[i].mPositionY > mViewSizeY) {
				removeView(mStars[i].mStarImage);
				continue;
			}
			if (time_ticks > mStars[i].mStartTime) {
				// This star is visible.
				mStars[i].mStarImage.setVisibility(View.VISIBLE);
				// Gravity applied each frame.
				float anim_pos_slowdown = (float)mViewSizeY / 5000.0f;
				if (animToUse == 2) {
					anim_pos_slowdown = (float)mViewSizeY / 1600.0f;
					// Stars only sway and ease their gravity once they are falling.
					if (mStars[i].mVelocityY > 0.0f) {
						float realVelocityY = mStars[i].mVelocityY;
						if (realVelocityY > dampening) {
							realVelocityY = dampening;
						}
						// Less gravity the faster we already fall.
						anim_pos_slowdown = ((float)mViewSizeY / 1600.0f) - (realVelocityY / dampening * mViewSizeY / 1600.0f * 1.0f);
						// Sway sideways.
						if (mStars[i].mSways < 0) {
							mStars[i].mVelocityX -= ((float)mViewSizeX / 1000.0f) * mStars[i].mSwayExtent;
						} else if (mStars[i].mSways > 0) {
							mStars[i].mVelocityX += ((float)mViewSizeX / 1000.0f) * mStars[i].mSwayExtent;
						}
						mStars[i].mSways += mStars[i].mSwaysIterator;
						// mSways swings between -mSwayFrames and +mSwayFrames, reversing at each
						// end. At zero the star gets no sideways push that frame.
						if (mStars[i].mSways == mStars[i].mSwayFrames) {
							mStars[i].mSwaysIterator = -1;	// So we drop.
						} else if (mStars[i].mSways == -mStars[i].mSwayFrames) {
							mStars[i].mSwaysIterator = +1;	// So we rise.
						}
					}
				} else if (animToUse == 1) {
					anim_pos_slowdown = 0.0f;
				}
				
				// Move by the current velocity.
				mStars[i].mPositionX += mStars[i].mVelocityX * 1.0f;
				mStars[i].mPositionY += mStars[i].mVelocityY * 1.0f;
				// Velocities are per frame, not per millisecond. Anim type 1 has no gravity and no
				// drag, so those stars keep a constant velocity.
				if (anim_pos_slowdown != 0.0f) {
					// Air resistance on X, gravity on Y.
					mStars[i].mVelocityX *= 0.95f;
					mStars[i].mVelocityY += anim_pos_slowdown * 1.0f;
				}
				
				params.setMargins((int) mStars[i].mPositionX, (int) mStars[i].mPositionY, 0, 0);
				mStars[i].mStarImage.setLayoutParams(params);
				// And we fade out?
				if (time_ticks > mStars[i].mLifeTime + mStars[i].mStartTime) {
					// With a fade time of 1000 ms, a star 500 ms past its lifetime is drawn at
					// alpha 0.5.
					float alpha = 1.0f - (float)(time_ticks - (mStars[i].mLifeTime + mStars[i].mStartTime)) / (float)mStars[i].mFadeTime;
					if (alpha < 0.0f) {
						alpha = 0.0f;
					} else {
						// Only a star that is still visible schedules another frame. Once every
						// star has faded or left the screen and every rocket has landed, the
						// layout clears itself.
						keepPumping = true;
					}
					mStars[i].mStarImage.setAlpha(alpha);
					// And if that takes is to 0.0f then we not visible.
					if (alpha == 0.0f) {
						mStars[i].mStarImage.setVisibility(View.INVISIBLE);
					}
				} else {
					keepPumping = true;
				}
			} else {
				// Not time to start animating us yet.
				mStars[i].mStarImage.setVisibility(View.INVISIBLE);
			}
		}
		// If we have an animation going on, schedule another frame
		if (keepPumping) {
			// Each frame posts the next one, about 33 frames per second.
			postDelayed(mNextFrame, FRAME_TIME);
		} else {
			// Get rid of me.
			clearStarAnimation();
		}
	}

	public void startStarAnimation(int posX[], int posY[], int startPosX, int startPosY) {
		// Get rid of any left over animation.
		removeCallbacks(mNextFrame);
		removeAllViews();
		// And restart new.
		mViewSizeX = getWidth();
		mViewSizeY = getHeight();
		
		// The view has no size before its first layout. The later random bounds depend on these
		// sizes, so nothing is started.
		if (mViewSizeX <= 0 || mViewSizeY <= 0) {
			return;
		}
		
		// See what image to use.
		animToUse = 2;	// Fountain stars.
		int anim_items[] = anim_items_normal;
		
		// Create an amount of stars for the position we given.
		int android_version = HelperAPIs.getAndroidVersion();
		// From Android version 11, rockets fly first and 200 stars follow. Before that there are
		// no rockets, and 60 stars start at once.
		if (android_version >= 11) {
			mRockets = new StarObject[posX.length];
			mStars = new StarObject[200];
		} else {
			mRockets = null;
			mStars = new StarObject[60];
		}
		
		mStartTime = SystemClock.uptimeMillis();
		mLastFrameTime = SystemClock.uptimeMillis();
		
		int number_sets = posX.length;	// Number of target positions.
		int min_edge = mViewSizeX;
		if (min_edge > mViewSizeY) {
			min_edge = mViewSizeY;
		}
		
		// Remember where rockets start from.
		mStartPosX = startPosX;
		mStartPosY = startPosY;
		// Create one rocket per position we given
		if (android_version >= 11) {
			for (int i=0;i<mRockets.length;i++) {
				mRockets[i] = new StarObject();
				// Integer division: a 720 px edge gives rockets of 48 px and stars of 24..47 px.
				mRockets[i].mSize = 2 * (min_edge / 30);
				mRockets[i].Init(posX[i], posY[i]);
				mRockets[i].mStarImage = new ImageView(mContext);
				// Life time scales with the distance from the start position, up to 1.5 seconds
				mRockets[i].mStartTime = i * 50;
				// Lifetime is the share of startPosY covered on the way up. With startPosY 1000
				// and a target Y of 400, the rocket flies for 1500 * 0.6 = 900 ms.
				mRockets[i].mLifeTime = ((int) (1500.0f * ((float)(startPosY - posY[i]) / startPosY)));
				// Left margin for setting position, see image layout
				ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(mRockets[i].mSize, mRockets[i].mSize, Gravity.LEFT + Gravity.TOP);
				params.setMargins(startPosX, startPosY, 0, 0);
				mRockets[i].mStarImage.setLayoutParams(params);
				// With exactly three targets the image cycles by index. Otherwise each target
				// keeps one suit.
				if (posX.length == 3) {
					mRockets[i].mStarImage.setImageResource(anim_items[i % anim_items.length]);
				} else {
					mRockets[i].mStarImage.setImageResource(anim_items[(i % number_sets) % anim_items.length]);
				}
				// Add the image hidden until its start time
				addView(mRockets[i].mStarImage);		
				mRockets[i].mStarImage.setVisibility(View.INVISIBLE);
			}
		} else {
			mRockets = null;
		}
		
		for (int i=0;i<mStars.length;i++) {
			mStars[i] = new StarObject();
			mStars[i].mSize = min_edge / 30 + mRandom.nextInt(min_edge / 30);
			// Stars are dealt round-robin over the targets. With 3 targets, 200 stars split
			// 67/67/66.
			mStars[i].Init(posX[i % number_sets], posY[i % number_sets]);
			mStars[i].mStarImage = new ImageView(mContext);
			// Stars start once their rocket has arrived.
			if (android_version >= 11) {
				// Rocket i % number_sets ends at its start time plus its lifetime, so its stars
				// appear 50 ms before it arrives.
				mStars[i].mStartTime = mRockets[i % number_sets].mLifeTime - 50 + (i % number_sets) * 50;
			} else {
				mStars[i].mStartTime = 0;
			}
			// Left margin for setting position, see image layout
			ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(mStars[i].mSize, mStars[i].mSize, Gravity.LEFT + Gravity.TOP);
			params.setMargins((int) mStars[i].mPositionX, (int) mStars[i].mPositionY, 0, 0);
			mStars[i].mStarImage.setLayoutParams(params);
			if (posX.length == 3) {
				mStars[i].mStarImage.setImageResource(anim_items[i % anim_items.length]);
			} else {
				mStars[i].mStarImage.setImageResource(anim_items[(i % number_sets) % anim_items.length]);
			}
			// Add the image hidden until its start time
			addView(mStars[i].mStarImage);		
			mStars[i].mStarImage.setVisibility(View.INVISIBLE);
		}
		// Run the first frame after a delay.
		postDelayed(mNextFrame, FRAME_TIME);
	}
}
