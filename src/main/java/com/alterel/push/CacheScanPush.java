/*
 * Posts a status-bar notification that opens JunkManagerActivity, but only when the stored
 * auto-check cache size is zero or below. startPush reads settings from ServiceConfigManager on
 * the calling thread and builds the intent with a two-digit reason code from getCachePushReason.
 * It then hands building and sending the notification to a Handler on the main looper. Only after
 * the notification manager reports the notification shown does the posted task store the push time
 * and report a stat line with the type and reason.
 */
package com.alterel.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;

import com.alterel.cloudconfig.CloudCfgDataWrapper;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.functionactivity.JunkManagerActivity;
import com.alterel.kinfoc.KInfocClientAssist;
import com.alterel.notification.NotificationManagerWrapper;
import com.alterel.notification.normal.NotificationModel;
import com.alterel.notification.normal.NotificationSetting;
import com.ixvatra.security.MoSecurityApplication;
import com.speed.booster.cn.R;

public class CacheScanPush {
    /**
     * Extra keys put on the intent that opens JunkManagerActivity; startPush always sets ISHASDATA
     * to true.
     */
    public static final String ISFIRSTJUNKPUSH = "IsFirstJunkPush";
    public static final String ISHASDATA = "IsHasCacheData";
    public static final String PUSHREASON = "PushReason";
    
    /**
     * Set to true by a first-time push and never reset, so later calls on the same instance keep
     * sending true in the ISFIRSTJUNKPUSH extra.
     */
    private boolean isFirstJunkPush = false;
    
    public void startPush() {
        Context context = MoSecurityApplication.getInstance().getApplicationContext();
        // Push type reported in the stat line: 1 by default, or 3 for a first junk push when
        // standard junk has not been cleaned yet.
        int type = 1;
        int cacheDataSize = ServiceConfigManager.getInstanse(context).getAutoCheckCacheSize();
        // The whole push runs only when the stored size is zero or negative; any positive value
        // returns without doing anything.
        if (0 >= cacheDataSize ) {
            final ServiceConfigManager scm = ServiceConfigManager.getInstanse(context);
            if (scm.isFirstJunkPush() && !scm.isHaveCleanedJunkStandard()) {
                type = 3;
                isFirstJunkPush = true;
            }
            int day = ServiceConfigManager.getInstanse(context).getAutoCheckCacheTime();
            // cacheDataSize is at most zero here, so the size digit of the reason is always 0; a
            // 7-day setting, for example, gives "30".
            final String pushReason = getCachePushReason(day, cacheDataSize);
            final Intent highintent = new Intent(context, JunkManagerActivity.class);
            highintent.putExtra(ISHASDATA, true);
            highintent.putExtra(ISFIRSTJUNKPUSH, isFirstJunkPush);
            highintent.putExtra(PUSHREASON, pushReason);
            highintent.putExtra("fromtype", (byte) 1);
            // Copied into a final local because type is reassigned above, so the Runnable cannot
            // capture it directly.
            final int type1 = type;
            // The notification is built and sent on the main thread, whatever thread called
            // startPush.
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {   
                    // Each text is looked up in the cloud config for the local language, with the
                    // packaged string resource passed as the default; all three are parsed as HTML
                    // below.
                    String strContent = CloudCfgDataWrapper.getCloudStringOfLocalLanguage(
                            "junk_notify", "junk_notify_content_r2", context.getString(R.string.junk_notify_content_r2),
                            true);
                    String strTitle = CloudCfgDataWrapper.getCloudStringOfLocalLanguage(
                            "junk_notify", "junk_notify_title_r1", context.getString(R.string.junk_notify_title_r2),
                            true, 0L);
                    String strTickerText = CloudCfgDataWrapper.getCloudStringOfLocalLanguage("junk_notify",
                            "junk_notify_ticker", context.getString(R.string.junk_notify_ticker_r1), true, 0L);
                    NotificationSetting settings = new NotificationSetting();
                    // LongTimeUnusedPush uses the same notification id.
                    settings.mNotifyId = 4;
                    NotificationModel model = new NotificationModel();
                    model.mTickerTitle = Html.fromHtml(strTickerText);
                    model.mTitle = Html.fromHtml(strTitle);
                    model.mContent = Html.fromHtml(strContent);
                    model.mRightIconRes = R.drawable.notify_delete;
                    model.mRightText = context.getString(R.string.notification_clean);
                    model.mIntent = highintent;
                    boolean isShow = false;
                    // A thrown exception leaves isShow false, so no push time is saved and no stat
                    // is sent.
                    try {
                        isShow = NotificationManagerWrapper.getInstance().sendNotification(settings, model);
                    } catch (Exception e) {
                    }

                    if (isShow) {
                        // Recorded only when the notification was shown;
                        // CheckPushPolicy.isNeedCacheScan reads getLastJunkPushTime to space
                        // pushes.
                        scm.setLastJunkPushTime(System.currentTimeMillis());
                        /*
                         * update infoc 
                         */
                        KInfocClientAssist
                                .getInstance()
                                .reportData(
                                        "cmlite_push_stat",
                                        "ntype=" + type1 + "&reason=" + pushReason + "&action=1");
                    }
                }
            });
        }
    }
    
    /**
     * 依据缓存检查天数和缓存大小的设定拼装出规则组合
     */
    private String getCachePushReason(int cacheCheckDay, int cacheScanSize) {
        String reason = "";
        int day = 0;
        // Day settings 1, 3, 7 and 15 map to the digits 1 to 4; any other value leaves 0.
        switch(cacheCheckDay) {
        case 1:
            day = 1;
            break;
        case 3:
            day = 2;
            break;
        case 7:
            day = 3;
            break;
        case 15:
            day = 4;
            break;
        default:
            break;
        }
        
        int size = 0;
        // Sizes 50, 100, 300 and 500 map to 1 to 4; anything else gives 0.
        switch(cacheScanSize) {
        case 50:
            size = 1;
            break;
        case 100:
            size = 2;
            break;
        case 300:
            size = 3;
            break;
        case 500:
            size = 4;
            break;
        default:
            break;
        
        }
        // The digits are joined as text, so 3 days and 100 give "22" and two unknown values give
        // "00".
        reason = day + "" + size;
        
        return reason;
    }
}
