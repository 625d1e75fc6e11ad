/*
 * Lazily created singleton holding cloud-config values as a two-level table (key, then subKey, to
 * a string), plus the most recently parsed main config INI. Reads, writes and clearing of the
 * table all lock mSyncObject, so callers on different threads see whole updates. The main INI
 * reference is set and read without that lock.
 */
package com.alterel.cloudconfig;

import android.text.TextUtils;

import android.util.ArrayMap;

import com.alterel.common.CMLogWrapper;
import com.ixvatra.security.update.IniResolver;

import java.util.Map;

/**
 * 云控数据表
 */
class CloudCfgData{
	private static CloudCfgData mInstance = null;
	private IniResolver mMainCloudCfgIni = null;
	private ArrayMap<String, Map<String, String>> mData = new ArrayMap<String, Map<String,String>>();
	private final Object mSyncObject = new Object();

	public static synchronized CloudCfgData getInstance(){
		if(mInstance == null){
			mInstance = new CloudCfgData();
		}
		return mInstance;
	}

	/**
	 * Returns defValue unchanged when key or subKey is null or empty, or when either level is
	 * missing from the table.
	 */
	public String getStringValue(String key, String subKey, String defValue){
		synchronized(mSyncObject){
			if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(subKey) && mData.containsKey(key)){
				Map<String, String> values = mData.get(key);
				if(values.containsKey(subKey)){
					defValue = values.get(subKey);
				}
			}
			return defValue;
		}
	}

	public void setMainCloudCfg(IniResolver ini){
		mMainCloudCfgIni = ini;
	}

	public IniResolver getMainCloudCfg(){
		return mMainCloudCfgIni;
	}

	//清楚云控数据
	public void clearData(){
		synchronized(mSyncObject){
			this.mData.clear();
		}
	}

	public static String escape(String str){
		// Turns each literal backslash-n pair into CRLF, so a stored "a\nb" written with a real
		// backslash becomes two lines; null or empty input gives "".
		return TextUtils.isEmpty(str)? "" : str.replaceAll("\\\\n", "\r\n");
	}

	/**
	 * Null or empty key, subKey or value is silently ignored; an existing subKey under the same
	 * key is overwritten with the new escaped value.
	 */
	public void setData(String key, String subKeyPair, String value){
		if(!isEmpty(key) && !isEmpty(subKeyPair) && !isEmpty(value)){
			String fvalue = escape(value);
			synchronized (mSyncObject) {
				Map<String, String> values;
				if(!mData.containsKey(key)){
					values = new ArrayMap<String, String>();
					mData.put(key, values);
				}else{
					values = mData.get(key);
				}
				// values is null only if a key was mapped to null, which this method never does.
				if(values != null){
					values.put(subKeyPair, fvalue);
				}else{
					CMLogWrapper.cloudCfgLog("setData error");
				}
			}
		}
	}

	private boolean isEmpty(String str){
		return (str == null || str.length() <= 0);
	}
}
