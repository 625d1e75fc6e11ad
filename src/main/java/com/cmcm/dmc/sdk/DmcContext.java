package com.cmcm.dmc.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cmcm.dmc.sdk.base.ContextUtils;
import com.cmcm.dmc.sdk.base.DmcConfig;
import com.cmcm.dmc.sdk.receiver.Receiver;
import com.cmcm.dmc.sdk.report.Reporter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Entry of the collector SDK. The host starts it once with its channel and config; app install,
 * remove and list events become report items of the types app_install, app_uninstall and
 * app_list, whose mode (cloud key "mode" in the type's section, default 10) can turn them off.
 */
public class DmcContext {

	private static final DmcContext sInstance = new DmcContext();

	private String mChannel = "";

	public static DmcContext getInstance() {
		return sInstance;
	}

	public void reportDataByApplication(boolean byApplication) {
		DmcConfig.getInstance().reportDataByApplication = byApplication;
	}

	/** @return false when there is no context to run in */
	public boolean startup(Context context, int channel, DmcConfigDelegate delegate, IUploadCheck uploadCheck) {
		if (context == null) {
			return false;
		}
		ContextUtils.init(context);
		DmcConfig config = DmcConfig.getInstance();
		config.delegate = delegate;
		config.uploadCheck = uploadCheck;
		mChannel = String.valueOf(channel);
		Reporter.getInstance().upload();
		return true;
	}

	public String getChannel() {
		return mChannel;
	}

	/** The host's sub-channel from its config, "" when unset. */
	public String getChildChannel() {
		return ContextUtils.getStringValue("dmc", "child_channel", "");
	}

	public void addApplicationInstalled(PackageInfo info, PackageManager pm) throws JSONException {
		report("app_install", appJson(info, pm).put("time", info.firstInstallTime / 1000).toString());
	}

	public void addApplicationUnInstalled(String pkg) throws JSONException {
		report("app_uninstall", new JSONObject().put("pkg", pkg).toString());
	}

	public void addPackageInfos(List<PackageInfo> infos, PackageManager pm) throws JSONException {
		JSONArray apps = new JSONArray();
		for (PackageInfo info : infos) {
			apps.put(appJson(info, pm));
		}
		report("app_list", apps.toString());
	}

	private static JSONObject appJson(PackageInfo info, PackageManager pm) throws JSONException {
		JSONObject app = new JSONObject().put("pkg", info.packageName).put("ver", info.versionCode)
				.put("vname", info.versionName == null ? "" : info.versionName);
		if (info.applicationInfo != null) {
			app.put("name", String.valueOf(info.applicationInfo.loadLabel(pm)));
		}
		return app;
	}

	private static void report(String type, String data) {
		Reporter.getInstance().report(ContextUtils.getIntValue(type, Receiver.K_MODE, 10), type, data);
	}
}
