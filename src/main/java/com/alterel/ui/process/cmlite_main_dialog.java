/*
 * Report record for a main dialog, built on BaseTracer under the name cmlite_main_dialog; it
 * stores an integer click type under dclick and a source type under dtype, and each setter returns
 * the record so calls can be chained.
 */
package com.alterel.ui.process;

import com.alterel.functionactivity.report.BaseTracer;

public class cmlite_main_dialog extends BaseTracer{
	
	public cmlite_main_dialog() {
		super("cmlite_main_dialog");
	}
	
	public static final int AUTO_TOAST_CLICK_TYPE_SHOW = 1;
	public static final int AUTO_TOAST_CLICK_TYPE_CANCEL = 2;
	public static final int AUTO_TOAST_CLICK_TYPE_OTHER_RECT = 3;
	private static final String KEY_DCLICK_TYPE = "dclick";
	public static final int AUTO_TOAST_FROM_TYPE_AUTO_RUN = 1;
	public static final int AUTO_TOAST_FROM_TYPE_THINNER = 2;
	private static final String KEY_DFROM_TYPE = "dtype";
	
	public cmlite_main_dialog setKeyClickType(int clickType){
		set(KEY_DCLICK_TYPE, clickType);
		return this;
	}
	
	public cmlite_main_dialog setKeyFromType(int fromType){
		set(KEY_DFROM_TYPE, fromType);
		return this;
	}
	
	/**
	 * Preset with source type 2, AUTO_TOAST_FROM_TYPE_THINNER; the click type is left for the
	 * caller.
	 */
	public static cmlite_main_dialog createForMainSpaceDialog(){
		cmlite_main_dialog d = new cmlite_main_dialog();
		d.setKeyFromType(AUTO_TOAST_FROM_TYPE_THINNER);
		return d;
	}
	
	@Override
	protected void onPreReport() {
	    super.onPreReport();
	}

}
