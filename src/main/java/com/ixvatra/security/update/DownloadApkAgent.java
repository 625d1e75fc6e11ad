/*
 * Replaces a downloaded alterel.apk. run first deletes any file at the path from getApkFileApth,
 * then, when both URL and MD5 are set, picks an unzipping or an MD5-checking Download. That
 * Download writes into a downloadAgent folder, under external storage when it is valid and under
 * the app data directory otherwise. Results come back through mZipDownOberver, which forwards only
 * the end event to the DownloadResult given to the constructor, and exceptions while starting the
 * download also end in downloadFail.
 */
package com.ixvatra.security.update;

import android.content.Context;

import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.update.netreqestmanager.Download;
import com.ixvatra.security.update.netreqestmanager.HttpMd5CheckDownload;
import com.ixvatra.security.update.netreqestmanager.HttpUnZipDownload;

import java.io.File;

/**
 * Runnable that deletes any earlier alterel.apk, then downloads a new one into a downloadAgent
 * folder and reports only through DownloadResult.
 */
public class DownloadApkAgent implements Runnable {
	private static final long INTERVAL = 1000;
	private boolean mCompressed;
	
	/**
	 * Static, so callers can find or delete the file without an instance. It must choose the same
	 * storage branch as getApkDownloadPath, or deleteDownload and the download would touch
	 * different files.
	 */
	public static String getApkFileApth(){
		String apkFileName="";
		if(!FileUtils.isValidExternalStorage()){
			apkFileName=getApkInternalPath()+"alterel.apk";
		}else{
			apkFileName=getApkExternalPath()+"alterel.apk";
		}
		return apkFileName;
	}
	
	private String getApkDownloadPath(){
		String downPath="";
		if(!FileUtils.isValidExternalStorage()){
			downPath=getApkInternalPath();
		}else{
			downPath=getApkExternalPath();
		}
		return downPath;
	}
	
	private static String getApkInternalPath() {
		Context ctx = MoSecurityApplication.getInstance().getApplicationContext();
		return   FileUtils.addSlash(ctx.getApplicationInfo().dataDir) + "downloadAgent" + File.separatorChar;
	}

	private static String getApkExternalPath() {
		String path=FileUtils.getExternalStoragePath();
		return path + "downloadAgent" + File.separatorChar;
	}

	public interface DownloadResult {

		public void downloadComplete();

		public void downloadFail();
	}
	
	/**
	 * Progress events with any other what value are ignored, so each end event leads to exactly
	 * one of downloadSuccess or downloadFail.
	 */
	Download.DownloadObserver mZipDownOberver= new Download.DownloadObserver(){

		@Override
		public void downloadObserver(int what, int status, int extra,
				Object descr) {
			// event 3: download ended; status 1000: download succeeded
			if (what == 3) {
				if (status == 1000) {
					downloadSuccess();
				} else {
					downloadFail();
				}
			}
		}
		
	};
	
	private DownloadResult mDownloadObserver = null;
	private String mUrl=null;
	private String mMd5=null;

	public DownloadApkAgent(String url, String md5, boolean compressed, DownloadResult observer) {
		mUrl = url;
		mMd5 = md5;
		mCompressed = compressed;
		mDownloadObserver = observer;
	}

	@Override
	public void run() {
		deleteDownload();
		downloadDirect();
		
	}

	private void downloadDirect() {
		
		// Without both values nothing is downloaded and the DownloadResult is never called.
		if(mUrl != null && mMd5 != null){
			Download mDownload=null;
			
			if(mCompressed){
				// On the compressed path the MD5 goes to the HttpUnZipDownload constructor as well
				// as to downloadData.
				mDownload = new HttpUnZipDownload(mMd5);
			}else{
				mDownload=new HttpMd5CheckDownload();
			}
			
			try {
				String apkPath = getApkDownloadPath();
				if(apkPath!=null){
					File file=new File(FileUtils.addSlash(apkPath));
					file.mkdirs();
					mDownload.downloadData(mUrl, apkPath
							+ "alterel.apk", mZipDownOberver,
							mMd5);
				}
			} catch (Exception e) {
				// Only exceptions thrown while starting the download land here. Failures reported
				// as events come through mZipDownOberver instead.
				downloadFail();
			}
		}

	}
	
	
	/**
	 * Any exception is swallowed, so run always goes on to the download.
	 */
	public static void deleteDownload(){
		try {
			File downFile = new File(getApkFileApth());
			if(downFile.exists()){
				downFile.delete();
			}
		} catch (Exception e) {
		}
	}
	
	private void downloadSuccess() {

		if (mDownloadObserver != null)
			mDownloadObserver.downloadComplete();
	}

	private void downloadFail() {
		if (mDownloadObserver != null)
			mDownloadObserver.downloadFail();

	}
	
	
	

}
