package com.alterel.ui.resultpage.lite;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;

import com.alterel.common.Commons;
import com.alterel.ui.resultpage.RPConfig;
import com.alterel.ui.resultpage.item.BottomItem;
import com.alterel.util.WeatherUtils;
import com.ixvatra.security.MoSecurityApplication;
import com.speed.booster.cn.R;

/**
 * Rows of the main result page that report what a job did (memory freed, degrees cooled, junk
 * cleaned) or offer a deep boost, with an icon, a title, a summary and a button.
 */
public class MainResultItem extends LiteBaseItem {
	private int mIconRes;
	private CharSequence mTitle;
	private CharSequence mContent;
	private CharSequence mButton;

	@Override
	public void initView(LayoutInflater inflater) {
		mViewHolder.mCmViewAnimator.setDisplayedChild(GROUP_NORMALICON);
		hide();
		showBtGreen();
		mViewHolder.mNormalIconView.setBackgroundResource(mIconRes);
		mViewHolder.mNormalTitlteView.setText(mTitle);
		mViewHolder.mNormalContentView.setText(mContent);
		mViewHolder.mNormalButton.setText(mButton);
	}

	private static MainResultItem create(int posid, int iconRes, CharSequence title, int contentRes, int buttonRes) {
		Resources res = MoSecurityApplication.getInstance().getResources();
		MainResultItem item = new MainResultItem();
		item.posid = posid;
		item.mIconRes = iconRes;
		item.mTitle = title;
		item.mContent = res.getString(contentRes);
		item.mButton = res.getString(buttonRes);
		return item;
	}

	public static BottomItem createForceBoostItem(Activity activity) {
		return create(RPConfig.MAIN_POSID_FORCE_BOOST, R.drawable.main_result_boost_icon,
				activity.getString(R.string.main_result_force_boost_title),
				R.string.main_result_force_boost_content, R.string.main_result_force_boost_bt);
	}

	/**
	 * With nothing freed the row still offers a boost.
	 */
	public static BottomItem createProcessItem(long cleanedMemorySize) {
		Resources res = MoSecurityApplication.getInstance().getResources();
		String title = cleanedMemorySize > 0
				? res.getString(R.string.main_result_process_title, Commons.formatSize2(cleanedMemorySize))
				: res.getString(R.string.main_result_process_none);
		return create(RPConfig.MAIN_POSID_PROCESS, R.drawable.cm_home_icon_rocket, title,
				R.string.main_result_process_content, R.string.main_result_process_bt);
	}

	/**
	 * Celsius degrees, shown in the user's unit. Null when neither a drop nor a current
	 * temperature is known.
	 */
	public static BottomItem createCoolItem(int boostedTemp, int currentTemp) {
		Resources res = MoSecurityApplication.getInstance().getResources();
		String title;
		if (boostedTemp > 0) {
			title = res.getString(R.string.main_result_cool_title, formatTemp(boostedTemp, true));
		} else if (currentTemp > 0) {
			title = res.getString(R.string.main_result_cool_now, formatTemp(currentTemp, false));
		} else {
			return null;
		}
		return create(RPConfig.MAIN_POSID_COOL, R.drawable.cm_boost_result_cpu_temp_ico_phone, title,
				R.string.main_result_cool_content, R.string.main_result_cool_bt);
	}

	/**
	 * A drop converts by the 9/5 factor alone; a reading converts fully.
	 */
	private static String formatTemp(int celsius, boolean isDifference) {
		int value = celsius;
		if (WeatherUtils.iTempF()) {
			value = isDifference ? celsius * 9 / 5 : WeatherUtils.changeTemperatureCToF(celsius);
		}
		return value + WeatherUtils.getCurrentTempSign();
	}

	public static BottomItem createJunkItem(long cleanedJunkSize) {
		Resources res = MoSecurityApplication.getInstance().getResources();
		String title = cleanedJunkSize > 0
				? res.getString(R.string.main_result_junk_title, Commons.formatSize2(cleanedJunkSize))
				: res.getString(R.string.main_result_junk_none);
		return create(RPConfig.MAIN_POSID_JUNK, R.drawable.junk_cache_icon, title,
				R.string.main_result_junk_content, R.string.main_result_junk_bt);
	}
}
