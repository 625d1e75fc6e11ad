package com.alterel.cleancloud.core.commondata;

/**
 * Counters of one clean cloud query kind's network use since they were last cleared.
 */
public class KNetQueryStatistics {
	public int mBatchesQueryCount;
	public int mBatchesQueryFailedCount;
	public int mBatchesQueryOnlineFailedCount;
	public int mQueryCount;
	public int mQueryFailedCount;
	public int mOnlineFailedCount;
	public int mNetErrorIOCount;
	public int mNetErrorHostCount;
	public int mNetErrorResponseCount;
	public int mNetErrorResponse404Count;
	public int mNetErrorTimeoutCount;
	public int mNetErrorOtherCount;
	public long mTotalPostSize;
	public long mTotalResponseSize;
	public long mQueryUseTime;
}
