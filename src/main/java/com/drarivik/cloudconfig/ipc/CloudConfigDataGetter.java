/*
 * Static client-side access to cloud config. Most readers call the bound ICloudConfigService held
 * in IPCUtils.mService. They fall back to an empty string or the caller's default when no service
 * is held or a RemoteException is thrown, and they print its stack trace. getConfigInfoList
 * instead returns null when unbound and lets RemoteException through. getDatas and the two update
 * methods skip IPC and call CloudConfig or PullCloudConfig in the calling process.
 */
package com.drarivik.cloudconfig.ipc;

import android.os.RemoteException;

import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;
import com.drarivik.cloudconfig.deepcloudconfig.ConfigInfo;
import com.drarivik.cloudconfig.deepcloudconfig.PullCloudConfig;

import java.util.ArrayList;
import java.util.List;

public class CloudConfigDataGetter {

    public static String getData(int func_type, String key) {

        if (IPCUtils.mService != null) {
            try {
                return IPCUtils.mService.getData(func_type, key);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // The empty string is returned both when unbound and after a RemoteException, so callers
        // cannot tell either case from a stored empty value.
        return "";
    }

    /**
     * @param func_type
     * @param key
     * @return ConfigInfo 列表，服务未绑定时返回 null
     * @throws RemoteException
     */
    public static List<ConfigInfo> getConfigInfoList(int func_type, String key) throws RemoteException {

        // This is the one IPC reader that does not catch RemoteException, so callers must handle
        // it. A null result means the service is unbound, not that the list is empty.
        if (IPCUtils.mService != null) {
            return IPCUtils.mService.getConfigInfoList(func_type, key);
        } else {
            return null;
        }
    }

    /**
     * 拉取网络的数据
     */
    public static void updateConfig() {
        // This runs in the current process, not through the bound service.
        PullCloudConfig.getInstance().getConfig();
    }

    /**
     * 按版本拉取网络的数据
     * @param versionkv
     */
    public static void updateConfigByVersion(String versionkv)  {
        // versionkv is passed unchanged to the getConfig(String) overload.
        PullCloudConfig.getInstance().getConfig(versionkv);
    }
    
    /**
     * @param func_tion
     * @param skip_rule_xml
     */
    public static List<String> getDatas(int func_tion, String skip_rule_xml) {
        // This reads the local CloudConfig directly, so it reflects this process's data even when
        // a service is bound.
        return parseString(CloudConfig.getInstance().getConfigInfoList(func_tion, skip_rule_xml));
    }
    
    /**
     * Copies each entry's data string in list order; for example, two ConfigInfo entries yield two
     * strings. A null or empty input gives null, not an empty list.
     */
    private static List<String> parseString(List<ConfigInfo> cfgList) {
     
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

    /**
     * 读取String类型的配置
     * @param func_tion 文件分组类型
     * @param section 具体操作的key
     * @param key
     * @param defValue
     * @return
     */
    public static String getStringValue(int func_tion, String section, String key, String defValue) {
        if (IPCUtils.mService != null) {
            try {
                return  IPCUtils.mService.getStringValue(func_tion, section , key, defValue);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // defValue serves both as the configured default and as the failure fallback.
        return defValue;
    }

    /**
     * 读取int类型的配置
     * @param func_tion 文件分组类型
     * @param section 具体操作的key
     * @param key
     * @param defValue
     * @return
     */
    public static int getIntValue(int func_tion, String section, String key, int defValue){
        // For example, getIntValue(type, section, key, 5) returns 5 when no service is bound or
        // the remote call throws.
        if (IPCUtils.mService != null) {
            try {
                return  IPCUtils.mService.getIntValue(func_tion, section , key, defValue);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return defValue;
    }

    /**
     * 读取long类型的配置
     * @param func_tion 文件分组类型
     * @param section 具体操作的key
     * @param key
     * @param defValue
     * @return
     */
    public static long getLongValue(int func_tion,
                                    String section,
                                    String key,
                                    long defValue){
        if (IPCUtils.mService != null) {
            try {
                return  IPCUtils.mService.getLongValue(func_tion, section , key, defValue);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Like the other typed readers, a failed call is indistinguishable from a stored value
        // equal to defValue.
        return defValue;
    }

    /**
     * 读取boolean类型的配置
     * @param func_tion 文件分组类型
     * @param section 具体操作的key
     * @param key
     * @param defValue
     * @return
     */
    public static boolean getBooleanValue(int func_tion,
                                          String section,
                                          String key,
                                          boolean defValue){

        if (IPCUtils.mService != null) {
            try {
                return  IPCUtils.mService.getBooleanValue(func_tion, section , key, defValue);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // With defValue false, an unbound service and a stored false both return false.
        return defValue;
    }

    /**
     * 读取Double类型的配置
     * @param func_tion 文件分组类型
     * @param section 具体操作的key
     * @param key
     * @param defValue
     * @return
     */
    public static double getDoubleValue(int func_tion,
                                        String section,
                                        String key,
                                        double defValue){

        if (IPCUtils.mService != null) {
            try {
                return  IPCUtils.mService.getDoubleValue(func_tion, section , key, defValue);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Doubles follow the same fallback path as the other typed readers.
        return defValue;
    }
}
