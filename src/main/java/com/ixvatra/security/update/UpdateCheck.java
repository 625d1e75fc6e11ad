/*
 * Runs one update check as a task. run resets the error code and brackets processCheck with
 * monitor signals 1 and 2. processCheck downloads the APK version index, the data version index,
 * or both, depending on the check type, and fetches the matching info index only when an update is
 * due and the version index changed. The indexes live in static fields, so every instance shares
 * them and later checks reuse them to skip info downloads or to refuse early in isDenyUpdate.
 * Failures go through setLastError, and parseResult builds the Result only when the error code is
 * still 0.
 */
package com.ixvatra.security.update;

import android.text.TextUtils;

import com.alterel.common.UrlParamBuilder;
import com.alterel.configmanager.ServiceConfigManager;
import com.ixvatra.security.Env;
import com.ixvatra.security.MoSecurityApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UpdateCheck extends UpdateTask {
	/**
	 * Built by parseResult: updateSwitch carries the APK switch, APK fields are filled only when
	 * an APK update applies, and the data lists stay null unless a data update applies, with
	 * dataSize the sum of dataSizeList.
	 */
	public static class Result {
		public int updateSwitch = 0;
		public String apkVersion;
		public String apkDescription;
		public int apkSize;
		public String dataVersion;
		public String dataDescription;
		public int dataSize;

		public ArrayList<String> dataLibList;    //数据库名称
		public ArrayList<String> dataIDList;    //数据库的ID
		public ArrayList<Integer> dataSizeList;
	}

	/**
	 * Static and shared across instances; a stored index that equals a fresh download lets the
	 * check skip fetching its info index again.
	 */
	private static IniResolver mApkVersionIni;
	private static IniResolver mApkInfoIni;
	private static IniResolver mDataVersionIni;
	private static IniResolver mDataInfoIni;
	private Result mCheckResult;
	/**
	 * 1 checks APK and data, 2 and 4 only the APK, 3 and 5 only data; type 4 also treats APK
	 * switches 2 and 3 as 5.
	 */
	private int mCheckType = 0;

	public UpdateCheck(final int nCheckType) {
		super(nCheckType);
		mCheckType = nCheckType;
	}

	public Result getResult() {
		return mCheckResult;
	}


	public IniResolver getApkVersionIni() {
		return mApkVersionIni;
	}


	public IniResolver getApkInfoIni() {
		return mApkInfoIni;
	}


	public IniResolver getDataVersionIni() {
		return mDataVersionIni;
	}


	public IniResolver getDataInfoIni() {
		return mDataInfoIni;
	}

	@Override
	public void run() {
		setLastError(0);
		triggerMonitor(1);
		processCheck();
		triggerMonitor(2);
	}

	private void processCheck() {
		// Cleared first so that a failed run never exposes the result of an earlier run.
		mCheckResult = null;
		int updateApkSwitch = 0;
		int updateDataSwitch = 0;
		try {
			UpdateManager updateMgr = UpdateManager.getInstance();

			String apkVersion = updateMgr.getApkVersion();
			// Decided from the version index stored by an earlier check, with no download; switch
			// 5 then reaches parseResult as the result's switch.
			if (isDenyUpdate(apkVersion)) {
				updateApkSwitch = 5;
			} else {
				String urlRoot = updateMgr.getUrlRoot();
				if (2 == mCheckType || 1 == mCheckType || 4 == mCheckType) {
					UpdateIni.Item itemApk = new UpdateIni.Item();
					itemApk.path = updateMgr.getVersionApkNewIni();
					itemApk.path += UrlParamBuilder.getVersionApkNewUrlParam();

					// The version index is always fetched fresh, since it is what shows whether
					// anything changed.
					IniResolver apkVersionIni = downloadIni(urlRoot, itemApk, false);
					if (apkVersionIni == null) {
						return;
					}

					updateApkSwitch = UpdateIni.parseUpdateSwitch(apkVersionIni, apkVersion);
					// This return leaves the error code at 0, so the finally block still calls
					// parseResult, with switch 5.
					if (updateApkSwitch == 5) {
						return;
					}

					UpdateLog.getLogInstance().logapk("the switch is = " + updateApkSwitch);
					// For type 4, switch 2 or 3 becomes 5 before returning, so the result reports
					// 5 and no APK fields.
					if (4 == mCheckType && (updateApkSwitch == 2 || updateApkSwitch == 3)) {
						updateApkSwitch = 5;
						return;
					}

					if (updateApkSwitch == 1) {
						UpdateLog.getLogInstance().logapk(" -------set Fore Update-");
						updateMgr.setForceUpdate();
					}
					if (canUpdateApk(updateApkSwitch)) {

						if (needToUpdate(apkVersionIni, "alterel.apk", apkVersion)) {
							// Stored only after both downloads succeed, so the version and info
							// indexes kept in the statics always belong together.
							if (mApkVersionIni == null || !mApkVersionIni.isEqual(apkVersionIni)) {
								itemApk.initFromIni(apkVersionIni, "info");
								// The cache is used here: a cached info file is reused when its
								// size and MD5 match those read from the version index.
								IniResolver apkInfoIni = downloadIni(urlRoot, itemApk, true);
								if (apkInfoIni == null) {
									return;
								}
								mApkVersionIni = apkVersionIni;
								mApkInfoIni = apkInfoIni;
							}
						} else {
							// No update needed: the index is still kept for later deny checks, and
							// the recorded APK check time is reset to 0.
							mApkVersionIni = apkVersionIni;
                            ServiceConfigManager configManager = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance().getApplicationContext());
							configManager.setCheckUpdateApkTime(0L);
						}
					}
				}

				if (1 == mCheckType || 3 == mCheckType || 5 == mCheckType) {
					UpdateLog.getLogInstance().log("--- auto check for db ----");
					UpdateIni.Item itemData = new UpdateIni.Item();
					itemData.init();
					itemData.path = updateMgr.getVersionDataIni();
					itemData.path += UrlParamBuilder.getVersionData2UrlParam();
					IniResolver dataVersionIni = downloadIni(urlRoot, itemData, false);
					UpdateLog.getLogInstance().log("--- after version_data.ini download 111----");
					if (dataVersionIni == null) {
						UpdateLog.getLogInstance().log("dataVersionIni == null");
						return;
					}

					String dataVersion = updateMgr.getDataVersion();

					String dataUpdateSwitch = dataVersionIni.getValue("version", "data_switch");
					updateDataSwitch = UpdateIni.switchTranslate(dataUpdateSwitch);

					UpdateLog.getLogInstance().log("update data module  the updateDataSwitch = " + updateDataSwitch);

					if (needToUpdate(dataVersionIni, "data", dataVersion)) {
						// An identical index leaves the stored info index in use, so nothing is
						// downloaded.
						if (mDataVersionIni != null && mDataVersionIni.isEqual(dataVersionIni)) {

						} else {
							itemData.initFromIni(dataVersionIni, "info");
							IniResolver dataInfoIni = downloadIni(urlRoot, itemData, true);
							UpdateLog.getLogInstance().log("--- after data_info.ini download 222----");
							if (dataInfoIni == null) {
								UpdateLog.getLogInstance().log(" UpdateCheck dataInfoIni == null");
								return;
							}

							mDataVersionIni = dataVersionIni;
							mDataInfoIni = dataInfoIni;
						}

					} else {
						mDataVersionIni = dataVersionIni;
					}
				}
			}
		} catch (Exception e) {
			setLastError(1);
			return;
		} finally {
			// Runs on every exit, including the early returns, so parseResult runs whenever no
			// step set an error code.
			if (getLastError() == 0) {
				parseResult(updateApkSwitch, updateDataSwitch);
			} else {
				UpdateLog.getLogInstance().log(" updatecheck error = " + getLastError());
			}
		}
	}


	/**
	 * Downloads the index at urlRoot plus item.path into a cache file named by the digest of that
	 * full URL, then parses it, reading the first zip entry when item.compressed is set. Returns
	 * null after setting an error code: the code from urlDownload, 4 for an empty zip, 9 for a
	 * digest mismatch, 3 for a parse failure, 1 for any exception.
	 */
	private IniResolver downloadIni(final String urlRoot, final UpdateIni.Item item, boolean useCache) {
		try {
			final UpdateCache updateCache = UpdateCache.getInstance();

			String id = updateCache.getCacheId(urlRoot + item.path);
			String downPath = updateCache.getCachePath(id);
			// With useCache false the file is always downloaded again, overwriting any cached
			// copy.
			if (!useCache || !updateCache.hasCache(id, item.size, item.md5)) {
				FileOutputStream os = null;
				try {
					os = new FileOutputStream(downPath);
					final FileOutputStream oss = os;

					UrlNotify notify = new UrlNotify() {
						// Called for each received chunk; returns 6 when writing fails, 2 when the
						// task was stopped, 0 otherwise.
						public int urlDown(byte[] buffer, int bytes) {
							try {
								oss.write(buffer, 0, bytes);
							} catch (IOException e) {
								return 6;	//write fail
							}
							if (isStopped()) {
								return 2;	//user stop
							}
							return 0;
						}
					};

					int downloadResult = urlDownload(urlRoot, item, notify);
					if (downloadResult != 0) {
						setLastError(downloadResult);
						return null;
					}
				} finally {
					if (os != null) {
						os.close();
					}
				}
			}

			if (item.compressed) {
				ZipFile zipFile = null;
				InputStream zipStream = null;
				try {
					zipFile = new ZipFile(downPath);
					Enumeration<? extends ZipEntry> entries = zipFile.entries();
					if (!entries.hasMoreElements()) {
						setLastError(4);
						return null;
					}
					ZipEntry entry = (ZipEntry)entries.nextElement();
					zipStream = zipFile.getInputStream(entry);

					MessageDigest md5 = null;
					// The digest of the unzipped content is checked only when the item names a
					// target MD5.
					if (!Miscellaneous.isEmpty(item.md5Target)) {
						md5 = MessageDigest.getInstance("MD5");
					}

					final int BUF_SIZE = 4096;
					byte[] buffer = new byte[BUF_SIZE];
					int bytes;
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					while ((bytes = zipStream.read(buffer, 0, BUF_SIZE)) > 0) {
						os.write(buffer, 0, bytes);
						if (md5 != null) {
							md5.update(buffer, 0, bytes);
						}
					}

					if (md5 != null) {
						String md5String = Miscellaneous.encodeHex(md5.digest());
						if (md5String.compareToIgnoreCase(item.md5Target) != 0) {
							setLastError(9);
							return null;
						}
					}

					IniResolver iniResolver = new IniResolver();
					if (!iniResolver.load(os.toByteArray())) {
						setLastError(3);
						return null;
					}

					return iniResolver;
				} finally {
					if (zipStream != null) {
						zipStream.close();
					}
					if (zipFile != null) {
						zipFile.close();
					}
				}
			} else {
				IniResolver iniResolver = new IniResolver();
				if (!iniResolver.load(new File(downPath))) {
					setLastError(3);
					iniResolver = null;
				}
				return iniResolver;
			}
		} catch (Exception e) {
			setLastError(1);
			return null;
		}
	}

	/**
	 * Reads the stored static indexes, not the local ones from processCheck; any exception, such
	 * as a missing size failing Integer.parseInt, sets error 3 and leaves the result null.
	 */
	private void parseResult(int updateApkSwitch, int updateDataSwitch) {
		try {
			Result checkResult = new Result();
			UpdateManager updateMgr = UpdateManager.getInstance();
			if (canUpdateApk(updateApkSwitch)) {
				String apkVersion = updateMgr.getApkVersion();
				if (needToUpdate(mApkVersionIni, "alterel.apk", apkVersion)) {
					// The branch is matched from the installed version, and the size is read from
					// that branch of the info index.
					String apkBranch = UpdateIni.matchWildcard(mApkInfoIni, "alterel.apk", apkVersion);
					checkResult.apkVersion = mApkVersionIni.getValue("version", "alterel.apk");
					checkResult.apkSize = Integer.parseInt(mApkInfoIni.getValue(apkBranch, "size"));
					checkResult.apkDescription = mApkInfoIni.getValue("global", "description");
				}
			}

			if (canUpdateData(updateDataSwitch)) {
				String dataVersion = updateMgr.getDataVersion();
				if (needToUpdate(mDataVersionIni, "data", dataVersion)) {
					UpdateLog.getLogInstance().log(" needToUpdate return true");
					checkResult.dataLibList = new ArrayList<String>();
					checkResult.dataIDList = new ArrayList<String>();
					checkResult.dataSizeList = new ArrayList<Integer>();
					int nowVersionCode = Env.getVersionCode(MoSecurityApplication.getInstance());

					// Every key in the version section is tried as a file id, and ids that the
					// manager lacks are skipped.
					Collection<String> fileList = mDataVersionIni.getAllKey("version");
					for (Iterator<String> itFile = fileList.iterator(); itFile.hasNext(); ) {
						String fileId = itFile.next();
						if (!updateMgr.hasItem(fileId)) {
							UpdateLog.getLogInstance().log(" updateMgr did not have the  " + fileId);
							continue;
						}
						String minVersionCodeString = mDataVersionIni.getValue("version", fileId
								+ "_minvercode");
						// A missing or unparsable minimum stays -1 and admits any version code;
						// with minimum 120 and installed 118 the file is skipped.
						int minVersionCode = -1;
						if (minVersionCodeString != null) {
							try {
								minVersionCode = Integer.parseInt(minVersionCodeString);
							} catch (NumberFormatException ne) {
							}
						}
						if (nowVersionCode >= minVersionCode) {
							String localVersion = updateMgr.getItemVersion(fileId);
							String updateVersion = mDataVersionIni.getValue("version", fileId);
							// Only files whose remote version is newer than the local one count,
							// and those without a size in their branch are left out.
							if (VersionUtils.compare(updateVersion, localVersion) > 0) {
								String branch = UpdateIni.matchWildcard(mDataInfoIni, fileId,
										updateMgr.getItemVersion(fileId));
								String fileSize = mDataInfoIni.getValue(branch, "size");
								if (!TextUtils.isEmpty(fileSize)) {
									int size = Integer.parseInt(fileSize);

									checkResult.dataSize += size;
									checkResult.dataLibList.add(updateMgr.getItemDescription(fileId));
									checkResult.dataIDList.add(fileId);
									checkResult.dataSizeList.add(size);
								}
							}
						}
					}
					String dataUpdateVersion = mDataVersionIni.getValue("version", "data");
					checkResult.dataVersion = dataUpdateVersion;
					checkResult.dataDescription = mDataInfoIni.getValue("global", "description");
				} else {
					UpdateLog.getLogInstance().log(" needToUpdate return false");
				}
			} else {
				UpdateLog.getLogInstance().log(" canUpdateData return false");
			}
			checkResult.updateSwitch = updateApkSwitch;
			mCheckResult = checkResult;
		} catch (Exception e) {
			setLastError(3);
		}
	}

	/**
	 * Uses the version index stored by a previous check, so the first check never refuses here.
	 */
	private static boolean isDenyUpdate(final String apkVersion) {
		if (mApkVersionIni != null) {
			if (UpdateIni.parseUpdateSwitch(mApkVersionIni, apkVersion) == 5) {
				return true;
			}
		}
		return false;
	}
}
