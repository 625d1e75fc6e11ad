/*
 * Holds one group of ranking items in insertion order and a fixed time window. The window ends at
 * construction time and starts one statistics period earlier. The adapter reads the window to
 * print the period length in days and iterates the items to sum their counts.
 */
package com.alterel.process.abnormaldetection.rankinglist;

import com.alterel.process.abnormaldetection.AbnormalDetectionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 排行榜-组实经 用于辅助{@link com.alterel.process.abnormaldetection.rankinglist.AbnormalRankingAdapter} 实现多组数据存放
 */
final class AbnormalRankingGroup {
    private final List<IAbnormalRankingData> mRankingList ;
    private long mFirstMillis ;
    private long mLastMillis  ;
    public AbnormalRankingGroup() {
        mRankingList = new ArrayList<IAbnormalRankingData>();
        // The window is set once here; adding items later never moves it.
        mLastMillis  = System.currentTimeMillis();
        mFirstMillis = mLastMillis - AbnormalDetectionUtils.RankingHelper.getStatisticsPeriodMillis() ;
    }

    /**
     * 返回统计日期最小时间
     * @return 返回概述里用
     */
    public long getFirstMillis () {
        return mFirstMillis ;
    }
    
    /**
     * 返回该组最大统计时间
     * @return
     */
    public long getLastMillis () {
        return mLastMillis ;
    }
    
    public void addData( IAbnormalRankingData data ) {
        mRankingList.add(data);
    }
    
    public IAbnormalRankingData getData( int position ) {
        // Positions outside 0 to size()-1 give null instead of throwing, which the adapter relies
        // on for bad child positions.
        return ( position < 0 || position >= mRankingList.size() ) ? null : mRankingList.get(position) ;
    }
    
    public int size() {
        return mRankingList.size() ;
    }
    
    public void clear() {
        mRankingList.clear();
    }
    
    public Iterator<IAbnormalRankingData> iterator() {
        return mRankingList.iterator() ;
    }
}
