/*
 * Defines the shared base for downloaders: the result codes, the callback type codes, the observer
 * interface that receives begin, progress and end notifications, and the state that subclasses
 * fill in (stop flag, observer, received amount, URL and target path). downloadData is left to
 * subclasses, and setStop and isStopped only touch the volatile stop flag. Two static helpers
 * serve callers outside a download. One validates a report string against the KInfoc table
 * definitions, and only when DEBUG is on; the other classifies the current network.
 */
package com.ixvatra.security.update.netreqestmanager;

import android.content.Context;

import com.alterel.kinfoc.KInfocClient;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.util.NetworkUtil;

public abstract class Download {
    /**
     * While this is false, infocReportValide skips validation and logging and returns true.
     */
    static boolean DEBUG = false;

    public static final int NETWORK_TYPE_UNKNOW = 100;
    public static final int NETWORK_TYPE_3G = 101;
    public static final int NETWORK_TYPE_WIFI = 102;
    public static final int NETWORK_TYPE_NO = 103;//无网络

    public static final int ERROR_SUCCESS               = 1000;
    public static final int ERROR_FAILED                = 1001;
    public static final int ERROR_USER_ABORT            = 1002;
    public static final int ERROR_INVALID_ZIP           = 1004;
    public static final int ERROR_FILE_IO               = 1006;
    public static final int ERROR_MD5_MISMATCH          = 1009;
    public static final int ERROR_NETWORK               = 1010;
    public static final int ERROR_NETWORK_UN_KNOW_HOST  = 1011;
    public static final int ERROR_JSON_PARSER_ERROR     = 1012;
    public static final int ERROR_DATA_ARRAY_SIZE_ZERO  = 1016; //数组为0
    public static final int ERROR_FILE_NAME_CANT_NEW_OUTPUTSTREAM = 1017; //不能新建输出文件
    public static final int ERROR_FILE_NAME_NOT_FOUND_ERROR= 1018; //找不到输出文件
    public static final int ERROR_SOCKET_TIMEOUT        = 1019; //超时
    public static final int ERROR_SOCKET_IO_EXCEPTION   = 1020; //网络IO异常

    public static final int ERROR_RESPONSE_ERROR_CODE   = 2000;
    public static final int ERROR_RUN_ONE_TIME = 900;

    public static final int TYPE_BEGIN_DOWNLOAD		= 1;//开始下载的时候
    public static final int TYPE_PROGRESS_DOWNLOAD	= 2;//下载进度
    public static final int TYPE_END_DOWNLOAD		= 3;//下载结束时候

    protected String mErrorDes; //错误信息
    /**
     * Volatile, so a stop requested from one thread is visible to the thread running the download.
     */
    protected volatile boolean mStop = false; //停止标志
    protected DownloadObserver mDownObserver;
    /**
     * Amount received so far; HttpUnZipDownload stores the progress value here.
     */
    protected int mRecved = 0; //已经接收的数据

    protected String mUrl = null;
    protected String mPath = null;

    //下载观察器
    public interface DownloadObserver {
        /**
         *  通知下载结果
         * @param nType             TYPE_BEGIN_DOWNLOAD，TYPE_PROGRESS_DOWNLOAD，TYPE_END_DOWNLOAD
         * @param nErrorCode        错误码
         * @param totalSize         下载数据的总大小
         * @param dataRecved        接收到下载流的地址
         */
        public void downloadObserver(int nType, int nErrorCode, int totalSize, Object dataRecved);

    }

    /**
     * 停止下载
     */
    public void setStop(boolean bFlag) {
        mStop = bFlag;
    }

    /**
     * 判断下载是否是停止状态
     */
    public boolean isStopped() {
        return mStop;
    }

    /**
     * Implementations report through observer; HttpUnZipDownload passes its MD5 string, or null,
     * as paramObject.
     */
    public abstract boolean downloadData(String sUrl, String sPath, DownloadObserver observer, Object paramObject);

    public String getPath() {
        return mPath;
    }

    /**
     * KInfoc 上报函数，检查上报内容是否正确, Log 打印说明见以下代码
     */
    public static boolean infocReportValide(String tableName, String sReport) {
        if (!DEBUG) {
            return true;
        }

        NetLog.getLogInstance().log("tableName=" + tableName + "  sReport="+sReport);
        KInfocClient kinfoc = KInfocClient.getInstance();
        boolean bOK = kinfoc.isValidateData(tableName, sReport);
        if (!bOK) {
            NetLog.getLogInstance().log(String.format("error error error error error error error error error error error error "));
            NetLog.getLogInstance().log(String.format("   1. assets/kfmt.dat文件中没有此表的定义"));
            NetLog.getLogInstance().log(String.format("   2. 上报数据的字段与assets/kfmt.dat文件中的定义不符"));

            NetLog.getLogInstance().log("原始数据: '" + sReport + "'");
            NetLog.getLogInstance().log(String.format("查看定义: 'http://bi.analytics.example:81/concern/listpage?product_id=11&filter_code=%s'", tableName));
        }

        return bOK;
    }

    /**
     * 获取网络类型 Wifi， 2G/3G, 都不是，当然是无网络啦。
     */
    public static  short getNetWorkType() {
        Context context = MoSecurityApplication.getInstance().getApplicationContext();;
        // Starts as NETWORK_TYPE_UNKNOW and stays there when a network is available but is neither
        // Wi-Fi nor mobile.
        short sRet = NETWORK_TYPE_UNKNOW;
        if (NetworkUtil.IsNetworkAvailable(context)) {
            // Wi-Fi is checked first, so it is reported whenever it is up, even if mobile data is
            // also up.
            if (NetworkUtil.IsWifiNetworkAvailable(context))
                sRet = NETWORK_TYPE_WIFI;
            else if (NetworkUtil.IsMobileNetworkAvailable(context)) {
                sRet = NETWORK_TYPE_3G;
            }
        } else {
            sRet = NETWORK_TYPE_NO;
        }
        return sRet;
    }
}
