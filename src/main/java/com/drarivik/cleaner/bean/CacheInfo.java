/*
 * Holds one cache junk entry found by a scan: owning package, description, file path, size and
 * type codes. The display name and the description are resolved lazily and then kept. getDescption
 * fills a description template with the label from getRealAppName, which goes through
 * getAppLableUseCache. That method reads and fills a shared TreeMap of labels under its lock when
 * one is present. compareTo orders entries for descending insertion with system-cache entries
 * placed first. getRelativePathFromFullPath strips the external storage root from paths so they
 * can be shown as relative paths.
 */
package com.drarivik.cleaner.bean;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.alterel.boost.boostengine.junk.SysCacheScanTask;
import com.alterel.cleancloud.IKCacheCloudQuery;
import com.alterel.func.cache.LabelNameUtil;
import com.alterel.junk.engine.IJunkRequest;
import com.alterel.util.CanonicalPathFixer;
import com.ixvatra.security.MoSecurityApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;

public class CacheInfo extends JunkInfoBase {
	
	private String appName;
	private int appCount = 1; // 应用程序数量
	private int contentType; // 文件类型
	private long cacheFileNum = 0; // 文件个数

	private byte cacheTableType = 0;
	private int cacheId = 0;// 缓存项描述ID
	private String desc; // 描述
	private String filePath; // 缓存文件位置
	private int scanType = -1;
	private int type = 0;
	private int infoType;//信息类型	
	private int sRsid = -1; // 扫描到记录的rsid
	
	/**
	 * Becomes false when setDescption receives a template, and is set back to true once
	 * getDescption has tried to fill it in.
	 */
	private volatile boolean bIsDescComplete = true;  // 描述是否完整
	
	private PackageInfo pkgInfo;

	/**
	 * Label cache shared between entries and keyed by package name; each read and write locks on
	 * the map itself.
	 */
	private volatile TreeMap<String, String> mAppLableCache = null;
	private int mIsShow = 0;
	private String strWarning;

	/** 系统级缓存 */
	public static final int INFOTYPE_SYSTEMCACHE = 0;
	/** 系统级缓存项 */
	public static final int INFOTYPE_SYSTEMCACHEITEM = 1;
	public static final int INFOTYPE_APPCACHE = 2;
	public static final int INFOTYPE_SYSFIXEDFILE = 3;

	public static final int INFOTYPE_SYSFIXEDFIELITEM = 4;
	
	public static final int TYPE_BIG_FILE_EXTEND_CACHE = 17;

	private String language;

	/**
	 * Only these content type codes count as images; any other value returns false.
	 */
	public boolean isImageType() {
		return contentType == 2 ||  contentType == 3 || contentType == 4 || contentType == 9 
				|| contentType == 13 || contentType == 15;
	}

	public boolean isVideoType() {
		return contentType == 12;
	}

	public int getContentType() {
		return contentType;
	}


	public long getCacheFileNum() {
		return cacheFileNum;
	}
	
	public CacheInfo() {
		super(1);
	}
	
	public CacheInfo(IJunkRequest.EM_JUNK_DATA_TYPE emJunkType) {
		super(emJunkType);
	}
	
	public void setSrsid(int nSrsid)
	{
		this.sRsid = nSrsid;
	}
	
	/**
	 * 设置缓存项描述
	 *
	 * @param desc
	 */
	public void setDescption(String desc) {
		// A template description is stored as is; formatting waits until getDescption is called,
		// so the label lookup happens only when the text is actually needed.
		if (IKCacheCloudQuery.ShowInfo.isDescriptionNeedFormat(desc)) {
			bIsDescComplete = false;
		}
		this.desc = desc;
	}
	
	private ArrayList<String> mCleanTimeFileList;
	public void appendCleanTimeFileList(String strPath){
		// Null or empty paths are ignored, and the list is created on the first valid path only.
		if(TextUtils.isEmpty(strPath)){
			return;
		}
		if(mCleanTimeFileList == null){
			mCleanTimeFileList = new ArrayList<String>();
		}
		mCleanTimeFileList.add(strPath);
	}

	/**
	 * 返回缓存项描述
	 * 
	 * @return
	 */
	public String getDescption() {
		// 描述需要格式化时，用应用名填充后再返回
		if (!bIsDescComplete) {
			// If either the label or the description is null, the template is left unformatted but
			// still marked complete, so the lookup is not repeated on later calls.
			final String appLabel = getRealAppName();
			if (null != appLabel && null != desc) {
				final String result = IKCacheCloudQuery.ShowInfo.getFormatedDescription(desc, appLabel);
				desc = result;
			}
			bIsDescComplete = true;
		}
		return desc;
	}
	
	public void setWarning(String strWarning){
		this.strWarning = strWarning;
	}
	
	public String getWarning(){
		return strWarning;
	}

	/**
	 * 保存缓存文件路径
	 * 
	 * @param strFilePath
	 */
	public void setFilePath(String strFilePath) {
		this.filePath = strFilePath;
	}

	// 返回文件路径
	public String getFilePath() {
		return filePath;
	}
	
	public String getRelativeFilePath() {
		return getRelativePathFromFullPath(filePath);
	}

	/**
	 * 取得内部编号
	 * 
	 * @return
	 */
	public int getInfoType() {
		return infoType;
	}
	
	@Override
	public long getSize() {
		return super.getSize();
	}
	
	public void setInfoType(int infoType) {
		this.infoType = infoType;
	}

	/**
	 * 返回{@linkplain ApplicationInfo} 对象
	 * 
	 * @return
	 */
	public ApplicationInfo getAppInfo() {
		// Returns null when no package has been set, rather than failing.
		return (pkgInfo == null) ? null : pkgInfo.applicationInfo;
	}

	/**
	 * 设定对应的应用对象
	 * 
	 * @param pkgInfo
	 */
	public void setPackageInfo(PackageInfo pkgInfo) {
		this.pkgInfo = pkgInfo;
	}

	/**
	 * 获取包信息
	 * 
	 * @return
	 */
	public PackageInfo getPackageInfo() {
		return pkgInfo;
	}

	/**
	 * 包名
	 * 
	 * @return
	 */
	public String getPackageName() {
		// An empty string, not null, signals that there is no package, which keeps toString and
		// string comparisons free of null checks.
		return (pkgInfo != null && pkgInfo.applicationInfo != null) ? pkgInfo.applicationInfo.packageName
				: "";
	}

	/**
	 * 应用程序名，可能是服务器返回的name，也可能是real_name
	 * 
	 * @return
	 */
	public String getAppName() {
		// The fallback to the installed label applies only to INFOTYPE_SYSTEMCACHEITEM entries
		// with no name set. An empty label is not stored, so later calls try again.
		if (null == appName && 1 == infoType) {
			String strAppName = getRealAppName();
			if (!TextUtils.isEmpty(strAppName)) {
				appName = strAppName;
			}
		}
		return appName;
	}


	/**
	 * pkgInfo must not be null. The LabelNameUtil result is preferred, and the package manager
	 * label is loaded only when that result is null.
	 */
	private static String getAppLableByLabelNameUtil(PackageInfo pkgInfo) {
    String strAppName = LabelNameUtil.getInstance().getLabelNameOut(pkgInfo.applicationInfo.packageName, pkgInfo);
		if (strAppName == null) {
			strAppName = pkgInfo.applicationInfo
					.loadLabel(
							MoSecurityApplication.getInstance()
									.getApplicationContext().getPackageManager())
									.toString();
		}
		return strAppName;
	}

	/**
	 * Requires pkgInfo to be set. With a shared map, the label is looked up under the lock but
	 * computed outside it, and only non-empty labels are stored. Two threads may therefore compute
	 * the same label, and the later put simply overwrites the earlier one.
	 */
	private String getAppLableUseCache() {
		String strPkg = "";
		String strResult = "";
		TreeMap<String, String> strMap = mAppLableCache;
		if (strMap != null) {
			strPkg = pkgInfo.applicationInfo.packageName;
			synchronized (strMap) {
				strResult = strMap.get(strPkg);
			}

			if (TextUtils.isEmpty(strResult)) {
				strResult = getAppLableByLabelNameUtil(pkgInfo);

				if (!TextUtils.isEmpty(strResult)) {
					synchronized (strMap) {
						strMap.put(strPkg, strResult);
					}
				}
			}
		} else {
			strResult = getAppLableByLabelNameUtil(pkgInfo);
		}

		return strResult;
	}


	/**
	 * Works like getAppLableUseCache but loads the label through the caller's PackageManager and
	 * skips LabelNameUtil. It returns "" when no package is set and null if loadLabel yields null.
	 */
	public String loadAppLabel(PackageManager pm) {
		if (pkgInfo == null) {
			return "";
		}
		String strPkg = "";
		String strResult = null;
		CharSequence s;

		TreeMap<String, String> strMap = mAppLableCache;
		if (strMap != null) {
			strPkg = pkgInfo.applicationInfo.packageName;
			synchronized (strMap) {
				strResult = strMap.get(strPkg);
			}
		}

		if (!TextUtils.isEmpty(strResult)) {
			return strResult;
		}

		if (strMap != null) {
			s = pkgInfo.applicationInfo.loadLabel(pm);
			if (s != null) {
				strResult = s.toString();
			}

			if (!TextUtils.isEmpty(strResult)) {
				synchronized (strMap) {
					strMap.put(strPkg, strResult);
				}
			}
		} else {
			s = pkgInfo.applicationInfo.loadLabel(pm);
			if (s != null) {
				strResult = s.toString();
			}
		}

		return strResult;
	}

	/**
	 * 应用程序名，可能是服务器返回的name，也可能是real_name
	 * 
	 * @return
	 */
	public String getRealAppName() {
		// The first non-empty label is kept in mRealAppName; an empty or null result leaves the
		// field null, so the next call retries.
		if (mRealAppName == null) {
			String strAppName = getAppLableUseCache();
			if (!TextUtils.isEmpty(strAppName)) {
				mRealAppName = strAppName;
			}
		}
		return mRealAppName;

	}

	@Override
	public String getName() {
		return getAppName();
	}

	/**
	 * @param appName
	 */
	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * @param appCount
	 */
	public void setAppCount(int appCount) {
		this.appCount = appCount;
	}

	/**
	 * @return
	 */
	public int getCacheId() {
		return cacheId;
	}


	/**
	 * @param type
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	@Override
	public void setScanType(int type) {
		this.scanType = type;
	}

	/**
	 * 注意，该方法不具备传递性（不满足排序次序合法性），只是用于降序插入实现，不要用于比较排序，有需要可采用其他类型的implementation
	 * list中 SYS_SYSTEMCACHE 永远排在最首位
	 */
	@Override
	public int compareTo(JunkInfoBase another) {
		// The argument must be a CacheInfo, or the casts throw ClassCastException. Example:
		// this.mSize=100 and another.mSize=300 give diff=200, so the result is 1 and the larger
		// entry comes first.
		if (another == null)
			return 0;

		if (this.getInfoType() == INFOTYPE_SYSTEMCACHE) {
			return -1;
		}

		if (((CacheInfo) another).getInfoType() == INFOTYPE_SYSTEMCACHE){
			return 1;
		}

		// 降序排列
		long diff = ((CacheInfo) another).mSize - this.mSize;
		return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
	}

	public void setCacheTableTypeId(int nCacheTableType, int nCacheId) {
		// The cast keeps only the low 8 bits, so table types outside -128..127 wrap; for example,
		// 200 is stored as -56.
		cacheTableType = (byte) nCacheTableType;
		this.cacheId = nCacheId;
	}

	private String mRealAppName;

	private SysCacheScanTask.SysCacheOnCardInfo mSysCacheOnCardInfo;

	public void setSysCacheOnCardInfo(SysCacheScanTask.SysCacheOnCardInfo info) {
		mSysCacheOnCardInfo = info;
	}

	public SysCacheScanTask.SysCacheOnCardInfo getSysCacheOnCardInfo() {
		return mSysCacheOnCardInfo;
	}

	public static String getRelativePathFromFullPath(String path) {
		// The same storage root is tried in three spellings, in this order: absolute path,
		// toString form, then canonical path. This covers paths recorded through symlinked mount
		// points. If canonicalizing throws, the third form is skipped. Example: with root
		// "/sdcard", "/sdcard/a/b" becomes "/a/b". A path under no root is returned unchanged, and
		// a null path returns null.
		String result = null;
		String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		String sdcardPath1 = Environment.getExternalStorageDirectory().toString();
		String sdcardPath2 = null;
		try {
			sdcardPath2 = CanonicalPathFixer.get(Environment.getExternalStorageDirectory()).getPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (null != path) {
			if (path.startsWith(sdcardPath)) {
				result = path.substring(sdcardPath.length());
			} else if (path.startsWith(sdcardPath1)) {
				result = path.substring(sdcardPath1.length());
			} else if (null != sdcardPath2 && path.startsWith(sdcardPath2)) {
				result = path.substring(sdcardPath2.length());
			} else {
				result = path;
			}
		}
		return result;
	}

	@Override
	public String toString() {
		return "[" + getPackageName() + "-" + getCacheId() +"," + getRelativeFilePath() + "]";
	}

}
