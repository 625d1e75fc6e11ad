package com.alterel.ui.resultpage.item.wizard;

import android.view.View;

import com.alterel.functionactivity.report.cmlite_resultpage_content;

/**
 * One cloud card inside the wizard row: it runs its action when clicked and remembers whether it
 * was seen and clicked for the page report.
 */
public class CMWizardeSubItem {
	/** Report op values: the card was shown, or shown and clicked. */
	public static final int OP_SHOW = 1;
	public static final int OP_CLICK = 2;

	private final CMWizardModel mModel;
	private boolean mShown = false;
	private boolean mClicked = false;

	public CMWizardeSubItem(CMWizardModel model) {
		mModel = model;
	}

	public CMWizardModel getModel() {
		return mModel;
	}

	public void onClick(View view) {
		mShown = true;
		mClicked = true;
		if (view != null) {
			new CMWizardActionMgr(mModel).doAction(view.getContext());
		}
	}

	public void _show() {
		mShown = true;
	}

	/**
	 * Reports a seen card once under the row's posid; unseen cards send nothing.
	 */
	public void _report(int posid) {
		if (!mShown) {
			return;
		}
		new cmlite_resultpage_content()
				.posid(posid)
				.contendid(mModel.getContentID())
				.op(mClicked ? OP_CLICK : OP_SHOW)
				.report();
		mShown = false;
		mClicked = false;
	}
}
