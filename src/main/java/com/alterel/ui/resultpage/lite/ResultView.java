/*
 * Hosts an expandable list of result cards beneath an animated header row. initResult must run
 * after the layout's children are inflated, because it looks them up by id. It builds the header,
 * gives the list an adapter with no groups, and starts the header animation. When that animation
 * ends, AinmaFinishL starts the stay-time counter and upAnima adds the stored groups, expands them
 * and plays the list's entry animation. Between attach and dettach, events from Core's "ui"
 * channel are forwarded to the adapter on the main thread, and dettach sends a statistics report.
 */
package com.alterel.ui.resultpage.lite;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import client.core.Core;
import client.core.model.Event;
import client.core.model.EventListener;

import com.alterel.common.Commons;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.functionactivity.report.cmlite_resultpage_new;
import com.alterel.ui.resultpage.ResultPadInfo;
import com.alterel.ui.resultpage.TimeAdder;
import com.alterel.ui.resultpage.item.BottomItem;
import com.alterel.ui.resultpage.item.wizard.WizardsItem;
import com.alterel.ui.widget.PublicShareDialog;
import com.alterel.util.DimenUtils;
import com.ixvatra.security.MoSecurityApplication;
import com.speed.booster.cn.R;

import java.util.ArrayList;
import java.util.List;

public class ResultView extends RelativeLayout implements EventListener{
	private static final String TAG = "ResultView";
	
	private boolean OPENLOG = false;	
	/*adapter*/
	private ResultExpandableListAdapter mAdapter;
	
	/* data */
	private ResultPadInfo mPadInfo;
	
	/* view */
	private ResultExpandableListView mListView;
	private ResultHeader mHerderView;
	private View mBottom;
	private Button mButton;
	
	/**
	 * Height of the header row: 224dp converted to pixels once, when the class loads.
	 */
	public static int HEADER_H = DimenUtils.dp2px(224);
	private static final int ITEM_H = DimenUtils.dp2px(88);
	private static final int GROUP_H = DimenUtils.dp2px(40);
	
	/**
	 * Groups taken from the pad info and held back until the header animation finishes; upAnima
	 * then hands them to the adapter.
	 */
	private List<ItemGroup> groups;
	
	
	public ResultView(Context context) {
		super(context);
		init();
	}

	public ResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ResultView(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		init();
	}
	
	private void init(){
		mShareDialog=new PublicShareDialog();
	}

	/**
	 * Per-source-page flag read from config; it is passed to the adapter and reported as 1 when
	 * true, 2 when false.
	 */
	private boolean isfirst;
	/**
	 * A null padInfo throws. The header's startAnima call at the end drives the rest of the setup
	 * through its finish callback.
	 */
	public void initResult(ResultPadInfo padInfo){
		if(padInfo == null || getContext() == null)
			throw new NullPointerException("ResultView, padInfo or getContext() can't be null");
		
		mPadInfo = padInfo;
		isfirst = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).getResultPageFirst(mPadInfo.mFromPage);
		
		mButton = (Button) findViewById(R.id.data_clean_click_button);
		mButton.setTextColor(getContext().getResources().getColor(R.color.result_page_bottom_button_green));
		mButton.setText(padInfo.mButtonText);
			
		mBottom = findViewById(R.id.result_bottom_layout);
		mListView = (ResultExpandableListView) findViewById(R.id.list);
		// The header must exist before addFooterView runs, because that method reads its height.
		// It is also added before setAdapter, which older ListView versions require.
		addHeaderView(padInfo);
		addFooterView(padInfo.groups);
		
		// A null or empty group list becomes a new empty list, so the later adapter add and expand
		// steps get a usable list.
		groups = padInfo.groups;
		if(groups == null || groups.isEmpty()){
			groups = new ArrayList<ItemGroup>();
		}
		
		// 先用空数据建立适配器, 头部动画结束后再加入分组
		List<ItemGroup> emptys = new ArrayList<ItemGroup>();
		mAdapter = new ResultExpandableListAdapter(getContext(),
				emptys,
				padInfo.mFromPage,
				isfirst);
		mListView.setAdapter(mAdapter);
		
		// Scrolling stays off until the layout animation set up in upAnima reaches its end.
		mListView.enableScroll(false);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setVerticalFadingEdgeEnabled(false);
		mListView.setNoListHeaderBg(new ColorDrawable(0xFFEDEDED));
		noGroupClick();
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Records that the user dragged the list at least once; reportCmLite sends this
				// value.
				if(scrollState == SCROLL_STATE_TOUCH_SCROLL ){
					if(!isslide)
						isslide = true;
				}
				mListView.onScrollChange(scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				onScrollDismissBottom(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		
		mHerderView.startAnima();
	}

	/**
	 * Groups are expanded by index 0..size-1, so this relies on the adapter's group order matching
	 * the list passed in.
	 */
	private void expandAllGroup(List<ItemGroup> groups){
		if(mListView == null || groups == null || groups.isEmpty()) return ;
		for(int i = 0 ; i<groups.size() ; i++){
			mListView.expandGroup(i);
		}
	}
	
	private void addHeaderView(ResultPadInfo padInfo){
		// Removes any earlier header so that a repeated initResult call does not stack two headers
		// in the list.
		if(mHerderView != null){
			mListView.removeHeaderView(mHerderView);
			mHerderView = null;
		}
		
		/* 添加图放在列表中 */
		mHerderView = new ResultHeader(getContext());
		// The finish callback passed here is what later triggers upAnima.
		mHerderView.setInfo(padInfo, new AinmaFinishL());
		
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT, HEADER_H);	
		if(lp != null){
			mHerderView.setLayoutParams(lp);
		}
		
		mListView.addHeaderView(mHerderView);
		mListView.setHeader(mHerderView);
	}
	
	private void addFooterView(List<ItemGroup> groups){
		// The top padding follows the header's current height, which is 0 if the header has not
		// been laid out yet.
		mListView.setPadding(0, mHerderView.getHeight(), 0, 0);
	}
	
	private void onScrollDismissBottom(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 列表顶部时隐藏滚动条
		if (mBottom != null) {
			// The scrollbar is hidden while position 0 (the header) is the first visible item and
			// shown once the user scrolls past it. This check runs only when the bottom layout was
			// found.
			if(firstVisibleItem == 0)
				mListView.setVerticalScrollBarEnabled(false);
			else
				mListView.setVerticalScrollBarEnabled(true);
		}
	}
	
	private void noGroupClick() {
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes group clicks, so tapping a group header cannot collapse
				// it.
				return true;
			}
		});
	}

	public void setBottomButtonOnClick(OnClickListener l){
		if(mButton != null){
			mButton.setOnClickListener(l);
		}
	}
	
	public void setShareOnClick(OnClickListener l){
		if(mHerderView != null){
			
		}
	}
	
	private PublicShareDialog mShareDialog = null;
    /**
     * Returns without showing anything for a null context or a finishing Activity. It reads
     * mPadInfo, so initResult must have run first.
     */
    public void showShareDialog(Context context, final boolean isHideSummaryText) {
    	if(context == null){
    		return;
    	}
    	
        if(context instanceof Activity){
        	Activity activity = (Activity)context;
        	if(activity.isFinishing()){
        		return;
        	}
        }
    	
        final Context activityContext = context;
        if (null != mShareDialog) {
        	mShareDialog.setHideSummaryText(isHideSummaryText);
        	mShareDialog.showShareDiaolog(activityContext, mPadInfo.mFromPage ,mPadInfo.mShareValue,null,
        			mPadInfo.mShareSummary,
        			mPadInfo.mShareContent);
        }
    }

    /**
     * Pauses the stay-time counter and lets the adapter send its report.
     */
    public void onPause(){
    	adder.pause();
    	if(mAdapter != null)
    		mAdapter.report();
    }
    
    public void onResume(){
    	adder.resume();
    	
    }
    private boolean isslide = false;
    /**
     * attach and dettach register and unregister this view as a listener on Core's "ui" channel,
     * which feeds onEvent.
     */
    public void attach(){
    	Core.I().addListener("ui", this);
    }
    /**
     * Clears the header, stops receiving events, then sends the page report, which includes the
     * stay time from adder.
     */
    public void dettach(){
    	if(mHerderView != null)
    		mHerderView.clear();
    	Core.I().removeListener("ui", this);
    	reportCmLite();
    }
    
    /**
     * Starts only when the header animation finishes, so the stay time is measured from that
     * point.
     */
    TimeAdder adder = new TimeAdder();
    /*保存时间*/
    private class AinmaFinishL implements ResultHeader.HeaderAnimaFinishL{
		@Override
		public void onFinished() {
			adder.start();
			upAnima();
		}
    	
    }
    
    /**
     * Adds the held groups and expands them, then installs a layout animation that plays on the
     * list's next layout pass.
     */
    private void upAnima(){
    	if(mAdapter != null){
    		mAdapter.add(groups);
    		expandAllGroup(groups);
    	}
		
		mListView.setLayoutAnimation(buildListShowLayoutAnimation());
		mListView.setLayoutAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The header's own animation is cleared as soon as the cards start animating in.
				if(mHerderView != null)
				mHerderView.clearAnimation();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Re-enables the scrolling that initResult turned off.
				if(mListView != null)
				mListView.enableScroll(true);
			}
		});
    }
    
    /*显示list锁需要的效果*/
    public static LayoutAnimationController buildListShowLayoutAnimation(){
		// Each child fades from 0 to 1 and slides up from 10% of its own height over 250 ms, with
		// overshoot. The 0.5 delay is a fraction of that duration, so each child starts 125 ms
		// after the previous one.
		AnimationSet aniSet = new AnimationSet(true);
		long duration = 250;
		AlphaAnimation aplha = new AlphaAnimation(0f, 1f);
		aplha.setDuration(duration);
		TranslateAnimation transAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.1f, 
				Animation.RELATIVE_TO_SELF, 0.0f);
		transAnim.setDuration(duration);
		aniSet.setInterpolator(new OvershootInterpolator(1.5f));
		aniSet.addAnimation(aplha);
		aniSet.addAnimation(transAnim);
		LayoutAnimationController controller = new LayoutAnimationController(aniSet,0.5f);
		return controller;
	}

    
    public void setChildClick(ResultExpandableListAdapter.ChildClick l){
    	if(mAdapter != null)
    		mAdapter.setChildClick(l);
    }

   	@Override
	public void onEvent(final Event event) {		
       	// Events can arrive on any thread; the adapter is only touched on the main thread, either
       	// directly or through post.
       	if(event != null && mAdapter != null){
   		 if(Commons.isInMainThread()){
   			 mAdapter.onEventInUiThread(event);  
   		 }else{
   			this.post(new Runnable(){		
   				@Override
   				public void run(){
   					 mAdapter.onEventInUiThread(event);
   				}
   			 });
   		 }
       	}
	}

   	/*remove item*/
   	public void remvoeItem(int posid){
   		if(mAdapter != null)
   			mAdapter.removeItem(posid);
   	}
   	
	/**
	 * Needs mPadInfo from initResult. isrecommend is 1 when there is no adapter or card_num is 0,
	 * and 2 otherwise. Example: 3 cards gives 2.
	 */
	public void reportCmLite() {
		cmlite_resultpage_new report = new cmlite_resultpage_new();
		report.isslide(isslide);
		report.pageid(mPadInfo.mFromPage);
		report.realcardnum(mAdapter != null ? mAdapter.show_num() : 0);
		report.totalcardnum(mAdapter != null ? mAdapter.card_num() : 0);
		report.isrecommend(mAdapter != null ? ((mAdapter.card_num() == 0) ? 1 : 2): 1);
		report.isfirst(isfirst ? 1 : 2);
		if(adder != null){
			report.realstaytime(adder.end());
			report.siglestaytime(adder.firstPause());
		}
		report.report();
		
		if(mAdapter != null){
			// Only a wizard item that is a WizardsItem sends its own extra report.
			BottomItem i = mAdapter.getCmWizardItem();
			if(i != null && i instanceof WizardsItem){
				WizardsItem wi = (WizardsItem) i;
				wi._report();
			}
		}
	}
   	
}
