/*
 * Handles push broadcasts. Once the application's hasAccess flag is set, it deletes any icon file
 * named in the intent. For ACTION_PUSH_URL_JUMP it then either installs the already downloaded APK
 * or opens the pushed URL in the first matching activity that starts. The URL, version, push id
 * and install flag all arrive as intent extras under the EXTRA_ keys.
 */
package com.alterel.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alterel.common.Commons;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.update.DownloadApkAgent;
import com.ixvatra.security.update.UpdateManager;

import java.io.File;
import java.util.List;

public class PushNotificationReceiver  extends BroadcastReceiver{
    public static final String ACTION_PUSH_URL_JUMP = "com.alterel.push.ACTION_PUSH_URL_JUMP";
    public static final String WEIXIN_CM_ID = "qinglidashi";
    public static final String WEIXIN_PKG_NAME = "com.tencent.mm";
    public static final String FACEBOOK_PKG_NAME = "com.facebook.katana";
    
    public static final String OPEN_MYSELF_FLAG = "alterel_open_flag";
    public static final String EXTRA_PUSH_MSG_ID = "extra_push_msg_id";
    public static final String EXTRA_PUSH_ID = "extra_push_id";
    public static final String EXTRA_CLS_NAME = "extra_class_name";
    public static final String EXTRA_PKG_NAME = "extra_pkg_name";
    public static final String EXTRA_URL_STRING = "extra_url_string";
    public static final String EXTRA_ICON_PATH = "extra_icon_path";
    public static final String EXTRA_INSTALL_APK_NOW = "extra_install_apk_now";
    public static final String EXTRA_PUSHVERSION_STRING = "extra_pushversion_string";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return ;
        }
        
        String action = intent.getAction();
        // Nothing is done for an empty action or while hasAccess is false.
        if (!TextUtils.isEmpty(action) && MoSecurityApplication.getInstance().hasAccess.get()) {
           // 清除各个模块图标
           try {
               String path = intent.getStringExtra(EXTRA_ICON_PATH);
               if (!TextUtils.isEmpty(path)) {
                   File file = new File(path);
                   if (file.isFile()) {
                       file.delete();
                   }
               }
           } catch (Exception e) {
           }

           // Every other action stops after the icon cleanup.
           if (ACTION_PUSH_URL_JUMP.equals(action)) {
               final String id = intent.getStringExtra(EXTRA_PUSH_MSG_ID);
           
               String urlString = intent.getStringExtra(EXTRA_URL_STRING);
               // Defaults to 0 when the extra is absent.
               int pushid = intent.getIntExtra(EXTRA_PUSH_ID, 0);
               // Stays null unless a URL extra is present, and is passed to updateInfoc either
               // way.
               String pushVersion = null;
               
               // A non-null but empty URL still reads the version and can still trigger the APK
               // install; only the browse branch needs non-empty text.
               if (null != urlString) {
                   pushVersion = intent.getStringExtra(EXTRA_PUSHVERSION_STRING);
                   // 立即安装该版本
                   boolean installApkNow = intent.getBooleanExtra(EXTRA_INSTALL_APK_NOW,false);
                   // The install branch ignores the URL and uses the APK path from
                   // DownloadApkAgent.
                   if (installApkNow) {
                       // 安装已经下载的apk
                       UpdateManager.getInstance().installApk(DownloadApkAgent.getApkFileApth());

                   }else if(!TextUtils.isEmpty(urlString)) {
                       Intent wapintent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                       // The intent is started from a receiver context, and Android requires such
                       // a start to carry FLAG_ACTIVITY_NEW_TASK.
                       wapintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                       // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT,
                       // the same ones an implicit start would reach.
                       List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(
                               wapintent, PackageManager.MATCH_DEFAULT_ONLY);
                       if (null != list && !list.isEmpty()) {
                           // Each match is tried as an explicit component, in the order returned,
                           // until Commons.startActivity reports success; if none starts, nothing
                           // else happens.
                           I: for (ResolveInfo info : list) {
                               if (null != info.activityInfo && !TextUtils.isEmpty(info.activityInfo.name)) {
                                   
                                   wapintent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                                   if (Commons.startActivity(context, wapintent)) {
                                       break I;
                                   }
                               }
                           }
                       }
                   }
               }
               if (!TextUtils.isEmpty(id)) {
                   new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                    }
                    }.execute(null, null, null);
               }
               updateInfoc(pushVersion, pushid);
           }
        }
    }
    
    private void updateInfoc(String sver, int id) {
        if (TextUtils.isEmpty(sver)) {
        }
    }
}
