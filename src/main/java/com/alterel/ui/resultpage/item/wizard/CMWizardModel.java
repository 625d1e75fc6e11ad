/*
 * Carries one wizard card: display fields, an action type with its string parameter map, and a bit
 * mask of the result pages it may appear on. CMWizardData fills instances through the setters
 * while parsing. ACTION_CREATE builds an action-only instance from a JSON string, holding just the
 * fields CMWizardActionMgr reads.
 */
package com.alterel.ui.resultpage.item.wizard;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CMWizardModel {
	private int contentID;
	private int showType;
	private String title;
	private String detail;
	private ArrayList<String> paramList;
	private ArrayList<String> imgList;
	private int actionType;
	private Map<String, String> actionParamMap;
	private String section;
	private String btnText;
	/**
	 * Bit mask of result pages built by CMWizardData.parseData; a card with mask 0 matches only a
	 * query of 0.
	 */
	private int source;
	
	public int getContentID() {
		return contentID;
	}
	public void setContentID(int contentID) {
		this.contentID = contentID;
	}
	public int getShowType() {
		return showType;
	}
	public void setShowType(int showType) {
		this.showType = showType;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public ArrayList<String> getImgList() {
		return imgList;
	}
	public void setImgList(ArrayList<String> imgList) {
		this.imgList = imgList;
	}
	public void setParamList(ArrayList<String> paramList) {
		this.paramList = paramList;
	}
	public int getActionType() {
		return actionType;
	}
	public void setActionType(int actionType) {
		this.actionType = actionType;
	}
	public Map<String, String> getActionParamMap() {
		return actionParamMap;
	}
	public void setActionParamMap(Map<String, String> actionParamMap) {
		this.actionParamMap = actionParamMap;
	}
	public String getSection() {
		return section;
	}
	public void setSection(String section) {
		this.section = section;
	}
	public String getBtnText() {
		return btnText;
	}
	public void setBtnText(String btnText) {
		this.btnText = btnText;
	}
	/**
	 * 设置渠道
	 * @param source
	 */
	public void setSource(int source){
		this.source = source;
	}
	/**
	 * 判断渠道是否匹配，只有匹配时才进行显示
	 * @param source
	 * @return
	 */
	public boolean isMatchSource(int source){
		// Every requested bit must be set; e.g. a card with source 5 matches 4 (5&4 = 4) but not 6
		// (5&6 = 4, not 6).
		if((this.source&source) == source){
			return true;
		}
		return false;
	}
	
	
	/**
	 * Returns null for null input. JSON without actionType fails before a model is made and also
	 * yields null. A missing actionParam throws after the model exists, so the caller gets a model
	 * with its type set and a null parameter map, which getValue treats as empty.
	 */
	public static CMWizardModel ACTION_CREATE(String action) {
		CMWizardModel model = null;
		if (action == null) {
			model = null;
		} else {
			try {
				JSONObject actionObj = new JSONObject(action);
				int actionType = actionObj.getInt(CMWizardData.KEY_ACTIONTYPE);
				model = new CMWizardModel();
				model.setActionType(actionType);
				JSONObject actionParamObj = actionObj.getJSONObject(CMWizardData.KEY_ACTIONPARAM);
				Map<String, String> actionParamMap = CMWizardData.parseActionParam(actionParamObj);
				model.setActionParamMap(actionParamMap);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return model;
	}
	
}
