/*
 * Builds query strings that are appended to server request URLs. getUrlParam gathers the shared
 * fields from the application context and several singletons: phone and app language, carrier
 * codes, app and data versions, OS release, model, network type, channel ids, package, screen,
 * memory and current time. Most other methods return that string unchanged or append
 * request-specific fields after it. getFAQParam instead builds its own shorter string, and
 * getCMLanguageParam supplies the app-language value that getUrlParam uses.
 */
package com.alterel.common;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.func.process.ProcessInfoHelper;
import com.alterel.functionactivity.report.BaseTracer;
import com.alterel.kinfoc.KInfocCommon;
import com.alterel.settings.LanguageCountry;
import com.garvelin.check.ConflictCommons;
import com.ixvatra.security.Env;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.update.UpdateManager;
import com.ixvatra.security.util.NetworkUtil;

/**
 * 创建UrlParam Builder.
 */
public final class UrlParamBuilder {

    public static String getPushUrlParam() {
        return getUrlParam();
    }

    /**
     * Appends the cloud config type and the version stored for that type, so the request carries
     * which file version the client holds.
     */
    public static String getCloudCfgUrlParam(String cloudType) {
        Context context = MoSecurityApplication.getInstance()
                .getApplicationContext();

        ServiceConfigManager mgr = ServiceConfigManager.getInstanse(context);
        String version = mgr.getCloudCfgVersion(cloudType);
        return getUrlParam() + "&cloudcfgtype=" + cloudType + "&fileversion="
                + version;
    }

    public static String getVersionApkNewUrlParam() {
        return getUrlParam();
    }

    /**
     * Adds the Android ID on top of the shared fields.
     */
    public static String getGetVersionsUrlParam() {
        return getUrlParam() + "&aid=" + Commons.GetAndroidID();
    }

    public static String getVersionData2UrlParam() {
        return getUrlParam();
    }

    public static String getRepPrivateDataUrlParam() {
        return getUrlParam() + "&recommendedtype=dpr";
    }

    /**
     * Builds a standalone query rather than extending getUrlParam; expandId becomes the expand
     * field and isTop becomes topForExpand, sent as 1 or 0.
     */
    public static String getFAQParam(String expandId, boolean isTop) {
        Context context = MoSecurityApplication.getInstance()
                .getApplicationContext();
        LanguageCountry language = ServiceConfigManager.getInstanse(context)
                .getLanguageSelectedEx(context);
        StringBuilder builder = new StringBuilder();
        String languageCountry = language.getLanguageWithCountry();
        builder.append("?cmlanguage=");
        // When the selected language has no language-with-country value, the English option
        // constant is sent instead, so cmlanguage is never left empty here.
        if (!TextUtils.isEmpty(languageCountry)) {
            builder.append(language.getLanguageWithCountry());
        } else {
            builder.append(LanguageCountry.LANGUAGE_OPTION_EN);
        }

        builder.append("&device=");
        // Read from the system property, falling back to unknown when it is unset.
        builder.append(SystemProperties.get("ro.product.device", "unknown"));

        builder.append("&apkversion=");
        builder.append(Env.getRealVersionName());

        builder.append("&expand=");
        builder.append(expandId);

        builder.append("&topForExpand=");
        builder.append(isTop ? "1" : "0");

        builder.append("&vtype=2");

        builder.append("&p=cm");

        return builder.toString();
    }

    public static String getFilterListUrlParam() {
        String dbVersion = UpdateManager.getInstance().getDataVersion();
        Context context = MoSecurityApplication.getInstance()
                .getApplicationContext();
        String jsonVersion = ServiceConfigManager.getInstanse(context)
                .getFilterListVersion(null);
        String urlParam = getUrlParam();
        // Each version is added only when non-null; an empty string is still appended as an empty
        // value.
        if (dbVersion != null) {
            urlParam = urlParam + "&dbversion=" + dbVersion;
        }
        if (jsonVersion != null) {
            urlParam = urlParam + "&jsonversion=" + jsonVersion;
        }

        return urlParam;
    }

    public static String getUrlParam() {

        Context context = MoSecurityApplication.getInstance()
                .getApplicationContext();

        StringBuilder paramBuild = new StringBuilder();

        // Only the phone-language field begins with '?', and every later field begins with '&', so
        // when the phone language is empty the result starts with '&cmlanguage='.
        String param = Commons.getPhoneLanguage();
        if (!TextUtils.isEmpty(param)) {
            paramBuild.append("?phonelanguage=");
            // Spaces are stripped from this and most later values before appending; the values are
            // otherwise appended as returned.
            paramBuild.append(param.replace(" ", ""));
        }

        param = getCMLanguageParam(context);
        if (!TextUtils.isEmpty(param)) {
            paramBuild.append("&cmlanguage=");
            paramBuild.append(param);
        }

        param = KInfocCommon.getMCC(context);
        // When no MCC is available, a default stored in service config under
        // cm_default_mcc_for_report is used; if that is also missing, the mcc field is skipped.
        if (TextUtils.isEmpty(param)) {
            param = ServiceConfigManager.getInstanse(context)
                    .getStringValue("cm_default_mcc_for_report", null);
        }
        if (!TextUtils.isEmpty(param)) {
            paramBuild.append("&mcc=");
            paramBuild.append(param);
        }

        param = KInfocCommon.getMNC(context);
        if (!TextUtils.isEmpty(param)) {
            paramBuild.append("&mnc=");
            paramBuild.append(param);
        }

        param = UpdateManager.getInstance().getApkVersion();
        if (!TextUtils.isEmpty(param)) {
            paramBuild.append("&apkversion=");
            paramBuild.append(param.replace(" ", ""));
        }

        param = UpdateManager.getInstance().getDataVersion();
        if (!TextUtils.isEmpty(param)) {
            paramBuild.append("&dataversion=");
            paramBuild.append(param.replace(" ", ""));
        }

        // sdkversion
        param = Build.VERSION.RELEASE;
        if (!TextUtils.isEmpty(param)) {
            paramBuild.append("&sdkversion=");
            paramBuild.append(param.replace(" ", ""));
        }

        // device
        param = Build.MODEL;
        if (!TextUtils.isEmpty(param)) {
            paramBuild.append("&device=");
            paramBuild.append(param.replace(" ", ""));
        }

        // networkstate
        paramBuild.append("&networkstate=");
        // Always appended: wifi when a Wi-Fi network is available, otherwise normal.
        paramBuild.append(NetworkUtil.IsWifiNetworkAvailable(context) ? "wifi"
                : "normal");

        // channelid
        param = Commons.getChannelIdString();
        if (!TextUtils.isEmpty(param)) {
            paramBuild.append("&channelid=");
            paramBuild.append(param.replace(" ", ""));
        }

        // realchannelid
        param = "" + Commons.getRealChannelId();
        // The int becomes a string by concatenation, so it is never empty and realchannelid is
        // always sent; for example 0 becomes "0".
        if (!TextUtils.isEmpty(param)) {
            paramBuild.append("&realchannelid=");
            paramBuild.append(param.replace(" ", ""));
        }

        // pkg
        param = Env.getPkgName(context);
        if (!TextUtils.isEmpty(param)) {
            paramBuild.append("&pkg=");
            paramBuild.append(param.replace(" ", ""));
        }

        String resolution = Commons.getResolution(context);
        // Only a null resolution is skipped, and the value is appended without space stripping.
        if (resolution != null) {
            paramBuild.append("&resolution=" + resolution);
        }

        // Total memory in bytes is passed through BaseTracer.M before being sent as mem_size.
        long memoryM = BaseTracer.M(ProcessInfoHelper.getTotalMemoryByte());
        paramBuild.append("&mem_size=" + String.valueOf(memoryM));

        // The minimum SDK is a fixed 14, not read from the build.
        int minSdk = 14;
        paramBuild.append("&minsdk=");
        paramBuild.append(Integer.toString(minSdk));

        long nNonMarketInstFlag = Commons.GetNonMarketAppsAllowedMark();
        paramBuild.append("&trdmarket=");
        paramBuild.append(Long.toString(nNonMarketInstFlag));

        paramBuild.append("&vtype=2");

        // The current time in milliseconds comes last, so two calls generally give different
        // strings.
        long currentTime = System.currentTimeMillis();
        paramBuild.append("&currenttime=");
        paramBuild.append(Long.toString(currentTime));

        return paramBuild.toString();
    }

    /**
     * Returns the cmlanguage value. In the CN build it is the selected language joined to its
     * country by an underscore, with spaces removed; for example zh and CN give zh_CN. In any
     * other build it is always the English option constant.
     */
    public static String getCMLanguageParam(Context context) {
        String result = null;
        if (ConflictCommons.isCNVersion()) {
            LanguageCountry languageCountry = ServiceConfigManager.getInstanse(context).getLanguageSelected(
                    context);
            result = languageCountry.getLanguage();
            // An empty selected language yields null, which makes getUrlParam skip cmlanguage; an
            // empty country leaves the language on its own.
            if (!TextUtils.isEmpty(result)) {
                String country = languageCountry.getCountry();
                if (!TextUtils.isEmpty(country)) {
                    result += "_" + country;
                }
                result = result.replace(" ", "");
            } else {
                result = null;
            }
        } else {
            result = LanguageCountry.LANGUAGE_OPTION_EN;
        }
        return result;
    }

}
