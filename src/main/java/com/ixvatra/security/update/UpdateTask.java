package com.ixvatra.security.update;

import android.text.TextUtils;

import com.ixvatra.security.Env;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.monitor.MonitorManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.DigestInputStream;
import java.security.MessageDigest;

/**
 * Base for runnable update jobs: it holds the job type, progress state, last error and an abort
 * flag, and gives subclasses the shared HTTP download with size and MD5 checks plus the version
 * gate.
 */
public abstract class UpdateTask implements Runnable {

	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_CHECK = 1;
	public static final int TYPE_UPDATE_APK = 2;
	public static final int TYPE_UPDATE_DATA = 3;
	public static final int TYPE_AUTO_UPDATE_APK = 4;
	public static final int TYPE_AUTO_UPDATE_DATA = 5;

    public static final int STATE_UNKNOWN = 0;
    public static final int STATE_CHECK_BEGIN = 1;
    public static final int STATE_CHECK_END = 2;
    public static final int STATE_UPDATE_BEGIN = 3;
    public static final int STATE_FILE_BEGIN = 4;
    public static final int STATE_FILE_DOWNING = 5;
    public static final int STATE_FILE_END = 7;
    public static final int STATE_UPDATE_END = 8;
	
	public static final int ERROR_SUCCESS = 0;
    public static final int ERROR_FAILED = 1;
    public static final int ERROR_USER_ABORT = 2;
	public static final int ERROR_INVALID_INI = 3;
	public static final int ERROR_INVALID_ZIP = 4;
	public static final int ERROR_FILE_SYSTEM = 5;
	public static final int ERROR_FILE_IO = 6;
	public static final int ERROR_FILE_PATCH = 7;
	public static final int ERROR_NOT_ENOUGH_DISK = 8;
	public static final int ERROR_MD5_MISMATCH = 9;
	public static final int ERROR_NETWORK = 10;
	
	public static final int ERROR_UPDATE_ID_NOT_MATCH = 11;       //文件ID不匹配
	public static final int ERROR_UPDATE_VER_NOT_MATCH = 12;       //版本不匹配
	public static final int ERROR_ZIP_FILE_NOT_FOUND = 13;      //ZIP包找不到
	public static final int ERROR_ZIP_FILE_MD5_NOT_MATCH = 14;  //ZIP包MD5校验失败
	public static final int ERROR_ZIP_FILE_EXCEPTION = 15;      //ZIP包解压异常
	public static final int ERROR_UPDATE_VER_EMPTY = 16;      //版本号为空
	
	/**
	 * Receives each downloaded chunk in order; any return other than ERROR_SUCCESS stops the
	 * download and becomes urlDownloadImpl's result.
	 */
	protected interface UrlNotify {
		int urlDown(byte[] data, int datalen);
	}
	///////////////////////////////////////////////////////////////
	
    public int getCurrentState() { return m_state; }
	/**
	 * Only raises the flag; work stops only where a subclass calls checkStopped, and
	 * urlDownloadImpl itself never reads it.
	 */
	public void shutdown () { m_shutdown = true; }
	public boolean isStopped () { return m_shutdown; }
	public int getLastError() { return m_lastError; }

    /////////////////////////////////////////////////////////////////
    protected static final int HTTP_TIMEOUT = 50 * 1000;
	
    /**
     * Clears a flag left over from an earlier shutdown, so it must be called before a run that
     * should not abort at once.
     */
    protected void startup () { m_shutdown = false; }
    protected void setCurrentState (int state) { m_state = state; }
	protected void setLastError(int errorCode) { m_lastError = errorCode; }
	/**
	 * Turns a pending shutdown into ERROR_USER_ABORT so callers can return that code directly.
	 */
	protected boolean checkStopped() {
		if (m_shutdown) {
			setLastError(ERROR_USER_ABORT);
			return true;
		}else {
			return false;
		}
	}
	/**
	 * Switch values 1, 2, 3, 7 and 8 allow APK updates; 1, 2 and 8 also allow data updates, while
	 * 4 allows only data and 3 allows only APK.
	 */
	public static boolean canUpdateApk(int updateSwitch) {
		return 2 == updateSwitch || 3 == updateSwitch ||
				7 == updateSwitch || 8 == updateSwitch || 
				1 == updateSwitch;
	}
	public static boolean canUpdateData(int updateSwitch) {
		UpdateLog.getLogInstance().log(" canUpdateData updateSwitch = " + updateSwitch);
		return 2 == updateSwitch || 4 == updateSwitch || 
				8 == updateSwitch || 6 == updateSwitch
				|| 1 == updateSwitch;
	}

	/**
	 * Passes this task so the monitor can read its current state and last error.
	 */
	protected void triggerMonitor() {
		MonitorManager monitorMgr = MonitorManager.getInstance();
		monitorMgr.triggerMonitor (MonitorManager.TYPE_UPDATE, m_type, this);
	}
	
	/**
	 * The state is stored before notifying, so the monitor sees the new value.
	 */
	protected void triggerMonitor(int state) {
		setCurrentState (state);
		triggerMonitor();
	}
	
    protected UpdateTask (int type) {
		m_type = type;
	}
    /**
     * path2 is used as a complete URL; if it is empty, ERROR_INVALID_INI is returned without any
     * network access.
     */
    protected int urlDownloadPath2(UpdateIni.Item item, UrlNotify pUrlNotify) {
    	if (TextUtils.isEmpty(item.path2))
    		return ERROR_INVALID_INI;
    	return urlDownloadImpl(item.path2, item, pUrlNotify);
    }
    
    protected int urlDownload(String urlServer, UpdateIni.Item item, UrlNotify pUrlNotify) {
		// Plain concatenation: urlServer must end with a separator or item.path must begin with
		// one.
		String _urlDown = urlServer + item.path;
		return urlDownloadImpl(_urlDown, item, pUrlNotify);
    }
    
    //Downloads the url, passes the data to pUrlNotify and checks size and MD5.
	protected int urlDownloadImpl(String strUrl, UpdateIni.Item item,
	    UrlNotify pUrlNotify) {
		int retval;
		InputStream inputStream = null;
		try {
			UpdateLog.getLogInstance().log("abc:"+strUrl);
			URL url = new URL(strUrl);
			URLConnection conn = url.openConnection();
			
			conn.setConnectTimeout(HTTP_TIMEOUT);// The connect timeout
			conn.setReadTimeout(HTTP_TIMEOUT);// The read timeout
			conn.setUseCaches(false);
			conn.connect();
			// Only HTTP connections are checked; codes below 400, including redirects, fall
			// through to reading the body.
			if (conn instanceof HttpURLConnection) {
				HttpURLConnection httpConn = (HttpURLConnection) conn;
				int nResponseCode = httpConn.getResponseCode();
				if (nResponseCode >= 400) {
					retval = ERROR_NETWORK;
					return retval;
				}
			}
			//Be sure no any error before this.
			int nFileSize = 0;
			inputStream = conn.getInputStream();
			MessageDigest msgDigest = null;
	        // Digesting is enabled only when an expected MD5 exists; DigestInputStream updates it
	        // as bytes are read.
	        if (item.md5 != null) {
                msgDigest = MessageDigest.getInstance("MD5");
                inputStream = new DigestInputStream(inputStream, msgDigest);
	        }
			byte[] buffer = new byte[8192];
            int bytes;
            while(true) {
                bytes = inputStream.read(buffer);
                if (bytes<=0) {
                    // A size of 0 skips the length check; for example, an expected size of 1000
                    // with 900 bytes received gives ERROR_NETWORK.
                    if (item.size != 0 && item.size != nFileSize) {
                        retval = ERROR_NETWORK;
                        return retval;
                    }
                    if (msgDigest != null) {
                        String strFileMd5 = Miscellaneous.encodeHex(msgDigest.digest());
                        // The comparison ignores case, so an upper-case hex value in the INI
                        // matches the encoded digest.
                        if (strFileMd5.compareToIgnoreCase(item.md5)!= 0) {
                            retval = ERROR_MD5_MISMATCH;
                            return retval;
                        }
                    }
                    retval = ERROR_SUCCESS;
                    return retval;
                }
                // Each chunk goes to the callback before it is counted, so the callback sees the
                // bytes even if the size or MD5 check later fails.
                retval = pUrlNotify.urlDown(buffer, bytes);
                if (retval != ERROR_SUCCESS) {
                    return retval;
                }
                nFileSize += bytes;                
            }
		} catch (Exception e) {
			retval = ERROR_NETWORK;
			return retval;
		} finally {
            // Closing the outer stream also closes the digest wrapper's underlying connection
            // stream.
            if (inputStream != null) {
                try{
                    inputStream.close();
                }catch(IOException ex){}
            }
        }
	}
    
	/**
	 * A missing or unparsable "<fileId>_minvercode" leaves -1, so the gate passes; for example,
	 * installed code 50 with minvercode 60 returns false before any version is compared.
	 */
	protected static boolean needToUpdate(IniResolver iniResolver, String fileId, String currentVersion) {
		String valStr = iniResolver.getValue("version", fileId + "_minvercode");
		int  minVerCode=-1;
		if (valStr!=null){try {
			minVerCode = Integer.parseInt(valStr);
		} catch (NumberFormatException e) {
		}}
		if (Env.getVersionCode(MoSecurityApplication.getInstance()) < minVerCode) {
			UpdateLog.getLogInstance().log(" needToUpdate return false");
			return false;
		} else {
			String updateVersion = iniResolver.getValue("version", fileId);
			UpdateLog.getLogInstance().log("updateVersion=" + updateVersion
			        + " curVersion=" + currentVersion + " fileId = " + fileId);
			// An update is needed only when the INI version is strictly newer; equal versions
			// return false.
			int result = VersionUtils.compare(updateVersion, currentVersion);
			if (result > 0) { // update version newer than current version
				return true;
			} else {
				return false;
			}
		}
	}
	
	
	/**
	 * The flag is volatile so that a shutdown call from another thread is seen by the thread
	 * running the task.
	 */
	private volatile boolean m_shutdown = false;
	private int m_state = STATE_UNKNOWN;
	private int m_lastError = ERROR_SUCCESS;
	private Integer m_type = TYPE_UNKNOWN;

}
