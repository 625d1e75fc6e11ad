/*
 * Singleton entry point that starts the cloud config SDK and forwards later requests. invoke
 * validates its arguments first. It then stores the context and callback, initializes the
 * environment, sets up PullCloudConfig with the listener, starts a fetch and initializes merged
 * push data. The other methods delegate to PullCloudConfig, CloudConfig or IPCUtils. bindService
 * and unBindService work as a pair.
 */
package com.drarivik.cloudconfig.deepcloudconfig;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.cloudconfig.callback.InnerExtendCallBack;
import com.drarivik.cloudconfig.callback.InnerExtendCallBackHelper;
import com.drarivik.cloudconfig.init.CloudConfigEnv;
import com.drarivik.cloudconfig.ipc.IPCUtils;
import com.drarivik.cloudconfig.push.PushDataHelper;
import com.drarivik.cloudconfig.util.CloudLog;

/**
 * Cube SDK
 */
public class CubeSDK {

    /**
     * Returned as is by getSDKVersion.
     */
    private static final String SDK_VERSION = "1.2.1";

    private CubeSDK() {
    }

    /**
     * Created lazily by getInstance with a null check before and after taking the lock.
     */
    private static CubeSDK mInstance;

    /**
     * set debug mode
     * @param isDedug
     */
    public static void setDedug(boolean isDedug){
        // Sets the global CloudLog flag, so it affects all CloudLog output, not just output from
        // this class.
        CloudLog.isDebug = isDedug;
    }

    public static CubeSDK getInstance() {
        if (mInstance == null) {
            // 同步锁
            synchronized (PullCloudConfig.class) {
                if (mInstance == null) {
                    mInstance = new CubeSDK();
                }
            }
        }
        return mInstance;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    /**
     * @param context
     * @param isNeedServicedata
     * @param isNeedUIdata
     * @param isBackProcess 是否后台进程
     * @param innerExtendCallBack
     * @param listener
     */
    public void invoke(
            Context context,
            boolean isNeedServicedata,
            boolean isNeedUIdata,
            boolean isBackProcess,
            InnerExtendCallBack innerExtendCallBack,
            SDKDataListener listener) {
        CloudLog.d("invoke");
        // check the param!!!
        if (context == null) {
            throw new IllegalAccessError("init error, the context is empty, please check...");
        }
        if (innerExtendCallBack == null) {
            throw new IllegalAccessError("init error, the innerExtendCallBack is empty, please check...");
        }
        if (TextUtils.isEmpty(innerExtendCallBack.getProduct())) {
            throw new IllegalAccessError("init error, the extendCallBack.getProduct() is empty, please check...");
        }
        if (TextUtils.isEmpty(innerExtendCallBack.getChannelId())) {
            throw new IllegalAccessError("init error, the extendCallBack.getChannelId() is empty, please check...");
        }

        // The context and callback are stored first, and both are already in place when
        // CloudConfigEnv.init and PullCloudConfig run.
        CloudConfigEnv.setApplicationContext(context);
        InnerExtendCallBackHelper.initCallBack(innerExtendCallBack);
        CloudConfigEnv.init(innerExtendCallBack.getChannelId(), innerExtendCallBack.getProduct(), isNeedServicedata, isNeedUIdata);
        // 接下来就是一些自身的启动逻辑
        PullCloudConfig.getInstance().init(isNeedUIdata, isBackProcess);
        // The listener is set before getConfig, so it is already registered when this first fetch
        // starts.
        PullCloudConfig.getInstance().setSdkDataListener(listener);
        PullCloudConfig.getInstance().getConfig();
        PushDataHelper.initMergeData(context);
    }
    /**
     * 设置服务器地址
     *
     * @param host1
     * @param host2
     */
    public void setServerUrl(String host1, String host2) {
        PullCloudConfig.getInstance().setServerUrl(host1, host2);
    }

    /**
     * 重新加载数据
     */
    public void reloadData() {
        CloudConfig.getInstance().reloadData();
    }

    /**
     * 拉取配置数据
     */
    public void updateData() {
        PullCloudConfig.getInstance().getConfig();
    }

    /**
     * 强制拉取配置数据
     */
    @Deprecated
    public void forceUpdateData() {
        // Unlike updateData, this calls getConfigForce.
        PullCloudConfig.getInstance().getConfigForce();
    }

    /**
     * 绑定 IPC 服务，需要与 unBindService 配对调用
     * @param context
     */
    public void bindService(Context context) {
        // The IPC readers in CloudConfigDataGetter return their fallbacks while IPCUtils.mService
        // is null.
        IPCUtils.bindService(context);
    }

    /**
     * 解绑 IPC 服务，需要与 bindService 配对调用
     * @param context
     */
    public void unBindService(Context context) {
        IPCUtils.unBindService(context);
    }

}
