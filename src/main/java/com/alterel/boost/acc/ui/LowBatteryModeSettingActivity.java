/*
 * Runs the screen where the user turns the low battery mode on or off. It shows a header for
 * battery level and charging, and animates a list of apps to be cleaned when the mode is enabled.
 * onCreate resets the shared LBMDataWrapper singleton, loads the intent's app list into it, builds
 * the views and then either scans for apps or uses the intent's list. Every animation is a Message
 * to mHandler whose what value is a bit flag; mCurrAnimState records which bits have run, so a
 * repeated message is dropped. A battery receiver keeps the header current only while the screen
 * is resumed, and onDestroy saves the wrapper and reports mStatus, mFromWhere and mOp.
 */
package com.alterel.boost.acc.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.boost.acc.ui.widget.BatterySaveLayout;
import com.alterel.boost.acc.ui.widget.CommonSwitchButton;
import com.alterel.boost.acc.ui.widget.LowBatteryModeHeaderView;
import com.alterel.boost.boostengine.clean.BoostCleanEngine;
import com.alterel.boost.boostengine.process.ProcessResult;
import com.alterel.boost.boostengine.scan.BoostScanEngine;
import com.alterel.boost.lowbatterymode.LBMDataWrapper;
import com.alterel.boost.lowbatterymode.LowBatteryModeManager;
import com.alterel.boost.lowbatterymode.LowBatteryModePermanentNotification;
import com.alterel.boost.process.util.PowerLowAppInfo;
import com.alterel.cloudconfig.CloudCfgDataWrapper;
import com.alterel.common.Commons;
import com.alterel.common_transition.report.cmlite_lowpowermode_disable;
import com.alterel.common_transition.report.cmlite_lowpowermode_notify;
import com.alterel.common_transition.report.cmlite_lowpowermode_page;
import com.alterel.commonactivity.FontFitTextView;
import com.alterel.commonactivity.GATrackedBaseActivity;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.func.cache.LabelNameUtil;
import com.alterel.func.process.ProcessModel;
import com.alterel.watcher.AbnormalCpuApp;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Listens for clicks on the switch, title and both buttons, and for touches on the root view,
 * which only dismiss the popup.
 */
public class LowBatteryModeSettingActivity extends GATrackedBaseActivity implements View.OnClickListener, View.OnTouchListener
{
	private final String TAG = "PowerLowSettingActivity";
	
	/**
	 * Intent extra keys; PRAM_NEED_SCAN is the only public one.
	 */
	private static final String PRAM_DATA_LIST = "pram_data_list";
	private static final String PRAM_DATA_TYPE = "pram_data_type";
	private static final String PRAM_FROM_WHERE = "pram_from_where";
	public static final String PRAM_NEED_SCAN = "pram_need_scan";
 
	
	/**
	 * Values for the PRAM_FROM_WHERE extra; parseIntent falls back to FROM_MAIN_TOOLS when the
	 * extra is absent.
	 */
	public static final int FROM_NORMAL_NOTIFY = 1;
	public static final int FROM_PER_NOTIFY = 2;
	public static final int FROM_MAIN_TOOLS = 3;
	
	private int mFromWhere;
	/**
	 * Read from the intent, then forced to false in initView when the mode is already on or the
	 * device is charging; scanData reads it after that.
	 */
	private boolean mNeedScan;
	
	
	/**
	 * Both are seeded in initView and then updated by BatteryReceiver while the screen is resumed.
	 */
	private boolean mCharging;
	private int mCurrBattery;
	
	/**
	 * Bit set of the STATE_ flags that have been started; see setCurrState, unSetCurrState and
	 * hasState.
	 */
	private int mCurrAnimState;
	
	private CommonSwitchButton mLowSwitchEnable;
	private LowBatteryModeHeaderView mLowBatteryModeHeaderView;
	private BatterySaveLayout mBatterySaveLayout;
	private Button mOptButton;
	private Button mBottomButton;
	private PopupWindow mPopWindow;
	
	
	private BatteryReceiver mBatteryReceiver;
	private boolean mIsRegisterBatteryReceiver;
	private boolean mHasLayout;
	private boolean mIshowPopWindow; 
	

	private ArrayList<ProcessModel> mScanData;
	
	
	private TextView mSubTitleDetail;
	
	
	/**
	 * Durations in milliseconds passed to the header colour animation and the app list animation.
	 */
	private final int TIME_HEAD_ANIM = 1000;
	private final int TIME_APP_ANIM =  2000;

	
	/**
	 * Each state is a distinct bit, so several can be ORed into mCurrAnimState, and each doubles
	 * as a Message.what for mHandler.
	 */
	private final int STATE_PRE_ANIM = 0x02;
	private final int STATE_LOWBATTERY_HEADANIM = 0x04;
	private final int STATE_TOAST_REMIND = 0x08;
	private final int STATE_APP_SHOW_ANIM = 0x10;
	private final int STATE_SIMULATE_SWITCH_ONCLICK = 0x20;
	private final int STATE_SWITCH_OFF_ANIM = 0x40;
	private final int STATE_SWITCH_ON_ANIM = 0x80;
	private final int STATE_APP_HIDE_ANIM = 0x100;
	private final int STATE_POST_ANIM = 0x200;
	
	/**
	 * Reported as the page status: 1 when the mode was on at open, 2 when off, overridden to 3 for
	 * data type 7 and 4 for data type 3.
	 */
	private int mStatus;
	/**
	 * Bits of what the user did, reported on destroy: 0x02 switched on, 0x04 switched off, 0x08
	 * optimize button, 0x10 bottom button.
	 */
	private int mOp;
	
	
	/**
	 * Registered only between onResume and onPause, so header updates stop while the screen is
	 * hidden.
	 */
	class BatteryReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent == null) return;
            String action = intent.getAction();
            if(TextUtils.isEmpty(action)) return;
            boolean isReInitHead = false;
            if(Intent.ACTION_BATTERY_CHANGED.equals(action))
            {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                // Converts the raw level to a percent, e.g. level 45 with scale 50 gives 90; a
                // missing level counts as 0.
                int percent = level * 100 / scale;
                // ACTION_BATTERY_CHANGED is sticky and repeats for changes other than level, so
                // the header is redrawn only when the percent actually moves.
                if(percent != mCurrBattery)
                {
                    mCurrBattery = percent;
                    isReInitHead = true;
                }
            }else if(Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction()))
            {
                mCharging = false;
                isReInitHead = true;
            }else if(Intent.ACTION_POWER_CONNECTED.equals(intent.getAction()))
            {
                mCharging = true;
                isReInitHead = true;
            }
            if(isReInitHead && !isFinishing() && mLowBatteryModeHeaderView != null)
            {
            	ServiceConfigManager serviceConfigManager = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance());
                boolean enable = serviceConfigManager.isLowBatteryModelAsusOpened();
                // switch the mode off once the battery reaches the cloud-configured threshold
                if(enable && mCurrBattery >= CloudCfgDataWrapper.getCloudCfgIntValue("low_battery", "low_battery_mode_cancel_thr", 100))
                {
                    enable = false;
                    serviceConfigManager.setLowBatteryModelAsusOpened(enable);
                    mLowSwitchEnable.slideToChecked(enable);
                    mBatterySaveLayout.timeLineDataChange(true, enable);
                }
                mLowBatteryModeHeaderView.setParam(enable, mCharging, mCurrBattery);
                mLowBatteryModeHeaderView.reInit();
            }
        }
    }
	
	
	/**
	 * Created while the activity is being constructed, so messages run on the main thread. A
	 * message whose state bit is already set in mCurrAnimState is ignored; the head animation,
	 * toast, app show and app hide therefore run at most once per screen unless their bit is
	 * cleared.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			int state = msg.what;
			
			if(hasState(state))
			{
				return;
			}
			
			switch (state)
			{
			case STATE_LOWBATTERY_HEADANIM:
				setCurrState(STATE_LOWBATTERY_HEADANIM);
				mLowBatteryModeHeaderView.startLowBatteryAnim();
				break;
			case STATE_TOAST_REMIND:
					setCurrState(STATE_TOAST_REMIND);
					showPopWindow(mLowSwitchEnable, mPopWindow);
				break;
			// Moves the scanned apps into the shared wrapper and marks them with data state 3. It
			// clears mScanData so a later message cannot add them again, then slides the list
			// down.
			case STATE_APP_SHOW_ANIM:
				if(mScanData != null && mScanData.size() > 0)
				{
					LBMDataWrapper.getInst().setCurrAppData(mScanData);
					LBMDataWrapper.getInst().setCurrDataState(3);
					mScanData.clear();
				}
				setCurrState(STATE_APP_SHOW_ANIM);
				mBatterySaveLayout.startDown();
				break;
			case STATE_SIMULATE_SWITCH_ONCLICK:
				switchIconOnclick(STATE_SIMULATE_SWITCH_ONCLICK);
				break;
			// The off and on cases clear each other's bit, so toggling the switch back and forth
			// is never blocked by the early return above.
			case STATE_SWITCH_OFF_ANIM:
				unSetCurrState(STATE_SWITCH_ON_ANIM);
				setCurrState(STATE_SWITCH_OFF_ANIM);
				mLowBatteryModeHeaderView.setParam(false, mCharging, mCurrBattery);
				mLowBatteryModeHeaderView.startColorAnim(TIME_HEAD_ANIM);
				break;
			case STATE_SWITCH_ON_ANIM:
				unSetCurrState(STATE_SWITCH_OFF_ANIM);
				setCurrState(STATE_SWITCH_ON_ANIM);
				// With apps still listed, the hide step is posted as its own message; its case
				// cleans them and delays the header recolour.
				if(hasData())
				{
					post(new Runnable()
					{
						@Override
						public void run() 
						{
							obtainMessage(STATE_APP_HIDE_ANIM).sendToTarget();
						}
					});
				}else
				{
					mLowBatteryModeHeaderView.setParam(true, mCharging, mCurrBattery);
					mLowBatteryModeHeaderView.startColorAnim(TIME_HEAD_ANIM);
				}
				break;
			// Cleans the apps, slides the list up over 2000 ms, and starts the header colour
			// change 1333 ms in, so the two animations overlap.
			case  STATE_APP_HIDE_ANIM:
				setCurrState(STATE_APP_HIDE_ANIM);
				cleanData();
				mBatterySaveLayout.startUp(TIME_APP_ANIM);
				postDelayed(new Runnable() 
				{
					@Override
					public void run() 
					{
						mLowBatteryModeHeaderView.setParam(true, mCharging, mCurrBattery);
						mLowBatteryModeHeaderView.startColorAnim(TIME_HEAD_ANIM);
					}
				}, 1333L);
				break;
			default:
			}
		}
	};
	
	
	/**
	 * The app list is attached only when no scan is needed, because otherwise the scan produces
	 * the list. A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
	 */
	public static Intent getIntent(Context context, int fromWhere, boolean needScan, ArrayList<? extends Parcelable> pkgData, int dataType)
	{
		Intent intent = new Intent(context, LowBatteryModeSettingActivity.class);
		intent.putExtra(PRAM_FROM_WHERE, fromWhere);
		intent.putExtra(PRAM_NEED_SCAN, needScan);
		intent.putExtra(PRAM_DATA_TYPE, dataType);
		if(!(context instanceof Activity))
		{
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if(!needScan)
		{
		    intent.putParcelableArrayListExtra(PRAM_DATA_LIST, pkgData); 
		}
		return intent;
	}
	
	/**
	 * Returns false for a null context, otherwise the result of Commons.startActivity.
	 */
	public static boolean startPowerLowSettingActivity(Context context, int fromWhere, boolean needScan, ArrayList<? extends Parcelable> pkgData, int dataType)
	{
		boolean result = false;
		if(context != null)
		{
			Intent intent = getIntent(context, fromWhere, needScan, pkgData,  dataType);
			result = Commons.startActivity(context, intent);
			
		}
		return result;
	}
	
	private void reSetState()
	{
		mCurrAnimState = 0x00;
	}
	
	/**
	 * Worked example: with state 0x04, setCurrState(0x10) gives 0x14; unSetCurrState(0x04) then
	 * gives 0x10, and hasState(0x04) becomes false.
	 */
	private void setCurrState(int state)
	{
		mCurrAnimState = mCurrAnimState|state;
	}
	
	public void unSetCurrState(int state)
	{
		mCurrAnimState = mCurrAnimState & ~state;  
	}
	
	public boolean hasState(int state)
	{
		return (mCurrAnimState & state) != 0;
	}
	
	/**
	 * Reads the shared wrapper, so it reflects whatever parseIntent, the show animation or
	 * cleanData last stored.
	 */
	private boolean hasData()
	{
		List<ProcessModel> data = LBMDataWrapper.getInst().getCurrAppData();
		return data != null && data.size() > 0;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boost_tag_power_low_setting_activity);
		// The wrapper must be reset before parseIntent, which writes this screen's data type and
		// app list into it.
		LBMDataWrapper.getInst().reSetAll();
		if(! parseIntent())
		{
			finish();
			return;
		}
		// initView must follow parseIntent because it reads mFromWhere and the data type. scanData
		// must follow initView because initView may clear mNeedScan.
		reSetState();
		setCurrState(STATE_PRE_ANIM);
	    initView();
	    scanData();
	}
	
	
	 @Override
    protected void onResume()
    {
        super.onResume();
        // The mIsRegisterBatteryReceiver flag makes repeated register and unregister calls
        // harmless.
        registerBatteryReceiver();
    }
	 
	 @Override
    protected void onPause()
    {
        super.onPause();
        unRegisterBatteryReceiver();
    }
	 
	 
	 
    /**
     * The scan runs on BackgroundThread; its finish callback hands control back to the main thread
     * through mHandler. Without a scan, the show message is sent at once and animates the list
     * parsed from the intent.
     */
    private void scanData()
    {
    	if(mNeedScan)
    	{
    		BackgroundThread.post(new Runnable()
    		{
    			@Override
    			public void run() 
    			{
    				LowBatteryModeManager.boostScan(new BoostScanEngine.IScanEngineCallback() {
    					
    					@Override
    					public void onScanStart(int type) {
    					}
    					
    					@Override
    					public void onScanProgress(int type, Object data) {
    					}
    					
    					@Override
    					public void onScanPreFinish(int type, Object results) {
    					}
    					
    					@Override
    					@SuppressWarnings("unchecked")
    					public void onScanFinish(int type, Object results) {
    						if(results != null && results instanceof ProcessResult)
    						{
        						ProcessResult procResult = (ProcessResult) results;
        						List<ProcessModel> models = procResult.getData();
        						if(models != null && ! models.isEmpty()) {
        							List<ProcessModel> data = new ArrayList<ProcessModel>();
        							mScanData = new ArrayList<ProcessModel>();
        							for(Iterator iter = models.iterator(); iter.hasNext();)
        							{
        								ProcessModel item = (ProcessModel) iter.next();
        								if(item != null)
        								{
	        								// Only apps that are not hidden and are checked are
	        								// kept for the animation.
	        								if(!item.mIsHide && item.isChecked())
	        								{
        									mScanData.add(item);
	        								}
        								}
        							}
        						}
    						}
    	                    // The show animation is requested even when the scan returned nothing,
    	                    // so the screen still leaves the pre-animation state.
    	                    if(!isFinishing()) 
    	                        mHandler.obtainMessage(STATE_APP_SHOW_ANIM).sendToTarget();
    					}
    				});
    			}
    		});
    	}else
    	{
    		mHandler.obtainMessage(STATE_APP_SHOW_ANIM).sendToTarget();
    	}
    }
	 
	
	
	/**
	 * Picks the cleaning method from the wrapper's data type. Type 1 uses cleanProcess, and so
	 * does type 9 (the parseIntent default) when a scan was requested. Type 3 kills background
	 * apps and type 7 rescans and cleans. Any other type cleans nothing, but the list is still
	 * cleared and the data state is set to 1 in every case.
	 */
	private void cleanData()
	{
		ArrayList<ProcessModel> data = LBMDataWrapper.getInst().getCurrAppData();
		if(data != null && data.size() > 0)
		{
			if((LBMDataWrapper.getInst().getCurrDataType() == 9 && mNeedScan) 
					|| LBMDataWrapper.getInst().getCurrDataType() == 1)
			{
				LowBatteryModeManager.cleanProcess(new BoostCleanEngine.ICleanEngineCallback() {
					
					@Override
					public void onCleanStart(int type) {
					}
					
					@Override
					public void onCleanProgress(int type, Object progress) {
					}
					
					@Override
					public void onCleanFinish(int type, Object results) {
					}
				}, data);
			}else if(LBMDataWrapper.getInst().getCurrDataType() == 3)
			{
			    LowBatteryModeManager.killBackGround(data);
			}else if(LBMDataWrapper.getInst().getCurrDataType() == 7)
			{
			    LowBatteryModeManager.scanAndCleanProcess();
			}
			data.clear();
			LBMDataWrapper.getInst().setCurrDataState(1);
		}else
		{
			LBMDataWrapper.getInst().setCurrDataState(1);
		}
	}
	 
	private void initView() 
	{
		findViewById(R.id.lowrootview).setOnTouchListener(this);
		mLowSwitchEnable = (CommonSwitchButton) findViewById(R.id.switch_icon);
		mLowSwitchEnable.setOnClickListener(this);
		ServiceConfigManager serviceConfigManager = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance());
		// Starting state of the switch comes from the persisted flag, not from the intent.
		boolean enable = serviceConfigManager.isLowBatteryModelAsusOpened();
		mLowSwitchEnable.slideToChecked(enable);

		FontFitTextView titleView=(FontFitTextView) findViewById(R.id.custom_title_txt);
		titleView.setOnClickListener(this);
		titleView.setText(getString(R.string.boost_tag_low_mode_setting_title));
		
		// Initial battery values; BatteryReceiver refreshes them later.
		mCurrBattery = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).getCurrentBatteryPercentage();
		mCharging = Commons.isBatteryCharging(this);
		mLowBatteryModeHeaderView = (LowBatteryModeHeaderView) findViewById(R.id.headerview);
		mLowBatteryModeHeaderView.setParam(enable, mCharging, mCurrBattery);
		mLowBatteryModeHeaderView.reInit();
		
		// The guidance below (head animation, toast, simulated tap) applies only when the mode
		// starts off.
		if(!enable)
		{
			if(mFromWhere == FROM_NORMAL_NOTIFY)
			{
				// A/B split by the last digit of the Android ID
				int lastone = Commons.getAndroidID_lastone();
				// With the default cutoff of 8, digits below 8 get group 2 (test A) and the rest
				// get group 3.
				if(lastone < CloudCfgDataWrapper.getCloudCfgIntValue("low_battery", "normal_notify_guild_abtest_value", 8))
				{
					LBMDataWrapper.getInst().setABTestNotifyGuild(2);
				}else
				{
					LBMDataWrapper.getInst().setABTestNotifyGuild(3);
				}
			}
			
			// Test A skips both the head animation and the toast; instead the switch is tapped
			// automatically 500 ms after layout.
			boolean isTestA = LBMDataWrapper.getInst().getABTestNotifyGuild() == 2;
			// For example, 15 percent and unplugged shows the low battery animation, while 15
			// percent on a charger does not.
			boolean isLowBatteryAnim = (mCurrBattery < 20 && !mCharging) && ! isTestA;
			boolean isRemindToast = serviceConfigManager.getLowBatteryModeRemindToast() && ! isTestA; 
			
			if(isRemindToast)
			{
				// The config flag is cleared as soon as the toast is chosen, so it is offered on
				// one opening only.
				serviceConfigManager.setLowBatteryModeRemindToast(false);
				mPopWindow = getPopWindow();
			}

			if(isRemindToast || isLowBatteryAnim || isTestA)
			{
				final boolean lowBatteryAnimFlag = isLowBatteryAnim;
				final boolean testAFlag = isTestA;
				final boolean isRemindToast1 = isRemindToast;
				// Waits for the first layout, because the popup is anchored to the switch. The
				// listener stays attached and fires on every layout; mHasLayout limits the work to
				// the first call.
				mLowBatteryModeHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                 {

                      public void onGlobalLayout() 
                      {
                          if(!mHasLayout)
                          {
                              mHasLayout = true;
                              if(lowBatteryAnimFlag && !hasState(STATE_LOWBATTERY_HEADANIM))
                              {
                                  mHandler.obtainMessage(STATE_LOWBATTERY_HEADANIM).sendToTarget();
                              }
                              
                				if(isRemindToast1 && !mIshowPopWindow && mPopWindow != null)
            				   {
            				       mIshowPopWindow = true;
        					       mHandler.obtainMessage(STATE_TOAST_REMIND).sendToTarget();
            				   }
                				if(testAFlag && !hasState(STATE_SIMULATE_SWITCH_ONCLICK))
                				{
                				    mHandler.sendEmptyMessageDelayed(STATE_SIMULATE_SWITCH_ONCLICK, 500);
                				}
                          }
                      }
                  });
			}
		}
		
		mBatterySaveLayout = (BatterySaveLayout) findViewById(R.id.appmoveview);
	    mOptButton = (Button) findViewById(R.id.optimize_btn);
		mOptButton.setOnClickListener(this);
		mBottomButton = (Button) findViewById(R.id.bottom_btn);
		mBottomButton.setOnClickListener(this);
		// No scan when the mode is already on or the phone is charging.
		if(enable || mCharging)
		{
			mNeedScan = false;
		}
		
		// Data state becomes 2 when the intent supplied apps and 1 when it did not.
		if(hasData())
		{
		    LBMDataWrapper.getInst().setCurrDataState(2);
		}else
		{
		    LBMDataWrapper.getInst().setCurrDataState(1);
		}
		
		// When opened from the permanent notification with a data type, the notification layout is
		// updated and the tap is reported off the main thread.
		if(mFromWhere == FROM_PER_NOTIFY && LBMDataWrapper.getInst().getCurrDataType() != 0)
		{
			BackgroundThread.post(new Runnable() 
			{
				@Override
                public void run() 
                {
					LowBatteryModePermanentNotification.getInstance(MoSecurityApplication.getInstance()).updateLayout(0);
					new cmlite_lowpowermode_notify().notifytype(LBMDataWrapper.getInst().getCurrDataType()).op(2).report();
                }
			});
			
		}
		
		mStatus = enable ? 1 : 2;

		if(LBMDataWrapper.getInst().getCurrDataType() == 7)
		{
		    mStatus = 3;
		}else if(LBMDataWrapper.getInst().getCurrDataType() == 3)
		{
		    mStatus = 4;
		}
		
		mOp = 0;
	}
	
	
	/**
	 * Returns false only for a missing intent. Defaults are no scan, main tools origin and data
	 * type 9. Each PowerLowAppInfo or AbnormalCpuApp becomes a ProcessModel and other Parcelables
	 * are skipped. The list is stored even when empty.
	 */
	private boolean parseIntent()
	{
		Intent intent = getIntent();
		if(intent != null)
		{		
			mNeedScan = intent.getBooleanExtra(PRAM_NEED_SCAN, false);
			mFromWhere = intent.getIntExtra(PRAM_FROM_WHERE, FROM_MAIN_TOOLS);
			LBMDataWrapper.getInst().setCurrDataType(intent.getIntExtra(PRAM_DATA_TYPE, 9));
			ArrayList<ProcessModel> pkgData = new ArrayList<ProcessModel>();
			if(!mNeedScan)
			{
				ArrayList<? extends Parcelable> data = intent.getParcelableArrayListExtra(PRAM_DATA_LIST);
				if(data != null && data.size() > 0)
				{
					for(Iterator<? extends Parcelable> iterator=data.iterator();iterator.hasNext();)
					{
					    Parcelable obj = iterator.next();
					    if(obj instanceof PowerLowAppInfo)
					    {
					    	PowerLowAppInfo info = (PowerLowAppInfo) obj; 
	                        ProcessModel model = new ProcessModel();
	                        model.setPkgName(info.pkgName);
	                        model.setTitle(info.title);
	                        model.setCleanStrategy(info.mCleanStrategy);
	                        pkgData.add(model);
					    }else if(obj instanceof AbnormalCpuApp)
                        {
					        AbnormalCpuApp info = (AbnormalCpuApp) obj; 
                            ProcessModel model = new ProcessModel();
                            model.setPkgName(info.pkgName);
                            // AbnormalCpuApp carries no title, so the label is looked up by
                            // package name.
                            model.setTitle(LabelNameUtil.getInstance().getLabelNameOut(info.pkgName, null));
                            pkgData.add(model);
                        }
					}
				}
			}
			LBMDataWrapper.getInst().setCurrAppData(pkgData);
		}else
		{
			return false;
		}
		return true;
	}
	

	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		// Cleans the listed apps at once. After 1333 ms it recolours the header using the
		// persisted mode flag as it stands at that moment.
		case R.id.optimize_btn:
			mBatterySaveLayout.animBtnClicked();

	        mBatterySaveLayout.timeLineDataChange(false, false);
	        cleanData();
	        mBatterySaveLayout.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    mLowBatteryModeHeaderView.setParam(ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).isLowBatteryModelAsusOpened(), mCharging, mCurrBattery);
                    mLowBatteryModeHeaderView.startColorAnim(TIME_HEAD_ANIM);
                }
            }, 1333L);
	        mOp |= 0x08;
			break;
		case R.id.bottom_btn:
			// Passes STATE_APP_SHOW_ANIM (0x10) only as a source code for switchIconOnclick. The
			// switch passes 3, which matches neither special branch there.
			switchIconOnclick(STATE_APP_SHOW_ANIM);
			break;
		case R.id.switch_icon:
			switchIconOnclick(3);
			break;
		case R.id.custom_title_txt:
			finish();
			break;
		default: 
			break;
		}
	}
	
	
	
    /**
     * Flips the persisted mode flag, the switch and the timeline together. The op argument only
     * selects which operation bits are recorded. Turning on enables the optimize button, queues
     * the on animation, drops any popup and starts the mode in the background. Turning off
     * disables the button, queues the off animation, and closes the mode and reports its duration
     * in the background.
     */
    private void switchIconOnclick(int op)
    {
        ServiceConfigManager ser = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance());
        final ServiceConfigManager serviceConfigManager = ser;
        boolean lastIsOpen = serviceConfigManager.isLowBatteryModelAsusOpened();
        mLowSwitchEnable.slideToChecked(! lastIsOpen);
        serviceConfigManager.setLowBatteryModelAsusOpened(! lastIsOpen);
        mBatterySaveLayout.timeLineDataChange(true, ! lastIsOpen);
        if(!lastIsOpen)
        {
            mOptButton.setEnabled(true);
            mOptButton.setTextColor(0xffffffff);
            if(op == STATE_APP_SHOW_ANIM)
            {
                LBMDataWrapper.getInst().setOPRecord(0x10);
                mBatterySaveLayout.bottomBtnOnclick();
                mOp |= 0x10;
            }else if(op == STATE_SIMULATE_SWITCH_ONCLICK)
            {
                LBMDataWrapper.getInst().setOPRecord(0x20);
            }else
            {
	            // In group 3 a manual switch-on also triggers the bottom button action, but only
	            // if bit 0x10 has not been recorded yet.
	            if(LBMDataWrapper.getInst().getABTestNotifyGuild() == 3 && ! LBMDataWrapper.getInst().hasOp(0x10))
	            {
	            	LBMDataWrapper.getInst().setOPRecord(0x10);
	            	mBatterySaveLayout.bottomBtnOnclick();
	            }
            	LBMDataWrapper.getInst().setOPRecord(0x01);
                mOp |= 0x02;
            }
            mHandler.obtainMessage(STATE_SWITCH_ON_ANIM).sendToTarget();
            if(mPopWindow != null)
            {
                mPopWindow.dismiss();
                mPopWindow = null;
            }
            LowBatteryModeManager.recordBatteryModeOP(false, true);
            
            BackgroundThread.post(new Runnable() {
                
                @Override
                public void run() {
                    LowBatteryModeManager.getInstance(MoSecurityApplication.getInstance()).startLowBatteryModeForMainPage();

                }
            });
        }else
        {
            mOptButton.setEnabled(false);
            mOptButton.setTextColor(0x77000000);
            LBMDataWrapper.getInst().setOPRecord(0x02);
            mHandler.obtainMessage(STATE_SWITCH_OFF_ANIM).sendToTarget();
            mOp |= 0x04;

            LowBatteryModeManager.recordBatteryModeOP(false, false);
            BackgroundThread.post(new Runnable() {
                
                @Override
                public void run() 
                {
                    LowBatteryModeManager.getInstance(MoSecurityApplication.getInstance()).closeLowBatteryModeForMainPage();
                    long onTime = serviceConfigManager.getLastAsusLowBatteryModeStartTime();
                    // Seconds since the saved start time; a start 60000 ms ago gives 60, and a
                    // missing start time (zero or less) reports 0.
                    int modetime = (int) ((System.currentTimeMillis() - onTime)/1000);
                    if(onTime <= 0)
                    {
                        modetime = 0;
                    }
                    // Reports charging as 1 and not charging as 2.
                    new cmlite_lowpowermode_disable().optype(1).modetime(modetime).power(serviceConfigManager.getCurrentBatteryPercentage()).ischarge(mCharging == false ? 2 : 1).report();
                }
            });

        }
    }
	
	
	@Override
	protected void onDestroy() 
	{
		// The wrapper is saved before the page report is queued; the report reads mStatus,
		// mFromWhere and mOp on the background thread.
		LBMDataWrapper.getInst().asynSaveData();
		BackgroundThread.post(new Runnable()
        {
            @Override
            public void run() 
            {
                new cmlite_lowpowermode_page().status(mStatus).frompage(mFromWhere).op(mOp).report();
            }
        });
		super.onDestroy();
	}

	@Override
	public void dealHomeKey() 
	{
		super.dealHomeKey();
		// Pressing home also saves the wrapper, in addition to the save in onDestroy.
		LBMDataWrapper.getInst().asynSaveData();
	}
	
	private void unRegisterBatteryReceiver()
    {
        if(mIsRegisterBatteryReceiver)
        {
            mIsRegisterBatteryReceiver = false;
            unregisterReceiver(mBatteryReceiver);
        }
    }
	

    private void registerBatteryReceiver()
    {
        if(!mIsRegisterBatteryReceiver)
        {
            mIsRegisterBatteryReceiver = true;
            mBatteryReceiver = new BatteryReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            filter.addAction(Intent.ACTION_POWER_CONNECTED);
            registerReceiver(mBatteryReceiver, filter);

        }
    }
	
	/**
	 * Any touch on the root view closes the popup. It returns false so the touch is not consumed
	 * and normal handling continues.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		if(mPopWindow != null && mPopWindow.isShowing())
		{
			mPopWindow.dismiss();
			mPopWindow = null;
		}
		return false;
	}
	
	private PopupWindow getPopWindow ()
	{
		RelativeLayout linearLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.lower_batterymode_toast_show,null);
		// Wraps its content, does not take focus and ignores touches, so taps pass through to the
		// screen underneath.
		PopupWindow mMenu = new PopupWindow(linearLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,false);
		mMenu.setTouchable(false);
		final TextView content = (TextView) linearLayout.findViewById(R.id.content);
		content.setText(getString(R.string.asus_time_line_low_battery_mode_open_first_titlevice));
		mMenu.setAnimationStyle(R.style.menushow);
		mMenu.update();
		return mMenu;
	}
	
	private void showPopWindow(View relativeView, PopupWindow popupWindow)
	{
		if(relativeView != null && !isFinishing())
		{
			// Drops the popup just below the switch, raised by 10 dp; nothing is shown once the
			// activity is finishing.
			popupWindow.showAsDropDown(relativeView, 0, Commons.dip2px(this,-10));
		}
	}
	
}
