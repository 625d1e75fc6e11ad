/*
 * Inflates a card of up to four app icons with names, a reminder-text panel under it and a
 * timeline list, then animates the card down into view or greys, shrinks and lifts it away.
 * startDown reads the current app list and the stored mode-open flag, fills the icon slots and
 * either shows the card as is or runs startDownAnim once layout is done. startUp and
 * animBtnClicked run the reverse chain: iconChangeToGray, appIconShrink, appIconMove, then
 * remindTvMoveUp or remindTvSlideIn. Heights measured in layout listeners are passed to the
 * timeline. Timeline records arrive later through onFinish.
 */
package com.alterel.boost.acc.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.boost.lowbatterymode.LBMDataWrapper;
import com.alterel.cloudconfig.CloudCfgDataWrapper;
import com.alterel.common.Commons;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.dao.LowBatteryModeData;
import com.alterel.func.cache.BitmapLoader;
import com.alterel.func.process.ProcessModel;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 细化省电自定义View
 */
public class BatterySaveLayout extends RelativeLayout implements LBMDataWrapper.ILoadDataCallBack{
	private Context mCtx;
	private final int APP_ICON_INTERVAL = 0;
	private final int APP_WIDTH = 70;
	private LinearLayout mCardBottomRemindTextLayout;  //移动卡片下部的提示文本布局
	private RelativeLayout mBatterySaveCardAppIcon;    //放四个应用盛装容器
	private LinearLayout mAppIconCardTitleTextViewLayout;//放卡片呼吸动画标题&说明布局

	/**
	 * The 2600 ms total is split in 26ths: shrink 10/26 = 1000 ms, each move 5/26 = 500 ms,
	 * stagger 2/26 = 200 ms, reminder rise 5/26 = 500 ms. startUp(long) recomputes all four from a
	 * new total.
	 */
	private long mTotalTime = 2600L;          //总时间
	private long mShrinkIconTime = (long)((float)(mTotalTime*10)/26f);      //图标收缩所需时间
	private long mMoveIconTime = (long)((float)mTotalTime*5f/26f);         //移动图标所需时间
	private long mMoveIntervalTime = (long)((float)mTotalTime*2f/26f);	   //每个图标移动间隔
	private long mTvMoveTime = (long)((float)mTotalTime*5f/26f);	     //提示向上移动所需时间

	private TextView mTvTitle;         //卡片标题
	private TextView mTvTitleVice ;    //卡片副标题

	private Button mBtn;            //return to boost按钮
	private Button mBottomBtn;    //刷新，不活跃应用
	private TextView mExpandEmptyTv;   //扩充动画释放的空间
	/**
	 * Makes the global layout listener registered in startDown call startDownAnim only once,
	 * because that listener stays attached and fires on every layout pass.
	 */
	private boolean mIsDown = false;

	private boolean isAlreadyMeasured = false;
	/**
	 * Set by startUp(long) so a second call returns at once. It is cleared when the card is found
	 * invisible, or at the end of remindTvMoveUp or remindTvSlideIn.
	 */
	private boolean mAnimUpIsOnShow = false;    //是否正在播放上浮动画
	private int mExpandHight = 0;

	/**
	 * Set by animBtnClicked and read and cleared in appIconMove's end listener, which uses it to
	 * pick the fade-out ending over the slide-up ending.
	 */
	private boolean mBtnIsClickedToChooseAnim = false; //是否点击了切换模式按钮来上浮/恢复动画

	private View mBottomeLineAboveCardBottomeTv;  //卡片下部提示文本上方的横线
	private View mBottomeLineCardAppIconMove;    //卡片移动上部下方的横线

	private TimeLineLayout mTimeLineLayout; //时间线自定义view

	/**
	 * Holds the views of one icon slot: the wrapper that is moved and scaled, the icon that is
	 * greyed and the name label.
	 */
	class AppView{
		private LinearLayout mAppWrapper;
		private ImageView mAppIcon;
		private TextView mAppname;
	}
	/**
	 * Number of slots filled by loadAppIconAndName, from 0 to 4. Every per-slot loop stops here,
	 * so before startDown fills the slots those loops do nothing.
	 */
	private int mAppSize = 0;
	/**
	 * After init this holds four entries, where index i is slot i+1 of the inflated layout.
	 */
	private ArrayList<AppView> mAppViews = new ArrayList<AppView> ();

	public BatterySaveLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
		init();
	}

	/**
	 *  @Title: init.
	 *  @Description: 初始化数据. 
	 *  @return void
	 */
	private void init(){
		// Passing this as the root attaches the inflated children directly to this view, which is
		// what lets the findViewById calls below find them.
		LayoutInflater.from(mCtx).inflate(R.layout.battery_save_layout,this);
		/*资源初始化*/
		/*移动卡片*/
		mTvTitleVice = (TextView)findViewById(R.id.appIconMove_tv_title_vice);
		mAppIconCardTitleTextViewLayout = (LinearLayout)findViewById(R.id.battery_save_card_tv_layout);
		// Each of these four loops runs exactly once and binds one numbered slot. The add order
		// fixes index 0 to slot 1 through index 3 to slot 4.
		for (int i = 0; i < 1; i++){
			AppView appView = new AppView();
			appView.mAppIcon = (ImageView)findViewById(R.id.appIcon_1);
			appView.mAppname = (TextView)findViewById(R.id.appName_1);
			appView.mAppWrapper = (LinearLayout)findViewById(R.id.appAndTvLayout_1);
			mAppViews.add(appView);
		}
		for (int i = 0; i < 1; i++){
			AppView appView = new AppView();
			appView.mAppIcon = (ImageView)findViewById(R.id.appIcon_2);
			appView.mAppname = (TextView)findViewById(R.id.appName_2);
			appView.mAppWrapper = (LinearLayout)findViewById(R.id.appAndTvLayout_2);
			mAppViews.add(appView);
		}
		for (int i = 0; i < 1; i++){
			AppView appView = new AppView();
			appView.mAppIcon = (ImageView)findViewById(R.id.appIcon_3);
			appView.mAppname = (TextView)findViewById(R.id.appName_3);
			appView.mAppWrapper = (LinearLayout)findViewById(R.id.appAndTvLayout_3);
			mAppViews.add(appView);
		}
		for (int i = 0; i < 1; i++){
			AppView appView = new AppView();
			appView.mAppIcon = (ImageView)findViewById(R.id.appIcon_4);
			appView.mAppname = (TextView)findViewById(R.id.appName_4);
			appView.mAppWrapper = (LinearLayout)findViewById(R.id.appAndTvLayout_4);
			mAppViews.add(appView);
		}

		/*Remindtv*/
		mCardBottomRemindTextLayout = (LinearLayout)findViewById(R.id.cardBottomRemindTextLayout);
		mBatterySaveCardAppIcon = (RelativeLayout)findViewById(R.id.battery_save_include_app_icon_layout);
		mBottomeLineAboveCardBottomeTv = findViewById(R.id.battery_save_bottome_tv_line);

		mBottomeLineCardAppIconMove = findViewById(R.id.card_app_icon_move_bottome_line);

		mTvTitle = (TextView)findViewById(R.id.appIconMove_tv_title);
		/*return to boost !!!*/
		mBtn = (Button)findViewById(R.id.optimize_btn);
		mBtn.setBackgroundResource(R.drawable.green_btn_style);

		/*bottomBtn , 刷新，不活跃应用  */
		mBottomBtn = (Button)findViewById(R.id.bottom_btn);

		/*time line adhere*/
		mTimeLineLayout = (TimeLineLayout)findViewById(R.id.time_line_achievement_list);

		// Widths and heights are zero until the first layout. This listener therefore waits for
		// it, spaces the icons and records the reminder panel's full height. The flag turns later
		// layout passes into no-ops.
		final ViewTreeObserver vto = mTvTitleVice.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if(!isAlreadyMeasured){
					resetLocation();    //图标和提示文本UI重绘
					isAlreadyMeasured = true;
					mOriginalBottomCardHeight = (float)mCardBottomRemindTextLayout.getHeight();   //卡片部高度
				}
			}
		});
		// Starts an asynchronous load with this view as the callback, so the timeline is filled
		// only when onFinish runs.
		LBMDataWrapper.getInst().asynLoadDataBase(this, System.currentTimeMillis(), 10, true);
	}

	/**
	 *  @Title: timeLineDataChange.
	 *  @Description: 时间线数据修改
	 *  @return void
	 */
	public void timeLineDataChange(boolean clickSwitch , boolean switchOn){
		// When the switch was not clicked, only item 4 is added. When it was clicked and switched
		// on, item 1 is added, plus item 4 unless the data state is 1. When it was switched off,
		// item 2 is added, plus item 8 if enough time has passed.
		if(clickSwitch){
			if(!switchOn){

				mTimeLineLayout.addNewItemBySelf(2);
				/*如果时间间隔大于A(单位分钟)，增加省电成就弹出 云配置 恢复正常条目*/
				int interval = CloudCfgDataWrapper.getCloudCfgIntValue(
						"low_battery" ,
						"achievement_time_inter_min" , 30);
				// The minutes stay an int until they are multiplied by 1000L. The default 30 gives
				// 30 * 60 = 1800, then 1,800,000 ms.
				long interval_ms = interval * 60 * 1000L;
				long curTime = System.currentTimeMillis();
				// The elapsed time since the stored last-show time must be strictly greater than
				// the interval. With the default, item 8 appears only after more than 30 minutes.
				if((curTime - ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance().getApplicationContext()).getLowBatteryModeAchivementLastshowTime())
						>  interval_ms){
						mTimeLineLayout.addNewItemBySelf(8);
				}
			}else{
				if(LBMDataWrapper.getInst().getCurrDataState() == 1){
					mTimeLineLayout.addNewItemBySelf(1);
				}else{
					mTimeLineLayout.addNewItemBySelf(1);
					mTimeLineLayout.addNewItemBySelf(4);
				}
			}
		}else{
			//省电小助手自动关闭
			mTimeLineLayout.addNewItemBySelf(4);
		}
	}

	/**
	 *  @Title: resetLocation.
	 *  @Description: 调整图标到规定位置
	 *  @return void
	 */
	private void resetLocation(){
		// The unqualified LayoutParams here is RelativeLayout.LayoutParams, so the wrapper's
		// parent must use that type or the cast fails.
		LayoutParams lp = (LayoutParams) mAppViews.get(0).mAppWrapper.getLayoutParams();
		// setMargins takes pixels, so the first slot sits 60 px in and 30 px down whatever the
		// screen density.
		lp.setMargins(60, 30, 0,0);
		int totalWeigth = mBatterySaveCardAppIcon.getWidth() - lp.leftMargin*2;
		int weight = mAppViews.get(0).mAppWrapper.getWidth();
		// Four wrappers of equal width leave three gaps. A 600 px card gives 600 - 120 = 480, and
		// 90 px wrappers give (480 - 360) / 3 = 40 px per gap. Integer division drops any
		// remainder.
		int tempWeigth = (totalWeigth - weight*4)/3;
		mExpandHight = mBatterySaveCardAppIcon.getHeight();
		/* mAppIconCardTitleTextViewLayout */
		mAppViews.get(0).mAppWrapper.setLayoutParams(lp);
		// Only slots after the first get the gap as a left margin. If mAppSize is still 0 on the
		// first layout, only slot 1 is moved.
		for (int i = 1; i < mAppSize; i++){
			LayoutParams lp1 = (LayoutParams) mAppViews.get(i).mAppWrapper.getLayoutParams();
			lp1.setMargins(tempWeigth, 0, 0,0);
			mAppViews.get(i).mAppWrapper.setLayoutParams(lp1);
		}
	}

	/**
	 *  @Title: startDown.
	 *  @Description: 下拉动画
	 *  @return void
	 */
	public void startDown(){
		// Data state 1 skips the icons entirely. Any other state fills the slots and then picks a
		// static card or an animated card from the stored open flag.
		List<ProcessModel> list = LBMDataWrapper.getInst().getCurrAppData();
		boolean lastIsOpen = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance().getApplicationContext()).isLowBatteryModelAsusOpened();
		/*非单个cpu类型原始数据和 后台占用 && 都不需要进行加速 */
		if(LBMDataWrapper.getInst().getCurrDataState() == 1){
			mBtn.setVisibility(View.GONE);                    //五角星隐藏
			mCardBottomRemindTextLayout.setVisibility(View.VISIBLE);    //卡片提示语显示
		}else{
			if(LBMDataWrapper.getInst().getCurrDataType() == 3){
				// Data type 3 puts the first app's title into the text, so the list must not be
				// empty here or get(0) throws.
				mTvTitleVice.setText(Html.fromHtml(mCtx.getString(R.string.asus_low_battery_mode_permanent_notify_cpu, list.get(0).getTitle())));      //卡片提示语设置
			}else{
				// The count shown is capped like the slots: a list of 7 reads as 4.
				mTvTitleVice.setText(Html.fromHtml(mCtx.getString(R.string.settings_battery_saver_appicon_move_title, list.size() > 4 ? 4 : list.size() )));      //卡片提示语设置
			}
			loadAppIconAndName(list);
			if(lastIsOpen){
				mBatterySaveCardAppIcon.setVisibility(View.VISIBLE);       //中间卡片显示
				mBtn.setVisibility(View.VISIBLE);                    //五角星显示
				mCardBottomRemindTextLayout.setVisibility(View.INVISIBLE);    //卡片提示语隐藏

				/**标题文本*/
				mTvTitle.setVisibility(View.VISIBLE);                    //标题文本
				// sp2px converts 6 sp to pixels, which is why the unit passed is COMPLEX_UNIT_PX.
				mTvTitleVice.setTextSize(TypedValue.COMPLEX_UNIT_PX, Commons.sp2px(mCtx, 6f));        //副标题
				mTvTitleVice.getPaint().setFakeBoldText(false);               //副标题字体不加粗
				mBottomeLineCardAppIconMove.setVisibility(View.VISIBLE);


				mBatterySaveCardAppIcon.setBackgroundResource(R.drawable.battery_saver_circle_bead);

				mBatterySaveCardAppIcon.setPadding(0, Commons.dip2px(mCtx, 10f), 0, Commons.dip2px(mCtx, 15f));
			}else{
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTvTitleVice.getLayoutParams();
				lp.topMargin = 0;
				mTvTitleVice.setLayoutParams(lp);
				mBatterySaveCardAppIcon.setPadding(0, 0, 0, 0);
				LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) mBottomeLineCardAppIconMove.getLayoutParams();
				lp1.topMargin = 0;
				mBottomeLineCardAppIconMove.setLayoutParams(lp1);
				mBtn.setVisibility(View.GONE);                    //五角星隐藏
				mCardBottomRemindTextLayout.setVisibility(View.VISIBLE);    //卡片提示语显示
				// startDownAnim reads the card's height and margin, so it has to wait for a layout
				// pass. mIsDown keeps this listener from restarting it on later passes.
				ViewTreeObserver vto = mCardBottomRemindTextLayout.getViewTreeObserver();
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if(!mIsDown){
							mIsDown = true;
							startDownAnim();
						}
					}
				});
			}
		}

		// This check runs whatever the data state, so the bottom button can appear even when the
		// card was skipped.
		if(!lastIsOpen){
			if(LBMDataWrapper.getInst().getABTestNotifyGuild() == 3
					&& !LBMDataWrapper.getInst().hasOp(16)){
				//显示下拉样式bottom按钮
				showBottomBtn();
			}
		}
	}
	/**
	 *  @Title: startUp.
	 *  @Description: 上浮动画
	 *  @return void
	 */
	public void startUp(){
		// Runs the chain with the current durations. It neither checks nor sets mAnimUpIsOnShow.
		startUpAnim();
	}

	/**
	 *  @Title: startUp.
	 *  @Description: 上浮动画
	 *  @param  long totalTime     单应用清理总时长
	 *  @return void
	 */
	public void startUp(long totalTime){
		// If the card is already hidden there is nothing to lift, so the flag is cleared right
		// away. A visible button sends the call down the fade path with the old durations.
		if(!mAnimUpIsOnShow){
			mAnimUpIsOnShow = true;
			if(mBatterySaveCardAppIcon.getVisibility() == View.INVISIBLE){
				mAnimUpIsOnShow = false;
				return;
			}
			if(mBtn.getVisibility() == View.VISIBLE){
				animBtnClicked();
			}else{
				mTotalTime = totalTime;        //总时间
				// Long math multiplies before it divides to keep precision. A total of 5200 gives
				// 2000 ms shrink, 1000 ms moves, 400 ms stagger and 1000 ms rise.
				mShrinkIconTime = mTotalTime * 10L / 26L;               //图标收缩所需时间
				mMoveIconTime = mTotalTime * 5L / 26L;                     //移动图标所需时间
				mMoveIntervalTime = mTotalTime * 2L / 26L;            //每个图标移动间隔
				mTvMoveTime = mTotalTime * 5L / 26L;               //提示向上移动所需时间
				startUpAnim();
			}
		}
	}

	/**
	 *  @Title: startUpAnim.
	 *  @Description: 上浮动画启动
	 *  @return void
	 */
	private void startUpAnim(){
		//图标收缩，说明条向上
		iconChangeToGray();  //重绘为灰色
		// Greying comes first so the icons are already desaturated while they shrink.
		appIconShrink();
	}
	/**
	 *  @Title: appIconShrink.
	 *  @Description: 图标收缩
	 *  @return void
	 */
	private void appIconShrink(){
		// Each visible slot gets its own set that scales both axes from 1.0 to 0.6 at once. All
		// sets start together with one duration, so the listener on the last started set marks the
		// end of the shrink.
		AnimatorSet animSet = new AnimatorSet();
		boolean started = false;
		for (int i = 0; i < mAppSize; i++){
			if(mAppViews.get(i).mAppWrapper.getVisibility() != View.VISIBLE)
				break;
			ObjectAnimator animator_X = ObjectAnimator.ofFloat( mAppViews.get(i).mAppWrapper,  "scaleX", 1.0f , 0.6f);
			ObjectAnimator animator_Y = ObjectAnimator.ofFloat( mAppViews.get(i).mAppWrapper,  "scaleY", 1.0f , 0.6f);
			animSet = new AnimatorSet();
			animSet.setDuration(mShrinkIconTime);
			animSet.play(animator_X).with(animator_Y);
			animSet.start();
			started = true;
		}
		animSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator arg0) {
				resetHeigthBeforeUp();
				appIconMove();
		}});
		// With no visible slot, the unstarted set's listener never fires, so the next steps run
		// directly.
		if(!started){
			resetHeigthBeforeUp();
			appIconMove();
		}
	}

	/**
	 *  @Title: appIconMove.
	 *  @Description: 图标移动
	 *  @return void
	 */
	private void appIconMove(){
		// The title panel uses the XML duration. Each slot uses mMoveIconTime, offset by i *
		// stagger. With the defaults, offsets are 0, 200, 400 and 600 ms, so the last slot ends
		// 1100 ms after the start.
		mBottomeLineCardAppIconMove.setVisibility(View.INVISIBLE);
		long delayTime = 0;
		int moveUpId = R.anim.battery_save_animup;
		Animation animTextviewUp = AnimationUtils.loadAnimation(mCtx,
				moveUpId);
		// Fill-after keeps the moved views at their end position instead of snapping back.
		animTextviewUp.setFillAfter(true);
		mAppIconCardTitleTextViewLayout.startAnimation(animTextviewUp);
		for (int i = 0; i < mAppSize; i++){
			if(mAppViews.get(i).mAppWrapper.getVisibility() != View.VISIBLE)
				break;
			animTextviewUp = AnimationUtils.loadAnimation(mCtx,
					moveUpId);
			animTextviewUp.setDuration(mMoveIconTime);
			animTextviewUp.setFillAfter(true);
			animTextviewUp.setStartOffset(i*mMoveIntervalTime + delayTime);
			mAppViews.get(i).mAppWrapper.startAnimation(animTextviewUp);
		}
		// The listener goes on the last loaded animation. That is the last visible slot's
		// animation, or the title panel's when no slot ran.
		animTextviewUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }
            
            @Override
            public void onAnimationRepeat(Animation arg0) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation arg0) {
    			if(mBtnIsClickedToChooseAnim){
    				remindTvSlideIn();
    				mBtnIsClickedToChooseAnim = false;
    			}else{
    				remindTvMoveUp();
    			}
            }
        });
	}

	/**
	 *  @Title: remindTvMoveUp.
	 *  @Description: 提示信息上浮
	 *  @return void
	 */
	private void remindTvMoveUp(){
	    // Animates the reminder panel from the offset startDownAnim gave it back to 0, then hides
	    // the card and frees the startUp guard.
	    float curTranslationY = mCardBottomRemindTextLayout.getTranslationY();
	    float f =  (float) mBatterySaveCardAppIcon.getHeight();
	    ObjectAnimator animator = ObjectAnimator.ofFloat(mCardBottomRemindTextLayout,  "translationY",  curTranslationY , 0 );
	    animator.setDuration(mTvMoveTime);
	    animator.addListener(new Animator.AnimatorListener(){

			@Override
			public void onAnimationStart(Animator animation) {
				mBottomeLineAboveCardBottomeTv.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
	    		//省电卡片消失
				mBatterySaveCardAppIcon.setVisibility(View.INVISIBLE);
				mAnimUpIsOnShow = false;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		    
	    });

	    animator.start();
	}

	/**
	 *  @Title: remindTvSlideIn.
	 *  @Description: 卡片淡出后提示信息淡入
	 *  @return void
	 */
	private void remindTvSlideIn(){
	    // Fades the card out, hides it, then shows the reminder panel and fades it in. The startUp
	    // guard is cleared only when the fade-in ends.
	    final Animation animSlideOut = AnimationUtils.loadAnimation(mCtx, R.anim.applock_intl_alpha_out_lowend_applock);
	    animSlideOut.setFillAfter(true);
		animSlideOut.setAnimationListener(new Animation.AnimationListener() {
           @Override
           public void onAnimationStart(Animation arg0) {
           }
           
           @Override
           public void onAnimationRepeat(Animation arg0) {
           }
           
           @Override
           public void onAnimationEnd(Animation arg0) {
      			mBatterySaveCardAppIcon.setVisibility(View.INVISIBLE);
      			Animation animSlideIn  = AnimationUtils.loadAnimation(mCtx, R.anim.fade_in);
      			animSlideIn.setFillAfter(true);
      			animSlideIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {
                        
                    }
                    
                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                        
                    }
                    
                    @Override
                    public void onAnimationEnd(Animation arg0) {
              			mBatterySaveCardAppIcon.setVisibility(View.INVISIBLE);
              	    	mAnimUpIsOnShow = false;
                    }
                });
      			mCardBottomRemindTextLayout.setVisibility(View.VISIBLE);
      			mCardBottomRemindTextLayout.startAnimation(animSlideIn);
           }
       });
	   mBatterySaveCardAppIcon.startAnimation(animSlideOut);
	}
	/**
	 *  @Title: startDownAnim.
	 *  @Description: 显示下拉动画
	 *  @return void
	 */
	private void startDownAnim(){
		// Pushes the reminder panel down by the card height plus the card's top margin from where
		// it is now. Starting at 0 with a 300 px card and a 20 px margin, it ends at 320.
		mBatterySaveCardAppIcon.setVisibility(View.VISIBLE);       //中间卡片显示
    	int moveDownId = R.anim.battery_save_animdown;
    	final float curTranslationY = mCardBottomRemindTextLayout.getTranslationY();
    	final float height =  (float) mBatterySaveCardAppIcon.getHeight();
    	// The card's parent must use RelativeLayout.LayoutParams for this cast to hold.
    	final RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mBatterySaveCardAppIcon.getLayoutParams();
    	ObjectAnimator animator = ObjectAnimator.ofFloat(mCardBottomRemindTextLayout,  "translationY",  curTranslationY , height + curTranslationY + rlp.topMargin);
    	animator.setDuration(800);
    	animator.addListener(new Animator.AnimatorListener(){

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				float curTranslationY = mCardBottomRemindTextLayout.getTranslationY();
				int tempPading = mCardBottomRemindTextLayout.getPaddingTop();
				// The final offset plus the panel's top padding counts as the space the card now
				// takes, for example 320 + 16 = 336.
				mBottomCardShrinkHeight = (int)curTranslationY + tempPading;
				resetHeigthAfterDown();
				//卡片下拉完成后显示
				mBottomeLineAboveCardBottomeTv.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		    
    	});
    	animator.start();

		//图标和标题下拉动画
		for (int i = 0; i < mAppSize; i++){
			// Slots start 200 ms apart and move for 1000 ms each. Slot 0's animation object is
			// also started on the title panel, so the title moves with the first icon, and it does
			// not move at all when mAppSize is 0.
			Animation animTextviewDown = AnimationUtils.loadAnimation(mCtx,
					moveDownId);
			animTextviewDown.setDuration(1000);
			animTextviewDown.setStartOffset(i*200);
			mAppViews.get(i).mAppWrapper.startAnimation(animTextviewDown);
			if(i == 0)
				mAppIconCardTitleTextViewLayout.startAnimation(animTextviewDown);
		}
	}

	/**
	 *  @Title: iconChangeToGray.
	 *  @Description: 图标重绘为灰色
	 *  @return void
	 */
	private void iconChangeToGray(){
		ColorMatrix matrix = new ColorMatrix();
		// Zero saturation turns the matrix into a greyscale filter, and one filter instance is
		// shared by every filled icon.
		matrix.setSaturation(0 );
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
		for (int i = 0; i < mAppSize; i++){
			mAppViews.get(i).mAppIcon.setColorFilter(filter);
		}
	}

	/**
	 *  @Title: loadAppIconAndName.
	 *  @Description: 图标加载
	 *  @return void
	 */
	private void loadAppIconAndName(List<ProcessModel> list){
		// A list of 6 fills 4 slots, while a list of 2 fills slots 1 and 2. Unfilled slots keep
		// their inflated visibility, and the shrink and move loops stop at the first slot that is
		// not visible.
		mAppSize =  list.size() <= 4 ? list.size() : 4;
		for (int i = 0; i < mAppSize; i++){
			BitmapLoader.getInstance().loadDrawable(mAppViews.get(i).mAppIcon,
					list.get(i).getPkgName(),
					BitmapLoader.TaskType.INSTALLED_APK);
			mAppViews.get(i).mAppname.setText(list.get(i).getTitle());
			mAppViews.get(i).mAppWrapper.setVisibility(View.VISIBLE);
		}
	}


	/**
	 *  @Title: animBtnClicked.
	 *  @Description: “恢复正常使用”按钮点击收缩上浮动画
	 *  @return void
	 */
	public void animBtnClicked(){
		// The flag has to be set before the chain starts, because appIconMove's end listener reads
		// it to choose the fade ending.
		mBtnIsClickedToChooseAnim = true;
		startUpAnim();
	}

	@Override
	public void onFinish(List<LowBatteryModeData> lowBatteryModeDatas) {
		// Receives the records requested in init and hands them to the timeline.
		mTimeLineLayout.initTimeLine(lowBatteryModeDatas);
	}

	/**
	 * -1 means not yet measured. This value is set on the first layout pass.
	 */
	private float mOriginalBottomCardHeight = -1;  //卡片部原本整体高度
	/**
	 * Set when the down animation ends. Both height resets do nothing until both values are at
	 * least 0.
	 */
	private float mBottomCardShrinkHeight = -1;    //卡片部缩小后的高度
	/**
	 *  @Title: resetHeigthAfterDown.
	 *  @Description: 下拉后时间线自定义view重绘
	 *  @return void
	 */
	private void resetHeigthAfterDown(){
		if(mOriginalBottomCardHeight < 0 || mBottomCardShrinkHeight < 0)
			return;
		// The timeline gets the height the panel lost. An original of 400 and a shrunk value of
		// 336 give 64.
		int tempHeight = (int) (mOriginalBottomCardHeight - mBottomCardShrinkHeight);
		mTimeLineLayout.changeTimelineHeigth(tempHeight);
	}
	/**
	 *  @Title: resetHeigthBeforeUp.
	 *  @Description: 上浮前时间线自定义view重绘
	 *  @return void
	 */
	private void resetHeigthBeforeUp(){
		if(mOriginalBottomCardHeight < 0 || mBottomCardShrinkHeight < 0)
			return;

		// Gives the timeline the full original height again before the card lifts away.
		int tempHeight = (int) mOriginalBottomCardHeight ;
		mTimeLineLayout.changeTimelineHeigth(tempHeight);
	}
	/**
	 * Makes showBottomBtn's layout listener report the button height only once, since the listener
	 * is never removed.
	 */
	private boolean mIsAlreadyMeasuredBottomBtn = false;
	/**
	 *  @Title: showBottomBtn.
	 *  @Description: 显示刷新，不活跃应用按钮
	 *  @return void
	 */
	private void showBottomBtn(){
		// The button has no height until it has been laid out, so its height is passed to the
		// timeline's last item from the layout listener.
		mBottomBtn.setVisibility(View.VISIBLE);
		ViewTreeObserver vto = mBottomBtn.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if(!mIsAlreadyMeasuredBottomBtn){
					mIsAlreadyMeasuredBottomBtn = true;
					mTimeLineLayout.changeLastItmeHigh(mBottomBtn.getHeight());
				}
			}
		});
	}
	/**
	 *  @Title: bottomBtnOnclick.
	 *  @Description: 刷新，不活跃应用按钮点击后动作
	 *  @return void
	 */
	public void bottomBtnOnclick(){
		// Fades the button over 500 ms and then sets it to GONE, which removes it from layout.
		Animation animSlideOut = AnimationUtils.loadAnimation(mCtx, R.anim.applock_intl_alpha_out_lowend_applock);
		animSlideOut.setDuration(500);
		animSlideOut.setAnimationListener(new Animation.AnimationListener() {
           @Override
           public void onAnimationStart(Animation arg0) {

           }

           @Override
           public void onAnimationRepeat(Animation arg0) {

           }

           @Override
           public void onAnimationEnd(Animation arg0) {
        	   mBottomBtn.setVisibility(View.GONE);
           }
       });
	   mBottomBtn.startAnimation(animSlideOut);
	}
}
