/*
 * Fetches the cloud configuration in two stages. A queued request downloads the main INI from the
 * update server. If its main_cfg version is newer than the locally recorded one, or the request is
 * forced, the main INI is saved as "main_cfg.new" and each other section whose version is newer is
 * downloaded from its path, MD5-checked and saved as "<section>.new". Requests pass through an
 * AsyncConsumer, and all results are routed through mResultCallBack, which starts the section
 * downloads and finally signals DownloadCompletedNotify. mUpdateCfgList collects the saved files
 * for the caller via getUpdateFile.
 */
package com.alterel.cloudconfig;

import android.content.Context;
import android.text.TextUtils;

import com.alterel.common.AdwareHttpConnector;
import com.alterel.common.UrlParamBuilder;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.util.Md5Util;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.update.IniResolver;
import com.ixvatra.security.update.UpdateManager;
import com.ixvatra.security.update.VersionUtils;
import com.ixvatra.security.util.AsyncConsumer;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;

public class CloudCfgDownload
{
	/**
	 * retobj is the parsed IniResolver for main results, the section name for SUB requests, and
	 * the parsed section INI for SUB_RESULT; reitem carries the section name on section results.
	 */
	public interface IResultCallback{
		public static final int CLOUD_CFG_RESULT_TYPE_UNKNOW = 0;
		public static final int CLOUD_CFG_RESULT_TYPE_MAIN = 1;
		public static final int CLOUD_CFG_RESULT_TYPE_SUB = 2;
		public static final int CLOUD_CFG_RESULT_TYPE_UPDATE_COMPLETED = 5;
		public static final int CLOUD_CFG_RESULT_TYPE_MAIN_FROCE = 4;
		public static final int CLOUD_CFG_RESULT_TYPE_SUB_RESULT = 6;
		void onResult(int itemtype, boolean isSuccess, Object retobj, Object reitem);
	}
	
	public static interface DownloadCompletedNotify
	{
		public void notifyCompleted();
	}

	/**
	 * Suffix for every downloaded file, so a section "foo" is written as "foo.new" in the save
	 * directory.
	 */
	public static final String NEWFILE_FLAG = ".new";

	/* 本地文件 section */
	public static final String CLOUD_CFG_KEY_MAINCFG 	= "main_cfg";
	public static final String CLOUD_CFG_KEY_VERSION 	= "version";
	public static final String CLOUD_CFG_KEY_PATH 		= "path";
	public static final String CLOUD_CFG_KEY_MD5 		= "md5";

	private AsyncConsumer<ConsumerItem> 			mAsyncConsumer = null;
	private DownloadCompletedNotify					mDLNotify = null;
	/**
	 * Cleared at the start of each main request, so after the completion notify it lists exactly
	 * the files saved by that run.
	 */
	private ArrayList<File> 						mUpdateCfgList = new ArrayList<File>();
	/**
	 * Routes results: a successful MAIN or MAIN_FORCE goes to onMainCloudCfgResult with the force
	 * flag, SUB fetches the section named by retobj, UPDATE_COMPLETED triggers mDLNotify. Failed
	 * main results and SUB_RESULT hit no case and are dropped.
	 */
	private IResultCallback mResultCallBack = new IResultCallback(){
		public void onResult(int itemtype,boolean isSuccess,Object retobj, Object reitem) {
			switch(itemtype)
			{
				case IResultCallback.CLOUD_CFG_RESULT_TYPE_MAIN:
				case IResultCallback.CLOUD_CFG_RESULT_TYPE_MAIN_FROCE:
				{
					//主配置文件下载 的数据
					if(isSuccess){
						onMainCloudCfgResult((IniResolver)retobj,(IResultCallback.CLOUD_CFG_RESULT_TYPE_MAIN_FROCE == itemtype));
					}
				}
				break;
				case IResultCallback.CLOUD_CFG_RESULT_TYPE_SUB:
				{
					// The section result comes back to this same callback as SUB_RESULT, which has
					// no case, so per-section success or failure does not change the flow.
					onGetNormalCloudCfg(IResultCallback.CLOUD_CFG_RESULT_TYPE_SUB_RESULT, mResultCallBack, (String)retobj);
				}
				break;
				case IResultCallback.CLOUD_CFG_RESULT_TYPE_UPDATE_COMPLETED:{
					//下载完成，通知管理器进行数据处理
					if(mDLNotify != null){
						mDLNotify.notifyCompleted();
					}
				}
				break;
			}
		}
	};

	public CloudCfgDownload(DownloadCompletedNotify notify){
		mDLNotify = notify;
		mAsyncConsumer = new AsyncConsumer.Builder<ConsumerItem>()
				.mWaitTime(17000)
				.mCallback(new AsyncConsumer.ConsumerCallback<CloudCfgDownload.ConsumerItem>(){

					@Override
					public void consumeProduct(ConsumerItem itemCommit) {
						// Only main and forced-main items do any work; items of other types or
						// without a callback are ignored.
						if(itemCommit != null && itemCommit.mCb != null){
							switch(itemCommit.mCItemType){
								case ConsumerItem.CLOUD_CFG_TYPE_MAIN_FORCE:
								case ConsumerItem.CLOUD_CFG_TYPE_MAIN:{
									{
										mUpdateCfgList.clear();
									}
									onGetMainCloudCfg(itemCommit.mCItemType, itemCommit.mCb);
								}
								break;
							}
						}
					}}).build();
	}
	
	public ArrayList<File> getUpdateFile(){
		return mUpdateCfgList;
	}
	
	/**
	 * @param isForce 是否是强制更新
	 */
	public void getCloudMainCfg( boolean isForce ){
		// The item's type doubles as the result type passed back to mResultCallBack, and no
		// section applies to a main request.
		ConsumerItem item = new ConsumerItem((isForce?IResultCallback.CLOUD_CFG_RESULT_TYPE_MAIN_FROCE:IResultCallback.CLOUD_CFG_RESULT_TYPE_MAIN),mResultCallBack,null);
		mAsyncConsumer.addProduct(item);
	}

	private static final String CLOUD_PHP_FILE = "/controller/CloudCfg.php";

	/**
	 * Returns the absolute app-private "files" directory (which Android's getDir names with an
	 * "app_" prefix) plus "cloud_config/". The trailing slash lets callers append file names
	 * directly; any exception yields "".
	 */
	public String getCloudConfigSavePath(){
		String strDir = "";
		try{
			MoSecurityApplication app = MoSecurityApplication.getInstance();
			String strSubDir = "cloud_config/";
			File dir = app.getApplicationContext().getDir( "files", Context.MODE_PRIVATE );
			strDir = dir.getAbsolutePath() + "/" + strSubDir;
		}catch(Exception e){
		}
		return strDir;
	}
	
	/**
	 * URL is update root + CLOUD_PHP_FILE + the main_cfg query parameters. On download or parse
	 * failure the result is reported as plain MAIN with isSuccess false, even for a forced
	 * request, and the callback ignores it.
	 */
	private void onGetMainCloudCfg(int iType, IResultCallback cb){
		String url = UpdateManager.getInstance().getUrlRoot();
		url += CloudCfgDownload.CLOUD_PHP_FILE;
		String strPar = UrlParamBuilder.getCloudCfgUrlParam(CLOUD_CFG_KEY_MAINCFG);
		url += strPar;
		byte[] bufferRes = download(url);

		// 把结果解析出来, 返回所有 section 以及 section 内容
		if (bufferRes != null && bufferRes.length > 0) {
			IniResolver iniRes = new IniResolver();
			if(iniRes.load( bufferRes ) ){
				// Stored before the callback, because onGetNormalCloudCfg reads each section's
				// path and md5 from this main INI.
				CloudCfgData.getInstance().setMainCloudCfg(iniRes);
				cb.onResult(iType, true, iniRes, null);
				return;
			}
		}
		cb.onResult(IResultCallback.CLOUD_CFG_RESULT_TYPE_MAIN, false, null, null);
	}

	// 更新 主配置表
	private void onMainCloudCfgResult(IniResolver res, boolean bForce){
		Context ctx = MoSecurityApplication.getInstance().getApplicationContext();
		// 获取 version 项
		String mainVersion = res.getValue(CLOUD_CFG_KEY_MAINCFG, CLOUD_CFG_KEY_VERSION);
		String localMainVersion = ServiceConfigManager.getInstanse(ctx) .getCloudCfgVersion(CLOUD_CFG_KEY_MAINCFG);

		// 判断是否要 更新 标志
		boolean bUpdMain = bForce?true:(VersionUtils.compare(mainVersion, localMainVersion) > 0);
		// 更新 本地 主配置
		if ( bUpdMain ){
			String saveBasePath = getCloudConfigSavePath();
			File cfgPath = new File(saveBasePath);
			cfgPath.mkdirs();

			File saveFile = new File(saveBasePath + CloudCfgDownload.CLOUD_CFG_KEY_MAINCFG + CloudCfgDownload.NEWFILE_FLAG);
			// If the main file cannot be saved, the run stops here: no sections are fetched and no
			// completion notify is sent.
			if(res.save(saveFile, true)){
				mUpdateCfgList.add( saveFile );
			}else{
				return;
			}
			Collection<String> sections = res.getAllSection();
			for(String s : sections){
				// main_cfg itself describes the main file; every other section describes one
				// sub-config with its own version, path and md5.
				if(!s.equalsIgnoreCase(CloudCfgDownload.CLOUD_CFG_KEY_MAINCFG)){
					// 获取 version 项
					String strVerValue = res.getValue(s, CloudCfgDownload.CLOUD_CFG_KEY_VERSION);
					String localVer = ServiceConfigManager.getInstanse(ctx).getCloudCfgVersion(s);

					// 如果有更新配置文件
					if( bForce || VersionUtils.compare( strVerValue,  localVer) > 0){
						mResultCallBack.onResult(IResultCallback.CLOUD_CFG_RESULT_TYPE_SUB, true, s, null);
					}
				}
			}
			//all cfg has been updated!
			mResultCallBack.onResult(IResultCallback.CLOUD_CFG_RESULT_TYPE_UPDATE_COMPLETED, true, null, null);
		}
	}

	//处理子配置
	private void onGetNormalCloudCfg(int iType, IResultCallback cb,String strSection ){
		if(cb == null)return;
		IniResolver iniMainRes = CloudCfgData.getInstance().getMainCloudCfg();
		// Without a section name or a stored main INI there is no path to download from, so the
		// section is reported as failed.
		if(TextUtils.isEmpty(strSection) || iniMainRes == null){
			cb.onResult(iType, false, null, strSection);
			return;
		}

		// The section's path value is appended directly to the update URL root.
		String path = iniMainRes.getValue(strSection, CLOUD_CFG_KEY_PATH);
		String url = UpdateManager.getInstance().getUrlRoot();
		url += path;

		byte[] bufferRes = download(url);

		// 判断是否 正确
		if( null == bufferRes || bufferRes.length <= 0 ){
			cb.onResult(iType, false, null, strSection);
			return;
		}

		// 对 文件内容 计算 MD5 值
		String md5 = iniMainRes.getValue(strSection, CLOUD_CFG_KEY_MD5);

		MessageDigest digester;
		try {
			digester = MessageDigest.getInstance("MD5");
			digester.update(bufferRes);
			byte[] digest = digester.digest();
			String strMD5 = Md5Util.encodeHex(digest);
			// The downloaded bytes must hash to the section's md5 value, compared as hex ignoring
			// case; a mismatch discards the download.
			if (! md5.equalsIgnoreCase(strMD5) ) {
				cb.onResult(iType, false, null, strSection);
				return;
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			cb.onResult(iType, false, null, strSection);
			return;
		}

		// 把结果解析出来, 返回所有 section 以及 section 内容
		if( bufferRes != null && bufferRes.length > 0 ){
			IniResolver iniRes = new IniResolver();
			if( iniRes.load(bufferRes)){
				// 判断是否 正确: 保存 实际的 配置文件
				String saveBasePath = getCloudConfigSavePath();
				File updFile = new File(saveBasePath+strSection+CloudCfgDownload.NEWFILE_FLAG);
				// The file name comes from the server's section name, so a name such as "../x"
				// could resolve outside the save directory. Such names are rejected before
				// writing.
				if(!isInsideDir(saveBasePath, updFile)){
					cb.onResult(iType, false, null, strSection);
					return;
				}
				// Only successfully saved files join mUpdateCfgList; the callback still receives
				// the parsed INI's result flag either way.
				boolean bRet = iniRes.save(updFile, false);
				if(bRet){
					mUpdateCfgList.add( updFile );
				}
				cb.onResult(iType, bRet, iniRes, strSection);
				return;
			}
		}
		cb.onResult(iType, false, null, strSection);
	}

	/**
	 * Compares canonical paths, so ".." and symlinks are resolved first. The appended separator
	 * keeps a sibling such as "cloud_config2/f" from matching base "cloud_config". An IOException
	 * counts as outside.
	 */
	private static boolean isInsideDir(String basePath, File file){
		try {
			String base = new File(basePath).getCanonicalPath();
			if(!base.endsWith(File.separator)){
				base += File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Any exception and any empty response both collapse to null, so callers need only a null
	 * check.
	 */
	private byte[] download(String url){
		byte[] bufferRes = null;
		try {
			bufferRes = AdwareHttpConnector.GetHttpResult(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(bufferRes == null || bufferRes.length <= 0){
			bufferRes = null;
		}
		return bufferRes;
	}
	
	/**
	 * Queue entry for mAsyncConsumer. The type constants mirror IResultCallback values, so an
	 * item's type is passed unchanged as the result type.
	 */
	private class ConsumerItem {
		public static final int CITEM_TYPE_UNKNOW 					= 0;
		// 主配置
		public static final int CLOUD_CFG_TYPE_MAIN					= IResultCallback.CLOUD_CFG_RESULT_TYPE_MAIN;
		// 强制获取主配置
		public static final int CLOUD_CFG_TYPE_MAIN_FORCE				= IResultCallback.CLOUD_CFG_RESULT_TYPE_MAIN_FROCE;
		// 其它配置
		public static final int CLOUD_CFG_TYPE_NORMAL					= IResultCallback.CLOUD_CFG_RESULT_TYPE_SUB;
		public static final int CLOUD_CFG_TYPE_UPDATE_COMPLETED		= IResultCallback.CLOUD_CFG_RESULT_TYPE_UPDATE_COMPLETED;
		public static final int CLOUD_CFG_TYPE_NORMAL_RESULR			= IResultCallback.CLOUD_CFG_RESULT_TYPE_SUB_RESULT;
		
		public IResultCallback mCb = null;
		public int mCItemType;
		public String mSection = null;
		public ConsumerItem(int itemtype,IResultCallback cb,String section) {
			mCItemType = itemtype;
			mCb = cb;
			mSection = section;
		}
	}
}
