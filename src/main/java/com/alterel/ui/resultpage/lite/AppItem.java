/*
 * Builds plain result rows that differ only in posid, with each factory setting one code and
 * returning the item. initView fills the normal-icon layout with an app title, an empty summary
 * and a green button. The icon shows the packages from getPkgNameList, or an uninstall drawable
 * when that list is empty.
 */
package com.alterel.ui.resultpage.lite;

import android.view.LayoutInflater;

import com.speed.booster.cn.R;

import java.util.ArrayList;

public class AppItem extends LiteBaseItem {

	public static AppItem createJunkItem() {
		final AppItem item = new AppItem();
		item.posid = 1008;
		return init(item);
	}

	public static AppItem createProcessItem() {
		final AppItem item = new AppItem();
		item.posid = 3008;
		return init(item);
	}

	public static AppItem createSpeedItem() {
		final AppItem item = new AppItem();
		item.posid = 2008;
		return init(item);
	}
	
	public static AppItem createForceBoostItem() {
		final AppItem item = new AppItem();
		item.posid = 4009;
		return init(item);
	}

	private static AppItem init(AppItem item) {
		return item;
	}

	@Override
	public void initView(LayoutInflater inflater) {
		// Child 1 is the normal-icon variant, matching GROUP_NORMALICON in LiteBaseItem.
		mViewHolder.mCmViewAnimator.setDisplayedChild(1);
		showBtGreen();
		show_icon();

		ArrayList<String> pkgNameList = getPkgNameList();
		if(pkgNameList.size() > 0) {
			mViewHolder.mNormalIcon.setPackages2(pkgNameList);
		}else {
			mViewHolder.mNormalIcon.setBackgroundResource(R.drawable.icon_uninstall);
		}
		mViewHolder.mNormalTitlteView.setText(R.string.result_page_app_title);
		mViewHolder.mNormalContentView.setText("");
		mViewHolder.mNormalButton.setText(R.string.result_page_app_bt);
	}

	public ArrayList<String> getPkgNameList() {
		// Returns a new empty list here, so initView shows the uninstall drawable unless a
		// subclass overrides this method.
		ArrayList<String> pkgNameList = new ArrayList<String>();
		return pkgNameList;
	}


}
