/*
 * Binder-side implementation of ICloudConfigGetterRaw that answers remote requests by forwarding
 * each one, with its arguments unchanged, to CloudConfig or CloudConfigExtra in this process. The
 * IServerService lifecycle hooks do nothing, so no setup or teardown happens here. getDatas is the
 * only method that reshapes a result: it converts ConfigInfo objects into their data strings
 * before they cross the binder.
 */
package com.alterel.cloudconfig.cube.base;

import android.os.RemoteException;

import com.alterel.synipc.ICloudConfigGetterRaw;
import com.alterel.synipc.IServerService;
import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;
import com.drarivik.cloudconfig.deepcloudconfig.CloudConfigExtra;
import com.drarivik.cloudconfig.deepcloudconfig.ConfigInfo;

import java.util.ArrayList;
import java.util.List;

public class CloudConfigGetterImpl extends ICloudConfigGetterRaw.Stub implements IServerService {
    @Override
    public void initialize() {

    }

    @Override
    public void uninitialize() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onIdle() {

    }

    @Override
    public String getData(int func_tion, String s) throws RemoteException {
        // Raw data lookup by function type and key string.
        return CloudConfig.getInstance().getData(func_tion,s);
    }

    @Override
    public List<String> getDatas(int func_tion, String s) throws RemoteException {

        // The library returns ConfigInfo objects, and only their data strings are sent back to the
        // caller.
        return parseString(CloudConfig.getInstance().getConfigInfoList(func_tion, s));

    }

    @Override
    public String getStringValue(int func_tion, String section, String key, String defValue) throws RemoteException {
        // The typed getters pass function type, section, key and default straight to
        // CloudConfigExtra.
        return CloudConfigExtra.getStringValue(func_tion, section, key, defValue);
    }

    @Override
    public int getIntValue(int func_tion, String section, String key, int defValue) throws RemoteException {
        return CloudConfigExtra.getIntValue(func_tion, section, key, defValue);
    }

    @Override
    public long getLongValue(int func_tion, String section, String key, long defValue) throws RemoteException {
        return CloudConfigExtra.getLongValue(func_tion, section, key, defValue);
    }

    @Override
    public boolean getBooleanValue(int func_tion, String section, String key, boolean defValue) throws RemoteException {
        return CloudConfigExtra.getBooleanValue(func_tion, section, key, defValue);
    }

    @Override
    public double getDoubleValue(int func_tion, String section, String key, double defValue) throws RemoteException {
        return CloudConfigExtra.getDoubleValue(func_tion, section, key, defValue);
    }


    //解析List<ConfigInfo>
    private List<String> parseString(List<ConfigInfo> infos){
        // A null or empty input list yields null rather than an empty list, so callers of getDatas
        // must handle null. Three infos yield three strings in the same order.
        List<String> list = null;
        if (infos != null && infos.size() > 0){
            list = new ArrayList<>();
            for (ConfigInfo info : infos){
                list.add(info.getData());
            }
        }
        return list;
    }
}
