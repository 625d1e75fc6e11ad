/*
 * Reads the JSON asset into a process-wide singleton and builds report URLs from it. load() must
 * succeed before the URL or appflag getters are used, since they read config directly.
 * getServerUrl takes a non-empty stored preference first, else the asset's entry for the current
 * server, which starts as DOMESTIC and changes only through setServer with a non-null value.
 */
package com.cmcm.sdk.push.bean;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.sdk.push.PushPreferences;
import com.cmcm.sdk.push.api.CMPushSDK;
import com.cmcm.sdk.utils.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * The host app's push config, the JSON asset "cmpush_config": its appflag and the report server
 * of each Server ("domestic_url", "overseas_url"). The setting KEY_SERVER_URL in PushPreferences,
 * when set, stands over both servers. Report URLs are the server plus a fixed path.
 */
public class AppConfig {
    private static final String CONFIG_FILE = "cmpush_config";
    public static final String KEY_SERVER_URL = "push_sdk_server_url";

    private static AppConfig instance;
    private final Context context;
    private CMPushSDK.Server server = CMPushSDK.Server.DOMESTIC;
    private JSONObject config;

    private AppConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfig(context);
        }
        return instance;
    }

    /** The config, or null when the app ships no readable "cmpush_config". */
    public static AppConfig load(Context context) {
        AppConfig appConfig = getInstance(context);
        return appConfig.read() ? appConfig : null;
    }

    /**
     * A failed read leaves config null, so the next call tries the asset again; once parsed it is
     * never reread.
     */
    private synchronized boolean read() {
        if (config == null) {
            try {
                InputStream in = context.getAssets().open(CONFIG_FILE);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                // Copies the asset in 1 KB chunks until read signals end of stream, then decodes
                // the whole buffer as UTF-8, so multibyte characters split across chunks stay
                // intact.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                in.close();
                config = new JSONObject(out.toString("UTF-8"));
            } catch (Exception e) {
                // A missing asset and invalid JSON both land here; the exception is only logged,
                // and read() reports false.
                Logger2.logE("no cmpush_config: " + e);
            }
        }
        return config != null;
    }

    public void setServer(CMPushSDK.Server server) {
        if (server != null) {
            this.server = server;
        }
    }

    public String getAppflag() {
        return config.optString("appflag");
    }

    public String getRegIdReportUrl() {
        return getServerUrl() + "/report/regid";
    }

    public String getActionReportUrl() {
        return getServerUrl() + "/report/action";
    }

    public String getBindLoginUrl() {
        return getServerUrl() + "/report/bindlogin";
    }

    private String getServerUrl() {
        String url = PushPreferences.getInstance(context).getString(KEY_SERVER_URL, "");
        if (TextUtils.isEmpty(url)) {
            // Example: with no stored URL and server OVERSEAS, the base is "overseas_url", so
            // getActionReportUrl returns it plus "/report/action"; a missing key gives "" and
            // leaves only the path.
            url = config.optString(server == CMPushSDK.Server.OVERSEAS ? "overseas_url" : "domestic_url");
        }
        return url;
    }
}
