package com.alterel.notification.normal;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Mutable holder with public fields and no validation. Every field stays null or 0 unless the
 * caller sets it, except mLeftIconType, which starts at 2.
 */
public class NotificationModel {
    /**
     * Title.
     */
    public CharSequence mTitle;
    /**
     * Content.
     */
    public CharSequence mContent;
    /**
     * Ticker.
     */
    public CharSequence mTickerTitle;
    /**
     * Icon type.
     */
    public int mLeftIconType = 2;
    /**
     * Icon uri.
     */
    public Uri mLeftIconUri;
    /**
     * Icon bitmap.
     */
    public Bitmap mLeftIconBmp;
    /**
     * Icon resource.
     */
    public int mLockerLeftBmpRes;
    /**
     *Icon pkg name
     */
    public String mLockerLeftBmpPkgName;
    
    public CharSequence mRightText;
    
    public int mRightIconRes;
    
    public Bitmap mSmallContentBmp;
    /**
     * Locker content.
     */
    public CharSequence mLockerContent;

    public String mRcmdExculdeFlag;

    /**
     * Broadcast for delete.
     */
    public Intent mDeleteIntent;
    /**
     * Pending intent for delete.
     */
    public PendingIntent mDeletetPendingIntent;

    /**
     * Broadcast for showing.
     */
    public Intent mIntent;

    /**
     * Pending intent for showing.
     */
    public PendingIntent mPendingIntent;
    
    /**
     * Starts at 0 when the caller does not choose a request code.
     */
    public int mPendingIntentRequestCode = 0;

}
