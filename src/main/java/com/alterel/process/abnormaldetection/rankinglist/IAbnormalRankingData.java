/*
 * Contract for one ranking item: app identity, start count, handled status, a root-only handle
 * action and unused days. It is Comparable so item lists can be sorted.
 */
package com.alterel.process.abnormaldetection.rankinglist;

import java.util.List;

interface IAbnormalRankingData extends Comparable<IAbnormalRankingData> {
    public enum Status {
        DEFAULT,        //初始状态
        UNHANDLED,      //未处理
        HANDLED_STOPPKG,//已停止
        HANDLED_UNINSTALL,  //清除完成
    }
    
    void initScene();
    boolean hasScene();
    String getPkgName();
    String getAppName();
    int getTotal();
    List<String> getSceneAction();
    void setStatus (IAbnormalRankingData.Status status);
    IAbnormalRankingData.Status getStatus();
    boolean isHandled( boolean asRoot );
    void handle( boolean asRoot ) ;
    /**
     * Takes a last-use timestamp in milliseconds, while getUnunsedDays returns the whole days
     * derived from it.
     */
    void setUnusedDays(long mLast) ;
    int getUnunsedDays();
}
