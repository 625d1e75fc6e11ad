/*
 * Handles the Play install-referrer broadcast once per process. It passes the referrer string to a
 * background thread that URL-decodes it as GBK. The thread extracts the utm_source value as the
 * app channel id and stores a pid#af_sub1#af_sub2 string as a second channel id. It also records
 * the full decoded referrer and the time of tracking through ServiceConfigManager.
 */
package com.google.analytics.tracking.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alterel.common.CMLogWrapper;
import com.alterel.configmanager.ServiceConfigManager;

import java.net.URLDecoder;

public class CampaignTrackingReceiver extends BroadcastReceiver {

	private static final String INSTALL_ACTION = "com.android.vending.INSTALL_REFERRER";
	private static final String CAMPAIGN_KEY = "referrer";

	@Override
	public void onReceive(Context ctx, Intent intent) {
		String action = intent.getAction();
		if (TextUtils.isEmpty(action)) {
			return;
		}

		Log.i(TAG, "CampaignTrackingReceiver comed.");

		// The flag is static and is set before the action and extra are validated. As a result,
		// only the first broadcast with a non-empty action in this process is ever processed.
		if (mbReceived) {
			return;
		}

		mbReceived = true;

		String campaign = intent.getStringExtra(CAMPAIGN_KEY);
		if (!INSTALL_ACTION.equals(intent.getAction()) || campaign == null
				|| ctx == null) {
			Log.i(TAG, "param error");
			return;
		}

		Log.i(TAG, campaign);

		// Decoding and config writes run on a separate thread, away from the broadcast callback.
		CampainThread thread = new CampainThread(ctx, campaign);
		thread.start();

	}

	private class CampainThread extends Thread {
		private Context mCtx = null;
		private String mCampaign = null;

		public CampainThread(Context context, String campaign) {
			mCtx = context;
			mCampaign = campaign;
		}

		@Override
		public void run() {
			try {
				// A malformed or undecodable referrer throws here and is caught by the outer
				// catch, so nothing is recorded for it.
				String campainDecode = URLDecoder.decode(mCampaign, "GBK");

				if (!TextUtils.isEmpty(campainDecode)) {
					ServiceConfigManager cm = ServiceConfigManager.getInstanse(mCtx);
					// 渠道号记录一次则不记录第二次
					{
						final String strKey = "utm_source=";
						// Example: "utm_source=123&utm_medium=x" splits into "" and
						// "123&utm_medium=x", and splitting on "&" then leaves "123".
						String strSegs[] = campainDecode.split(strKey);
						if (strSegs.length > 1) {
							String strSegs2[] = strSegs[1].split("&");
							if (strSegs2.length > 0) {
								cm.recordCampaignTrackingTime();
								int nowChangeID = cm.getAppChannelId();
								// The channel id is overwritten only when the stored value is 0 or
								// 200001; any other existing id is kept and only logged. A
								// non-numeric source is also ignored.
								if(0 == nowChangeID || 200001 == nowChangeID){
									try {
										int nNewChannelID = Integer.valueOf(strSegs2[0]);
										ServiceConfigManager.getInstanse(
												mCtx).setAppChannelId(
														nNewChannelID);
										CMLogWrapper.publicLog("setAppChannelId:" + nNewChannelID);
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
								}else{
									  CMLogWrapper.publicLog("setAppChannelId faild ,nowChannelID :"+nowChangeID);
								}
							}
						} 
					} 
					
					{						
						CMLogWrapper.publicLog("setAppChannelId2:"
								+ campainDecode);
						setAppChannel2Id(campainDecode);
						cm.setCampaignTrackingSource(campainDecode);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Returns the value after the first occurrence of sSubText up to the next "&" or the end
		 * of the text. Example: "pid=abc&af_sub1=x" with "pid=" gives "abc". It returns null if
		 * the key is absent or the value is empty at the end of the string.
		 */
		private String findSubString(String sFullText, String sSubText) {
			if (TextUtils.isEmpty(sFullText) || TextUtils.isEmpty(sSubText)) {
				return null;
			}

			int nIndex1 = sFullText.indexOf(sSubText);
			if (nIndex1 < 0) {
				return null;
			}

			nIndex1 += sSubText.length();
			// nIndex2 已经指向&
			int nIndex2 = sFullText.indexOf("&", nIndex1);
			String sSubString = null;
			if (nIndex2 >= 0) {
				sSubString = sFullText.substring(nIndex1, nIndex2);
			} else {
				nIndex2 = sFullText.length();
				if (nIndex2 > nIndex1) {
					sSubString = sFullText.substring(nIndex1, nIndex2);
				}
			}

			return sSubString;
		}

		private void setAppChannel2Id(String sReferer) {
			if (TextUtils.isEmpty(sReferer)) {
				return;
			}

			String sPid = findSubString(sReferer, "pid=");
			String sAF_SUB1 = findSubString(sReferer, "af_sub1=");
			String sAF_SUB2 = findSubString(sReferer, "af_sub2=");

			// A missing key becomes the text "null" through string concatenation; for example,
			// only af_sub1=x present gives "null#x#null".
			String strCn2 = sPid + "#" + sAF_SUB1 + "#" + sAF_SUB2;
			ServiceConfigManager.getInstanse(mCtx).setAppChannelId2(strCn2);
		}

	}

	/**
	 * Being static, this flag lasts for the life of the process; a new process will handle the
	 * broadcast again.
	 */
	private static boolean mbReceived = false;
	private static final String TAG = "GA-CM";

}
