/*
 * Sends a clean-junk reminder when the auto-check switch is on and at least seven days have passed
 * since a stored reference time. When no reference is stored, unUseLongTimeNotify uses the APK
 * file's modification time instead. It saves the current time before notifying, so the next
 * reminder needs another seven days, and it reports a fixed stat line.
 */
package com.alterel.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alterel.common.Commons;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.functionactivity.JunkManagerActivity;
import com.alterel.kinfoc.KInfocClientAssist;
import com.alterel.notification.NotificationManagerWrapper;
import com.alterel.notification.normal.NotificationModel;
import com.alterel.notification.normal.NotificationSetting;
import com.speed.booster.cn.R;

import java.io.File;

public class LongTimeUnusedPush {
    public static final String LONGTIMEUNUSEDEXTRA = "LongTimeUnusedExtra";
    public static final int UNUSED_INTERVAL_DAY = 7; 
    /**
     * Seven days in milliseconds, 604,800,000; the 1000L keeps the product in long arithmetic.
     */
    public static final long UNUSED_INTERVAL = UNUSED_INTERVAL_DAY*1000L*60*60*24;

    public static void unUseLongTimeNotify(Context context) {
        if (ServiceConfigManager.getInstanse(context).getAutoCheckCacheSwitch()) {
            long checkFlag = ServiceConfigManager.getInstanse(context).getNotifyUnuseLongTime();
            // 0 means no reference time is stored, and the installed APK's last-modified time is
            // used instead. If that lookup fails or the file is missing, checkFlag stays 0, the
            // gap equals the current epoch time, and the reminder fires.
            if (0 == checkFlag) {
                try {
                    PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(
                            context.getPackageName(), PackageManager.GET_GIDS);
                    String path = pkgInfo.applicationInfo.sourceDir;
                    File file = new File(path);
                    if (file.exists()) {
                        checkFlag = file.lastModified();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            long cur = System.currentTimeMillis();
            long interval = cur - checkFlag;
            if (interval >= UNUSED_INTERVAL) {
                // Stored before sending, so even a failed send waits another seven days before the
                // next reminder.
                ServiceConfigManager.getInstanse(context).setNotifyUnuseLongTime(cur);
                
                // One channel id gets no notification, but the stat below is still reported for
                // it.
                if (2010001044 != Commons.getChannelId()) {
                    final Intent highintent = new Intent(context, JunkManagerActivity.class);
                    highintent.putExtra("fromtype",
                            (byte) 1);
                    highintent.putExtra(LONGTIMEUNUSEDEXTRA,true);
                    NotificationSetting settings = new NotificationSetting();
                    // Uses the same notification id as CacheScanPush.
                    settings.mNotifyId = 4;
                    NotificationModel model = new NotificationModel();
                    model.mTickerTitle = context.getString(R.string.screenUnlock_tickerText);
                    model.mTitle = context.getString(R.string.screenUnlock_tickerText);
                    model.mContent = context.getString(R.string.screenUnlock_message);
                    model.mRightText =context.getString(R.string.notification_clean);
                    model.mRightIconRes = R.drawable.notify_delete;
                    model.mIntent = highintent;
                    try {
                        NotificationManagerWrapper.getInstance().sendNotification(settings, model);
                    } catch (Exception e) {
                    }
                    
                }
                // Reported whenever the seven-day check passes, whether or not the notification
                // was sent or shown.
                KInfocClientAssist
                .getInstance()
                .reportData(
                        "cmlite_push_stat",
                        "ntype=2&reason=30&action=1");
            }
        }
    }
}
