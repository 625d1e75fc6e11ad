/*
 * Shows the standard junk clean screen and decides whether to flag low system storage. onCreate
 * either takes the system, internal, SD card and memory percentages from the intent, or starts
 * CalculatePercentThread to measure them. Both paths end in showAlterType, which compares the
 * system percentage with a configured threshold. The standard fragment is inflated from a
 * ViewStub; it receives activity results, and its clean result is set before the activity
 * finishes. Start and stop times feed per-page stay-time totals, and the back key may mark
 * first-use setup as done before closing.
 */
package com.alterel.functionactivity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemProperties;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.alterel.bitmapcache.AppIconImageView;
import com.alterel.boost.boostengine.data.BoostDataManager;
import com.alterel.common.Commons;
import com.alterel.commonactivity.GATrackedBaseFragmentActivity;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.configmanager.UIConfigManager;
import com.alterel.func.process.ProcessInfoHelper;
import com.alterel.functionfragment.JunkStandardFragment;
import com.alterel.kinfoc.KInfocClientAssist;
import com.alterel.model.StayTimeInfo;
import com.alterel.notification.NotificationManagerWrapper;
import com.alterel.ui.widget.AnySlidingViewJunkBackCtr;
import com.alterel.util.EmulateSdCardUtils;
import com.alterel.util.PhonePadUtils;
import com.drarivik.cleaner.bean.StorageInfo;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.main.NewMainActivity;
import com.ixvatra.security.update.AssetsControlReporter;
import com.speed.booster.cn.R;

public class JunkManagerActivity extends GATrackedBaseFragmentActivity {
	public static final String JUNK_DELETE_SIZE = "junk_clean_result";
	public static final String FROM_TYPE = "fromtype";
    public static final String SHOW_STANDARD_JUNK = "show_standard_junk";
	/**
	 * FROM_TYPE value for a launch from the standard switch button; onCreate then cancels a posted
	 * notification.
	 */
	public static final int FROM_STANDARD_SWITCH_BTN = 1;

    public static final String SYSTEM_INSUFFICIENT = "isSystemInsufficient";

	public static final String SYSTEM_PERCENT = "SystemPercent";
	public static final String INTERNAL_PERCENT = "InternalPercent";
	public static final String SDCARD_PERCENT = "SDCardPercent";
	public static final String UMP = "Ump";

	/**
	 * showAlterTypeStandard 的取值
	 */
	public static final int SHOW_ALTER_SYSTEM = 0;
	/**
	 * Values for showAlterTypeStandard; within this class only SHOW_ALTER_SYSTEM is ever assigned.
	 */
	public static final int SHOW_ALTER_BATTERY = 4;

	/**
	 * -1 means no alert type chosen yet. It is volatile because showAlterType may set it from
	 * CalculatePercentThread rather than the UI thread.
	 */
	public volatile int showAlterTypeStandard = -1;
	
	public static final int REQUEST_PHOTO_GRID = 10;
	public static final int REQUEST_PHOTO_PATH_GRID = 11;
	public static int REQUEST_CODE_CACHE_VIDEO = 15;
	public static int REQUEST_CODE_CACHE_MERGEFILE = 16;
	public static final int REQUEST_SIMILAR_PIC = 14;

	public static final int GROUP_ITEM_VIEW_TYPE_PHOTO_GALLERY_DETAIL = 4;

	private Thread mCalculatePercentThread;
	
	private ViewStub mStandardViewStub;
	private boolean isStandardInflated;

    private JunkStandardFragment mStandardFragment;
	
	public enum ANIM_STATE {
		LEFT, RIGHT
	}
	
	private static Boolean mFilterSysCacheInStandardScan = null;
	
	public int mSystemPercentThreshold;
	
	AnySlidingViewJunkBackCtr 	slidingViewCtr;	
	boolean isOpenbackLayout =false;
	
	private int mUmp;
	
	private boolean mbRotating = false;

	/**
	 * 判断高级页面是否显示过
	 */
	public boolean mbAdvancedHadShowed = false;
	
	/**
	 * Milliseconds at the latest onStart or stay-time update; currentStayTime measures from here.
	 */
	private long actStartTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// The extra is read as a byte, matching getLauncherIntent. A value stored as an int is not
		// read as a byte and yields the default of -1.
		byte from = intent.getByteExtra(FROM_TYPE, (byte) -1);
		if (from != -1 && from == FROM_STANDARD_SWITCH_BTN) {
			NotificationManagerWrapper.getInstance().cancelNotification(4);
		}
        if(intent.getBooleanExtra(SYSTEM_INSUFFICIENT, false)){
            isSystemInsufficient = true;
        }

        // 下面计算百分比
        if (intent != null && intent.getBooleanExtra(SHOW_STANDARD_JUNK, true)
                && from == 0) {
            mSystemPercent = intent.getIntExtra(SYSTEM_PERCENT, 0);
            mInternalPercent = intent.getIntExtra(INTERNAL_PERCENT, 0);
            mSDCardPercent = intent.getIntExtra(SDCARD_PERCENT, 0);
            mUmp = intent.getIntExtra(UMP, 0);
            showAlterType();
        } else {
            // The thread runs alongside setContentView and the code below it, writing the
            // percentage fields from the background.
            mCalculatePercentThread = new CalculatePercentThread();
            mCalculatePercentThread.start();
        }
        setContentView(R.layout.activity_junk_clean);
        findView();
        initStandardStub();
        AssetsControlReporter.reportUseSdcardFunc(this, 1);

        // A true "IsHasCacheData" marks a push launch. It is reported with ntype 3 for the first
        // junk push and 1 otherwise, plus the reason (empty if absent) and action=2.
        mHasStandardData = intent.getBooleanExtra("IsHasCacheData", false);
        boolean bIsFirstJunkPush = intent.getBooleanExtra("IsFirstJunkPush", false);
        if (mHasStandardData) {
            String reason = intent.getStringExtra("PushReason");
            if (reason == null) {
                reason = "";
            }

            KInfocClientAssist.getInstance().reportData("cmlite_push_stat",
                    (bIsFirstJunkPush ? "ntype=3" : "ntype=1") + "&reason=" + reason + "&action=2");
        }

        boolean isLongTimeUnUsedPush = intent.getBooleanExtra("LongTimeUnusedExtra", false);
        if (isLongTimeUnUsedPush) {
            KInfocClientAssist.getInstance().reportData("cmlite_push_stat",
                    "ntype=2&reason=30&action=2");
        }

        ServiceConfigManager cfg = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance().
                getApplicationContext());
		// The sliding back controller is built only before the first-enter flag is set and only
		// when standard junk is shown; onBackPressed checks it for null.
		if(!cfg.isFirstEnterAndScanFinsh() && intent.getBooleanExtra(SHOW_STANDARD_JUNK, true))
		{
			slidingViewCtr = new AnySlidingViewJunkBackCtr(this);
		}

        // Stores the time of this visit to the junk screen.
        ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setLastUseJunkTime(System.currentTimeMillis());
	}
	
	private void initStandardStub() {
		// Inflating the stub puts the standard layout and fragment into the view tree, so both
		// lookups below work only after it. isStandardInflated is set last.
		mStandardViewStub.inflate();
		mStandardLayout = (RelativeLayout) findViewById(R.id.standard_layout);
		mStandardFragment = (JunkStandardFragment) getSupportFragmentManager().findFragmentById(R.id.junk_standard_fragment);
		isStandardInflated = true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go only to the standard fragment, and only while its layout is visible.
		if (isStandardInflated && mStandardLayout.getVisibility() == View.VISIBLE) {
			mStandardFragment.onActivityResult(requestCode,resultCode,data);
		}
	}

    @Override
    protected void onDestroy() {
        // Flags are reset and filter data cleared before super.onDestroy; icon views are handled
        // after it.
        NewMainActivity.smQuited = false;
        ServiceConfigManager.getInstanse(this).setJunkStandardUnchecked(false);
        clearUnusedFilterData();
        super.onDestroy();
        AppIconImageView.handleWhenActivityDestroy(this);
    }
	
	private void clearUnusedFilterData(){
	}

	/**
	 * from is stored as a byte so onCreate's getByteExtra finds it.
	 */
	public static Intent getLauncherIntent(final Context context, boolean bJunkStandard, byte from) {
		Intent intent = new Intent(context, JunkManagerActivity.class);
        intent.putExtra(SHOW_STANDARD_JUNK, bJunkStandard);
		intent.putExtra(FROM_TYPE, from);
		return intent;
	}
	
	@Override
	public void onStart() {
		// The start time is taken before super.onStart, so time spent in it counts toward the
		// stay.
		actStartTime = System.currentTimeMillis();
		super.onStart();
        PhonePadUtils.getInstance().setActivityOrientation(this);
	}

    private int currentFragment = 0;
	@Override
	public void onStop() {
        // currentFragment is never changed in this class, so the time always goes to the standard
        // total.
        currentStayTime(currentFragment);
		super.onStop();
	}

    private void currentStayTime(int currentFragment) {
        long endTime = System.currentTimeMillis();
        // Whole seconds, truncated; for example, 4,900 ms gives 4.
        int stayTime = (int) ((endTime - actStartTime) / 1000);

        // 0 adds to the standard total and 1 to the advanced one; any other value records nothing.
        if (0 == currentFragment) {
            StayTimeInfo.getInstance().addJunkStdTime(stayTime);
        } else if (1 == currentFragment) {
            StayTimeInfo.getInstance().addJunkAdvTime(stayTime);
        }

        // The start is moved up so the next call counts only the time after this one.
        actStartTime = endTime;
    }

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig); 
        PhonePadUtils.getInstance().setActivityOrientation(this);
	}
	
	public void finishActivity() {
        // The fragment's clean result is set before finish, and only if the stub was inflated and
        // the fragment found.
        if (isStandardInflated && mStandardFragment != null) {
            mStandardFragment.setCleanResult();
        }

		finish();
	}
	
	private boolean mHasStandardData = false;
	
	private RelativeLayout mStandardLayout = null;

	private void findView() {
		mStandardViewStub = (ViewStub) findViewById(R.id.standard_viewStub);
	}
	
	public void onBackPressed() {
		// If the flag is set and the sliding controller is open, this press is used up, and only
		// clears the flag. Otherwise the flag is cleared and the press goes on to close the
		// screen.
		if(isOpenbackLayout)
		{
			if(null !=slidingViewCtr&& slidingViewCtr.isOpened())
			{
				isOpenbackLayout = false;
				return ;				
			}
			else
				isOpenbackLayout = false;
		}

		// Before the first-enter flag is set, and with standard junk shown, the flag is now set.
		// Both branches end in finishActivity.
		if(!ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance().
			getApplicationContext()).isFirstEnterAndScanFinsh() && getIntent().getBooleanExtra(SHOW_STANDARD_JUNK, true))
		{
			ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance().
				getApplicationContext()).setFirstEnterAndScanFinsh(true);
			finishActivity();
		}
		else
			finishActivity();
	}

    /**
     * -1 clears the stored results for task types 1 and 32; any other value clears just that type.
     */
    public static void setRecentDataMgrInvalid(int taskType) {
        if (taskType == -1) {
            BoostDataManager.getInstance().clearResult(1);
            BoostDataManager.getInstance().clearResult(32);
        } else {
            BoostDataManager.getInstance().clearResult(taskType);
        }
    }
     
	private int mSystemPercent = 0;
	private int mInternalPercent = 0;
	private int mSDCardPercent = 0;
	
	public boolean isSystemInsufficient = false;
	public void showAlterType() {
		
		// The threshold is read fresh on each call, so changes made below apply next time.
		mSystemPercentThreshold = UIConfigManager.getInstanse(this).getJunkPerSystemSpacePercent();
		
		// With a threshold of 80 and a system usage of 85, the system alert is chosen. If the
		// frequency count is 3, the threshold rises to 85 and the count resets to 1; if it is 2,
		// it becomes 3. Once the threshold equals 95, neither value changes.
		if (mSystemPercent >= mSystemPercentThreshold) {
			showAlterTypeStandard = SHOW_ALTER_SYSTEM;
			if(mSystemPercentThreshold != 95)
			{
				int mSystemPercentFrequency = UIConfigManager.getInstanse(this).getJunkPerSystemSpacePercentFrequency();
				if(mSystemPercentFrequency == 3)
				{
					UIConfigManager.getInstanse(this).setJunkPerSystemSpacePercent(mSystemPercentThreshold + 5);
					UIConfigManager.getInstanse(this).setJunkPerSystemSpacePercentFrequency(1);
				}
				else
					UIConfigManager.getInstanse(this).setJunkPerSystemSpacePercentFrequency(mSystemPercentFrequency+1);
			}
			
		}
	}
	
	/*
	 * 用来计算百分比的线程
	 */
	class CalculatePercentThread extends Thread {
		
		/**
		 * Writes the percentage fields and then calls showAlterType on this background thread, not
		 * the UI thread.
		 */
		@Override
		public void run() {
			
			// 内存的百分比
			mUmp = getMemoryUsagePercent();
			
			// 储存的百分比
			StorageInfo systemInfo = Commons.getDeviceStorageInfo();
			StorageInfo removeSdcardInfo = Commons
					.getRemovableSdCardsStorageInfo();
            StorageInfo internalSdInfo = null;
            // Skipped when s_bSdcardDataSame is set, which leaves mInternalPercent at 0.
            if(!EmulateSdCardUtils.s_bSdcardDataSame){
            	internalSdInfo = Commons
    					.getInternalSdCardsStorageInfo();
            }
			
            if (systemInfo != null && 0 != systemInfo.allSize) {
                // Reads the low-storage threshold system property, 0 if unset, and removes it from
                // free space. The min keeps free space from going below zero: with 300 free and a
                // threshold of 500, 300 is removed, free becomes 0 and usage reads as full.
                long memThresHold = SystemProperties.getLong("sys.memory.threshold.low",
                        0);
                // 扣除系统的低存储阈值
                long diff = Math.min(systemInfo.freeSize, memThresHold);
                systemInfo.freeSize -= diff;
                
                long mSystemSize = systemInfo.allSize;
                long mSystemUsedSize = systemInfo.allSize - systemInfo.freeSize;

                if (mSystemSize != 0) {
                    try {
                        mSystemPercent = Commons
                                .calcPercentage(mSystemUsedSize, mSystemSize);
                    } catch (IllegalArgumentException e) {
                        String log = String
                                .format("systemInfo.allSize = %s, systemInfo.freeSize = %s",
                                        systemInfo.allSize, systemInfo.freeSize);
                        // An IllegalArgumentException from calcPercentage is rethrown with both
                        // sizes in the message; nothing here catches it, so the thread ends with
                        // it. The SD card and internal blocks below do the same.
                        throw new RuntimeException(log);
                    }
                }
            }

            if (removeSdcardInfo != null && 0 != removeSdcardInfo.allSize) {
                long mSDcardSize = removeSdcardInfo.allSize;
                long mSDcardUsedSize = removeSdcardInfo.allSize
                        - removeSdcardInfo.freeSize;
                // SDCard

                if (mSDcardSize != 0) {
                    try {
                        mSDCardPercent = Commons.calcPercentage(mSDcardUsedSize,
                                mSDcardSize);
                    } catch (IllegalArgumentException e) {
                        String log = String
                                .format("removeSdcardInfo.allSize = %s, removeSdcardInfo.freeSize = %s",
                                        removeSdcardInfo.allSize,
                                        removeSdcardInfo.freeSize);
                        throw new RuntimeException(log);
                    }
                }
            }

            if (internalSdInfo != null && 0 != internalSdInfo.allSize) {
                long mPhoneSize = internalSdInfo.allSize;
                long mPhoneUsedSize = internalSdInfo.allSize
                        - internalSdInfo.freeSize;

                // 内部储存设备
                if (mPhoneSize != 0) {
                    try {
                        mInternalPercent = Commons.calcPercentage(mPhoneUsedSize,
                                mPhoneSize);
                    } catch (IllegalArgumentException e) {
                        String log = String
                                .format("internalSdInfo.allSize = %s, internalSdInfo.freeSize = %s",
                                        internalSdInfo.allSize,
                                        internalSdInfo.freeSize);
                        throw new RuntimeException(log);
                    }
                }
            }

			// 储存的百分比end

			// 更新百分比对应的界面
			showAlterType();
		}
	}
	
	/**
	 * 获得内存使用大小并作百分比计算
	 */
	private int getMemoryUsagePercent() {
		// Gets the used-memory percentage from ProcessInfoHelper; CalculatePercentThread stores it
		// in mUmp.
		return ProcessInfoHelper.getUsedMemoryPercentage();
	}

}
