/*
 * Builds, caches and launches share targets for six type codes. initShareMap queries the
 * activities that accept ACTION_SEND for the current MIME type and builds one ShareData per known
 * target, marking it present only if its package is installed and is among those handlers. It then
 * lists the present targets in a fixed priority order. All state is static and shared, and the
 * public getters call checkMapInit first, which rebuilds the cache whenever the requested image or
 * text mode differs from the cached one or the cache is empty. startShare and startShareEx look up
 * a target and send an explicit ACTION_SEND intent to that app, with a web fallback for two types;
 * NewShareItem builds a query-string link from a feature name, a size value and the selected
 * language.
 */
package com.alterel.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import android.util.ArrayMap;

import com.alterel.common.Commons;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.settings.LanguageCountry;
import com.garvelin.check.ConflictCommons;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.update.FileUtils;
import com.speed.booster.cn.R;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ShareHelper {

    /**
     * Target type codes. Each one is a key in mShareMap and a value in mPriorityList and
     * mExistsList, and startShare switches on them.
     */
    public static final int SINA = 6;
    public static final int MMS = 5;      // 微信好友
    public static final int MMS_GROUP = 7;  // 微信朋友圈
    public static final int QQ = 8;
    public static final int QZONE = 9;
    public static final int TX = 10;       // 腾讯微博

    public static final boolean CLOSE = false;

    public static enum TYPE {IMAGE, TEXT};

    // 微博分享网址
    private static final String WEB_SINA = "http://v.t.sina.com.cn/share/share.php?title=";
    /**
     * Both fallback addresses end in a title= parameter, so startShare appends the URL-encoded
     * message directly as its value.
     */
    private static final String WEB_TENCENT_BLOG = "http://v.t.qq.com/share/share.php?title=";

    /**
     * Describes one share target. Its fields are filled only when the target is present; otherwise
     * mExist is false and the rest keep their defaults, including mType 0 and null icons.
     */
    public static class ShareData {
        public int mType;
        public int mIconId;
        public int mNewIconId;
        public Drawable mIcon;
        public String mAppName;
        public boolean mExist;	// 检测到是否存在可以分享
        String mPkgName;
        String mBackUrl;	// 应用调起失败时打开的网页地址

        public ShareData(int type, int appNameId, String pkgName, String backurl) {
            // checkShare reads mHasSendActionAppList, so a ShareData built before that map is
            // filled for the current MIME type marks its target absent.
            mExist = checkShare(type, pkgName);

            if (mExist) {
                Context context = MoSecurityApplication.getInstance();

                mType = type;
                // MMS and MMS_GROUP name the same package, so this branch is what gives them
                // different mIcon drawables.
                if(mType == MMS_GROUP) {
                    Resources resources = MoSecurityApplication.getInstance().getApplicationContext().getResources();
                    mIcon = resources.getDrawable(R.drawable.share_to_time_line_icon);
                } else {
                    mIcon = Commons.getAppIcon(context, pkgName);
                }

                // Neither switch has a default, so a type outside the six constants keeps
                // mNewIconId and mIconId at 0.
                switch(mType)
                {
                    case MMS:
                        mNewIconId = R.drawable.medal_share_mms;
                        break;
                    case SINA:
                        mNewIconId = R.drawable.medal_share_sina;
                        break;
                    case MMS_GROUP:
                        mNewIconId = R.drawable.medal_share_mms_group;
                        break;
                    case QQ:
                        mNewIconId = R.drawable.medal_share_qq;
                        break;
                    case QZONE:
                        mNewIconId = R.drawable.medal_share_qzone;
                        break;
                    case TX:
                        mNewIconId = R.drawable.medal_share_tx;
                        break;
                }

                switch(mType)
                {
                    case MMS:
                        mIconId = R.drawable.share_wechat;
                        break;
                    case SINA:
                        mIconId = R.drawable.share_weibo;
                        break;
                    case MMS_GROUP:
                        mIconId = R.drawable.share_timeline;
                        break;
                    case QQ:
                        mIconId = R.drawable.share_qq;
                        break;
                    case QZONE:
                        mIconId = R.drawable.share_qzone;
                        break;
                    case TX:
                        mIconId = R.drawable.share_txweibo;
                        break;
                }

                // mPkgName and mBackUrl are read later by startShare, startShareEx and
                // invokeShareApp.
                mAppName = context.getResources().getString(appNameId);
                mPkgName = pkgName;
                mBackUrl = backurl;
            }
        }
    }

    // 是否是中文
    public static boolean getIsChinese() {
        // This is the same version check that getAllShareData uses to hide the MMS_GROUP entry in
        // text mode.
        return ConflictCommons.isCNVersion();
    }

    // 排列顺序
    private static final ArrayList<Integer> mPriorityList = new ArrayList<Integer>();
    // 排完序存在的应用
    private static final ArrayList<Integer> mExistsList = new ArrayList<Integer>();

    /**
     * Maps a package name to the ACTION_SEND handler found for it; a package with several handlers
     * keeps only the last one put. Like the other static collections here, it is rebuilt by
     * initShareMap and emptied by cleanShareInfo.
     */
    private static ArrayMap<String, ResolveInfo> mHasSendActionAppList = new ArrayMap<String, ResolveInfo>();

    //客户端目前支持的分享类型列表
    private static SparseArray<ShareData> mShareMap = new SparseArray<ShareData>();

    // 当前分享的类型
    private static TYPE mShareAppType = TYPE.IMAGE;

    /**
     * Rebuilds all cached state in a required order: the priority list, then the ACTION_SEND
     * handlers for the current MIME type, then the ShareData objects whose presence check depends
     * on those handlers, then the filtered list of present types.
     */
    private static void initShareMap() {
        // 设置顺序
        mPriorityList.clear();

        mPriorityList.add(ShareHelper.MMS);
        mPriorityList.add(ShareHelper.QZONE);
        mPriorityList.add(ShareHelper.SINA);
        mPriorityList.add(ShareHelper.MMS_GROUP);
        mPriorityList.add(ShareHelper.QQ);
        mPriorityList.add(ShareHelper.TX);

        mHasSendActionAppList.clear();

        PackageManager pkgManager = MoSecurityApplication.getInstance().getApplicationContext().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND);

        // mShareAppType picks the MIME type, so the same app can count as present in image mode
        // and absent in text mode, or the reverse.
        switch (mShareAppType) {
            case IMAGE:
                intent.setType("image/*");
                break;
            case TEXT:
                intent.setType("text/plain");
                break;
            default:
                intent.setType("image/*");
                break;

        }

        // MATCH_DEFAULT_ONLY limits the result to activities that accept the default category,
        // which are the ones an implicit intent can reach.
        List<ResolveInfo> list = pkgManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if ((list != null) && (!list.isEmpty())) {
            for (ResolveInfo resolveInfo : list) {
                String pkg = resolveInfo.activityInfo.packageName;
                // Entries with an empty package name are skipped, so they never match a target.
                if (!TextUtils.isEmpty(pkg)) {
                    mHasSendActionAppList.put(pkg, resolveInfo);
                }
            }
        }

        mShareMap.clear();
        mShareMap.put(MMS, new ShareData(MMS, R.string.weixin, "com.tencent.mm", null));
        mShareMap.put(MMS_GROUP, new ShareData(MMS_GROUP, R.string.weixin_group, "com.tencent.mm", null));
        mShareMap.put(SINA, new ShareData(SINA, R.string.sina, "com.sina.weibo", ShareHelper.WEB_SINA));
        mShareMap.put(QQ, new ShareData(QQ, R.string.qq_friend, "com.tencent.mobileqq", null));
        mShareMap.put(QZONE, new ShareData(QZONE, R.string.qq_zone, "com.qzone", null));
        mShareMap.put(TX, new ShareData(TX, R.string.tencent_weibo, "com.tencent.WBlog", ShareHelper.WEB_TENCENT_BLOG));

        // Keeps priority order while dropping absent targets. For example, if only the
        // MMS/MMS_GROUP package and the QQ package qualify, mExistsList becomes [5, 7, 8].
        mExistsList.clear();
        for (Integer type : mPriorityList) {
            ShareData data = mShareMap.get(type);
            if ((data != null) && (data.mExist)) {
                mExistsList.add(type);
            }
        }
    }

    private static void checkMapInit() {
        checkMapInit(TYPE.IMAGE);
    }

    /**
     * Rebuilds only when the requested mode differs from the cached one or the map is empty.
     * mShareAppType starts as IMAGE with an empty map, so the first image request builds through
     * the second branch. Calls that alternate TEXT and IMAGE rebuild every time.
     */
    private static void checkMapInit(TYPE type) {
        if (type != mShareAppType) {
            mShareAppType = type;
            initShareMap();
        } else if ((mShareMap == null) || (mShareMap.size() == 0)) {
            initShareMap();
        }
    }

    /**
     * A target is present only when its package is installed and also appears among the
     * ACTION_SEND handlers for the current MIME type. The handler lookup is skipped when the
     * package is missing.
     */
    private static boolean checkShare(int type, String pkgName) {
        boolean hasPkg = Commons.isHasPackage(MoSecurityApplication.getInstance(), pkgName);

        boolean hasAction = false;
        if(hasPkg) {
            hasAction = mHasSendActionAppList.containsKey(pkgName);
        }

        return hasPkg && hasAction;
    }

    // 获取全部应用分享数据
    public static List<ShareData> getAllShareData() {
        // Uses image mode and returns every present target in priority order.
        return getAllShareData(false);
    }

    // isOnlyText 为true，只取用于获取文字类型的数据
    public static List<ShareData> getAllShareData(boolean isOnlyText) {
        // Text mode rebuilds the cache for text/plain handlers, which can change which targets are
        // present.
        if (isOnlyText) {
            checkMapInit(TYPE.TEXT);
        } else {
            checkMapInit();
        }

        List<ShareData> list = new ArrayList<ShareData>();

        for (int i = 0;i < mExistsList.size();i ++) {
            Integer type = mExistsList.get(i);

            // In text mode MMS_GROUP is dropped unless ConflictCommons.isCNVersion() is true; in
            // image mode it is kept whenever present.
            if (isOnlyText && (type == MMS_GROUP)) {
                if (!ConflictCommons.isCNVersion()) {	//海外版不展示微信朋友圈
                    continue;
                }
            }

            ShareData data = mShareMap.get(type);
            if (data != null) {
                list.add(data);
            }
        }
        return list;
    }

    /**
     * Returns the target of the given type only if it is present in the chosen mode; an absent or
     * unknown type gives null.
     */
    public static ShareData getShareDataByType(boolean isOnlyText, int shareType) {
        if (isOnlyText) {
            checkMapInit(TYPE.TEXT);
        } else {
            checkMapInit();
        }

        ShareData shareData = null;
        for (int i = 0;i < mExistsList.size();i ++) {
            Integer type = mExistsList.get(i);
            // shareType is an int, so the Integer from the list is unboxed and compared by value.
            if (shareType == type) {
                shareData = mShareMap.get(type);
                break;
            }
        }
        return shareData;
    }

    // 获取分享数目
    public static int getShareCount() {
        // Counts in image mode. If the last call used text mode, this call first rebuilds the
        // cache for images.
        checkMapInit();

        return mExistsList.size();
    }

    /**
     * Empties every cache but leaves mShareAppType unchanged. The next getter finds the map empty
     * and rebuilds, so this forces a fresh package query.
     */
    public static void cleanShareInfo() {
        mShareMap.clear();
        mExistsList.clear();
        mPriorityList.clear();
        mHasSendActionAppList.clear();
    }

    public static void startShare(Context context, int shareType, String title, String msgDescription, String picturePath) {
        // Looks targets up in image mode, so a text-mode cache is replaced before the lookup.
        checkMapInit();
        ShareData data = mShareMap.get(shareType);
        if ((data != null) && (data.mExist)) {
            switch (shareType) {
                case ShareHelper.MMS :
                    if (FileUtils.checkFile(picturePath) == null) {
                        return;
                    }
                    return;
                case ShareHelper.MMS_GROUP :
                    if (FileUtils.checkFile(picturePath) == null) {
                        return;
                    }
                    return;
                case ShareHelper.SINA :
                    break;
                case ShareHelper.QQ :
                    // QQ is sent with an empty picture path instead of the one given.
                    picturePath = "";
                    break;
                case ShareHelper.QZONE :
                    break;
                case ShareHelper.TX :
                    break;
            }

            // A false result means the app was not started or an exception was caught inside
            // invokeShareApp.
            boolean success = invokeShareApp(context, data.mPkgName, title, msgDescription, picturePath);
            // Only SINA and TX have a back URL, so only they fall back to opening a web page with
            // the encoded message.
            if (!success && ((shareType == SINA) || (shareType == TX)) && (data.mBackUrl != null)) {
                openWebsite(context, data.mBackUrl + URLEncoder.encode(msgDescription));
            }
        }
    }

    /**
     * Sends an explicit ACTION_SEND intent to one package and returns true only after handing it
     * to Commons.startActivity. It needs a non-null context and package, a launch intent for the
     * package, and an ACTION_SEND activity of that package for the chosen MIME type. Any exception
     * is printed and yields false.
     */
    private static boolean invokeShareApp(Context context, String packageName, String title, String msgDescription, String picturePath) {
        boolean bSuccess = false;
        if ((context != null) && (packageName != null)) {
            boolean hasPicture = false;
            File file = FileUtils.checkFile(picturePath);

            try {
                if (file != null) {
                    hasPicture = true;
                }

                PackageManager pkgManager = context.getPackageManager();
                // The launch intent serves only as a check that the package can be started; the
                // share itself goes through the ACTION_SEND intent below.
                Intent intent = pkgManager.getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    Intent it = new Intent(Intent.ACTION_SEND);
                    if (hasPicture) {
                        it.setType("image/*");
                    } else {
                        it.setType("text/plain");
                    }

                    List<ResolveInfo> list = pkgManager.queryIntentActivities(it, PackageManager.MATCH_DEFAULT_ONLY);
                    ResolveInfo shareInfo = null;

                    for (ResolveInfo tmpInfo : list) {
                        // Takes the first handler whose package matches, ignoring case, and sets
                        // it as the component so no chooser appears.
                        if (tmpInfo.activityInfo.packageName.equalsIgnoreCase(packageName)) {
                            shareInfo = tmpInfo;
                            break;
                        }
                    }

                    if (shareInfo != null) {
                        ComponentName componentName = new ComponentName(shareInfo.activityInfo.packageName, shareInfo.activityInfo.name);

                        it.setComponent(componentName);
                        it.putExtra(Intent.EXTRA_SUBJECT, title);
                        it.putExtra(Intent.EXTRA_TEXT, msgDescription);
                        // FLAG_ACTIVITY_NEW_TASK allows the start from a non-activity context,
                        // such as the application instance used elsewhere here.
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                        if (hasPicture) {
                            it.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + picturePath));
                        }

                        Commons.startActivity(context, it);
                        bSuccess = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bSuccess;
    }

    /**
     * Opens the address in the first activity that resolves a VIEW intent for it, setting its
     * class explicitly so no chooser is shown. It shows a toast when nothing resolves, and does
     * nothing when the package manager is null or the first match has no activityInfo.
     */
    public static void openWebsite(Context context, String website) {
        Intent wabIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
        wabIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PackageManager pkgManager = context.getPackageManager();
        if (pkgManager != null) {
            List<ResolveInfo> matchList = pkgManager.queryIntentActivities(wabIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if ((matchList != null) && (!matchList.isEmpty())) {
                ResolveInfo info = matchList.get(0);

                if (info.activityInfo != null) {
                    wabIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    Commons.startActivity(context, wabIntent);
                }
            } else {
                Toast toast = Toast.makeText(context, R.string.no_have_browser_software, Toast.LENGTH_SHORT);
                TypeToastManager.showToast(toast);
            }
        }
    }

    /**
     * 获取微信分享通道数据（包括【微信】和【朋友圈】）
     */
    public static List<ShareData> getWeiXin() {
        // Clears every cache first so the package query runs again, then keeps only the MMS and
        // MMS_GROUP targets that are present in image mode.
        cleanShareInfo();
        List<ShareData> shares = getAllShareData(false);

        List<ShareData> weixins = new ArrayList<ShareData>();

        for (ShareData item : shares) {
            if (item.mType == ShareHelper.MMS
                    || item.mType == ShareHelper.MMS_GROUP) {
                weixins.add(item);
            }
        }

        return weixins;
    }

    public static void shareMMS(Context context, String webPage, String lnkTptl, String desc, Bitmap thumb) {

    }

    public static void shareMMS_GROUP(Context context, String summary, String lnkTptl, String desc, Bitmap thumb) {

    }

    public static void startShareEx(Context context, int shareType, String title, String msgDescription, String picturePath, NewShareItem nsItem) {
        // !=null 使用新线上分享规范
        String strShareNewContent = (nsItem == null) ? null : nsItem.formatShareContent();
        String strShareUrl = (nsItem == null) ? null : nsItem.getUrl();

        if ((nsItem == null) || (TextUtils.isEmpty(strShareUrl) || TextUtils.isEmpty(strShareNewContent))) {
            startShare(context, shareType, title, msgDescription, picturePath);
            return;
        }

        // This path skips startShare's per-type handling and web fallback, and it sends the
        // formatted link as the message text.
        checkMapInit();

        ShareData data = mShareMap.get(shareType);
        if ((data == null) || (data.mExist == false)) {
            return;
        }

        invokeShareApp(context, data.mPkgName, title, strShareNewContent, picturePath);
    }

    // 接口回调
    public interface ShareClickCallBack {
        public void onShareClick(int nType);
    }

    /**
     * Builds a share link from a feature name, a size value and the selected app language. Both
     * formatShareContent methods return null unless checkValid passes.
     */
    public static class NewShareItem {
        private static final String PARAM_FEATURE = "feature=";
        private static final String PARAM_SIZE = "size=";
        private static final String PARAM_LOCALE = "locale=";

        /**
         * The address ends in ?, so the first parameter follows it directly.
         */
        private static final String CMCM_SHARE_URL = "http://www.share.example/share/cm/?";

        public static final String FEATURE_ABOUT = "about";
        public static final String SIZE_INFO_ABOUT = "1";

        public static final String FEATURE_ANTIVIRUS = "antivirus";
        public static final String FEATURE_MEMBOOST = "memboost";
        public static final String FEATURE_CPUBOOST = "cpuboost";
        public static final String FEATURE_JUNKFILES = "junkfiles";
        public static final String FEATURE_CPULAG = "cpulag";

        public static final String FEATURE_GAMEBOX_CONTENT = "gameboxcontent";

        public static final String FEATUER_CPUOVERHEAT = "cpuoverheat";
        private String mstrFeature;
        private String mstrShareValueInfo;
        private int mnType;

        public NewShareItem(String strFeature, String strShareValueInfo, int nType) {
            this.mstrFeature = strFeature;
            this.mstrShareValueInfo = strShareValueInfo;
            this.mnType = nType;
        }

        public String getUrl() {
            int nType = mnType;
            String strUrl = null;

            return strUrl;
        }

        public String formatShareContent() {
            if (!checkValid()) {
                return null;
            }
            Context context = MoSecurityApplication.getInstance();
            LanguageCountry language = ServiceConfigManager.getInstanse(context).getLanguageSelected(context);
            // For zh the form from getLanguageWithCountryUnderline is used instead. Any non-empty
            // result is lower-cased, and a null one becomes an empty locale value.
            String strLan = language.getLanguage();
            if (!TextUtils.isEmpty(strLan) && "zh".equalsIgnoreCase(strLan)) {
                strLan = language.getLanguageWithCountryUnderline();
            }
            if (!TextUtils.isEmpty(strLan)) {
                strLan = strLan.toLowerCase();
            }

            StringBuffer strBuf = new StringBuffer();

            // Values are appended without URL encoding. For feature memboost, size 1 and language
            // en, the result is CMCM_SHARE_URL followed by feature=memboost&size=1&locale=en.
            strBuf.append(CMCM_SHARE_URL);
            strBuf.append(PARAM_FEATURE);
            strBuf.append(mstrFeature);
            strBuf.append("&");
            strBuf.append(PARAM_SIZE);
            strBuf.append(mstrShareValueInfo);
            strBuf.append("&");
            strBuf.append(PARAM_LOCALE);
            strBuf.append(strLan == null ? "" : strLan);

            return strBuf.toString();
        }

        /**
         * Builds the same link on a base the caller supplies. userDefUrl must be non-null, and a
         * base that already holds ? gets & instead, so a?x=1 becomes a?x=1&feature=...
         */
        public String formatShareContent(String userDefUrl) {
            if (!checkValid()) {
                return null;
            }
            Context context = MoSecurityApplication.getInstance();
            LanguageCountry language = ServiceConfigManager.getInstanse(context).getLanguageSelected(context);
            String strLan = language.getLanguage();
            if (!TextUtils.isEmpty(strLan) && "zh".equalsIgnoreCase(strLan)) {
                strLan = language.getLanguageWithCountryUnderline();
            }
            if (!TextUtils.isEmpty(strLan)) {
                strLan = strLan.toLowerCase();
            }

            StringBuffer strBuf = new StringBuffer();
            strBuf.append(userDefUrl);
            if (!userDefUrl.contains("?")) {
                strBuf.append("?");
            } else {
                strBuf.append("&");
            }
            strBuf.append(PARAM_FEATURE);
            strBuf.append(mstrFeature);
            strBuf.append("&");
            strBuf.append(PARAM_SIZE);
            strBuf.append(mstrShareValueInfo);
            strBuf.append("&");
            strBuf.append(PARAM_LOCALE);
            strBuf.append(strLan == null ? "" : strLan);

            return strBuf.toString();
        }

        /**
         * The item is valid only when both values are non-empty and the feature equals one of the
         * eight feature constants, every one of which this check accepts.
         */
        private boolean checkValid() {
            if (TextUtils.isEmpty(mstrFeature) || TextUtils.isEmpty(mstrShareValueInfo)) {
                return false;
            }

            if ((!FEATURE_MEMBOOST.equals(mstrFeature)) && (!FEATURE_JUNKFILES.equals(mstrFeature))
                    && (!FEATURE_ABOUT.equals(mstrFeature)) && (!FEATURE_ANTIVIRUS.equals(mstrFeature))
                    && (!FEATURE_CPUBOOST.equals(mstrFeature)) && (!FEATURE_CPULAG.equals(mstrFeature)) && (!FEATURE_GAMEBOX_CONTENT.equals(mstrFeature))
                    && (!FEATUER_CPUOVERHEAT.equals(mstrFeature))) {
                return false;
            }

            return true;
        }
    }
}
