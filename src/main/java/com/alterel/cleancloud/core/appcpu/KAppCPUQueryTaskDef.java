/*
 * Holds the fixed endpoint lists and database file names for the app CPU query. Each list has a
 * domestic and an abroad variant. getHighFreqDbname picks the variant by asking the glue object
 * from KCleanCloudFactroy whether the abroad server is in use.
 */
package com.alterel.cleancloud.core.appcpu;

import com.alterel.cleancloud.KCleanCloudGlue;
import com.alterel.cleancloud.core.KCleanCloudFactroy;

public final class KAppCPUQueryTaskDef {
	
	private final static String SERVICE_NAME = "/cpui";

	private final static String APPINFO_QUERY_SRV_DOMESTIC = "https://cn.cpuquery.example" + SERVICE_NAME;
	private final static String APPINFO_QUERY_SRV_ABROAD = "https://intl.cpuquery.example" + SERVICE_NAME;
	/**
	 * The host-name URL comes first, then two fixed-address HTTP fallbacks, all ending in the same
	 * service path.
	 */
	private final static String[] DOMESTIC_BAK_URLS = 
		{APPINFO_QUERY_SRV_DOMESTIC,
		 "http://" + "203.0.113.1" + SERVICE_NAME,
		 "http://" + "203.0.113.2" + SERVICE_NAME
		};
	private final static String[] ABROAD_BAK_URLS = 
		{APPINFO_QUERY_SRV_ABROAD,
		 "http://" + "203.0.113.3" + SERVICE_NAME,
		 "http://" + "203.0.113.4" + SERVICE_NAME
		};
	
	/**
	 * Returns the shared static array itself, so an element written by one caller is seen by every
	 * later caller.
	 */
	public static String[] getDomesticBakUrls() {
		return DOMESTIC_BAK_URLS;
	}
	
	public static String[] getAbroadBakUrls() {
		return ABROAD_BAK_URLS;
	}

	public final static String 	CACHE_DBNAME = 
			"appcpu_cache.db";
	
	private final static String HIGH_FREQ_DBNAME =
			"appcpu2_hf_cn.db";
	private final static String HIGH_FREQ_DBNAME_ABROAD =
			"appcpu2_hf_en.db";
	
	public static String getCacheDbname() {
		return CACHE_DBNAME;
	}
	
	public static String getHighFreqDbname(){
		// A null glue counts as domestic, so the domestic name is the default.
		boolean isAbroadServer = false;
		KCleanCloudGlue glue = KCleanCloudFactroy.getCleanCloudGlue();
		if (glue != null) {
			isAbroadServer = glue.isUseAbroadServer();
		}
		
		return isAbroadServer ? 
				HIGH_FREQ_DBNAME_ABROAD : HIGH_FREQ_DBNAME;
	}


	
}
