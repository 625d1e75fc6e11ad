/*
 * Collects counters for batches of network queries in a shared statistics object, and reports
 * failed posts through the glue. Callers are expected to call beginBatchesQuery first and keep its
 * start time, then call addConnectCount for each post and collectErrorInfo for each post result.
 * endBatchesQuery then adds size estimates or failure counts plus the elapsed time, and reports
 * the gathered errors. clearQueryStatistics swaps in a fresh object, and each method reads the
 * field once into a local so its updates land in one snapshot.
 */
package com.alterel.cleancloud.core.base;

import android.os.SystemClock;
import android.util.Log;

import com.alterel.cleancloud.KCleanCloudGlue;
import com.alterel.cleancloud.core.commondata.KNetQueryStatistics;
import com.alterel.cleancloud.core.commondata.KQueryFailedData;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;

public class NetQueryStatisticsHelper {
	private boolean mIsUseAbroadServer = false;
	private int mQueryType;

	/**
	 * Volatile so that a replacement made by clearQueryStatistics is seen by other threads.
	 */
	private volatile KNetQueryStatistics mQueryStatistics = new KNetQueryStatistics();

	public void setQueryType(int queryType) {
		mQueryType = queryType;
	}

	public KNetQueryStatistics getQueryStatistics() {
		return mQueryStatistics;
	}

	public void clearQueryStatistics() {
		mQueryStatistics = new KNetQueryStatistics();
	}

	/**
	 * Uses uptime, not wall-clock time, so the measured span is unaffected by clock changes; the
	 * returned value must be passed back to endBatchesQuery.
	 */
	public long beginBatchesQuery() {
		long beginTime = SystemClock.uptimeMillis();
		KNetQueryStatistics statistics = mQueryStatistics;
		statistics.mBatchesQueryCount++;
		return beginTime;
	}

	public void addConnectCount() {
		KNetQueryStatistics statistics = mQueryStatistics;
		statistics.mQueryCount++;
	}


	/**
	 * Error code 0 means success. Codes -2 to -6 also raise a category counter, and any nonzero
	 * code counts as a failure. The list may be created here, so callers must keep the returned
	 * reference.
	 */
	public ArrayList<KNetWorkHelper.PostResult> collectErrorInfo(boolean isNetworkAvailable, int postsize,
			KNetWorkHelper.PostResult postResult,
			ArrayList<KNetWorkHelper.PostResult> errorResults) {
		if (postResult != null) {
			KNetQueryStatistics statistics = mQueryStatistics;
			switch (postResult.mErrorCode) {
				case -4:
					statistics.mNetErrorIOCount++;
					break;

				case -3:
					statistics.mNetErrorHostCount++;
					break;

				case -2:
					statistics.mNetErrorResponseCount++;

					// 404 is counted as a subset of response errors: a -2 with 404 raises both
					// counters, plus the failed count below.
					if ( postResult.mResponseCode == 404 ) {
						statistics.mNetErrorResponse404Count++;
					}
					break;

				case -6:
					statistics.mNetErrorTimeoutCount++;
					break;

				case -5:
					statistics.mNetErrorOtherCount++;
					break;

			}

			if (postResult.mErrorCode != 0) {
				statistics.mQueryFailedCount++;
				// Failures while offline are counted but not collected, so they are never
				// reported.
				if ( isNetworkAvailable ) {
					statistics.mOnlineFailedCount++;
					if (errorResults == null) {
						// Created lazily, so nothing is allocated when all posts succeed.
						errorResults = new ArrayList<KNetWorkHelper.PostResult>(3);
					}
					errorResults.add(postResult);
				}
			}
		}
		return errorResults;
	}


	public void endBatchesQuery(KCleanCloudGlue cleanCloudGlue,
								boolean isNetworkAvailable,
								long beginTime,
								int postsize,
								ArrayList<KNetWorkHelper.PostResult> errorResults,
								KNetWorkHelper.PostResult lastPostResult) {
		long endTime = SystemClock.uptimeMillis();
		KNetQueryStatistics statistics = mQueryStatistics;
		// Batch success depends only on the last result; failed retries before a final success
		// still leave the batch counted as successful.
		if (lastPostResult != null &&
				lastPostResult.mErrorCode == 0) {
			// estimated request header overhead
			statistics.mTotalPostSize += 320;

			statistics.mTotalPostSize += postsize;

			// estimated response header overhead
			statistics.mTotalResponseSize += 144;

			if (lastPostResult.mResponse != null) {
				// A content length of 0 or -1 means the length is unknown, so the real byte count
				// is used instead; for example, -1 with a 500-byte body adds 500 to the 144 above.
				if (lastPostResult.mContentLength == 0 ||
						lastPostResult.mContentLength == -1) {
					statistics.mTotalResponseSize += lastPostResult.mResponse.length;
				} else {
					statistics.mTotalResponseSize += lastPostResult.mContentLength;
				}
			}
		} else {
			statistics.mBatchesQueryFailedCount++;
			if (isNetworkAvailable) {
				statistics.mBatchesQueryOnlineFailedCount++;
			}
		}

		// The elapsed time is added whether the batch succeeded or failed.
		statistics.mQueryUseTime += (endTime - beginTime);
		// Each reported error carries whether the batch finally succeeded, so reports can separate
		// recovered failures from final ones.
		reportError(cleanCloudGlue, errorResults,
				postsize,
				lastPostResult != null &&
						lastPostResult.mErrorCode == 0);
	}

	private void reportError(KCleanCloudGlue cleanCloudGlue,
							ArrayList<KNetWorkHelper.PostResult> results,
							int postsize,
							boolean finalSuccess) {
		// Reporting is skipped when there is no glue, when reporting is disabled, or when no
		// errors were collected.
		if (cleanCloudGlue != null &&
				cleanCloudGlue.isReportEnable() &&
				results != null) {
			for (KNetWorkHelper.PostResult result : results) {
				reportError(cleanCloudGlue, result, postsize, finalSuccess);
			}
		}
	}

	private static final String TAG = "NetQueryStatisticsHelper";

	private void reportError(KCleanCloudGlue cleanCloudGlue,
			KNetWorkHelper.PostResult postResult,
			int postsize,
			boolean finalSuccess) {
		Log.e(TAG, "CleanCloud network query error, type:" + mQueryType + " ErrorCode:" + postResult.mErrorCode + " ResponseCode:" + postResult.mResponseCode);
		int connectionType = ConnectionTypeUtil.getConnectionType();
		int errcode = postResult.mErrorCode;
		// The error code is reported as a positive number, so -6 becomes 6.
		if ( errcode < 0 ) {
			errcode = errcode * -1;
		}

		KQueryFailedData reportdata = new KQueryFailedData();
		reportdata.m_query_type = mQueryType;
		if (mIsUseAbroadServer) {
			reportdata.m_is_abroad = true;
		} else {
			reportdata.m_is_abroad = false;
		}
		if (finalSuccess) {
			reportdata.m_retry_success = true;
		} else {
			reportdata.m_retry_success = false;
		}
		reportdata.m_network_type = connectionType;
		reportdata.m_error_code = errcode;
		reportdata.m_response_code = postResult.mResponseCode;
		reportdata.m_post_size = postsize;
		reportdata.m_failed_msg = postResult.mErrMsg;
		String report = reportdata.getStatisticsString();

		// The data is sent only when the application's access flag is set; otherwise only the log
		// line above is left.
		if (MoSecurityApplication.getInstance().hasAccess.get()) {
			cleanCloudGlue.reportData("cm_cleancloud_queryfailed", report);
		}

	}
}
