/*
 * Builds the Quick Camera row. createQCameraItem stores the photo count and chooses the posid, and
 * initView later reads that count to choose the title.
 */
package com.alterel.ui.resultpage.lite;

import android.content.res.Resources;
import android.view.LayoutInflater;

import com.alterel.ui.resultpage.RPConfig;
import com.alterel.ui.resultpage.item.BottomItem;
import com.ixvatra.security.MoSecurityApplication;
import com.speed.booster.cn.R;

/**
 * Main result row for Quick Camera: the number of photos it took, or an invitation to try it.
 */
public class MainGridItem extends LiteBaseItem {
	/**
	 * Zero or less means no photos, which selects the off title and the off posid.
	 */
	private int mPhotoCount;

	@Override
	public void initView(LayoutInflater inflater) {
		Resources res = MoSecurityApplication.getInstance().getResources();
		mViewHolder.mCmViewAnimator.setDisplayedChild(GROUP_NORMALICON);
		hide();
		showBtGreen();
		mViewHolder.mNormalIconView.setBackgroundResource(R.drawable.main_result_qcamera_icon);
		// Same test as the posid in createQCameraItem, so the title and the posid agree: 3 photos
		// give the counted title and MAIN_POSID_QUICK_CAMERA, while 0 gives the off title and
		// MAIN_POSID_QUICK_CAMERA_OFF.
		mViewHolder.mNormalTitlteView.setText(mPhotoCount > 0
				? res.getString(R.string.main_result_qcamera_title, mPhotoCount)
				: res.getString(R.string.main_result_qcamera_off_title));
		mViewHolder.mNormalContentView.setText(R.string.main_result_qcamera_content);
		mViewHolder.mNormalButton.setText(R.string.main_result_qcamera_bt);
	}

	/**
	 * posid MAIN_POSID_QUICK_CAMERA with photos, MAIN_POSID_QUICK_CAMERA_OFF without.
	 */
	public static BottomItem createQCameraItem(int photoCount) {
		MainGridItem item = new MainGridItem();
		item.mPhotoCount = photoCount;
		item.posid = photoCount > 0 ? RPConfig.MAIN_POSID_QUICK_CAMERA : RPConfig.MAIN_POSID_QUICK_CAMERA_OFF;
		return item;
	}
}
