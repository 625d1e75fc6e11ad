/*
 * Keeps the HMS registration id, the previous id and the registration time in PushPreferences
 * under fixed keys, through one lazily created shared instance. Each setRegId first copies the
 * current id into the old-id key.
 */
package com.cmcm.brand.huawei;

import android.content.Context;

import com.cmcm.sdk.push.PushPreferences;

/**
 * 华为push的存储操作封装
 */
public class HuaweiPushStore extends PushPreferences {
    private static HuaweiPushStore instance = null;
    private static Object lock = new Object();
    private HuaweiPushStore(Context context) {
        super(context);
    }

    public static HuaweiPushStore getInstance(Context context){
        // The first non-null context creates the instance; a null context before that returns
        // null.
        if(instance == null){
            synchronized (lock){
                if(instance == null && context != null){
                    instance = new HuaweiPushStore(context);
                }
            }
        }
        return instance;
    }

    /**
     * 获取存储的设备注册码
     */
    public String getRegId() {
        // Returns "" when never stored, and after unregister clears it.
        return getString("hw_push_reg_id", "");
    }

    /**
     * 设置设备注册码
     */
    public void setRegId(String regid) {
        // Example: with "a" stored, setRegId("b") leaves old "a" and current "b"; calling
        // setRegId("b") again overwrites old with "b".
        setOldRegId(getRegId());
        putString("hw_push_reg_id", regid);
    }

    /**
     * 保存旧的设备注册码
     */
    public void setOldRegId(String oldRegId) {
        putString("hw_push_reg_id_old", oldRegId);
    }

    /**
     * 获取注册时间
     */
    public long getRegTime() {
        // Returns 0 when never set, and after unregister clears it.
        return getLong("hw_push_reg_time", 0L);
    }

    /**
     * 设置注册时间
     */
    public void setRegTime(long regTime) {
        putLong("hw_push_reg_time", regTime);
    }
}
