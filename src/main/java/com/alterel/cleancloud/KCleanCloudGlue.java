/*
 * Answers environment queries with fixed defaults: reporting off, network allowed, English
 * language, while reportData and waitDataPrepare do nothing.
 */
package com.alterel.cleancloud;

public class KCleanCloudGlue {
	public boolean isReportEnable(){
		return false;
	}
	
	public void reportData(String tableName, String data){
	}
	
	public boolean isUseAbroadServer(){
		return false;
	}
	
	public boolean isAllowAccessNetwork(){
		return true;
	}
	
	public String getExternalStorageDirectory(){
		return null;
	}
	
	/**
	 * Returns an empty string, not null, unlike the external storage and provider authority
	 * methods.
	 */
	public String getDataDirectory(){
		return "";
	}
	
	public String getDBProviderAuthorities(){
		return null;
	}
	
	public boolean isInCloudFilter(String tableName, String id){
		return false;
	}
	
	public String getCurrentLanguage(){
		return "en";
	}
	//本接口含义是：等待任务准备, 返回后标志任务准备好
	public void waitDataPrepare(){
		
	}
}
