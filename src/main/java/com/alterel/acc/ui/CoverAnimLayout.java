/*
 * Plays a queue of icon animations: each event's icon grows and fades in, a ban mark then grows in
 * over it, and both fade out before the next icon is drawn. Callers feed events through addEvent.
 * The head of mListEvent is the icon on screen, and it is removed only when its ban step ends.
 * mFinished and mPause tell addEvent whether the chain must be restarted. The synchronized methods
 * and the animation listeners share the instance lock.
 */
package com.alterel.acc.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.speed.booster.cn.R;

import java.util.ArrayList;
import java.util.List;

public final class CoverAnimLayout extends RelativeLayout {
    
    private static final String TAG = CoverAnimLayout.class.getSimpleName();
    private static final boolean DEBUG = false;
    
    /**
     * Length in ms of each grow-and-fade step. With the 100 ms gap before the ban mark, one icon
     * takes about 150 + 100 + 150 = 400 ms before the queue advances.
     */
    private static final long ALPHA_SCALE_DURATION = 150;
    /**
     * Delays the fade-out, so each later icon adds 150 + 150 = 300 ms of fading before it is
     * drawn.
     */
    private static final long FADE_START_OFFSET = 150;
    
    private View mRootView;
    /**
     * Posts to the looper of the thread that builds this view. clear() nulls it, which ends the
     * chain through callbackFinish at the next check.
     */
    private Handler mHandler = new Handler();
    private ImageView mIconIv;
    private ImageView mBanIv;
    /**
     * Index 0 is the event being animated; it stays queued until its ban step ends.
     */
    private List<Event> mListEvent = new ArrayList<Event>();
    /**
     * Only the first icon is drawn directly; every later one starts with FadeRunnable.
     */
    private boolean mFirstAnim = true;
    private IAnimCallback mCallback;
    /**
     * Starts true so that the first addEvent starts the chain; only callbackFinish sets it back to
     * true.
     */
    private boolean mFinished = true;
    private boolean mPause;
    
    public static interface IAnimCallback {
        
        /**
         * @param isFinish
         *            true -> 动画播放到执行完成<br />
         *            false -> 动画播放到执行中
         */
        void onAnimProgress(boolean isFinish);
        void onAnimRefreshNumber();
    }
    
    /**
     * An id equal to ID_FINISH ends the chain once its ban step ends; any other id counts as
     * progress.
     */
    public static final class Event {
        public static final byte ID_PROGRESS = 1;
        public static final byte ID_FINISH = 2;
        
        public int id;
        public Drawable icon;
        
        public boolean isValid() {
            return icon != null;
        }
    }
    
    public CoverAnimLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public CoverAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CoverAnimLayout(Context context) {
        super(context);
        init();
    }
    
    public synchronized void setCallback(IAnimCallback callback) {
        mCallback = callback;
    }
    
    /**
     * After this, the next mHandler check ends the chain via callbackFinish, which then reports
     * nothing because the callback is gone.
     */
    public synchronized void clear() {
        mHandler = null;
        mCallback = null;
    }
    
	/**
	 * Null or icon-less events are dropped. A valid event restarts a finished chain or resumes a
	 * paused one. While a chain runs, the event waits until the current ban step ends and
	 * startAnim reaches it.
	 */
	public synchronized void addEvent(Event event) {
	    if (null != event && event.isValid()) {
	        mListEvent.add(event);
	    } else {
    	    return;
	    }
	    
	    if (mFinished) {
	        mFinished = false;
	    } else {
	        if (mPause) {
	            mPause = false;
	        } else {
	            // animation is already running
	            return;
	        }
	    }
	    startAnim();
    }
	
	private void init() {
	    Context context = getContext();
        // Inflates into this layout itself, so mRootView is this view.
        mRootView = LayoutInflater.from(context).inflate(R.layout.cover_anim_layout, this);
        mIconIv = (ImageView) mRootView.findViewById(R.id.iconIv);
        mBanIv = (ImageView) mRootView.findViewById(R.id.banIv);
        mBanIv.setImageDrawable(context.getResources().getDrawable(R.drawable.acc_tag_cover_ban));
        mBanIv.setVisibility(View.INVISIBLE);
    }
	
	/**
	 * An empty queue only marks the chain paused, leaving the next addEvent to resume it.
	 */
	private synchronized void startAnim() {
	    if (null == mHandler) {
            callbackFinish();
            return;
        }
	    if (mListEvent.isEmpty()) {
	        mPause = true;
	        return;
	    }
	    Event event = mListEvent.get(0);
	    if (mFirstAnim) {
	        mFirstAnim = false;
	        mHandler.post(new DrawAppIconRunnable(event.icon));
	    } else {
	        mHandler.post(new FadeRunnable());
	    }
	}
	
	/**
	 * Draws one icon growing from 10% to full size about its centre while fading in; fillAfter
	 * keeps the end state on screen.
	 */
	public final class DrawAppIconRunnable implements Runnable {
        private Drawable icon;
        
        public DrawAppIconRunnable(Drawable icon) {
            this.icon = icon;
        }
        
        @SuppressWarnings("deprecation")
		@Override
        public void run() {
            AnimationSet animSet = new AnimationSet(true);
            Animation alphaAnim = new AlphaAnimation(0, 1);
            Animation scaleAnim = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            alphaAnim.setDuration(ALPHA_SCALE_DURATION);
            scaleAnim.setDuration(ALPHA_SCALE_DURATION);
            animSet.addAnimation(alphaAnim);
            animSet.addAnimation(scaleAnim);
            animSet.setFillAfter(true);
            
            animSet.setAnimationListener(new Animation.AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {
                    synchronized (CoverAnimLayout.this) {
                        // With no callback, callbackFinish returns at once, but the end listener
                        // still schedules the ban step.
                        if (null == mCallback) {
                            callbackFinish();
                            return;
                        }
                        mCallback.onAnimRefreshNumber();
                    }
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    synchronized (CoverAnimLayout.this) {
                        if (null == mHandler) {
                            callbackFinish();
                            return;
                        }
                        mHandler.postDelayed(new DrawBanIconRunnable(), 100);
                    }
                }
            });
            
            mIconIv.setImageDrawable(icon);
            mIconIv.startAnimation(animSet);
            // Hides the ban mark left over from the previous icon.
            mBanIv.setVisibility(View.INVISIBLE);
        }
    }
	
	/**
	 * Grows the ban mark in over the current icon, then reads the head event to decide between
	 * finishing and moving on.
	 */
	private final class DrawBanIconRunnable implements Runnable {
        
        @SuppressWarnings("deprecation")
		@Override
        public void run() {
            Animation alphaAnim = new AlphaAnimation(0, 1);
            Animation scaleAnim = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            AnimationSet animSet = new AnimationSet(true);
            alphaAnim.setDuration(ALPHA_SCALE_DURATION);
            scaleAnim.setDuration(ALPHA_SCALE_DURATION);
            animSet.addAnimation(alphaAnim);
            animSet.addAnimation(scaleAnim);
            animSet.setFillAfter(true);
            
            animSet.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    synchronized (CoverAnimLayout.this) {
                        if (mListEvent.isEmpty()) {
                            mPause = true;
                            return;
                        }
                        Event event = mListEvent.get(0);
                        if (event == null) {
                            callbackFinish();
                        } else if (Event.ID_FINISH == event.id) {
                            mListEvent.remove(0);
                            callbackFinish();
                        } else {
                            // Progress is reported first, then the head is removed. startAnim then
                            // either fades toward the next icon or pauses on an empty queue.
                            if (null != mCallback) {
                                mCallback.onAnimProgress(false);
                            }
                            mListEvent.remove(0);
                            startAnim();
                        }
                    }
                }
            });
            
            mBanIv.setVisibility(View.VISIBLE);
            mBanIv.startAnimation(animSet);
        }
    }
	
	/**
	 * Fades both views out after a 150 ms offset, then draws the icon of the new head, which
	 * DrawBanIconRunnable left at index 0.
	 */
	private final class FadeRunnable implements Runnable {
        
        @SuppressWarnings("deprecation")
		@Override
        public void run() {
            Animation alphaAnim = new AlphaAnimation(1, 0);
            alphaAnim.setDuration(ALPHA_SCALE_DURATION);
            alphaAnim.setStartOffset(FADE_START_OFFSET);
            alphaAnim.setFillAfter(true);
            
            alphaAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    synchronized (CoverAnimLayout.this) {
                        if (null == mHandler) {
                            callbackFinish();
                            return;
                        }
                        Event event = mListEvent.get(0);
                        if (event == null) {
                            callbackFinish();
                        } else {
                            mHandler.post(new DrawAppIconRunnable(event.icon));
                        }
                    }
                }
            });
            
            mBanIv.startAnimation(alphaAnim);
            mIconIv.startAnimation(alphaAnim);
        }
    }
	
	/**
	 * With no callback set, this returns early and leaves mFinished unchanged, so addEvent still
	 * treats the chain as running or paused.
	 */
	public synchronized void callbackFinish() {
	    if (null == mCallback) {
            return;
        }
	    mCallback.onAnimProgress(true);
        mFinished = true;
	}
}
