/*
 * Provides build-wide constants chosen by the fixed PRODUCT_ID, including crash-report keys and
 * upload URLs, the package suffix and the external storage folder name. Each URL getter appends
 * its own type parameter to one base address.
 */
package com.garvelin.check;

public class ConflictCommons {

	public static final int PRODUCT_ID_OU = 2;
	public static final int PRODUCT_ID_CN = 1;
	public static final int PRODUCT_ID_OU_PAD = 4;
	public static final int PRODUCT_ID_CN_PAD = 3;

	/**
	 * Every switch below takes the PRODUCT_ID_OU branch because this value is fixed; the CN branch
	 * is never taken.
	 */
	public static final int PRODUCT_ID = PRODUCT_ID_OU;
	
	public static boolean isCNVersion() {
        return false;
	}
	
	
	public static boolean isPadVersion() {
        return false;
	}
	
	private static final String CRASH_RPT_URL = "https://crashdump.example//common_dump.php";
	
	public static String getCrashKey() {
		// Only the two non-pad product ids have a key; the pad ids fall through to null, and
		// callers get null for them.
		switch(PRODUCT_ID) {
		case ConflictCommons.PRODUCT_ID_CN: 
			return "5";
	    
		case ConflictCommons.PRODUCT_ID_OU: 
	    	return "7";
	    
	    default:
	    	break;
		}
		return null;
	}
	
	public static String getPostCrashLogUrl() {
		switch(PRODUCT_ID) {
		case ConflictCommons.PRODUCT_ID_CN: 
			return CRASH_RPT_URL + "?app_name=cmsb&lang=cn&type=dump";
		case ConflictCommons.PRODUCT_ID_OU: 
			return CRASH_RPT_URL + "?app_name=cmsb&lang=en&type=dump";
		default:
			break;
		}
		return null;
	}
	
	public static String getPostMiniDumpUrl() {
		switch(PRODUCT_ID) {
		case ConflictCommons.PRODUCT_ID_CN: 
			return CRASH_RPT_URL + "?app_name=cmsb&lang=cn&type=mdump";
		case ConflictCommons.PRODUCT_ID_OU: 
			return CRASH_RPT_URL + "?app_name=cmsb&lang=en&type=mdump";
		default:
			break;
		}
		return null;
	}
	
	public static String getPostANRDumpUrl() {
		switch(PRODUCT_ID) {
		case ConflictCommons.PRODUCT_ID_CN: 
			return CRASH_RPT_URL + "?app_name=cmsb&lang=cn&type=anr";
		case ConflictCommons.PRODUCT_ID_OU: 
			return CRASH_RPT_URL + "?app_name=cmsb&lang=en&type=anr";
		default:
			break;
		}
		return null;
	}
	
	public static String getSuffix() {
	    return "_booster_cn";
	}
	
	public static String getExtAppSdRootFolderName() {
	    return "cmbooster";
	}
}
