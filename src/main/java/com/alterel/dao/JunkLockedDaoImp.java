package com.alterel.dao;

import android.content.Context;

import com.alterel.model.JunkLockedModel;

/**
 * Lock state of junk items that the user chose to keep. A stored row decides the state through its
 * status; an item without a row follows its default check state.
 */
public class JunkLockedDaoImp extends JunkLockedBaseDao {
	/** Status of a row whose item is kept out of cleaning. */
	private static final int STATUS_LOCKED = 1;

	public JunkLockedDaoImp(Context context) {
		super(context);
	}

	/**
	 * Looks the item up by package name or path.
	 * @param defaultChecked the check state the scan gives the item
	 * @return true when the item must stay unchecked
	 */
	public boolean checkLocked(String pkgName, boolean defaultChecked) {
		return isLocked(getModel(0, pkgName), defaultChecked);
	}

	/**
	 * Looks the item up by its signature id.
	 */
	public boolean checkLocked(int id, boolean defaultChecked) {
		return isLocked(getModel(id, null), defaultChecked);
	}

	private static boolean isLocked(JunkLockedModel model, boolean defaultChecked) {
		return model == null ? !defaultChecked : model.getStatus() == STATUS_LOCKED;
	}
}
