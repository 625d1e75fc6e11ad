/*
 * Click listener that opens a file browser for one ViewFileEntry, passing the activity and entry
 * captured at construction to OpenFileBrowserHelper.callFileBrowser on every click.
 */
package com.alterel.eventstrategy;

import android.app.Activity;
import android.view.View;

import com.alterel.model.ViewFileEntry;
import com.alterel.util.OpenFileBrowserHelper;

public class OnClickListenerCallFileBrowser implements View.OnClickListener {

	private Activity mAct;
	private ViewFileEntry mEntry;
	
	public OnClickListenerCallFileBrowser(final Activity act,
	                                      final ViewFileEntry entry) {
		mAct   = act;
		mEntry = entry;
	}
	
	public void onClick(View v) {
		OpenFileBrowserHelper.callFileBrowser(mAct, mEntry);	
	}

}
