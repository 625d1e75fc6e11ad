/*
 * Stores long values for the infoc layer in one of two backends chosen by init: a private
 * SharedPreferences file for the app, or a ContentProvider reached through ContentResolverHelper.
 * init must run first, because it sets the static useProvider flag and either the prefs handle or
 * the provider authority, which putLongValue and getLongValue then read. Before init, the prefs
 * path logs an error and either skips the write or returns -1.
 */
package com.cm.base.infoc.network;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.cm.base.infoc.base.ContentResolverHelper;

public final class InfocConfig {

    /**
     * Null until init runs with fromBdSdk false; the prefs path checks it before each use.
     */
    private static SharedPreferences prefs = null;
    /**
     * Set by the last init call and false by default, so calls made before init take the
     * SharedPreferences path.
     */
    private static boolean useProvider;

    /**
     * 初始化
     *
     * @param context     上下文
     * @param fromBdSdk 为true时通过ContentProvider读写
     */
    public static void init(Context context, boolean fromBdSdk) {
        if (null == context) {
            InfocLogger.logError("init error ，context is null");
            return;
        }
        // Set before the branch, so later calls go to the provider even when provider setup below
        // fails.
        useProvider = fromBdSdk;
        if (fromBdSdk) {
            ContentResolverHelper.context = context;
            if (context == null) {
                InfocLogger.logError("init error , ContentResolverHelper context == null");
            } else if (ContentResolverHelper.providerAuthority == null) {
                // The authority is computed only once; a later init keeps the first value.
                try {
                    // provider地址由宿主应用meta-data中的INFOC_SDK_HOST_APP_ID拼出
                    Bundle metaData = ContentResolverHelper.context.getPackageManager()
                            .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                    if (metaData == null) {
                        InfocLogger.logError("init error , meta-data is null");
                    } else {
                        // A missing meta-data key is concatenated as the text "null".
                        ContentResolverHelper.providerAuthority = "content://" + metaData.getString("INFOC_SDK_HOST_APP_ID")
                                + ".infoc.sdk.provider";
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    InfocLogger.logException(e);
                }
            }
        } else {
            // The file name is the package name plus "_infoc_config_pref", so each app keeps its
            // own file.
            prefs = context.getSharedPreferences(context.getPackageName() + "_infoc_config_pref",
                    Context.MODE_PRIVATE);
        }
    }

    /**
     * 保存long值到sp
     *
     * @param key   键
     * @param value 值
     */
    public static void putLongValue(String key, long value) {
        // Null or empty keys are ignored silently on both paths.
        if (!TextUtils.isEmpty(key)) {
            if( useProvider) {
                ContentResolverHelper.putLongValue(key, value);
            } else {
                if(null == prefs){
                    InfocLogger.logError("操作异常：SPUtils  mShardPreferences == null");
                    return;
                }
                // commit writes synchronously on the calling thread.
                prefs.edit().putLong(key,value).commit();
            }
        }
    }

    /**
     * 获取long值从sp
     *
     * @param key 键
     * @return long
     */
    public static long getLongValue(String key) {
        // Stays 0 when the key is empty or the provider has no value, so an absent value and a
        // stored 0 read the same.
        long value = 0;
        if (!TextUtils.isEmpty(key)) {
            if (useProvider) {
                if (ContentResolverHelper.context == null) {
                    InfocLogger.logError("init error , ContentResolverHelper context == null");
                    // -1 signals that the backend is not set up, distinct from 0 for an empty key
                    // or an absent value.
                    return -1;
                }
                ContentResolver resolver = ContentResolverHelper.context.getContentResolver();
                // The provider path reads the number as the string returned by getType. For
                // example, key "t" queries "<authority>/long/t".
                String valueStr = resolver.getType(Uri.parse(ContentResolverHelper.providerAuthority + "/long/" + key));
                // A null answer or the literal "null" leaves the result at 0. Other non-numeric
                // text makes parseLong throw, and that is not caught here.
                if (null != valueStr && !valueStr.equals("null")) {
                    value = Long.parseLong(valueStr);
                }
            } else {
                if (null == prefs) {
                    InfocLogger.logError("操作异常：SPUtils.getLongValue  mShardPreferences == null");
                    return -1;
                }
                return prefs.getLong(key, 0);
            }
        }
        return value;
    }
}
