/*
 * Keeps the FCM registration id and time in PushPreferences under fixed keys, behind one lazily
 * created shared instance guarded by a lock. Reading the id prefers the live Firebase token over
 * the stored copy.
 */
package com.cmcm.brand.fcm;

import android.content.Context;

import com.cmcm.sdk.push.PushPreferences;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Push的存储操作封装
 */
public class FcmPushStore extends PushPreferences{

    private static FcmPushStore instance = null;
    private static Object lock = new Object();
    /**
     * Public, so instances can also be built outside getInstance.
     */
    public FcmPushStore(Context context) {
        super(context);
    }

    /**
     * The first non-null context creates the instance and later contexts are ignored. With no
     * instance yet and a null context, it returns null.
     */
    public static FcmPushStore getInstance(Context context){
        synchronized (lock){
            if(instance == null && context != null){
                instance = new FcmPushStore(context);
            }
        }
        return instance;
    }
    public String getRegId(){
        String regId;
        try {
            // Only an exception from Firebase falls back to the stored value, which defaults to
            // ""; a null token is returned as is.
            regId = FirebaseInstanceId.getInstance().getToken();
        }catch (Exception e){
            regId = getStoredRegId();
        }
        return regId;
    }

    /**
     * 获取存储的设备注册码
     */
    public String getStoredRegId() {
        return getString("fcm_push_reg_id", "");
    }

    /**
     * 设置设备注册码
     */
    public void setRegId(String regId) {
        putString("fcm_push_reg_id", regId);
    }


    /**
     * 获取注册时间
     */
    public long getRegTime() {
        // Returns 0 when never set.
        return getLong("fcm_push_reg_time", 0L);
    }

    /**
     * 设置注册时间
     */
    public void setRegTime(long regTime) {
        putLong("fcm_push_reg_time", regTime);
    }

}
