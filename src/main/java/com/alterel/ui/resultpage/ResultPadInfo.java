/*
 * Holds, in mutable public fields, what a result page header shows: cleaned size or a plain
 * number, temperature unit, titles, icon, button text, share data, the page it came from and the
 * item groups. It has no logic, so callers fill and read the fields directly.
 */
package com.alterel.ui.resultpage;

import com.alterel.ui.resultpage.lite.ItemGroup;

import java.util.List;

public class ResultPadInfo {
	/**
	 * 此次清理的垃圾总量
	 */
	public long mCleanSizeNew;
	/**
	 * Both default to off and zero, so a new instance has digital-number mode off until a caller
	 * sets it.
	 */
	public boolean mIsDigitalNumberMode = false;
	public int mDigitalNumber = 0;
	/** 温度数据。华氏温度:true;摄氏温度:false */
	public boolean mIsTempF = false;
	/**
	 * 是否显示单位文字,即"KB"
	 */
	public boolean mHasUnit = true;

	public CharSequence mTitle;
	public CharSequence mSubTitle;
	public CharSequence mDescText;

	public CharSequence mUnitSubTitle;
	public CharSequence mNumberSubTitle;
	
	/**
	 * 是否显示分享按钮
	 */
	public boolean mShowShareButton = false;

	public int mIconId;
	public String mButtonText;

	/**
	 * 从哪个页面跳转来
	 */
	public int mFromPage;
	/**
	 * These are the values for mFromPage; 1 to 7 run consecutively, and FROM_WIZARDS_DETIAL stands
	 * apart at 102.
	 */
	public final static int FROM_JUNK_STAND = 1;
	public final static int FROM_BOOST_MAIN=2;
	public final static int FROM_PROCESS_STAND=3;
	public final static int FROM_MAIN=4;
	public final static int FROM_ABNORMAL_DETECTION=5;
	public final static int FROM_CPU_NORMAL_RESULT=6;
	public final static int FROM_BOOST_SHARE_GUIDE_DIALOG=7;
	public final static int FROM_WIZARDS_DETIAL = 102;
	public boolean mDisableIntro;
	/**
	 * Nothing here allocates this list, so it is null until a caller assigns one.
	 */
	public List<ItemGroup> groups;
	
	public String mShareContent;
	public int mShareValue;
	public String mSharePicText;
	public CharSequence mShareSummary;
}
