/*
 * Holds the process-wide cache of wizard and survey cards parsed from a JSON file whose path
 * ItemCMWizardReqVer provides. getWizardList calls checkInit, which reloads the file at most once
 * per three hours, counted from the last attempt. initWizardData reads the whole file, compares
 * its lang field with the app's current language, and on a mismatch calls
 * ItemCMWizardReqVer.resetVersionManually and keeps the old cards. Otherwise it swaps in the
 * parsed lists. parseData turns each array element into a CMWizardModel, folding its source array
 * into a bit mask, and parseActionParam keeps only known, non-empty action parameters.
 */
package com.alterel.ui.resultpage.item.wizard;

import com.alterel.common.UrlParamBuilder;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.MyCrashHandler;
import com.ixvatra.security.update.updateitem.ItemCMWizardReqVer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMWizardData{
	/**
	 * Three hours in milliseconds: 1000 × 3 × 60 × 60 = 10,800,000.
	 */
	private static final long 	CLOUD_DATA_REFRESH_INTERVAL  	 = 1000 * 3 * 60 * 60;
	private static final long   LOCAL_UIPRO_INIT_DELAY   = 1000 * 7;
	
	private static CMWizardData mInstance = null;
	
	/**
	 * Page values are separate bits that parseData ORs into a mask per card. A raw 3 in the file
	 * becomes 4. UNKNOW_SOURCE (0) would match every card in isMatchSource, since x & 0 == 0,
	 * which is why getWizardList returns early for it.
	 */
	public static final int UNKNOW_SOURCE = 0;
	public static final int SUGGEST_JUNK_RESULT_PAGE = 1;
	public static final int BOOSTMAIN_RESULT_PAGE = 2;
	public static final int MEMORYBOOST_RESULT_PAGE = 4;
	
	public static final String KEY_WIZARDDATA = "wizarddata";
	public final static String KEY_SURVEYDATA="surveydata";
	public static final String KEY_SOURCE = "source";
	public static final String KEY_CONTENTID = "contentID";
	public static final String KEY_SHOWTYPE = "showType";
	public static final String KEY_TITLE = "title";
	public static final String KEY_DETAIL = "detail";
	public static final String KEY_SHOWPARAM = "showParam";
	public static final String KEY_IMGARRAY = "imgArray";
	public static final String KEY_ACTIONTYPE = "actionType";
	public static final String KEY_ACTIONPARAM = "actionParam";
	public static final String KEY_FUNCTIONID = "functionID";
	public static final String KEY_PKGNAME = "pkgName"; 
	public static final String KEY_PARAM = "param";
	public static final String KEY_SECTION = "section";
	public static final String KEY_BTNTEXT = "btnText";
	public static final String KEY_URL = "url";
	public static final String KEY_SHARETEXT = "shareText";
	public static final String KEY_SHAREPICURL = "sharePicUrl";
	public static final String KEY_ACTIVITYNAME = "activityName";
	public static final String KEY_LANG = "lang";
	public static final String KEY_SORTTYPEID = "sortTypeID";
	
	/**
	 * Language read from the last parsed file, compared case-insensitively with the app's
	 * language.
	 */
	private volatile String mDataLanguage = "";
	/**
	 * Time of the last load attempt. It is set before the file is read, so a missing or malformed
	 * file still waits a full interval before the next try. Starting at 0 makes the first call
	 * load.
	 */
	private volatile long mLastInitTime = 0;
	/**
	 * Result-page cards, also used as their own lock. Replaced wholesale only when a parse yields
	 * at least one card, so an empty or failed parse keeps the previous cards.
	 */
	private ArrayList<CMWizardModel> mCMWizardList = new ArrayList<CMWizardModel>();
	/**
	 * Survey cards from the surveydata array, replaced under the same rule and locked on itself.
	 */
	private ArrayList<CMWizardModel> mCMSurveyList = new ArrayList<CMWizardModel>();
	
	/**
	 * Lazy singleton; synchronized so concurrent first calls create a single instance.
	 */
	public static synchronized CMWizardData getInstance() {
		if (mInstance == null) {
			mInstance = new CMWizardData();
		}
		return mInstance;
	}

	/**
	 * Wizard cards for a result page (a SUGGEST_JUNK_RESULT_PAGE / BOOSTMAIN_RESULT_PAGE /
	 * MEMORYBOOST_RESULT_PAGE bit), re-reading the file when it is older than the refresh
	 * interval. UNKNOW_SOURCE gets none.
	 */
	public ArrayList<CMWizardModel> getWizardList(int source) {
		// A fresh list is returned so callers can change it without touching the cache, though the
		// model objects themselves are shared.
		ArrayList<CMWizardModel> list = new ArrayList<CMWizardModel>();
		if (source == UNKNOW_SOURCE) {
			return list;
		}
		// May reload from disk on the calling thread before filtering.
		checkInit();
		synchronized (mCMWizardList) {
			for (CMWizardModel model : mCMWizardList) {
				// A card matches only if it carries every bit in source; e.g. a card with mask 5
				// matches 1 and 4 but not 2.
				if (model.isMatchSource(source)) {
					list.add(model);
				}
			}
		}
		return list;
	}

	private void checkInit() {
		long nowTime = System.currentTimeMillis();
		long interval = nowTime - mLastInitTime;
		
		if(interval >= CLOUD_DATA_REFRESH_INTERVAL){
			initWizardData();
		}
	}
	/************
	 * 国际化参数，判断数据语言是否与当前语言一致
	 * @return
	 */
	private boolean checkLanguage(){
		// A null language from UrlParamBuilder never matches, so the file is then treated as the
		// wrong language.
		String lang = UrlParamBuilder.getCMLanguageParam(MoSecurityApplication.getInstance().getApplicationContext());
		if(lang != null){
			if(lang.equalsIgnoreCase(mDataLanguage)){
				return true;
			}
		}
		return false;
	}
	/**
	 * 解析cmwizard的json
	 */
	private void initWizardData() {
		try {
			mLastInitTime = System.currentTimeMillis();
			
			File file = new File(ItemCMWizardReqVer.getPath());
			
			// With no file, the cached lists stay as they are.
			if(!file.exists())return ;
			
			FileReader fileReader = null;
			BufferedReader reader = null;
			StringBuffer jsonStrBuffer = null;
			try {
				fileReader = new FileReader(file);
				reader = new BufferedReader(fileReader);

				jsonStrBuffer = new StringBuffer();
				String tempStr;
				while ((tempStr = reader.readLine()) != null ) {
					jsonStrBuffer.append(tempStr);
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fileReader != null) {
					try {
						fileReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// A read failure or empty file leaves the buffer null or empty, and loading stops with
			// the old cards kept.
			if (jsonStrBuffer == null || jsonStrBuffer.length() <= 0) return ;
			try {
				JSONObject allJsonObj = new JSONObject(jsonStrBuffer.toString());
				
				mDataLanguage = allJsonObj.optString(KEY_LANG);
				if(!checkLanguage()){//更新结果Language不合要求则重置资源更新条件，等待下一次更新
					ItemCMWizardReqVer.resetVersionManually();
					return;
				}
				
				// getJSONArray throws if wizarddata is absent, which ends the load in the
				// JSONException handler before surveydata is read.
				JSONArray wizardDataArray = allJsonObj.getJSONArray(KEY_WIZARDDATA);
				ArrayList<CMWizardModel> parseList = parseData(wizardDataArray);
				if(parseList != null && !parseList.isEmpty()){
					synchronized(mCMWizardList){
						mCMWizardList.clear();
						mCMWizardList.addAll(parseList);
					}
				}
				
				// A missing surveydata array leaves the survey cache unchanged, while the wizard
				// list may already have been replaced.
				JSONArray surveyDataArray= allJsonObj.getJSONArray(KEY_SURVEYDATA);
				ArrayList<CMWizardModel> surveyParseList = parseData(surveyDataArray);
				if(surveyParseList != null && !surveyParseList.isEmpty()){
					synchronized (mCMSurveyList) {
						mCMSurveyList.clear();
						mCMSurveyList.addAll(surveyParseList);
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				MyCrashHandler.getInstance().throwOne(e, false);
			}
			
		} catch (Exception e) {
			throw e;
		}
	}
	/**
	 * 解析某一个module的json
	 * @param dataArray
	 * @return
	 */
	private ArrayList<CMWizardModel> parseData(JSONArray dataArray){
		// Any element missing source, showParam, imgArray, actionType or actionParam throws, and
		// the whole array returns null, so one bad card discards every card in that array. Fields
		// read with optInt or optString default to 0 or "" instead.
		try {
			int dataArraySize = dataArray.length();
			ArrayList<CMWizardModel> list = new ArrayList<CMWizardModel>();
			for(int dataIndex = 0; dataIndex < dataArraySize; dataIndex++){
				CMWizardModel model = new CMWizardModel();
				JSONObject dataObj = dataArray.getJSONObject(dataIndex);
				//应用场景
				JSONArray sourceArray = dataObj.getJSONArray(KEY_SOURCE);
				int sourceArraySize = sourceArray.length();
				int source = 0;
				for(int sourceArrayIndex = 0; sourceArrayIndex < sourceArraySize; sourceArrayIndex++){
					// A raw 3 is stored as bit 4 (MEMORYBOOST_RESULT_PAGE); other values are ORed
					// in as they stand, e.g. [1, 3] gives 1|4 = 5 and [2] gives 2.
					if(3 == sourceArray.getInt(sourceArrayIndex)){
						source = source|4;
					}else{
						source = source|sourceArray.getInt(sourceArrayIndex);
					}
				}
				model.setSource(source);
				//id
				model.setContentID(dataObj.optInt(KEY_CONTENTID));
				//显示样式
				model.setShowType(dataObj.optInt(KEY_SHOWTYPE));
				//标题
				model.setTitle(dataObj.optString(KEY_TITLE));
				//详细描述
				model.setDetail(dataObj.optString(KEY_DETAIL));
				//图片式样参数
				JSONArray showParamArray = dataObj.getJSONArray(KEY_SHOWPARAM);
				int showParamArraySize = showParamArray.length();
				ArrayList<String> showParamList = new ArrayList<String>();
				for(int showParamIndex = 0; showParamIndex < showParamArraySize; showParamIndex++){
					showParamList.add(showParamArray.getString(showParamIndex));
				}
				model.setParamList(showParamList);

				//图片url地址
				JSONArray imgArray = dataObj.getJSONArray(KEY_IMGARRAY);
				int imgArraySize = imgArray.length();
				ArrayList<String> imgList = new ArrayList<String>();
				for(int imgArrayIndex = 0; imgArrayIndex < imgArraySize; imgArrayIndex++){
					imgList.add(imgArray.getString(imgArrayIndex));
				}
				model.setImgList(imgList);
				
				//跳转动作类型
				model.setActionType(dataObj.getInt(KEY_ACTIONTYPE));
				//跳转动作参数
				JSONObject actionParamObj = dataObj.getJSONObject(KEY_ACTIONPARAM);
				// Only recognised keys are copied, so other keys in actionParam are dropped.
				Map<String, String> actionParamMap = parseActionParam(actionParamObj);
				model.setActionParamMap(actionParamMap);
				//使命 	 
				model.setSection(dataObj.optString(KEY_SECTION));
				//按钮文案
				model.setBtnText(dataObj.optString(KEY_BTNTEXT));
				
				list.add(model);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}  catch (Exception e) {
			e.printStackTrace();
			MyCrashHandler.getInstance().throwOne(e, false);
		}
		// Reached only after an exception; initWizardData treats null like an empty list and keeps
		// its cache.
		return null;
	}
	
	/**
	 * Also called by CMWizardModel.ACTION_CREATE; actionParamObj must be non-null. Copies each of
	 * the eight recognised keys whose optString value is non-empty. Absent keys give "" and are
	 * left out, so getValue later sees them as missing. Numeric JSON values arrive as strings,
	 * e.g. functionID 301 becomes "301".
	 */
	public static Map<String, String> parseActionParam(JSONObject actionParamObj){
		Map<String, String> actionParamMap = new HashMap<String, String>();
		String actionValue = actionParamObj.optString(KEY_FUNCTIONID);
		if (!isEmpty(actionValue)) {actionParamMap.put(KEY_FUNCTIONID, actionValue);}
		actionValue = actionParamObj.optString(KEY_SORTTYPEID);
		if (!isEmpty(actionValue)) {actionParamMap.put(KEY_SORTTYPEID, actionValue);}
		actionValue = actionParamObj.optString(KEY_URL);
		if (!isEmpty(actionValue)) {actionParamMap.put(KEY_URL, actionValue);}
		actionValue = actionParamObj.optString(KEY_SHARETEXT);
		if (!isEmpty(actionValue)) {actionParamMap.put(KEY_SHARETEXT, actionValue);}
		actionValue = actionParamObj.optString(KEY_SHAREPICURL);
		if (!isEmpty(actionValue)) {actionParamMap.put(KEY_SHAREPICURL, actionValue);}
		actionValue = actionParamObj.optString(KEY_PKGNAME);
		if (!isEmpty(actionValue)) {actionParamMap.put(KEY_PKGNAME, actionValue);}
		actionValue = actionParamObj.optString(KEY_ACTIVITYNAME);
		if (!isEmpty(actionValue)) {actionParamMap.put(KEY_ACTIVITYNAME, actionValue);}
		actionValue = actionParamObj.optString(KEY_PARAM);
		if (!isEmpty(actionValue)) {actionParamMap.put(KEY_PARAM, actionValue);}
		return actionParamMap;
	}
	
	/**
	 * True for null or zero-length strings; whitespace-only strings count as non-empty.
	 */
	public static boolean isEmpty(String s) {
		if (s == null || s.length() <= 0)
			return true;
		return false;
	}
	
}
