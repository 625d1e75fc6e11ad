/*
 * Both query paths first call initialize, which creates the single KAppCPULocalQuery once and
 * hands it the current language. The synchronous path stops at the local answer. The asynchronous
 * path numbers each request, posts runQuery to one worker thread, and records the finished number
 * under this object's lock so waitForComplete can block on it. runQuery fills the same data
 * objects in three steps: local lookup, network batches, then a cache update of what the server
 * answered. The callback gets the whole list once at the end. The language, host version and MCC
 * set beforehand go into every packet.
 */
package com.alterel.cleancloud.core.appcpu;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.alterel.cleancloud.CleanCloudDef;
import com.alterel.cleancloud.IKAppCPUCloudQuery;
import com.alterel.cleancloud.KCleanCloudGlue;
import com.alterel.cleancloud.core.KCleanCloudPref;
import com.alterel.cleancloud.core.base.ConnectionInfoHelper;
import com.alterel.cleancloud.core.base.KNetWorkHelper;
import com.alterel.cleancloud.core.base.NetQueryStatisticsHelper;
import com.alterel.cleancloud.core.base.OwnThreadHandler;
import com.alterel.cleancloud.core.util.KMiscUtils;
import com.alterel.cleancloud.core.util.KQueryMd5Util;
import com.alterel.util.Md5Util;

import org.apache.http.util.EncodingUtils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app CPU query: each package is looked up in the local databases (the bundled high frequency
 * database, then the cache of earlier answers); what they don't answer, or answer with an expired
 * or other-version result, is asked on the query server in batches (the main server, then its
 * backups), and the answers are cached. Asynchronous queries run one after another on their own
 * thread and are delivered all at once when finished.
 */
public class KAppCPUQueryImpl implements IKAppCPUCloudQuery {
	/** XOR key of the packets, also hashed into their CRC. */
	static final byte[] QUERY_KEY = EncodingUtils.getBytes("kAppCpuQuery#2", "UTF-8");
	private static final short CHANNEL_ID = 1;
	private static final int QUERY_TYPE = 1;
	/**
	 * A batch is the number of entries that need the network; 150 such entries are sent as 64, 64
	 * and 22.
	 */
	private static final int BATCH_SIZE = 64;
	/**
	 * Twenty seconds, used by KNetWorkHelper for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 20 * 1000;

	private final Context mContext;
	private final KCleanCloudGlue mGlue;
	private final OwnThreadHandler mQueryThread = new OwnThreadHandler("AppCPUQuery");
	private final NetQueryStatisticsHelper mStatistics = new NetQueryStatisticsHelper();
	private KAppCPULocalQuery mLocalQuery;
	private String mLanguage = "en";
	private int mVersionCode;
	private short mMcc;
	/**
	 * Both ids change only under this object's lock. Queries finish in posting order on the single
	 * worker, so mLastDoneId only grows.
	 */
	private int mLastQueryId;
	private int mLastDoneId;

	public KAppCPUQueryImpl(Context context, KCleanCloudGlue glue) {
		mContext = context.getApplicationContext();
		mGlue = glue;
		mStatistics.setQueryType(QUERY_TYPE);
	}

	@Override
	public synchronized boolean setLanguage(String lang) {
		if (lang == null || lang.length() == 0) {
			return false;
		}
		// An existing local query gets the same value; otherwise initialize passes it on when it
		// creates one.
		mLanguage = KMiscUtils.toSupportedLanguage(lang);
		if (mLocalQuery != null) {
			mLocalQuery.setLanguage(mLanguage);
		}
		return true;
	}

	/** The uuid is not sent; the host version goes into each packet. */
	public void setOthers(String uuid, String hostVersion) {
		try {
			// Text that is not a number makes the version sent 0.
			mVersionCode = Integer.parseInt(hostVersion);
		} catch (NumberFormatException e) {
			mVersionCode = 0;
		}
	}

	public void setMCC(int mcc) {
		// The cast keeps the low 16 bits, which hold any three-digit country code.
		mMcc = (short) mcc;
	}

	@Override
	public synchronized boolean initialize() {
		// The local query is never set back to null, not even by unInitialize, so every later
		// query reuses this instance.
		if (mLocalQuery == null) {
			mLocalQuery = new KAppCPULocalQuery(mContext, mGlue);
			mLocalQuery.setLanguage(mLanguage);
		}
		return true;
	}

	/** Closes the databases; they open again on the next query. */
	@Override
	public synchronized void unInitialize() {
		if (mLocalQuery != null) {
			mLocalQuery.unInitialize();
		}
	}

	@Override
	public Map<AppCPUQueryParam, AppCPUQueryResult> queryAppCPUShowInfoSync(Collection<AppCPUQueryParam> queryParams) {
		// Empty or null input gives null. Parameters with no package name are dropped by
		// toQueryData, so the map may hold fewer entries than were asked for.
		if (queryParams == null || queryParams.isEmpty()) {
			return null;
		}
		initialize();
		return mLocalQuery.queryAppCPUShowInfoSync(toQueryData(queryParams));
	}

	@Override
	public boolean queryAppCPUInfoAsync(Collection<AppCPUQueryParam> queryParams, final IAppCPUQueryCallback callback) {
		if (queryParams == null || queryParams.isEmpty() || callback == null) {
			return false;
		}
		initialize();
		final List<AppCPUQueryData> datas = toQueryData(queryParams);
		final int queryId;
		synchronized (this) {
			// The id is taken under the lock, so concurrent callers get distinct, increasing ids
			// that match the posting order.
			queryId = ++mLastQueryId;
		}
		// start does nothing after the first call. The one thread runs queries strictly in turn,
		// and waitForComplete depends on that.
		mQueryThread.start();
		// Returns false when the Handler refuses the post; the id has already been counted then.
		return mQueryThread.getHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					runQuery(queryId, datas, callback);
				} finally {
					// This runs in finally so the done id advances even when runQuery throws, and
					// waiters are not left blocked.
					synchronized (KAppCPUQueryImpl.this) {
						mLastDoneId = queryId;
						KAppCPUQueryImpl.this.notifyAll();
					}
				}
			}
		});
	}

	@Override
	public int waitForComplete(long timeout, boolean waitComplete) {
		// The deadline is fixed on entry. Each wait sleeps only for the time left, and an early
		// wake loops back to check again.
		long end = System.currentTimeMillis() + timeout;
		synchronized (this) {
			// WAIT_COMPLETE means nothing was pending. WAIT_SUCCESSED means a wait took place and
			// the latest query finished.
			if (mLastDoneId >= mLastQueryId) {
				return CleanCloudDef.WaitResultType.WAIT_COMPLETE;
			}
			// Queries run in order, so the latest one finishing means all have.
			int target = mLastQueryId;
			while (mLastDoneId < target) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return CleanCloudDef.WaitResultType.WAIT_TIMEOUT;
				}
				try {
					wait(left);
				} catch (InterruptedException e) {
					return CleanCloudDef.WaitResultType.WAIT_FAILED;
				}
			}
			return CleanCloudDef.WaitResultType.WAIT_SUCCESSED;
		}
	}

	private void runQuery(int queryId, List<AppCPUQueryData> datas, IAppCPUQueryCallback callback) {
		callback.onGetQueryId(queryId);
		KAppCPULocalQuery local;
		synchronized (this) {
			local = mLocalQuery;
		}
		// A stop request skips the local lookup here; each network batch checks again before
		// sending.
		if (!callback.checkStop()) {
			local.query(datas, callback);
		}
		LinkedList<AppCPUQueryData> answered = new LinkedList<AppCPUQueryData>();
		// A null glue allows network access.
		if (mGlue == null || mGlue.isAllowAccessNetwork()) {
			List<AppCPUQueryData> batch = new ArrayList<AppCPUQueryData>();
			for (AppCPUQueryData data : datas) {
				if (needNetQuery(data)) {
					batch.add(data);
				}
				// Only entries that need the network count toward a batch, and a full batch is
				// sent as soon as it reaches 64.
				if (batch.size() == BATCH_SIZE) {
					netQuery(batch, answered, callback);
					batch = new ArrayList<AppCPUQueryData>();
				}
			}
			if (!batch.isEmpty()) {
				netQuery(batch, answered, callback);
			}
		}
		// This runs even when the network was skipped or stopped, and then answered is empty.
		local.updateCache(answered);
		// The callback gets every entry, whether it was answered locally, by the server, or not at
		// all.
		callback.onGetQueryResult(queryId, datas, true);
	}

	private static boolean needNetQuery(AppCPUQueryData data) {
		KAppCPUCommonData.PkgQueryInnerData inner = (KAppCPUCommonData.PkgQueryInnerData) data.mInnerData;
		if (inner.mForceNoNetQuery) {
			return false;
		}
		int status = data.mResult == null ? QueryStatusType.INVAILD : data.mResult.mQueryStatus;
		// Because of the || order, a null result has already made the status INVAILD and the test
		// true before mResult is dereferenced. An error, any other status, or an expired or
		// other-version answer sends the entry to the server.
		return data.mErrorCode != 0 || (status != QueryStatusType.FOUND && status != QueryStatusType.NOT_FOUND)
				|| data.mResult.mResultExpired || data.mResult.mResultVerionMissmatch;
	}

	/** Posts one batch; entries the server answered are added to answered. */
	private void netQuery(List<AppCPUQueryData> batch, LinkedList<AppCPUQueryData> answered, IAppCPUQueryCallback callback) {
		if (callback.checkStop()) {
			return;
		}
		byte[] post = KPkgQueryDataEnDeCode.getPostData(batch, CHANNEL_ID, mVersionCode, mMcc, languageBytes(),
				bssidHash(), QUERY_KEY);
		// A null packet means nothing can be sent, and the batch keeps its local state.
		if (post == null) {
			return;
		}
		// Whether the device is online is only passed to the statistics.
		boolean online = new ConnectionInfoHelper(mContext).isNetworkAvailable();
		String[] urls = mGlue != null && mGlue.isUseAbroadServer() ? KAppCPUQueryTaskDef.getAbroadBakUrls()
				: KAppCPUQueryTaskDef.getDomesticBakUrls();
		long begin = mStatistics.beginBatchesQuery();
		ArrayList<KNetWorkHelper.PostResult> errors = null;
		KNetWorkHelper.PostResult result = null;
		for (String url : urls) {
			if (callback.checkStop()) {
				break;
			}
			mStatistics.addConnectCount();
			// The addresses are tried in order, main server first. getServerUrl may swap the
			// scheme and host for a configured root.
			result = KNetWorkHelper.post(KCleanCloudPref.getInstanse().getServerUrl(url), post, TIMEOUT);
			if (result.mErrorCode == 0) {
				break;
			}
			errors = mStatistics.collectErrorInfo(online, post.length, result, errors);
		}
		mStatistics.endBatchesQuery(mGlue, online, begin, post.length, errors, result);
		// result is still null when the list is empty or a stop came before the first try.
		if (result == null || result.mErrorCode != 0) {
			return;
		}
		// Decoding writes into the same entry objects. Only entries that come out with error 0 are
		// queued for the cache.
		KPkgQueryDataEnDeCode.decodeAndsetResultToQueryData(result.mResponse, QUERY_KEY, batch);
		for (AppCPUQueryData data : batch) {
			if (data.mErrorCode == 0) {
				answered.add(data);
			}
		}
	}

	/** The query language in 6 bytes, zero padded. */
	private byte[] languageBytes() {
		byte[] out = new byte[6];
		byte[] lang = EncodingUtils.getBytes(mLanguage, "UTF-8");
		// "en" becomes 'e','n' followed by four zero bytes; a tag longer than 6 bytes is cut off.
		System.arraycopy(lang, 0, out, 0, Math.min(lang.length, out.length));
		return out;
	}

	/** MD5 of the connected Wi-Fi's BSSID, zeros off Wi-Fi. */
	private byte[] bssidHash() {
		try {
			WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			String bssid = info == null ? null : info.getBSSID();
			if (bssid != null) {
				// The BSSID is lower-cased first, so the same access point hashes the same however
				// its text is cased.
				return MessageDigest.getInstance("MD5").digest(bssid.toLowerCase(Locale.US).getBytes("UTF-8"));
			}
		} catch (Exception e) {
			// no permission or no Wi-Fi
		}
		// Sixteen zero bytes, the length of an MD5 digest, so the packet layout stays the same.
		return new byte[16];
	}

	private List<AppCPUQueryData> toQueryData(Collection<AppCPUQueryParam> params) {
		List<AppCPUQueryData> datas = new ArrayList<AppCPUQueryData>(params.size());
		// One digest serves every package in the loop.
		MessageDigest digest = KQueryMd5Util.getMd5Digest();
		for (AppCPUQueryParam param : params) {
			if (param == null || param.getPkgName() == null) {
				continue;
			}
			// The name is lower-cased, so its case does not change the hash or the keys derived
			// from it.
			byte[] md5 = KQueryMd5Util.getPkgQueryMd5Bytes(digest, param.getPkgName().toLowerCase(Locale.US));
			KAppCPUCommonData.PkgQueryInnerData inner = new KAppCPUCommonData.PkgQueryInnerData();
			inner.mPkgMd5HexString = Md5Util.encodeHex(md5);
			inner.mPkgMd5Half = KQueryMd5Util.getMD5High64BitFromMD5(md5);
			AppCPUQueryData data = new AppCPUQueryData();
			data.mQueryParam = param;
			data.mResult = new AppCPUQueryResult();
			data.mLanguage = mLanguage;
			data.mInnerData = inner;
			datas.add(data);
		}
		return datas;
	}
}
