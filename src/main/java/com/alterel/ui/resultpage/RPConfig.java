/*
 * Groups integer position ids by page (main, speed, process, junk) and adds two static helpers
 * that open the feedback screen and the boost screen. Each id block uses its own thousand base, so
 * the page an id belongs to can be read from its leading digit.
 */
package com.alterel.ui.resultpage;

import android.content.Context;
import android.content.Intent;

import com.alterel.common.Commons;
import com.alterel.functionactivity.FeedBackActivity;
import com.alterel.ui.boost.BoostMainActivity;

/**
 * 配置文件
 *
 */
public class RPConfig {

	/**
	 * BottomItem uses this as the starting value for both priority and topPriority.
	 */
	public final static int DEFAULT_TOP_PRIORITY = 10000;
	/**
	 * The main-page ids form one consecutive block, 4000 through 4009.
	 */
	public final static int MAIN_POSID_STUBBORN = 4000;
	public final static int MAIN_POSID_SLOW = 4001;
	public final static int MAIN_POSID_AUTO = 4002;
	public final static int MAIN_POSID_PROCESS = 4003;
	public final static int MAIN_POSID_COOL = 4004;
	public final static int MAIN_POSID_JUNK = 4005;
	public final static int MAIN_POSID_SDINFO = 4006;
	public final static int MAIN_POSID_QUICK_CAMERA_OFF = 4007;
	public final static int MAIN_POSID_QUICK_CAMERA = 4008;
	public final static int MAIN_POSID_FORCE_BOOST = 4009;

	/**
	 * The speed ids are not contiguous: the resolved-app ids 2104 to 2106 sit apart from 2023 to
	 * 2025.
	 */
	public final static int SPEED_POSID_SLIMMING = 2000;
	public final static int SPEED_POSID_RESOLVED_SLOW = 2104;//应用已处理-清理缓存
	public final static int SPEED_POSID_RESOLVED_AUTO = 2105;//应用已处理-禁止自启动
	public final static int SPEED_POSID_RESOLVED_TEM = 2106;//应用已处理-降低温度
	public final static int SPEED_POSID_SLOW = 2023;
	public final static int SPEED_POSID_APP = 2008;
	public final static int SPEED_POSID_AUTO = 2024;
	public final static int SPEED_POSID_TEM = 2025;

	/**
	 * The process ids reuse the speed ids' last three digits (000, 008, 023, 024, 025) on a 3000
	 * base.
	 */
	public final static int PROCESS_POSID_SLIMMING = 3000;
	public final static int PROCESS_POSID_APP = 3008;
	public final static int PROCESS_POSID_SLOW = 3023;// lagging behind
														// program
	public final static int PROCESS_POSID_AUTO = 3024;// automatically starts the
														// program
	public final static int PROCESS_POSID_TEM = 3025;

	/**
	 * JUNK_POSID_TOSPEED (1305) lies outside the 1000 to 1008 range of the other junk ids.
	 */
	public final static int JUNK_POSID_AUTO = 1005;
	public final static int JUNK_POSID_TEM = 1006;
	public final static int JUNK_POSID_SLOW = 1004;
	public final static int JUNK_POSID_APP = 1008;
	public final static int JUNK_POSID_SLIMMING = 1000;
	public final static int JUNK_POSID_TOSPEED = 1305;

	public static void goFeedBack(Context context) {
		// The launch intent comes from FeedBackActivity, and Commons starts it with this context.
		Intent intent = FeedBackActivity.getLaunchIntent(context, 4);
		Commons.startActivity(context, intent);
	}

	public static void goBoost(Context context) {
		// Nothing is built here; BoostMainActivity.intentTo receives fixed arguments and does all
		// the work.
		BoostMainActivity.intentTo(context, 2, 101, false);
	}

}
