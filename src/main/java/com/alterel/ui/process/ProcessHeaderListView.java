/*
 * Wraps a TouchListView in a RelativeLayout and lays a header container over its top edge that
 * shows the header of the section currently at the top of the list. A scroll listener finds the
 * adapter row just below that overlay and asks the ProcessSectionAdapter for the row's section and
 * whether the neighbouring sections have header views. It then swaps the overlay header, animates
 * it between two header heights, or slides it up as the last row of a headed section leaves.
 * setAdapter has to be called before the list scrolls, because the listener uses mAdapter
 * directly.
 */
package com.alterel.ui.process;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.alterel.ui.common.UIUtils;
import com.alterel.ui.widget.TouchListView;

public class ProcessHeaderListView extends RelativeLayout {
    private TouchListView mListView;
    private RelativeLayout mHeader;
    private ProcessSectionAdapter mAdapter;
    /**
     * Last header view added to mHeader; clearing the overlay or collapsing it to zero height
     * leaves this value unchanged.
     */
    private View mCurrentHeaderView;
    /**
     * Section of the last header actually added; sections without a header view never overwrite
     * it.
     */
    private int mCurrentHeaderSectioin;

    public ProcessHeaderListView(Context context) {
        super(context);
        init(context);
    }

    public ProcessHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    //初始化
    private void init(Context context) {
        //列表
        mListView = new TouchListView(getContext());
		// The list fills the whole layout and is added first, so the header container added after
		// it is drawn on top.
		RelativeLayout.LayoutParams mlp = new RelativeLayout.LayoutParams
			( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
        mlp.addRule( RelativeLayout.ALIGN_PARENT_TOP );
        mListView.setLayoutParams( mlp );
        mListView.setOnScrollListener(new HeaderListViewOnScrollListener());
        mListView.setDividerHeight(0);
        UIUtils.setOverScrollMode(mListView); 
        addView(mListView);
        
        //标题头
        mHeader = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams
			( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
        lp.addRule( RelativeLayout.ALIGN_PARENT_TOP );        
        mHeader.setLayoutParams(lp);
        // Header children sit against the container's bottom edge while its height changes during
        // a transition.
        mHeader.setGravity(Gravity.BOTTOM);
        addView(mHeader);
    }

    //设置适配器
    public void setAdapter(ProcessSectionAdapter adapter) {
        mAdapter = adapter;
        mListView.setAdapter(adapter);
    }

    //获取标题头视图
    public View getCurrentHeaderView(){
    	return mCurrentHeaderView;
    }
    //获取标题头的序号
    public int getCurrentSectioin() {
		return mCurrentHeaderSectioin;
	}
    //标题头滚动监听
    private class HeaderListViewOnScrollListener implements AbsListView.OnScrollListener {

        private int previousFirstVisibleItem = -1;
        private int direction = 0;
        private int actualSection = 0;
        private boolean scrollingStart = false;
        private boolean doneMeasuring = false;
        private int lastResetSection = -1;
        private View previous;
        private View next;
        private int prevH;
        private int nextH;
        private boolean noHeaderUpToHeader = false;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            // Shifts the position so that 0 is the adapter's first row rather than the list's
            // first HeaderView.
            firstVisibleItem -= mListView.getHeaderViewsCount();

            // 第一个可见项属于列表的HeaderView时，清除标题头
            if (firstVisibleItem < 0) {
                mHeader.removeAllViews();
                return;
            }
            // 当第一个item可见时，添加第一个item的sectionHeader
            if(totalItemCount > 0 && firstVisibleItem == 0) {
                addSectionHeader(0);
            }
            
            // item数量大于0，且可见的第一个item序号改变时，获得它前后的header的高度，设置noHeaderUpToHeader 的滚动情况
            int realFirstVisibleItem = getRealFirstVisibleItem(firstVisibleItem,  visibleItemCount);
            // Recomputes only when that row changes; previousFirstVisibleItem starts at -1, so the
            // first callback with a visible row always enters.
            if(totalItemCount > 0 && previousFirstVisibleItem != realFirstVisibleItem) {
                // Positive when scrolling toward later rows, negative toward earlier ones; moving
                // from row 4 to row 5 gives 1.
                direction = realFirstVisibleItem - previousFirstVisibleItem;
                actualSection = mAdapter.getSection(realFirstVisibleItem);
                boolean currIsHeader = mAdapter.isSectionHeader(realFirstVisibleItem);
                boolean prevHasHeader = mAdapter.hasSectionHeaderView(actualSection-1);
                boolean nextHasHeader = mAdapter.hasSectionHeaderView(actualSection+1);
                boolean currHasHeader = mAdapter.hasSectionHeaderView(actualSection);
                boolean currIsLast = mAdapter.getRowInSection(realFirstVisibleItem) == mAdapter.numberOfRows(actualSection) - 1;
                boolean currIsFirst = mAdapter.getRowInSection(realFirstVisibleItem) == 0;
                
                // 获得是否需要滚动
                boolean needScrolling = currIsFirst && !currHasHeader && prevHasHeader && realFirstVisibleItem != firstVisibleItem;
                // The top row is the last of a headed section followed by a headerless one, and at
                // least half of it has passed above the top edge.
                boolean needNoHeaderUpToHeader = currIsLast && currHasHeader && !nextHasHeader && realFirstVisibleItem == firstVisibleItem
                        && Math.abs(mListView.getChildAt(0).getTop()) >= mListView.getChildAt(0).getHeight() / 2;
                noHeaderUpToHeader = false;
                // A header row whose previous section has no header is shown at once, using the
                // earlier section when scrolling backward.
                if(currIsHeader && !prevHasHeader && firstVisibleItem >= 0) {
                    resetHeader(direction < 0 ? actualSection-1 : actualSection);
                }
                else if((currIsHeader && firstVisibleItem > 0) || needScrolling) {
                    startScrolling();
                }
                else if(needNoHeaderUpToHeader) {
                    noHeaderUpToHeader = true;
                }
                else if(lastResetSection != actualSection) {
                    resetHeader(actualSection);
                }
                previousFirstVisibleItem = realFirstVisibleItem;
            }

            // 当需要滚动的时候，重新设置位置和测量
            if(scrollingStart) {
                // Top of the incoming row among the visible children; it becomes negative once
                // that row passes above the list's top.
                int scrolled = realFirstVisibleItem >= firstVisibleItem ? mListView.getChildAt(realFirstVisibleItem - firstVisibleItem).getTop() : 0;

                // 设置测量
                if(!doneMeasuring) {
                    setMeasurements(realFirstVisibleItem, firstVisibleItem);
                }

                // 将标题滚到合适的位置
                int headerH = 0;
                if(doneMeasuring) {
                    int diff = (prevH - nextH) * direction;
                	// Interpolates the overlay height by how far the incoming row has moved:
                	// direction 1, prevH 60, nextH 40, scrolled -20 gives 40 + 20*20/60 = 46.
                	headerH = (direction > 0 ? nextH : prevH) + Math.abs(scrolled) * diff / (direction < 0 ? nextH : prevH);
                }
                // Pushes the overlay up by the amount the incoming row's top lies above headerH;
                // scrolled 20 with headerH 46 scrolls it by 26.
                mHeader.scrollTo(0, -Math.min(0, scrolled - headerH));
                // Relayout happens only when the interpolated height actually differs from the
                // current one.
                if(doneMeasuring && headerH != mHeader.getLayoutParams().height) {
                    RelativeLayout.LayoutParams p = (LayoutParams) (direction < 0 ? next.getLayoutParams() : previous.getLayoutParams());
                    p.topMargin = headerH - p.height;
                    mHeader.getLayoutParams().height = headerH;
                    mHeader.requestLayout();
                }
            }

            // item可见且header tag也可见，且滚动标题回退至headerView隐藏部分
            if (noHeaderUpToHeader) {
                if(lastResetSection != actualSection) {
                    addSectionHeader(actualSection);
                    // actualSection + 1 makes the check above fail for the rest of this section,
                    // so the header is not added again.
                    lastResetSection = actualSection + 1;
                }
                mHeader.scrollTo(0, mHeader.getLayoutParams().height - (mListView.getChildAt(0).getHeight() + mListView.getChildAt(0).getTop()));
            }
        }
        
        // 允许滚动，初始化标记,lastresetSection为初始值-1
        private void startScrolling() {
            // Clearing lastResetSection lets resetHeader run again for any section once the
            // transition ends.
            scrollingStart = true;
            doneMeasuring = false;
            lastResetSection = -1;
        }

        /**
         * Ends any transition and shows the section's header; recording the section lets the
         * listener skip repeated resets.
         */
        private void resetHeader(int section) {
            scrollingStart = false;
            addSectionHeader(section);
            mHeader.requestLayout();
            lastResetSection = section;
        }
        //设置header的尺寸
        private void setMeasurements(int realFirstVisibleItem, int firstVisibleItem) {
            // Scrolling forward, nextH is the incoming header row's height and prevH the current
            // overlay header's height. Scrolling backward, the earlier section's header is loaded
            // into the overlay and scrolled up by prevH so it can slide in.
            if(direction > 0) {
                nextH = realFirstVisibleItem >= firstVisibleItem ? mListView.getChildAt(realFirstVisibleItem - firstVisibleItem).getMeasuredHeight() : 0;
            }
            previous = mHeader.getChildAt(0);
            prevH = previous != null ? previous.getMeasuredHeight() : mHeader.getHeight();
            if(direction < 0) {
                if(lastResetSection != actualSection - 1) {
                    addSectionHeader(Math.max(0, actualSection - 1));
                    next = mHeader.getChildAt(0);
                }
                nextH = mHeader.getChildCount() > 0 ? mHeader.getChildAt(0).getMeasuredHeight() : 0;
                mHeader.scrollTo(0, prevH);
            }
            doneMeasuring = previous != null && prevH > 0 && nextH > 0;
        }
        //添加section header
        private void addSectionHeader(int actualSection) {
            // The overlay keeps at most one header child; the old one is removed before a new one
            // is added.
            View previousHeader = mHeader.getChildAt(0);
            if(previousHeader != null ) {
                mHeader.removeViewAt(0);
            }
            if(mAdapter.hasSectionHeaderView(actualSection)) {
                mCurrentHeaderSectioin = actualSection;
                View header = mAdapter.getSectionHeaderView(actualSection, null, null);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams
					( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
                header.setLayoutParams(lp);
                // Measured at the container's width with unbounded height, so its natural height
                // can size the container before layout.
                header.measure(
                    MeasureSpec.makeMeasureSpec(mHeader.getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                );
                mHeader.getLayoutParams().height = header.getMeasuredHeight();
                // Consuming every touch keeps taps on the header from reaching the list rows drawn
                // beneath it.
                header.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                header.scrollTo(0,0);
                mHeader.scrollTo(0, 0);
                mHeader.addView(header,0);
                mCurrentHeaderView = header;
            } else {
                // A section without a header view collapses the overlay to zero height.
                mHeader.getLayoutParams().height = 0;
                mHeader.scrollTo(0, 0);
            }
        }
        //计算最适合的第一项可见
        private int getRealFirstVisibleItem(int firstVisibleItem, int visibleItemCount) {
            // Returns -1 when nothing is visible, which makes the scroll offset above 0.
            if (visibleItemCount == 0) {
                return -1;
            }

            // Adds up child heights from the top until the total reaches the overlay height. With
            // overlay 50, row 0 at top -10 and height 40, and row 1 of height 40, the total goes
            // -10, 30, 70, the count reaches 2, and first + 1 is returned.
            int totalHeight = mListView.getChildAt(0).getTop();
            int nextFirstVisibleItem = 0;
            while(totalHeight < mHeader.getHeight() && nextFirstVisibleItem < visibleItemCount) {
                totalHeight += mListView.getChildAt(nextFirstVisibleItem).getHeight();
                nextFirstVisibleItem++;
            }
            return Math.max(firstVisibleItem, firstVisibleItem + nextFirstVisibleItem - 1);
        }

    }
}
