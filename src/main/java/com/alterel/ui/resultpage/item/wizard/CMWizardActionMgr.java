/*
 * Performs the action attached to one wizard card. The model given at construction supplies an
 * action type, and doAction routes it to a handler that reads string parameters from the model's
 * action map. Function jumps parse a numeric id and hand it, with an optional sort-type map, to
 * CMWizardFuncJumper. Detail pages open a web activity with URL and share fields, and the
 * remaining handled types open an installed package or a browser URL.
 */
package com.alterel.ui.resultpage.item.wizard;

import android.content.Context;
import android.text.TextUtils;

import com.alterel.common.Commons;
import com.alterel.ui.app.market.activity.MarketAppWebActivity;
import com.speed.booster.cn.R;

import java.util.HashMap;
import java.util.Map;

public class CMWizardActionMgr {
	public static final int   ACTION_TYPE_JUMP_FUNCTION        =1;   //跳到功能界面
	public static final int	  ACTION_TYPE_JUMP_DETAILPAGE      =2;   //直接取h5详情
	public static final int   ACTION_TYPE_JUMP_APPLICATION     =3;   //跳到某个应用
	public static final int   ACTION_TYPE_PLAY_VIDEO           =4;   //播放video
	public static final int   ACTION_TYPE_OPEN_URL_USE_BROWSER =5;   //用浏览器打开链接
	public static final int   ACTION_TYPE_SHARE                = 6;  //分享

	/**
	 * Card whose action type and parameter map drive every handler; when it is null, doAction
	 * returns false without dispatching.
	 */
	private CMWizardModel mItemInfo = null;
	
	public CMWizardActionMgr(CMWizardModel mItemInfo) {
		this.mItemInfo = mItemInfo;
	}
	/**
	 * Returns false when the model or context is null, for the share type and for any type not
	 * listed; otherwise it returns the handler's result, which can be false only for a function
	 * jump, e.g. when functionID is absent or the jumper does not handle the id.
	 */
	public boolean doAction(Context ct){
		boolean bRet = false;
		if(mItemInfo == null || ct == null) return bRet;
		int actionType = mItemInfo.getActionType();
		switch(actionType){
			case ACTION_TYPE_JUMP_FUNCTION:
				bRet = doJumpFunction(ct);
				break;
			case ACTION_TYPE_JUMP_DETAILPAGE:
				bRet = doJumpDetailPage(ct);
				break;
			case ACTION_TYPE_JUMP_APPLICATION:
				bRet = doJumpAppliction(ct);
				break;
			case ACTION_TYPE_PLAY_VIDEO:
				bRet = doPlayVideo(ct);
				break;
			case ACTION_TYPE_OPEN_URL_USE_BROWSER:
				bRet = openUrl(ct);
				break;
			case ACTION_TYPE_SHARE:
				break;
		
		}
		return bRet;
	}
	/**
	 * Looks up Key in the model's action map; a null map, a missing key or an empty value all
	 * yield "", so handlers never receive null. Assumes mItemInfo is non-null.
	 */
	private String getValue(String Key){
		String ret = null;
		Map<String, String> actionParamList = mItemInfo.getActionParamMap();
		if(actionParamList != null){
			ret = actionParamList.get(Key);
		}
		if(TextUtils.isEmpty(ret)){
			ret = "";
		}
		return ret;
	}
	/******
	 * 跳转到功能界面Action（ACTION_TYPE_JUMP_FUNCTION）
	 * 
	 * @param ct
	 * @return
	 */
	private boolean doJumpFunction(Context ct) {
		int funcID = 0;
		if(mItemInfo != null){
			try {
				// A missing id comes back as "", which Integer.valueOf rejects with
				// NumberFormatException, so the jump stops and returns false; "301", for example,
				// parses to the uninstall page id.
				funcID = Integer.valueOf(getValue(CMWizardData.KEY_FUNCTIONID));
			} catch (NumberFormatException e) {
				return false;
			}
			HashMap<String, String> param = null;
			// Only the uninstall page gets an extra map, carrying sortTypeID under the jumper's
			// sortType key; every other id passes null.
			if(CMWizardFuncJumper.FUNC_PAGE_UNINST_PAGE == funcID){
				param = new HashMap<String, String>();
				param.put(CMWizardFuncJumper.KEY_SORTTYPE, getValue(CMWizardData.KEY_SORTTYPEID));
			}
			return CMWizardFuncJumper.jumpFunctionPage(ct, funcID, param);
		}
		return false;
	}

	/******
	 * 跳转到详情页Action（ACTION_TYPE_JUMP_DETAILPAGE）
	 * 
	 * @param ct
	 * @return
	 */
	private boolean doJumpDetailPage(Context ct) {
		if(mItemInfo != null){
			MarketAppWebActivity.startActivityForCMKnowledge (//打开网址界面
					ct,//context
					getValue(CMWizardData.KEY_URL),//url
					ct.getString(R.string.cm_knowledge),//page title
					getValue(CMWizardData.KEY_SHARETEXT),//分享文本内容
					getValue(CMWizardData.KEY_SHAREPICURL),//分享图片地址
					mItemInfo.getTitle());//分享标题，即分享面板最上面的标题
		}
		// Success is reported without checking whether the activity started.
		return true;
	}

	/******
	 * 跳转到应用Action（ACTION_TYPE_JUMP_APPLICATION）
	 * 
	 * @param ct
	 * @return
	 */
	private boolean doJumpAppliction(Context ct) {
		if(mItemInfo != null){
			// An absent pkgName reaches Commons.openApp as an empty string.
			Commons.openApp(ct, getValue(CMWizardData.KEY_PKGNAME));
		}
		return true;
	}

	/******
	 * 播放视频Action（ACTION_TYPE_PLAY_VIDEO）
	 * 
	 * @param ct
	 * @return
	 */
	private boolean doPlayVideo(Context ct) {
		if(mItemInfo != null){
			
		}
		return true;
	}

	/******
	 * 用浏览器打开链接Action（ACTION_TYPE_OPEN_URL_USE_BROWSER）
	 * 
	 * @param ct
	 * @return
	 */
	private boolean openUrl(Context ct) {
		// There is no null check on mItemInfo here, because doAction has already rejected a null
		// model.
		Commons.openUriByWebBrowser(ct, getValue(CMWizardData.KEY_URL));
		return true;
	}
}
