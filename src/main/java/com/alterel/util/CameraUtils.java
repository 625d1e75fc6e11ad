/*
 * Captures a View's drawing cache as a bitmap and either returns a copy or writes it as a PNG into
 * the SD-card temp directory from Env. Each share type maps through getSaveFileName to a file
 * name, and snapShare, getShareSnapPath and deleteSharePic share that mapping, so the writer and
 * later readers agree on the path. An optional CreateMethod may transform the snapshot first, but
 * it must return a new bitmap, not the cache itself.
 */
package com.alterel.util;

import android.graphics.Bitmap;
import android.view.View;

import com.ixvatra.security.Env;
import com.ixvatra.security.update.FileUtils;

import java.io.File;
import java.io.FileOutputStream;

public class CameraUtils {
	/**
	 * Joined to file names by plain concatenation, with no separator added.
	 */
	private static String sdcardTmpDir = Env.getSdcardTmpDir();
    private static final String SHARE_FILE_NAME = "share.png";
    private static final String LOTTERY_SHARE_FILE_NAME = "lotteryshare.png";
    private static final String ABNORMAL_DETECTION_SHARE_FILE_NAME = "abnormaldetectionshare.png";
    private static final String CPU_HISTORY_SHARE_FILE_NAME = "cpuhistoryshare.png";
    private static final String ABNORMAL_RANKING_SHARE_FILE_NAME = "abnormalrankingshare.png";
	/**
	 * Passed to compress with PNG, which is lossless and ignores the quality value.
	 */
	private static final int QUALITY_MIDDLE = 80;

	private static final String JUNK_SHARE_FILE_NAME = "share.png";
	public static final int JUNK_CLEAN_SHARE_TYPE = 1001;
	public static final int GIFTBOX_LOTTERY_SHARE_TYPE = 1002;
	public static final int ABNORMAL_DETECTION_SHARE_TYPE = 1003;
	public static final int CPU_HISTORY_SHARE_TYPE = 1004;
	public static final int ABNORMAL_RANKING_SHARE_TYPE = 1005;
	
	public interface CreateMethod {
		/**
		 * Convert snapshot to given bitmap.
		 * 
		 * @param bm
		 *            a snapshot of some view.
		 * @return an optional bitmap as the source of the view you want to
		 *         create.
		 */
		public Bitmap convertBitmap(Bitmap bm);
	}

	public static String getShareSnapPath() {
		String imgFilePath = sdcardTmpDir + JUNK_SHARE_FILE_NAME;
		return imgFilePath;
	}

	/**
	 * Enables the drawing cache and saves either the converted bitmap, recycled after saving, or
	 * the cache bitmap itself. It then disables and destroys the cache. A null conversion result
	 * saves nothing.
	 */
	private static void createSnapShot(final View view, String fileName,
			CreateMethod method) {
		if (view == null) {
			return;
		}
		view.setDrawingCacheEnabled(true);
		Bitmap viewSnap = view.getDrawingCache();
		if (viewSnap != null) {
			if (method != null) {
				Bitmap bm = method.convertBitmap(viewSnap);
				// Recycling the converted bitmap after saving would destroy the view's cache
				// bitmap if both were the same object, so that case is rejected.
				if (bm == viewSnap) {
					throw new IllegalArgumentException(
							"you can't return the original bitmap directly.");
				}
				if (bm != null) {
					CameraUtils.savePicture(bm, fileName);
					bm.recycle();
				}
			} else {
				CameraUtils.savePicture(viewSnap, fileName);
			}
		}
		view.setDrawingCacheEnabled(false);
		view.destroyDrawingCache();
	}

	/**
	 * Returns false on a null name, when the directory can't be ensured, when
	 * FileUtils.checkFileAndDelete returns false, or when writing throws. It returns true once the
	 * stream is written and flushed. The bitmap is not recycled here.
	 */
	public static boolean savePicture(Bitmap viewSnap, String picName) {
		boolean ret = false;
		if (picName == null) {
			return ret;
		}
		File dir = FileUtils.checkDirAndCreate(sdcardTmpDir);
		if (dir == null) {
			return ret;
		}
		boolean deleted = FileUtils.checkFileAndDelete(sdcardTmpDir + picName);
		if (!deleted) {
			return ret;
		} else {
			ret = true;
		}

		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(sdcardTmpDir + picName);
			viewSnap.compress(Bitmap.CompressFormat.PNG, QUALITY_MIDDLE, fout);
			fout.flush();
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		} finally {
			if (null != fout) {
				try {
					fout.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	/**
	 * Get an snapshot of the given view bitmap.
	 * @param view Snapshot of this view.
	 * @param method An optional copy/convert method, return the original bitmap
	 *               directly is not allowed, clone or copy should be created if
	 *               you needed.
	 * @return The snapshot bitmap.
	 */
	public static Bitmap getSnapShot(final View view, CreateMethod method) {
		if (view == null) {
			return null;
		}
		Bitmap result = null;
		view.setDrawingCacheEnabled(true);
		Bitmap viewSnap = view.getDrawingCache();
		if (viewSnap != null) {
			if (method != null) {
				result = method.convertBitmap(viewSnap);
				if (result == viewSnap) {
					throw new IllegalArgumentException(
							"you can't return the original bitmap directly, please use copySnapShot instead.");
				}
			} else {
				// Without a converter, the cache is copied as a mutable ARGB_8888 bitmap, because
				// the cache bitmap itself is recycled just below.
				result = viewSnap.copy(Bitmap.Config.ARGB_8888, true);
			}
			viewSnap.recycle();
		}
		view.setDrawingCacheEnabled(false);
		view.destroyDrawingCache();
		return result;
	}
	
	public static void snapShare(View sv,int type,CreateMethod method){
		String fileName = getSaveFileName(type);
		CameraUtils.createSnapShot(sv,	fileName, method);
	}
	
	/**
	 * 获取分享的文件路径
	 * @param type
	 * @return
	 */
	public static String getShareSnapPath(int type){
		String imgFilePath = sdcardTmpDir + getSaveFileName(type);
		return imgFilePath;
	}
	
	/**
	 * Unknown types fall back to share.png, the same name used by JUNK_CLEAN_SHARE_TYPE and the
	 * no-argument getShareSnapPath. For example, 1004 gives cpuhistoryshare.png and 9999 gives
	 * share.png.
	 */
	private static String getSaveFileName(int type){
		String fileName = SHARE_FILE_NAME;
		switch(type){
		case JUNK_CLEAN_SHARE_TYPE:
			fileName = SHARE_FILE_NAME;
			break;
		case GIFTBOX_LOTTERY_SHARE_TYPE:
			fileName = LOTTERY_SHARE_FILE_NAME;
			break;
		case ABNORMAL_DETECTION_SHARE_TYPE:
			fileName = ABNORMAL_DETECTION_SHARE_FILE_NAME;
			break;
		case CPU_HISTORY_SHARE_TYPE:
			fileName = CPU_HISTORY_SHARE_FILE_NAME;
			break;
		case ABNORMAL_RANKING_SHARE_TYPE:
			fileName = ABNORMAL_RANKING_SHARE_FILE_NAME;
			break;
		default:
			break;
		}
		return fileName;
	}
	
	/**
	 * Returns true when the temp directory is absent, since there is nothing to delete; otherwise
	 * it returns the result of deleting that type's file.
	 */
	public static boolean deleteSharePic(int type){
		File dir = FileUtils.checkDir(sdcardTmpDir);
		if (dir == null) {
			return true;
		}
		String shareSnapPath = CameraUtils.getShareSnapPath(type);
		return FileUtils.checkFileAndDelete(shareSnapPath);		
	}

}
