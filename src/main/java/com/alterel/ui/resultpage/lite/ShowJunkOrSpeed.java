/*
 * A lite result card showing the rocket icon with the speed-up title, summary and button text.
 * createJunk gives it posid 1305, and initView switches the animator to child 1 and shows the
 * boost icon and green button.
 */
package com.alterel.ui.resultpage.lite;

import android.view.LayoutInflater;

import com.ixvatra.security.MoSecurityApplication;
import com.speed.booster.cn.R;

public class ShowJunkOrSpeed extends LiteBaseItem {

	public static ShowJunkOrSpeed createJunk(){
		ShowJunkOrSpeed item = new ShowJunkOrSpeed();
		item.posid = 1305;
		return item;
	}
	
	@Override
	public void initView(LayoutInflater inflater) {
		mViewHolder.mCmViewAnimator.setDisplayedChild(1);
		showBoostIcon();
		showBtGreen();
		
		ResultIcon mIcon = new ResultIcon(
				MoSecurityApplication.getInstance(),
				1,
				R.drawable.cm_home_icon_rocket,
				"");
		// Clearing first means a repeated initView call leaves exactly one ResultIcon in the
		// container.
		mViewHolder.mBoostIcon.removeAllViews();
		mViewHolder.mBoostIcon.addView(mIcon ,-1, -1);
		mViewHolder.mNormalIconView.setBackgroundResource(R.drawable.cm_home_icon_rocket);
		mViewHolder.mNormalTitlteView.setText(R.string.result_show_to_speed_title);
		mViewHolder.mNormalContentView.setText(R.string.result_show_to_speed_summery);
		mViewHolder.mNormalButton.setText(R.string.result_show_to_speed_bt);
	}

}
