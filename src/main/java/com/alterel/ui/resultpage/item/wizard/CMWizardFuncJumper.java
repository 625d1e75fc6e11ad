/*
 * Maps a numeric function id from a wizard card to the screen it opens and reports whether the
 * jump was handled. jumpFunctionPage switches on the id and calls one static helper per case,
 * passing fixed numbers as the source argument. Ids without a case, such as FUNC_PAGE_UNINST_PAGE
 * or FUNC_PAGE_GAME_SPEED, return false, as does FUNC_PAGE_AUTO, and the param map is never read
 * here.
 */
package com.alterel.ui.resultpage.item.wizard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alterel.common.Commons;
import com.alterel.functionactivity.JunkManagerActivity;
import com.alterel.ui.process.CpuNormalActivity;
import com.alterel.ui.process.ProcessManagerActivity;
import com.alterel.ui.resultpage.RPConfig;

import java.util.HashMap;

public class CMWizardFuncJumper {
	/**
	 * Key under which CMWizardActionMgr stores the sort type for the uninstall page.
	 */
	public static final String KEY_SORTTYPE = "sortType";
	
	public static final int FUNC_FEEDBACK = 401;
	
	public static final int FUNC_PAGE_SLIM = 307;
	//功能跳转id
	public static final int FUNC_PAGE_JUNKSTANDARD = 1; // 垃圾标准清理页面
	public static final int FUNC_PAGE_MEMORY_SPEED = 101; // 极速一键加速（14）
	public static final int FUNC_PAGE_GAME_SPEED = 102; // 游戏加速(待定)
	public static final int FUNC_PAGE_COLDDWON = 103; // 节电(待定)
	public static final int FUNC_PAGE_GAME_BOX = 104; // 游戏盒子(待定)
	public static final int FUNC_PAGE_BOOST = 105; // 提速主界面
	public static final int FUNC_PAGE_AUTO = 106; // 优化加速
	
	public static final int FUNC_PAGE_UNINST_PAGE = 301; // 卸载管理
	public static final int FUNC_PAGE_APK_MANAGER = 302; // 安装包管理
	public static final int FUNC_PAGE_SOFTWARE_MOVE = 303; // 应用搬家
	public static final int FUNC_PAGE_PRELOAD = 304; // 预装卸载
	
	/**
	 * Returns each helper's result; FUNC_PAGE_JUNKSTANDARD, for example, launches the junk screen
	 * with source 21 and returns true.
	 */
	public static boolean jumpFunctionPage(Context ct, int funcType, HashMap<String, String> param){
		boolean bRet = false;
		switch(funcType){		
			case FUNC_PAGE_JUNKSTANDARD:
				bRet = jumpJunkStandardPage(ct, 21);
				break;
			case FUNC_PAGE_MEMORY_SPEED:
				bRet = jumpMemorySpeed(ct, 14);
				break;
			case FUNC_PAGE_COLDDWON:
				bRet = jumpColdDown(ct, 6);
				break;
			case FUNC_PAGE_GAME_BOX:
				bRet = jumpGameBox(ct);
				break;
			case FUNC_PAGE_BOOST:
				bRet = jumpBoost(ct, 2);
				break;
			case FUNC_PAGE_AUTO:
				bRet = false;
				break;
			case FUNC_PAGE_SLIM:
				bRet = jumpSlim(ct, 4);
				break;
			case FUNC_FEEDBACK:
				bRet = jumpFeedBack(ct, 4);
				break;
			default:;
		}
		return bRet;
	}
	/**
	 * FUNC_PAGE_JUNKSTANDARD	垃圾标准清理界面(1),根据调用场景做不同的处理
	 * @param ct
	 * @return
	 */
	public static boolean jumpJunkStandardPage(Context ct, int source){
		// The byte cast keeps only the low 8 bits of source; the value 21 passed by
		// jumpFunctionPage fits unchanged.
		Intent todoIntent = JunkManagerActivity.getLauncherIntent(ct, true, (byte) source);
		Commons.startActivity(ct, todoIntent);
		return true;
	}
	/**
	 * FUNC_PAGE_MEMORY_SPEED	极速一键加速界面(14)
	 * @param ct
	 * @return
	 */
	public static boolean jumpMemorySpeed(Context ct, int source){
		ProcessManagerActivity.launchFromOutSide(ct, source);
		return true;
	}
	/**
	 * FUNC_PAGE_COLDDWON		节电(待定)
	 * @param ct
	 * @return
	 */
	public static boolean jumpColdDown(Context ct, int source){
		CpuNormalActivity.goToCpuNormalActivity(ct, source);
		return true;
	}
	/**
	 * FUNC_PAGE_GAME_BOX		游戏盒子(待定)
	 * @param ct
	 * @return
	 */
	public static boolean jumpGameBox(Context ct){
		// Starts nothing; it reports success only when the context is an Activity.
		return (ct instanceof Activity);
	}

	public static boolean jumpSlim(Context ct, int source){
		// Returns true without starting any screen; source is not used.
		return true;
	}
	public static boolean jumpBoost(Context ct, int source){
		// RPConfig chooses the screen; source is not passed on.
		RPConfig.goBoost(ct);
		return true;
	}
	public static boolean jumpFeedBack(Context ct, int source){
		RPConfig.goFeedBack(ct);
		return true;
	}
}
