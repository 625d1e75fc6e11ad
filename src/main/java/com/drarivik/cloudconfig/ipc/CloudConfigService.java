/*
 * Android service that exposes cloud config over AIDL. onCreate builds one MyConfig binder, and
 * every onBind returns it. Each binder method runs in this service's process. Reads are delegated
 * to CloudConfig or CloudConfigExtra, and update requests to PullCloudConfig, so bound clients see
 * this process's data. The typed getters pass the caller's default through unchanged.
 */
package com.drarivik.cloudconfig.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;
import com.drarivik.cloudconfig.deepcloudconfig.CloudConfigExtra;
import com.drarivik.cloudconfig.deepcloudconfig.ConfigInfo;
import com.drarivik.cloudconfig.deepcloudconfig.PullCloudConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 给 Service 使用的服务
 *
 */
public class CloudConfigService extends Service {

    /**
     * Android calls onCreate before onBind, so this field is already set when a client binds.
     */
    private MyConfig mBinder;

    /**
     * Mirrors CloudConfigDataGetter.parseString: a null or empty input yields null, not an empty
     * list.
     */
    private List<String> parseString(List<ConfigInfo> cfgList) {
        if (cfgList != null && cfgList.size() > 0) {
            List<String> retArray = new ArrayList<String>();
            for (ConfigInfo configInfo : cfgList) {
                retArray.add(configInfo.getData());
            }
            return retArray;
        } else {
            return null;
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Every client receives the same binder instance.
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mBinder = new MyConfig();
    }

    /**
     * Calls from other processes arrive on binder threads, so the delegated singletons can be
     * entered concurrently.
     */
    private final class MyConfig extends ICloudConfigService.Stub {

        @Override
        public String getData(int func_type, String key) throws RemoteException {
            return CloudConfig.getInstance().getData(func_type, key);
        }

        @Override
        public List<ConfigInfo> getConfigInfoList(int func_type, String key)
                throws RemoteException {
            return CloudConfig.getInstance().getConfigInfoList(func_type, key);
        }

        @Override
        public void updateConfig() throws RemoteException {
            PullCloudConfig.getInstance().getConfig();
        }

        @Override
        public void updateConfigByVersion(String url) throws RemoteException {
            // The url argument goes to the same getConfig(String) overload that
            // CloudConfigDataGetter.updateConfigByVersion uses.
            PullCloudConfig.getInstance().getConfig(url);
        }

        @Override
        public List<String> getDatas(int func_tion, String skip_rule_xml)
                throws RemoteException {
            // AIDL returns only the data strings, not the ConfigInfo objects.
            return parseString(CloudConfig.getInstance().getConfigInfoList(
                    func_tion, skip_rule_xml));
        }

        @Override
        public String getStringValue(int func_tion, String section, String key, String defValue) throws RemoteException {
            // The typed getters delegate to CloudConfigExtra rather than CloudConfig.
            return CloudConfigExtra.getStringValue(func_tion, section , key, defValue);
        }

        @Override
        public int getIntValue(int func_tion, String section, String key, int defValue) throws RemoteException {
            return CloudConfigExtra.getIntValue(func_tion, section , key, defValue);
        }

        @Override
        public long getLongValue(int func_tion, String section, String key, long defValue) throws RemoteException {
            return CloudConfigExtra.getLongValue(func_tion, section , key, defValue);
        }

        @Override
        public boolean getBooleanValue(int func_tion, String section, String key, boolean defValue) throws RemoteException {
            return CloudConfigExtra.getBooleanValue(func_tion, section , key, defValue);
        }

        @Override
        public double getDoubleValue(int func_tion, String section, String key, double defValue) throws RemoteException {
            return CloudConfigExtra.getDoubleValue(func_tion, section , key, defValue);
        }
    }

}
