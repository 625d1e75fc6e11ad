/*
 * Extends ExpandableListView with a group header pinned over the top of the list, an animated
 * background below the first row, and header click handling. onMeasure measures the header view.
 * onLayout passes the first visible position to configureHeaderView, which asks the
 * PinnedHeaderAdapter for a state and lays the header out. dispatchDraw paints the background,
 * then the rows, then the header. Touch handling reads the header bounds and push-up offset stored
 * by that layout step, so a tap on the header reaches the adapter's configureheaderBtn.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import com.alterel.simplelistener.AnimationListenerAdapter;
import com.alterel.ui.common.UIUtils;
import com.alterel.ui.resultpage.anim.ObjectAnimation;

public class PinnedHeaderExpandableListView extends ExpandableListView {
    private static final int MAX_ALPHA = 255;

    private boolean isEnableHeaderClick = true;

    public void setEnableHeaderClick(boolean isEnableHeaderClick) {
        this.isEnableHeaderClick = isEnableHeaderClick;
    }

    /**
     * Implemented by the list's adapter. The three constants are the values getPinnedHeaderState
     * may return. configureHeaderView calls it with the group after the first visible one and with
     * the flat position of the first visible row.
     */
    public interface PinnedHeaderAdapter {
        public static final int PINNED_HEADER_GONE = 0;
        public static final int PINNED_HEADER_VISIBLE = 1;
        public static final int PINNED_HEADER_PUSHED_UP = 2;
        
        int getPinnedHeaderState(int currentGroupPsition,int id);
        void configurePinnedHeader(View header, int position);
        void configureheaderBtn(View header,float x,float y);
        int getGroupCount();
        public boolean getIsHaveHeader(int groupPosition);
    }

    private View mHeaderView;
    private Drawable mNoListHeaderBg;
    private boolean mHeaderViewVisible;

    private int mHeaderViewWidth;
    private int mHeaderViewHeight;
    
    /**
     * Vertical offset of the header while it is pushed up, zero or negative. It is reset to 0 on
     * each configureHeaderView call and added to the touch bounds, so taps follow the moved
     * header.
     */
    private int mHeaderPushUpYPos;
    
    private int mExtendHeaderHeight;

    private PinnedHeaderAdapter mAdapter;
    
    private ObjectAnimation mBgAnim;
    private Animation.AnimationListener mNoBgAnimListener;
    /**
     * While true, drawChild draws only the first child and the background starts shifted down. The
     * background animation's end listener clears it.
     */
    private boolean mEnableBgAnim;

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
        initViews();
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private float mDownX;
    private float mDownY;
    
    private void initViews() {
        try {
            UIUtils.setOverScrollMode(this);
        } catch (Throwable e) {
            
        }
        
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Set once the first child exists, so the background animation is created on the first
            // layout that has a row; later layout passes do nothing.
            boolean inited = false;
            @Override
            public void onGlobalLayout() {
                View firstChild = getChildAt(0);
                if(!inited){
                    if(firstChild!=null){
                        inited = true;
                        // The start offset is the space below the first row. With a list 800 px
                        // tall and a first row of 120 px it is 680, and the animation runs from
                        // there to 0 over 300 ms.
                        int startValue = getHeight()-firstChild.getHeight();
                        mBgAnim = new ObjectAnimation(PinnedHeaderExpandableListView.this,startValue,0f);
                        if(mEnableBgAnim){
                            mBgAnim.setValue(startValue);
                        }else{
                            mBgAnim.setValue(0f);
                        }
                        mBgAnim.setDuration(300);
                        mBgAnim.setAnimationListener(new AnimationListenerAdapter(){

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if(mNoBgAnimListener!=null){
                                    mNoBgAnimListener.onAnimationEnd(animation);
                                }
                                mEnableBgAnim = false;
                            }
                            
                        });
                    }
                }
            }
        });
    }
    
    @Override
    public boolean onRequestSendAccessibilityEvent(View child,
            AccessibilityEvent event) {
        // Returning false stops accessibility events from child rows from being passed further up
        // the view tree.
        return false;
    }
    
    public void setNoListHeaderBg(Drawable dr){
        mNoListHeaderBg = dr;
        invalidate();
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        // Disable vertical fading when the pinned header is present
        if (mHeaderView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    public View getPinnedHeaderView() {
        return mHeaderView;
    }

    public void setPinnedHeaderVisible(boolean visible) {
        mHeaderViewVisible = visible;
    }

    public boolean getPinnedHeaderVisible() {
        return mHeaderViewVisible;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The cast throws ClassCastException unless the adapter also implements
        // PinnedHeaderAdapter. Both setAdapter overloads store it the same way.
        mAdapter = (PinnedHeaderAdapter) adapter;
    }
    
    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = (PinnedHeaderAdapter) adapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        if (mHeaderView != null) {
            // The header is measured with the list's own specs so that its width and height are
            // cached for layout and for the touch hit tests.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
        if (mHeaderView != null) {
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    public void configureHeaderView(int position) {
        if (mAdapter == null || mHeaderView == null) {
            return;
        }
        
        // Converts the flat position into its group; -1 means there is no row to pin a header for.
        int group = getPackedPositionGroup(getExpandableListPosition(position));
        if (group == -1) {
            // The list view is empty
            return;
        }
        
        mHeaderPushUpYPos = 0;
        
        int gNextPos = -1;
        if((group + 1)<mAdapter.getGroupCount()){
           gNextPos = getFlatListPosition(getPackedPositionForGroup(group+1)); 
        }
        
        // A pushed-up state is kept only when the next group's header is the very next flat row;
        // otherwise the header is shown fully. For example, at position 5 a next header at flat
        // position 6 keeps pushing up, but a next header at 9, or -1 for the last group, gives
        // VISIBLE.
        int state = mAdapter.getPinnedHeaderState(group + 1,position);
        if(gNextPos != (position+1)){
            if(state == PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP){
                state = PinnedHeaderAdapter.PINNED_HEADER_VISIBLE;
            }
        }
        
        switch (state) {
        case PinnedHeaderAdapter.PINNED_HEADER_GONE: {
            mHeaderViewVisible = false;
            break;
        }

        case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE: {
            configurePinnedHeader(mHeaderView, group, MAX_ALPHA);
            mHeaderView.layout(0, mExtendHeaderHeight, mHeaderViewWidth, mHeaderViewHeight+mExtendHeaderHeight);
            mHeaderViewVisible = true;
            break;
        }

        case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP: {
            View firstView = getChildAt(0);

            if(firstView==null){
                mHeaderView.layout(0, mExtendHeaderHeight, mHeaderViewWidth, mHeaderViewHeight+mExtendHeaderHeight);
                mHeaderViewVisible = true;
                break;
            }
            
            int bottom = firstView.getBottom();
            int headerHeight = mHeaderView.getHeight();
            int y;
            int alpha;
            // The header slides up with the first visible row once that row's bottom passes above
            // the header's lower edge. With headerHeight 60, no extra offset and a bottom of 45, y
            // is -15 and alpha is 255 * 45 / 60 = 191 by integer division. The zero-height check
            // avoids dividing by zero.
            if (bottom < headerHeight+mExtendHeaderHeight) {
                y = (bottom - headerHeight)-mExtendHeaderHeight;
                if(headerHeight ==0){
                    alpha = MAX_ALPHA;
                }else{
                    alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
                }
            } else {
                y = 0;
                alpha = MAX_ALPHA;
            }
            configurePinnedHeader(mHeaderView, group, alpha);
            mHeaderView.layout(0, mExtendHeaderHeight + y, mHeaderViewWidth, mHeaderViewHeight + y + mExtendHeaderHeight);
            mHeaderViewVisible = true;
            mHeaderPushUpYPos = y;
            break;
        }
        }
    }

    /**
     * Lets the adapter bind group data into the header, then measures the header to the list's
     * inner width exactly. A non-negative layout height is used exactly, while WRAP_CONTENT or
     * MATCH_PARENT leave the height unspecified.
     */
    private void configurePinnedHeader(View header, int position, int alpha) {
        if(mAdapter==null){
            return;
        }
        mAdapter.configurePinnedHeader(mHeaderView, position);
        
        ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
        int heightMode = lp.height >= 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED;
        int heightSize = lp.height >= 0 ? lp.height : 0;

        int headerWidth = MeasureSpec.makeMeasureSpec(getWidth() - getListPaddingLeft()
                - getListPaddingRight(), MeasureSpec.EXACTLY);

        int headerHeight = MeasureSpec.makeMeasureSpec(heightSize, heightMode);

        mHeaderView.measure(headerWidth, headerHeight);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Order matters: background, then rows, then the header, so the header is painted over the
        // rows it is pinned above.
        drawNoHeaderBg(canvas);
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible && mHeaderView != null) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }
    
    @Override
    public int getPositionForView(View view) {
        if (view == mHeaderView) {
            // The header is not an adapter row, so it reports no position.
            return -1;
        }

        return super.getPositionForView(view);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean isDrawing = true;
        if (child != null) {
            // While the background animation is enabled, only the view at child index 0 is drawn
            // and every other view passed here is skipped.
            if(mEnableBgAnim){
                if(child == getChildAt(0)){
                    isDrawing = super.drawChild(canvas, child, drawingTime);
                }
            }else{
                isDrawing = super.drawChild(canvas, child, drawingTime);
            }
        }
        return isDrawing;
    }
    
    private void drawNoHeaderBg(Canvas canvas){
        if(mNoListHeaderBg!=null){
            int noHeaderTop = 0;
            // At the top of the list the background begins under the first row, for instance at
            // 120 if that row is 120 px tall. Once the list is scrolled it covers the whole list.
            // The canvas is translated by the animation value before clipping, so the clip and the
            // drawable move down together.
            if(getFirstVisiblePosition()==0){
                if(getChildAt(0)!=null){
                    noHeaderTop = getChildAt(0).getBottom();
                }
            }
            mNoListHeaderBg.setBounds(0, noHeaderTop, getWidth(), getHeight());
            canvas.save();
            if(mBgAnim !=null){
                canvas.translate(0, mBgAnim.getValue());
            }
            canvas.clipRect(mNoListHeaderBg.getBounds());
            mNoListHeaderBg.draw(canvas);
            canvas.restore();
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	boolean result = false;
        if(mHeaderViewVisible){
            // Header bounds in list coordinates. With a push-up offset of -15, no extra offset and
            // a 60 px header, a touch counts when y is above -15 and at most 45, and x is within
            // the header width.
            int boundYMin = mHeaderPushUpYPos+mExtendHeaderHeight;
            int boundYMax = boundYMin + mHeaderViewHeight;
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Consuming the down event keeps this view receiving the up event of the same
                // gesture.
                if (isEnableHeaderClick && mDownX <= mHeaderViewWidth && mDownY <= boundYMax
                        && mDownY > boundYMin) {
                    // bounds was record for compare in action up
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                float upX = ev.getX();
                float upY = ev.getY();
                float otherX = Math.abs(upX-mDownX);
                float otherY = Math.abs(upY-mDownY);
                // A tap counts only if the up point is still on the header and has moved no more
                // than the header's width and height from the down point. The adapter then gets
                // the header and the up coordinates.
                if(isEnableHeaderClick && upX <= mHeaderViewWidth && upY <= boundYMax && upY > boundYMin && otherX <= mHeaderViewWidth && otherY <= mHeaderViewHeight ){
                    if(mHeaderView != null) {
                        mAdapter.configureheaderBtn(mHeaderView,upX,upY);
                    }
                    return true;
                }
                break;
            }
        }
               
        // Exceptions thrown by the list's own touch handling are swallowed, and the event is
        // reported as not handled.
        try{
        	result = super.onTouchEvent(ev);
        }
        catch(Exception e){}
        return result;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean b = false;
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
             mDownX = ev.getX();
             mDownY = ev.getY();
             int headerBottom = mHeaderViewHeight;
             
             if(mHeaderViewVisible && mHeaderView!=null){
                 headerBottom = mHeaderView.getBottom();
             }
             
             // Intercepting a down on the header sends the rest of the gesture to onTouchEvent
             // instead of to the row beneath it. Other downs fall through to the default handling.
             if (isEnableHeaderClick && mDownX <= mHeaderViewWidth && mDownY <= mExtendHeaderHeight+headerBottom
                     && mDownY > mExtendHeaderHeight) {
                 return true;
             }
             // fall through
        default:
            b = super.onInterceptTouchEvent(ev);
             break;

        }
        return b;
    }
    
    private boolean mbCanScroll = true;
    private boolean mCanTouch = true;
    public void enableScroll(boolean b){
        mbCanScroll = b;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
	      int iAction = ev.getAction();
	      // With scrolling disabled, move events are consumed here and never reach the list or its
	      // rows. When mCanTouch is false, every event is consumed.
	      if((iAction == MotionEvent.ACTION_MOVE) && (!mbCanScroll)) {
	          return true; 
	      }
	      else{
	    	  if(!mCanTouch){
	    		  return true;
	    	  }
	    	  return super.dispatchTouchEvent(ev); 
	      }
	  }
}
