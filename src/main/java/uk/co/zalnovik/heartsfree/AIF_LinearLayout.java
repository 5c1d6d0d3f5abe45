/*
 * A LinearLayout that animates its children into place after layout and animates them away on
 * request, reporting each finish to an optional Handler. A state field only moves forward, from
 * STARTING to ACTIVE to ENDING to DEAD. While STARTING, onLayout hides the children at an offset
 * start pose and posts startEntranceAnimations; the child whose entrance finishes last calls
 * onEntranceAnimationsFinished, which enables the children and sends the start message.
 * dismissLayout runs the exit with view Animations whose listener sends the end message, and
 * animationEndMessageReceived advances the state afterwards. The modes and the per-child delay
 * come from XML attributes, while setters supply the handler, the interpolators and an on/off
 * switch.
 */
package uk.co.zalnovik.heartsfree;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import java.util.Random;

public class AIF_LinearLayout extends LinearLayout {

	private Handler mActivityHandler;
	
	/**
	 * Message what codes sent to mActivityHandler: the first when the entrance finishes or is
	 * skipped, the second when the exit finishes or is skipped.
	 */
	public static final int MESSAGE_AIFLINEARLAYOUT_ANIMOVER_START = 10998;
	public static final int MESSAGE_AIFLINEARLAYOUT_ANIMOVER_END = 10999;
	
	/**
	 * Modes 1 to 4 are concrete styles; RANDOM is replaced by a pick of nextInt(4) + 1, so 1 to 4,
	 * before anything animates.
	 */
	public static final int ANIMATION_NONE = 0;
	public static final int ANIMATION_FADE = 1;
	public static final int ANIMATION_CASCADE = 2;
	public static final int ANIMATION_SLIDE = 3;
	public static final int ANIMATION_EXPAND = 4;
	public static final int ANIMATION_RANDOM = 20;
	
	public static final int STATE_STARTING = 0;
	public static final int STATE_ACTIVE = 1;
	public static final int STATE_ENDING = 2;
	public static final int STATE_DEAD = 3;
	
	/**
	 * True while a startEntranceAnimations call is queued, so several layout passes queue it only
	 * once; it is cleared when that call runs.
	 */
	private boolean mStartAnimPosted = false;
	/**
	 * Concrete entrance mode chosen in onLayout. Zero means not yet chosen, so a RANDOM pick is
	 * made once and kept across later layout passes; it is cleared again when the entrance
	 * finishes.
	 */
	private int mResolvedAnimMode = 0;
	
	/**
	 * Attached only to the exit animation that finishes last. It sends a message according to the
	 * state at that moment and does not change the state itself.
	 */
	Animation.AnimationListener animationListener = new Animation.AnimationListener()
	{
	   public void onAnimationEnd(Animation animation)
	    {	
			if(mCurrentLayoutState == STATE_ENDING)
			{
				if(mActivityHandler != null)
				{
					Message msg = mActivityHandler.obtainMessage(MESSAGE_AIFLINEARLAYOUT_ANIMOVER_END);
					mActivityHandler.sendMessage(msg);
				}
				
			}else if(mCurrentLayoutState == STATE_STARTING){
				
				if(mActivityHandler != null)
				{
					Message msg = mActivityHandler.obtainMessage(MESSAGE_AIFLINEARLAYOUT_ANIMOVER_START);
					mActivityHandler.sendMessage(msg);
				}
			}
	    }
	    public void onAnimationRepeat(Animation animation) {
	    	
	    }
	    public void onAnimationStart(Animation animation) {
	    	
	    }
	};
	
	/**
	 * The exit code applies mInterp_out only when it is non-null, and fade in either direction
	 * uses neither interpolator.
	 */
	public Interpolator mInterp_in = null;
	public Interpolator mInterp_out = null;
	private int mCurrentLayoutState = STATE_STARTING;
	/**
	 * When false, the entrance and exit are skipped and their messages are sent at once.
	 */
	private boolean mAnimationsActive = true;

	private int mAnimationStart = ANIMATION_NONE;
	private int mAnimationEnd = ANIMATION_NONE;
	
	/**
	 * Per-child stagger in milliseconds: child n starts n times this value later, with the order
	 * reversed for cascade.
	 */
	private int mAnimationElementLag = 100;	
	
	private final Random mRandomGenerator = new Random();
	
	public AIF_LinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mCurrentLayoutState = STATE_STARTING;
		
		// Indices 0, 1 and 2 of this styleable are read as the element delay, the exit mode and
		// the entrance mode.
		TypedArray t = getContext().obtainStyledAttributes(attrs, R.styleable.AIF_LinearLayout);
		String elemDelay_dp = null;
		try {
			String anim_in = t.getString(2);
			// Matching is exact and case-sensitive, so a missing attribute or an unrecognised word
			// leaves the mode at none.
			if(anim_in == null || anim_in.contentEquals("none"))
			{
				mAnimationStart = ANIMATION_NONE;
			}else if(anim_in.contentEquals("fade")){
				
				mAnimationStart = ANIMATION_FADE;
			}else if(anim_in.contentEquals("cascade")){
				
				mAnimationStart = ANIMATION_CASCADE;
			}else if(anim_in.contentEquals("slide")){
				
				mAnimationStart = ANIMATION_SLIDE;
			}else if(anim_in.contentEquals("expand")){
			
				mAnimationStart = ANIMATION_EXPAND;
			}else if(anim_in.contentEquals("random")){
			
				mAnimationStart = ANIMATION_RANDOM;
			}
			
			String anim_out = t.getString(1);
			if(anim_out == null || anim_out.contentEquals("none"))
			{
				mAnimationEnd = ANIMATION_NONE;
			}else if(anim_out.contentEquals("fade")){
				
				mAnimationEnd = ANIMATION_FADE;
			}else if(anim_out.contentEquals("cascade")){
				
				mAnimationEnd = ANIMATION_CASCADE;
			}else if(anim_out.contentEquals("slide")){
				
				mAnimationEnd = ANIMATION_SLIDE;
			}else if(anim_out.contentEquals("expand")){
				
				mAnimationEnd = ANIMATION_EXPAND;
			}else if(anim_out.contentEquals("random")){
				
				mAnimationEnd = ANIMATION_RANDOM;
			}
			
			// Lets children that are offset into the padding area still be drawn while they
			// animate, instead of being clipped.
			setClipToPadding(false);
			
			elemDelay_dp = t.getString(0);
		} finally {
			t.recycle();
		}
		
		// Parsed only after the TypedArray is recycled. A value that is not a plain integer after
		// trimming makes parseInt throw, and construction fails.
		if(elemDelay_dp != null)
			mAnimationElementLag = Integer.parseInt(elemDelay_dp.trim());
	}
	
	/**
	 * Runs as the end action of the entrance child that finishes last. It announces the start,
	 * marks the layout active, clears the resolved mode and re-enables the children that were
	 * disabled while moving.
	 */
	private void onEntranceAnimationsFinished()
	    {
		if (mActivityHandler != null) {
			Message msg = mActivityHandler.obtainMessage(MESSAGE_AIFLINEARLAYOUT_ANIMOVER_START);
			mActivityHandler.sendMessage(msg);
		}
		mCurrentLayoutState = STATE_ACTIVE;
		mResolvedAnimMode = 0;
		final int numChildren = getChildCount();
		for (int i = 0; i < numChildren; i++) {
			final View child = getChildAt(i);
	        child.setEnabled(true);
		}
	    }
	
	/**
	 * Runs after the layout pass that posted it, once child bounds are final. For each child it
	 * cancels any running property animation, resets every transform, reapplies the start offset
	 * from the child's current bounds and animates back to rest.
	 */
	private void startEntranceAnimations() {
        mStartAnimPosted = false;
        if (mCurrentLayoutState != STATE_STARTING || mAnimationStart == ANIMATION_NONE || mAnimationsActive == false)
            return;
        // Uses the mode resolved in onLayout, so a RANDOM layout animates with the same style it
        // was hidden with.
        final int animMode = mResolvedAnimMode;
        final int numChildren = getChildCount();
        // With no children, no end action is attached, so the state stays STARTING.
        for (int i = 0; i < numChildren; i++) {
            final View child = getChildAt(i);
            final int childLeft = child.getLeft();
            final int childTop = child.getTop();
            final int childWidth = child.getWidth();
            final int childHeight = child.getHeight();
            // Disabled children ignore input until onEntranceAnimationsFinished re-enables them.
            child.setEnabled(false);
            // Clearing the transforms first means a restart after another layout pass begins from
            // a clean pose, not from wherever the last run stopped.
            child.animate().cancel();
            child.setTranslationX(0f);
            child.setTranslationY(0f);
            child.setAlpha(1f);
            child.setScaleX(1f);
            child.setScaleY(1f);
            if (animMode == ANIMATION_SLIDE) {
                final float translationX;
                final float translationY;
                long delay;
                long duration;
            	// Do slide animation
            	if (i == 0) {
                    duration = 400;
                } else {
                    duration = 800;
                }
            	delay = (long) i * mAnimationElementLag;
                // The first child comes from above with its bottom on the layout's top edge, and
                // the last from below, offset by its own bottom coordinate. The middle children
                // alternate: odd indices come from the left with their right edge at 0, even ones
                // from the right, offset by left plus width.
                if (i == 0) {
                    translationX = 0;
                    translationY = -childTop - childHeight;
                }
                else if (i == numChildren - 1) {
                    translationX = 0;
                    translationY = childTop + childHeight;
                }
                else if (i % 2 == 1) {
                    translationX = -childLeft - childWidth;
                    translationY = 0;
                }
                else {
                    translationX = childLeft + childWidth;
                    translationY = 0;
                }
            	child.setTranslationX(translationX);
                child.setTranslationY(translationY);
                child.animate().translationX(0f).translationY(0f)
                        .setStartDelay(delay).setDuration(duration).setInterpolator(mInterp_in)
                        .withEndAction(i == numChildren - 1 ? () -> onEntranceAnimationsFinished() : null)
                        .start();
            }else if(animMode == ANIMATION_CASCADE){
                long duration = 500;
                // Delays run in reverse, so the last child drops first: with three children and a
                // lag of 100 they get 200, 100 and 0 ms. Child 0 starts last with the same 500 ms
                // duration, so it finishes last and carries the end action.
                final long delay = (long) (numChildren - i - 1) * mAnimationElementLag;
                child.setTranslationY(-childTop - childHeight);
                child.animate().translationY(0f)
                        .setStartDelay(delay).setDuration(duration)
                        .setInterpolator(mInterp_in)
                        .withEndAction(i == 0 ? () -> onEntranceAnimationsFinished() : null)
                        .start();
            }else if (animMode == ANIMATION_FADE){
            	 final long delay = (long) i * mAnimationElementLag;
                 long duration = 500;
                 child.setAlpha(0f);
                 child.animate().alpha(1f).setStartDelay(delay).setDuration(duration)
                         .withEndAction(i == numChildren - 1 ? () -> onEntranceAnimationsFinished() : null)
                         .start();
            }else if (animMode == ANIMATION_EXPAND){
            	 final long delay = (long) i * mAnimationElementLag;
                 long duration = 500;
                 // Sets the pivot at the child's centre so it grows out from its middle.
                 child.setPivotX(childWidth / 2f);
                 child.setPivotY(childHeight / 2f);
                 child.setScaleX(0f);
                 child.setScaleY(0f);
                 child.animate().scaleX(1f).scaleY(1f)
                         .setStartDelay(delay).setDuration(duration).setInterpolator(mInterp_in)
                         .withEndAction(i == numChildren - 1 ? () -> onEntranceAnimationsFinished() : null)
                         .start();
            }
        }
    }
	
	/**
	 * Advances the state after a finish message: ENDING becomes DEAD, STARTING becomes ACTIVE with
	 * every child re-enabled, and ACTIVE or DEAD are left as they are.
	 */
	public void animationEndMessageReceived(){

		if(mCurrentLayoutState == STATE_ENDING)
		{
			mCurrentLayoutState = STATE_DEAD;
			
		}else if(mCurrentLayoutState == STATE_STARTING){
			
			mCurrentLayoutState = STATE_ACTIVE;
			
			int end = this.getChildCount();        	

        	for(int n = 0; n < end; ++n)
    		{
        		View child = getChildAt(n);
        		child.setEnabled(true);
    		}   
		}
	}
	
	/**
	 * Acts only from ACTIVE; calls in any other state do nothing, so a second dismiss while ENDING
	 * is ignored.
	 */
	public void dismissLayout(){
		
		if(mCurrentLayoutState == STATE_ACTIVE)
		{
			// Without an exit animation, the end message goes out and the layout becomes DEAD at
			// once, skipping ENDING.
			if(mAnimationEnd == ANIMATION_NONE || mAnimationsActive == false)
			{
				if(mActivityHandler != null)
				{
					Message msg = mActivityHandler.obtainMessage(MESSAGE_AIFLINEARLAYOUT_ANIMOVER_END);
					mActivityHandler.sendMessage(msg);
				}
				mCurrentLayoutState = STATE_DEAD;
				return;
			}
			
			mCurrentLayoutState = STATE_ENDING;
			
			int animMode = mAnimationEnd;
			
			// Picks 1 to 4 anew on each dismiss, independent of the entrance pick.
			if(animMode == ANIMATION_RANDOM)
			{
				Random r = new Random();
				animMode = r.nextInt(4) + 1;
			}
			
			
	    	// With no children, no animation carries the listener, so the state stays ENDING.
	    	int numChildren = this.getChildCount();
	    	for(int n = 0; n < numChildren; ++n)
	    	{
	    		View child = this.getChildAt(n);
	    		short l = (short) child.getLeft();
	    		short t = (short) child.getTop();
	    		short w = (short) child.getWidth();
	    		short h = (short) child.getHeight();
	    		// The layout's own height. Cascade moves each child down by this amount, so every
	    		// child ends below the layout's bottom edge.
	    		final int lastY = getHeight();
	    		
	    		Animation anim = null;
	    		
	    		
	    		
	    		if(animMode == ANIMATION_SLIDE)
	    		{
	    			if(n == 0){
	    				// Uses the same directions and durations as the slide entrance, in
	    				// reverse: each child leaves toward the side it would enter from, and the
	    				// last child, with the largest delay and 800 ms, finishes last.
	    				anim = new TranslateAnimation(0, 0, 0, -t - h);
	    				anim.setDuration(400);
	    			}else if(n == numChildren - 1){
	    				anim = new TranslateAnimation(0, 0, 0, t + h);
	    				anim.setDuration(800);
	    			}else if(n % 2 == 1){
	    				anim = new TranslateAnimation(0, -l - w, 0, 0);
	    				anim.setDuration(800);
	    			}else{
	    				anim = new TranslateAnimation(0, l + w, 0, 0);
	    				anim.setDuration(800);
	    			}
	    			long delay = (long) n * mAnimationElementLag;
	        		anim.setStartOffset(delay);
	        		// These are view Animations, which move only the drawing. fillAfter keeps the
	        		// final transform so children stay hidden after the run ends instead of
	        		// snapping back.
	        		anim.setFillAfter(true);
	        		if(mInterp_out != null)
	        			anim.setInterpolator(mInterp_out);
	        		if(n == numChildren - 1)
	        		{
	        			anim.setAnimationListener(animationListener);
	        		}
	    		}else if(animMode == ANIMATION_CASCADE)
	    		{
	        		anim = new TranslateAnimation(0, 0, 0, lastY);
	        		anim.setDuration(500);
	        		// Reverse stagger: the last child falls first and child 0 falls last, so child
	        		// 0 carries the listener.
	        		long delay = (long) ((numChildren - 1) - n) * mAnimationElementLag;
	        		anim.setStartOffset(delay);
	        		anim.setFillAfter(true);
	        		if(mInterp_out != null)
	        			anim.setInterpolator(mInterp_out);
	        		if(n == 0)
	        		{
	        			anim.setAnimationListener(animationListener);
	        		}
	    		}else if(animMode == ANIMATION_FADE){
	    			anim = new AlphaAnimation(1, 0);
	    			anim.setDuration(500);
	    			anim.setStartOffset((long) n * mAnimationElementLag);
	    			anim.setFillAfter(true);
	    			if(n == numChildren - 1)
	        		{
	        			anim.setAnimationListener(animationListener);
	        		}
	    			
	    		} else if(animMode == ANIMATION_EXPAND){
	    			// Shrinks to zero around the child's centre; the pivot values are pixels
	    			// within the child.
	    			anim = new ScaleAnimation(1, 0, 1, 0, (float) w / 2, (float) h / 2);
	    			anim.setDuration(500);
	    			anim.setStartOffset((long) n * mAnimationElementLag);
	    			anim.setFillAfter(true);
	    			if(mInterp_out != null)
	        			anim.setInterpolator(mInterp_out);
	    			if(n == numChildren - 1)
	        		{
	        			anim.setAnimationListener(animationListener);
	        		}
	    			
	    		}
	    		
	    		// Each animated child is disabled so it ignores input while leaving, and nothing
	    		// in the exit path re-enables it.
	    		if(anim != null)
	    		{
	    			child.startAnimation(anim);
	    			child.setEnabled(false);
	    		}
	    		
	    	}
	    	
		}
	}
	
	public int getLayoutState()
	{
		return mCurrentLayoutState;
	}
	
	/**
	 * Runs on every layout pass but acts only while STARTING.
	 */
	public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mCurrentLayoutState != STATE_STARTING)
            return;
        // A skipped entrance still sends the start message, so the handler sees the same signal
        // either way.
        if (mAnimationStart == ANIMATION_NONE || mAnimationsActive == false) {
        	if (mActivityHandler != null) {
    			Message msg = mActivityHandler.obtainMessage(MESSAGE_AIFLINEARLAYOUT_ANIMOVER_START);
    			mActivityHandler.sendMessage(msg);
    		}
        	mCurrentLayoutState = STATE_ACTIVE;
            return;
        }
        if (mResolvedAnimMode == ANIMATION_NONE)
        	mResolvedAnimMode = mAnimationStart == ANIMATION_RANDOM ? mRandomGenerator.nextInt(4) + ANIMATION_NONE + 1 : mAnimationStart;
        final int animMode = mResolvedAnimMode;
        final int numChildren = getChildCount();
        for (int i = 0; i < numChildren; i++) {
            final View child = getChildAt(i);
            final int childLeft = child.getLeft();
            final int childTop = child.getTop();
            final int childWidth = child.getWidth();
            final int childHeight = child.getHeight();
            // Each pass cancels running entrance animations and puts children back at the hidden
            // pose. If bounds change mid-entrance, the newly posted startEntranceAnimations
            // restarts from the new bounds.
            child.animate().cancel();
            child.setEnabled(false);
            // These start poses match the ones startEntranceAnimations applies, so the children
            // are already hidden when the layout is first drawn.
            if (animMode == ANIMATION_SLIDE) {
                final float translationX;
                final float translationY;
                if (i == 0) {
                    translationX = 0;
                    translationY = -childTop - childHeight;
                }else if (i == numChildren - 1) {
                    translationX = 0;
                    translationY = childTop + childHeight;
                }
                else if (i % 2 == 1) {
                    translationX = -childLeft - childWidth;
                    translationY = 0;
                }else {
                    translationX = childLeft + childWidth;
                    translationY = 0;
                }
                child.setTranslationX(translationX);
                child.setTranslationY(translationY);
            }else if(animMode == ANIMATION_CASCADE){
                final float translation = -childTop - childHeight;
                child.setTranslationY(translation);
            }else if(animMode == ANIMATION_FADE){
            	child.setAlpha(0.0f);
            }else if(animMode == ANIMATION_EXPAND){
            	child.setPivotX(childWidth / 2f);
                child.setPivotY(childHeight / 2f);
                child.setScaleX(0f);
                child.setScaleY(0f);
            }
            
        }
        // post defers the start until after the current layout pass, and the flag stops several
        // passes from queueing duplicate runs.
        if (!mStartAnimPosted) {
            mStartAnimPosted = true;
            post(() -> startEntranceAnimations());
        }
	}
	
	/**
	 * Handler that receives the message codes. With null, messages are not sent, but state changes
	 * still happen.
	 */
	public void setActivityHandler(Handler activityHandler)
	{
		mActivityHandler = activityHandler;
	}
	
	/**
	 * Checked when each phase begins, so an animation that is already running is not stopped.
	 */
	public void setAnimationsActive(boolean active)
	{
		mAnimationsActive = active;
	}
	
	/**
	 * Both interpolators apply only to animations started after this call.
	 */
	public void setInterpolators(Interpolator interp_in, Interpolator interp_out)
	{
		mInterp_in = interp_in;
		mInterp_out = interp_out;
	}

}
