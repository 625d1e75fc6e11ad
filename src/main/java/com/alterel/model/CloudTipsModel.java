/*
 * Holds two independent tip strings, one for processes and one for APK files; each stays null
 * until its setter is called.
 */
package com.alterel.model;

/**
 * 云推荐数据model类
 *
 */
public class CloudTipsModel {
	
	private String processTips;
	private String apkTips;
	
	public String getProcessTips() {
		return processTips;
	}
	public void setProcessTips(String processTips) {
		this.processTips = processTips;
	}
	public String getApkTips() {
		return apkTips;
	}
	public void setApkTips(String apkTips) {
		this.apkTips = apkTips;
	}
}
