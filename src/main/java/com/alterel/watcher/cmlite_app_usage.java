/*
 * Builds one "cmlite_app_usage" report row on top of BaseTracer. Each method stores a single value
 * under a fixed column key through set, and the key sometimes differs from the method name, such
 * as "tz" or "keepscreenon".
 */
package com.alterel.watcher;

import com.alterel.functionactivity.report.BaseTracer;

public class cmlite_app_usage extends BaseTracer {

	public cmlite_app_usage() {
		super("cmlite_app_usage");
	}
	
	public void setPkgName(String pkgName){
		set("pkg",pkgName);
	}
	
	public void setUseTime(long useTime){
		set("usetime",useTime);
	}
	
	public void setStartTime(long startTime){
		set("starttime",startTime);
	}
	
	public void setTimeZone(int timeZone){
		set("tz",timeZone);
	}
	
	public void setScreenOn(boolean isKeepScreenOn){
		set("keepscreenon",isKeepScreenOn);
	}
	
	public void curlight(int light){
		set("curlight",light);
	}
	
	public void curfps(String fps){
		set("curfps",fps);
	}
	
	public void isauto(int isauto){
		set("isauto",isauto);
	}
	
	/**
	 * Stored as a byte, so the caller must fit the value into the range -128 to 127.
	 */
	public void pwc_af(byte pwc_af){
		set("pwc_af",pwc_af);
	}
	
	public void pwd_bf(byte pwd_bf){
		set("pwd_bf",pwd_bf);
	}
}
