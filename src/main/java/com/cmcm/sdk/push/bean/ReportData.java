/*
 * Gathers device and app attributes for report requests and turns them into query fragments of the
 * form &key=value, with values passed through CommandSender.encode. Most getters read live values
 * from DeviceInfo through the stored context, while applang, channel and the extension map are set
 * by the caller. The to...Public methods build the parameter strings for login/bind, feedback and
 * registration reports. checkParamsChange and checkParamsChangeApp rebuild the same pairs into a
 * caller's StringBuilder and compare each against a previously sent parameter string, naming the
 * first one that no longer appears. A value equal to PARAM_ERROR is treated as unavailable and
 * left out.
 */
package com.cmcm.sdk.push.bean;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.sdk.push.PushPreferences;
import com.cmcm.sdk.push.api.CMPushSDK;
import com.cmcm.sdk.utils.CommandSender;
import com.cmcm.sdk.utils.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 外部上报上来的临时属性
 */
public class ReportData {
	/**
	 * Empty by default, so applang and channel are left out of the reports until a caller sets
	 * them.
	 */
	private String applang = "";
	private String channel = "";
	private String aid = "";

	/**
	 * Extra caller-supplied pairs; the change checks send reserved keys with an ext_ prefix.
	 */
	private HashMap<String, String> extParamsMap;
	/**
	 * Replaced through updateContext on each ReportManager.getReportData call, so the getters read
	 * from the latest context.
	 */
	private Context context;
	private String loginType;
	private String appflag;



	public ReportData(Context context) {
		this.context = context;
	}

	public String getMcc() {
		return DeviceInfo.getMcc(context);
	}

	public String getMnc() {
		return DeviceInfo.getMnc(context);
	}

	public String getChannel() {
		return channel;
	}

	public String getPkg() {
		return context.getPackageName();
	}

	public String getLanguage() {
		return DeviceInfo.getLanguage(this.context);
	}

	public String getVersioncode() {
		return DeviceInfo.getVersion(this.context, false);
	}

	public String getVersionname() {
		return DeviceInfo.getVersion(this.context, true);
	}

	public HashMap<String, String> getExtParamsMap() {
		return extParamsMap;
	}

	public void setExtParamsMap(HashMap<String, String> extParamsMap) {
		this.extParamsMap = extParamsMap;
	}

	public String getApplang() {
		return applang;
	}

	public String getApilevel() {
		return DeviceInfo.getApiLevel(context);
	}

	public String getOsversion() {
		return DeviceInfo.getOsVersion(context);
	}

	public String getBuildnum() {
		return DeviceInfo.getBuildNum(context);
	}

	public String getPushverion() {
		return CMPushSDK.getSDKVersion();
	}

	public String getNetwork() {
		return String.valueOf(DeviceInfo.getNetworkType(context));
	}

	public String getBrand() {
		return DeviceInfo.getBrand(context);
	}

	public String getModel() {
		return DeviceInfo.getModel(context);
	}

	public String getAid() {
		return DeviceInfo.getAid(this.context);
	}

	public String getTimezone() {
		return DeviceInfo.getTimezone();
	}

	public void setApplang(String applang) {
		this.applang = applang;
	}

	/**
	 * 设置渠道 不设置为空
	 */
	public void setChannel(String channel) {
		this.channel = channel;
	}

	/**
	 * 登录 绑定上报参数
	 * 
	 * @return 登录 绑定上报参数公有参数
	 */
	public String toLoginBindPublic() {
		// Empty version strings are skipped, while brand, model, aid and language are skipped only
		// when they equal PARAM_ERROR. A null brand, model or aid is written with an empty value.
		StringBuilder sbPublic = new StringBuilder();
		String versioncode = getVersioncode();

		if (!TextUtils.isEmpty(versioncode)) {
			sbPublic.append("&versioncode").append("=")
					.append(CommandSender.encode(versioncode));
		}

		String versionname = getVersionname();
		if (!TextUtils.isEmpty(versionname)) {
			sbPublic.append("&versionname").append("=")
					.append(CommandSender.encode(versionname));
		}

		// brand
		String brand = getBrand();
		if (!"PARAM_ERROR".equals(brand)) {
			sbPublic.append("&brand").append("=").append(brand == null ? "" : CommandSender.encode(brand));
		}
		// model
		String model = getModel();
		if (!"PARAM_ERROR".equals(model)) {
			sbPublic.append("&model").append("=").append(model == null ? "" : CommandSender.encode(model));
		}

		String aid = getAid();
		if (!"PARAM_ERROR".equals(aid)) {
			sbPublic.append("&aid").append("=").append(aid == null ? "" : CommandSender.encode(aid));
		}
		// 应用设置的语言
		String applang = getApplang();
		if (!TextUtils.isEmpty(applang)) {
			sbPublic.append("&applang").append("=").append(CommandSender.encode(applang));
		}
		// 系统上语言
		String language = getLanguage();
		if (!"PARAM_ERROR".equals(language)) {
			sbPublic.append("&language").append("=")
					.append(CommandSender.encode(language));
		}

		return sbPublic.toString();
	}

	/**
	 * 反馈 上报参数
	 * 
	 * @return 反馈 上报参数公有参数
	 */
	public String toReportFeedbackPublic() {
		StringBuilder sbPublic = new StringBuilder();
		String versioncode = getVersioncode();
		if (!TextUtils.isEmpty(versioncode)) {
			sbPublic.append("&versioncode").append("=")
					.append(CommandSender.encode(versioncode));
		}

		String versionname = getVersionname();
		if (!TextUtils.isEmpty(versionname)) {
			sbPublic.append("&versionname").append("=")
					.append(CommandSender.encode(versionname));
		}

		String osversion = getOsversion();

		if (!"PARAM_ERROR".equals(osversion)) {
			sbPublic.append("&osversion").append("=")
					.append(osversion == null ? "" : CommandSender.encode(osversion));
		}
		String pushverion = getPushverion();

		// pushversion is the only field appended without any check.
		sbPublic.append("&pushversion").append("=").append(CommandSender.encode(pushverion));

		String brand = getBrand();

		if (!"PARAM_ERROR".equals(brand)) {
			sbPublic.append("&brand").append("=").append(brand == null ? "" : CommandSender.encode(brand));
		}
		// model
		String model = getModel();
		if (!"PARAM_ERROR".equals(model)) {
			sbPublic.append("&model").append("=").append(model == null ? "" : CommandSender.encode(model));
		}
		String aid = getAid();
		if (!"PARAM_ERROR".equals(aid)) {
			sbPublic.append("&aid").append("=").append(aid == null ? "" : CommandSender.encode(aid));
		}
		String timezone = getTimezone();
		if (!"PARAM_ERROR".equals(timezone)) {
			sbPublic.append("&timezone").append("=").append(timezone == null ? "" : CommandSender.encode(timezone));
		}
		// channel
		String channel = getChannel();
		if (!TextUtils.isEmpty(channel)) {
			sbPublic.append("&channel").append("=").append(CommandSender.encode(channel));
		}
		String applang = getApplang();
		if (!TextUtils.isEmpty(applang)) {
			sbPublic.append("&applang").append("=").append(CommandSender.encode(applang));
		}
		String network = getNetwork();
		if (!TextUtils.isEmpty(network)) { // 获取当前的网络类型
			sbPublic.append("&network").append("=").append(CommandSender.encode(network));
		}
		// 系统上语言
		String language = getLanguage();
		if (!"PARAM_ERROR".equals(language)) {
			sbPublic.append("&language").append("=")
					.append(CommandSender.encode(language));
		}

		return sbPublic.toString();
	}

	/**
	 * 上报regID
	 * 
	 * @return regID公有参数
	 */
	public String toReportRegIdPublic() {
		StringBuilder sbPublic = new StringBuilder();
		// mcc
		String mcc = getMcc();
		if (!"PARAM_ERROR".equals(mcc)) {
			sbPublic.append("&mcc").append("=").append(mcc == null ? "" : CommandSender.encode(mcc));
		}
		// mnc
		String mnc = getMnc();
		if (!"PARAM_ERROR".equals(mnc)) {
			sbPublic.append("&mnc").append("=").append(mnc == null ? "" : CommandSender.encode(mnc));
		}

		// buildnum
		String buildnum = getBuildnum();
		if (!"PARAM_ERROR".equals(buildnum)) {
			sbPublic.append("&buildnum").append("=")
					.append(buildnum == null ? "" : CommandSender.encode(buildnum));
		}
		// pkg
		String pkg = getPkg();
		if (!TextUtils.isEmpty(pkg)) {
			sbPublic.append("&pkg").append("=").append(CommandSender.encode(pkg));
		}

		// The stored bind/login string is appended as saved, without encoding, after the feedback
		// fields and the mcc, mnc, buildnum and pkg pairs.
		String pushLogin = PushPreferences.getInstance(context).getString(
				"push_sdk_bind_login", "");

		return toReportFeedbackPublic() + sbPublic.toString() + pushLogin;
	}

	public String checkParamsChangeApp(String regID,
			StringBuilder changeParams, Map<String, String> pushSDKAppParams) {
		// The built-in parameters are checked first; an app parameter can become the result only
		// when none of them was reported as changed.
		String isCheckYes = checkParamsChange(regID, changeParams, pushSDKAppParams);

		if (pushSDKAppParams != null && pushSDKAppParams.size() > 0) {
			for (Map.Entry<String, String> entry : pushSDKAppParams.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				String keyAndValue;
				// Reserved keys are sent as ext_key, and the returned name carries that prefix
				// too.
				if (CommandSender.getReservedKeys().contains(key)) {
					keyAndValue = "&ext_" + key + "=" + CommandSender.encode(value);
					key = "ext_" + key;
				} else {
					keyAndValue = "&" + key + "=" + CommandSender.encode(value);
				}
				boolean condition0 = TextUtils.isEmpty(isCheckYes);
				boolean condition1 = !regID.contains(keyAndValue) || CommandSender.isEncodedMatch(regID, keyAndValue);

				isCheckYes = (condition0 & condition1) ? key : isCheckYes;
			}
		}
		return isCheckYes;
	}

    /**
     * 检测参数变化
     * @param regID 会与此参数进行比对
     */
	public String checkParamsChange(String regID, StringBuilder changeParams,
			Map<String, String> pushSDKAppParams) {
		// Each combineParms step receives the result so far and returns it unchanged once it is
		// non-empty, so the first changed key in this order wins. Every step still appends its
		// pair to changeParams. regID must be non-null, since each pair is looked up in it.
		String temIsCheckYes = "";
		String isCheckYes = "";

		// versioncode
		String versioncode = getVersioncode();
		isCheckYes = combineParmsEm(temIsCheckYes, versioncode, "versioncode", changeParams, regID);
		temIsCheckYes = isCheckYes;

		// versionname
		String versionname = getVersionname();
		isCheckYes = combineParmsEm(temIsCheckYes, versionname, "versionname", changeParams, regID);
		temIsCheckYes = isCheckYes;

		String osversion = getOsversion();
		isCheckYes = combineParmsEr(temIsCheckYes, osversion, "osversion", changeParams, regID);
		temIsCheckYes = isCheckYes;

		// pushversion
		String pushverion = getPushverion();
		isCheckYes = combineParmsEm(temIsCheckYes, pushverion, "pushversion", changeParams, regID);
		temIsCheckYes = isCheckYes;

		// brand
		String brand = getBrand();
		isCheckYes = combineParmsEr(temIsCheckYes, brand, "brand", changeParams, regID);
		temIsCheckYes = isCheckYes;

		// model
		String model = getModel();
		isCheckYes = combineParmsEr(temIsCheckYes, model, "model", changeParams, regID);
		temIsCheckYes = isCheckYes;

		// aid
		String aid = getAid();
		isCheckYes = combineParmsEr(temIsCheckYes, aid, "aid", changeParams, regID);
		temIsCheckYes = isCheckYes;

		// timezone
		String timezone = getTimezone();
		isCheckYes = combineParmsEr(temIsCheckYes, timezone, "timezone", changeParams, regID);
		temIsCheckYes = isCheckYes;

		// channel
		String channel = getChannel();
		isCheckYes = combineParmsEm(temIsCheckYes, channel, "channel", changeParams, regID);
		temIsCheckYes = isCheckYes;

		// network, mcc and mnc are appended to changeParams but never compared, so a change in
		// them alone produces no result.
		String network = getNetwork();
		if (!TextUtils.isEmpty(network)) { // 获取当前的网络类型
			changeParams.append("&network=").append(CommandSender.encode(network));
		}

		isCheckYes = combineParmsEm(temIsCheckYes, getApplang(), "applang", changeParams, regID);
		temIsCheckYes = isCheckYes;

		// 系统语言
		String language = getLanguage();
		isCheckYes = combineParmsEr(temIsCheckYes, language, "language", changeParams, regID);
		temIsCheckYes = isCheckYes;

		// mcc
		String mcc = getMcc();
		if (!TextUtils.isEmpty(mcc)) {
			changeParams.append("&mcc=").append(CommandSender.encode(mcc));
		}

		// mnc
		String mnc = getMnc();
		if (!TextUtils.isEmpty(mnc)) {
			changeParams.append("&mnc=").append(CommandSender.encode(mnc));
		}

		temIsCheckYes = isCheckYes;

		// buildnum
		String buildnum = getBuildnum();
		isCheckYes = combineParmsEr(temIsCheckYes, buildnum, "buildnum", changeParams, regID);
		temIsCheckYes = isCheckYes;

		// pkg
		String pkg = getPkg();
		isCheckYes = combineParmsEm(temIsCheckYes, pkg, "pkg", changeParams, regID);
		temIsCheckYes = isCheckYes;

		// Can replace the result with bind_device or unBind_device, depending on the saved
		// bind/login string.
		isCheckYes = checkBindLoginParams(temIsCheckYes, changeParams, regID);
		temIsCheckYes = isCheckYes;

		// Extension pairs are compared against regID but not appended to changeParams.
		if (null != extParamsMap && extParamsMap.size() > 0) {
			for (Map.Entry<String, String> entry : extParamsMap.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				String keyAndValue;
				String checkKey;
				if (CommandSender.getReservedKeys().contains(key)) {
					keyAndValue = "&ext_" + key + "=" + CommandSender.encode(value);
					checkKey = "ext_" + key;
				} else {
					keyAndValue = "&" + key + "=" + CommandSender.encode(value);
					checkKey = key;
				}

				boolean condition0 = TextUtils.isEmpty(temIsCheckYes);
				boolean condition1 = !regID.contains(keyAndValue) || CommandSender.isEncodedMatch(regID, keyAndValue);
				if (condition0 & condition1) {
					isCheckYes = checkKey;
				}

				// Keys that pushSDKAppParams also holds are rolled back to the earlier result
				// here, leaving them to checkParamsChangeApp.
				if (pushSDKAppParams != null && pushSDKAppParams.containsKey(key)) {
					isCheckYes = temIsCheckYes;
				}
				temIsCheckYes = isCheckYes;
			}

		}

		return isCheckYes;
	}

	/**
	 * Skips null or empty values entirely. For key versioncode with value 12, the pair is
	 * &versioncode= followed by the encoded 12. If no earlier key has changed, and regID lacks
	 * that pair or CommandSender.isEncodedMatch returns true, versioncode becomes the result. The
	 * & operator evaluates both sides every time.
	 */
	private String combineParmsEm(String temIsCheckYes, String value, String key, StringBuilder sb, String regID) {
		if (!TextUtils.isEmpty(value)) {
			String keyAndValue = "&" + key + "=" + CommandSender.encode(value);

			boolean conditionJudge = TextUtils.isEmpty(temIsCheckYes);
			if (conditionJudge & (!regID.contains(keyAndValue) || CommandSender.isEncodedMatch(regID, keyAndValue))) {
				temIsCheckYes = key;
			}
			sb.append(keyAndValue);
		}

		return temIsCheckYes;
	}

	/**
	 * Same as combineParmsEm, but only PARAM_ERROR is skipped; a null value is written and
	 * compared as an empty value.
	 */
	private String combineParmsEr(String temIsCheckYes, String value, String key, StringBuilder sb, String regID) {
		if (!"PARAM_ERROR".equals(value)) {
			String keyAndValue = "&" + key + "=" + (value == null ? "" : CommandSender.encode(value));

			boolean conditionJudge = TextUtils.isEmpty(temIsCheckYes);
			if (conditionJudge & (!regID.contains(keyAndValue) || CommandSender.isEncodedMatch(regID, keyAndValue))) {
				temIsCheckYes = key;
			}

			sb.append(keyAndValue);
		}
		return temIsCheckYes;
	}

	/**
	 * Splits the saved bind/login string on & and each part on =, so login_token=abc gives key
	 * login_token and value abc. A part such as x= gives the single piece x and is checked with an
	 * empty value. Only the text between the first and second = is used, and parts without = are
	 * ignored.
	 */
	private String checkBindLoginParams(String temIsCheckYes, StringBuilder sbParams, String regID) {
		String bindLoginParams = PushPreferences.getInstance(context).getString("push_sdk_bind_login", "");
		if (!TextUtils.isEmpty(bindLoginParams)) {
			String[] params = bindLoginParams.split("&");
			String key;
			for (String param : params) {
				if (!TextUtils.isEmpty(param) && param.contains("=")) {
					String values[] = param.split("=");
					if (values.length > 1) {
						key = values[0];
						String value = values[1];
						temIsCheckYes = combineParmsEr(temIsCheckYes, value, key, sbParams, regID);
					} else {
						key = values[0];
						temIsCheckYes = combineParmsEr(temIsCheckYes, "", key, sbParams, regID);
					}
				}
			}
			// While bind/login data is saved, any change found so far is reported as bind_device,
			// including one from the built-in fields before this call.
			if (!TextUtils.isEmpty(temIsCheckYes)) {
				temIsCheckYes = "bind_device";
			}
		} else if (regID.contains("login_token=")) {
			temIsCheckYes = "unBind_device";
		}

		return temIsCheckYes;
	}

	/**
	 * reportExt 外部上报上来的临时属性的字符串
	 */
	public String toReportExtString() {
		// Hands the extension map, which stays null until setExtParamsMap is called, to
		// CommandSender.encodeMap.
		return CommandSender.encodeMap(getExtParamsMap());
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getAppflag() {
		return appflag;
	}

	public void setAppflag(String appflag) {
		this.appflag = appflag;
	}

	/**
	 * 设置服务类型
	 */
	@Deprecated
	public void setServerType(CMPushSDK.Server type) {
		// Stores the server choice in AppConfig for the current context, not in this object.
		AppConfig.getInstance(context).setServer(type);
	}

	public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	/**
	 * 更新Context
	 */
	public void updateContext(Context context) {
		this.context = context;
	}


}
