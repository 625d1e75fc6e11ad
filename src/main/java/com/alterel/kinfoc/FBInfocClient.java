/*
 * Singleton that names events and the pages or services they happened in. Callers take the shared
 * instance from getInst, then call one of the log or report methods. Those methods return early on
 * missing input and otherwise put values into a new Bundle under the source, result or page keys.
 * The EVENT_ constants are the event names callers pass in.
 */
package com.alterel.kinfoc;

import android.app.Activity;
import android.app.Service;
import android.os.Bundle;
import android.text.TextUtils;

public class FBInfocClient {

	private static FBInfocClient mInst = null;

	/**
	 * Bundle keys shared by the methods below. Source and result come from callers, and page comes
	 * from a class name or a string.
	 */
	private static final String COMMON_SOURCE = "source";
	private static final String COMMON_ACTIVE = "active";
	private static final String COMMON_PAGE = "page";
	private static final String COMMON_RESULT = "result";
	
	private static final String INFOC_PREFIX = "cmsb_";

	public static final String EVENT_ACTION_SERVICE_ACTIVE = "active_service";
	public static final String EVENT_ACTION_MAIN_ACTIVE = "active_main";
	
	public static final String EVENT_ACTION_FB_INVITE = "action_fb_invite";
	public static final String EVENT_ACTION_FB_TIMELINE = "action_fb_timeline";
	public static final String EVENT_ACTION_FB_FAILD = "faild";
	public static final String EVENT_ACTION_FB_SUCCESS = "success";
	
	public static final String EVENT_CLICK_MAIN_ONETAP = "click_main_clean";
	
	public static final String EVENT_ACTION_LAUNCH_QCAMERA = "action_launch_qcamera";
	public static final String EVENT_CLICK_ENABLE_QCAMERA = "click_enable_qcamera";
	public static final String EVENT_CLICK_DISABLE_QCAMERA = "click_disable_qcamera";
	
	public static final String EVENT_ACTION_FB_REQUEST = "request";

	private FBInfocClient() {
	}

	/**
	 * The first check skips the lock once an instance exists. The second check, done under the
	 * class lock, stops a caller that waited on the lock from creating another instance.
	 */
	public static FBInfocClient getInst() {
		if (null != mInst) {
			return mInst;
		}

		synchronized (FBInfocClient.class) {
			if (null == mInst) {
				mInst = new FBInfocClient();
			}
		}

		return mInst;
	}

	public void logEvent(String event) {
		if (TextUtils.isEmpty(event)) {
			return;
		}
		
	}

	/**
	 * Only the event must be non-empty. A null or empty source is still put into the Bundle.
	 */
	public void logEvent(String event, String source) {
		if (TextUtils.isEmpty(event)) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString(COMMON_SOURCE, source);
		
	}

	public void logShareResult(String event, String source, String result) {
		// Both the event and the result must be non-empty, but the source may be null.
		if (TextUtils.isEmpty(event) || TextUtils.isEmpty(result)) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString(COMMON_SOURCE, source);
		bundle.putString(COMMON_RESULT, result);
		
	}

	/**
	 * 报活跃
	 * 
	 */
	public void reportActive(Activity act) {
		if (null == act) {
			return;
		}
		Bundle bundle = new Bundle();
		// The page is the simple class name, so an instance of MainActivity is recorded as
		// "MainActivity".
		bundle.putString(COMMON_PAGE, act.getClass().getSimpleName());
		
	}

	public void reportActive(Service svc) {
		if (null == svc) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString(COMMON_PAGE, svc.getClass().getSimpleName());
		
	}

	public void reportActive(String page) {
		// No null check here, unlike the other reportActive methods, so a null page is stored as
		// is.
		Bundle bundle = new Bundle();
		bundle.putString(COMMON_PAGE, page);
	}

}
