/*
 * Hosts a single feedback page inside a tab strip and pager. onCreate reads the optional source
 * extra, then sets up the title bar, whose back action hides the keyboard and closes the screen.
 * It then puts one FeedbackFragment into mTabList, which the inner adapter serves to the
 * ViewPager. Events delivered on the UI thread go to the base class first and are then passed to
 * that fragment.
 */
package com.alterel.functionactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import client.core.Core;
import client.core.model.Event;

import com.alterel.bitmapcache.AppIconImageView;
import com.alterel.functionfragment.BaseFragment;
import com.alterel.functionfragment.FeedbackFragment;
import com.alterel.ui.widget.FlatTitleLayout;
import com.alterel.ui.widget.PagerSlidingTabStrip;
import com.speed.booster.cn.R;

import java.util.ArrayList;

/**
 * 意见与建议
 */
public class FeedBackActivity extends BaseFragmentActivity
{
	/**
	 * Extra key holding the caller's source code; FROM_CPU is one value for it.
	 */
	public static final String FROM = "from_type";
    public static final int  FROM_CPU      = 1;

	public static Intent getLaunchIntent(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, FeedBackActivity.class);
		return intent;
	}

	/**
	 * Same as the one-argument builder, but also stores from under FROM, which handleIntent reads
	 * back.
	 */
	public static Intent getLaunchIntent(Context context, int from) {
		Intent intent = new Intent();
		intent.setClass(context, FeedBackActivity.class);
        intent.putExtra(FROM, from);
		return intent;
	}
		
	private ArrayList<Fragment> mTabList	= new ArrayList<Fragment>();				// 标签列表
	private PagerSlidingTabStrip mTab 		= null;										// 标签
	private ViewPager 			mPager 		= null;										// 页面
	private FeedbackFragment 	mFragFeedback;											// 意见与建议
	private String 				mIconUrl;												// 图标网址

    /**
     * Source code from the launch intent; stays 0 when the intent carries no FROM extra, as with
     * the one-argument getLaunchIntent.
     */
    private int mFromType = 0;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_feedback);
        handleIntent();
		initTitleView();
		initView();
	}

    private void handleIntent() {
        mFromType = getIntent().getIntExtra(FROM, 0);
    }
	
	private void initTitleView(){
		FlatTitleLayout titleLayout = (FlatTitleLayout) findViewById(R.id.feedback_title_layout);
		titleLayout.setBackgroundResource(R.drawable.task_title_repeat);
		titleLayout.setTitle(getResources().getString(R.string.feedback_by_alterel));
		titleLayout.setMenuVisibility(View.GONE);
		titleLayout
				.setOnTitleClickListener(new FlatTitleLayout.OnTitleClickListener() {

					public void onTitleClick(FlatTitleLayout.ClickType click) {
						switch(click){
						case BACK:
							// The keyboard is hidden before finish, while the focused view still
							// has a window token to hide it from.
							hideInput();
							finish();
							break;
						default:
							break;
						}
					}
				});
	}
	
	// 初始化视图
	private void initView() {
		// 1、意见与建议
		mFragFeedback = FeedbackFragment.newInstance();									// 意见与建议
		// mTabList must be filled before the adapter is set on the pager, because getCount and
		// getItem read it directly.
		mTabList.add(mFragFeedback);
		// 2、视图列表
		mTab = (PagerSlidingTabStrip) findViewById(R.id.pst_indicator);
		mPager = (ViewPager) findViewById(R.id.vPager);

		// 3、设置数据
		MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(adapter);
		
		// 4、设置PageStripTab
		mTab.setViewPager(mPager);
		// A zero underline height hides the strip's bottom line.
		mTab.setUnderlineHeight(0);
		mTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
			}
			
			@Override
			public void onPageScrolled(int index, float arg1, int arg2) {

			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		}); 
	}
	
	/**
	 * Pages come straight from mTabList. getPageTitle casts each entry to BaseFragment, so any
	 * fragment added there must extend it or the cast throws ClassCastException.
	 */
	public class MyPagerAdapter extends FragmentStatePagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			return mTabList.get(index);
		}

		@Override
		public int getItemPosition(Object arg0) {
			// POSITION_NONE makes the pager treat every page as changed whenever
			// notifyDataSetChanged is called, so pages are rebuilt rather than kept.
			return FragmentStatePagerAdapter.POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return ((BaseFragment) mTabList.get(position)).getTitle();
		}

		@Override
		public int getCount() {
			return mTabList.size();
		}
	}
	
	public void hideInput(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// isActive() with no argument reports whether the input method is active at all; the
		// checks below return quietly when nothing has focus or the focused view has no window
		// token.
		boolean isOpen = imm.isActive();
		if (isOpen) {
			View currentFocus = getCurrentFocus();
			if(currentFocus != null){
				IBinder binder = currentFocus.getWindowToken();
				if(binder != null){
					imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Registers this activity with Core for "ui" events each time it pauses.
		Core.I().addListener("ui", this);
	}
	
	@Override
	protected void onEventInUiThread(Event e) {
		super.onEventInUiThread(e);
		// mFragFeedback is null until initView runs, so events arriving earlier reach only the
		// base class.
		if(null != mFragFeedback){
			mFragFeedback.onEventInUiThread(e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppIconImageView.handleWhenActivityDestroy(this);
	}
}
