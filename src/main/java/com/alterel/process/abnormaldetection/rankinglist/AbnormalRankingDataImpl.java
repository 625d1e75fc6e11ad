/*
 * Wraps one frequent-start record as a ranking item. The package name and start count come from
 * the record, and the display label is looked up once at construction. The item holds a handled
 * status that defaults to DEFAULT, force-stops its package through the su executor when asked to
 * act as root, and checks the system's stopped flag to report whether it has been handled. Items
 * order by start count, highest first, and carry an unused-days figure that the adapter compares
 * against the two thresholds at the bottom.
 */
package com.alterel.process.abnormaldetection.rankinglist;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.alterel.autostarts.core.FreqStartDatabase;
import com.alterel.common.Commons;
import com.alterel.func.cache.LabelNameUtil;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.malware.SuExec;

import java.util.List;

public final class AbnormalRankingDataImpl implements IAbnormalRankingData {
    private IAbnormalRankingData.Status  mStatus     = IAbnormalRankingData.Status.DEFAULT ;
    private List<String>                 mListSceneAction;
    private boolean                      mSceneInited;
    private String                       mPkgName    ;
    private String                       mAppName    ;
    private int                          mTotal      ;
    private FreqStartDatabase.FreqStartRecord mRecord     ;
    private int                   		 mnUnusedDays;
    
    /**
     * The record must be non-null, since it is read at once; later changes to its count are not
     * reflected because the count is copied here.
     */
    public AbnormalRankingDataImpl( FreqStartDatabase.FreqStartRecord record ) {
        mRecord = record ;
        mPkgName    = mRecord.pkgName ;
        mAppName    = LabelNameUtil.getInstance().getLabelNameOut(mPkgName, null) ;
        mTotal      = mRecord.count ;
    }
    
    @Override
    public void initScene() {
        if( !mSceneInited ) {
            mSceneInited = true ;
        }
    }
    
    @Override
    public boolean hasScene() {
        return ( null != mListSceneAction && !mListSceneAction.isEmpty() ) ;
    }

    @Override
    public String getPkgName() {
        return mPkgName ;
    }
    
    @Override
    public String getAppName() {
        return mAppName ;
    }
    
    @Override
    public int getTotal() {
        return mTotal ;
    }
    
    @Override
    public List<String> getSceneAction() {
        return mListSceneAction ;
    }

    @Override
    public void setStatus (IAbnormalRankingData.Status status) {
        // A null status is stored as DEFAULT, so getStatus never returns null.
        mStatus = null == status ? IAbnormalRankingData.Status.DEFAULT : status ;
    }
    
    @Override
    public IAbnormalRankingData.Status getStatus() {
        return mStatus ;
    }

    @Override
    public boolean isHandled( boolean asRoot ) {
        // 不论是否有root, 直接取系统的停止状态
        final Context context = MoSecurityApplication.getInstance() ;
        // The result comes only from the system's stopped flag for the package, so the asRoot
        // argument does not change it.
        return ( Commons.FLAG_STOPPED == Commons.getPackageStopped(context, mPkgName) ) ;
    }
    
    @Override
    public void handle( boolean asRoot ) {
        // Does nothing when asRoot is false; the only action taken is a forced stop of the package
        // through su.
        if( asRoot ) {
            SuExec.getInstance().forceStopPackage(mPkgName);
        }
    }
    
    @Override
    public int compareTo( IAbnormalRankingData data ) {
        // Gives a higher count first. Example: this has 5, the other 12, so 12 - 5 = 7 and this
        // sorts after it. Equal counts fall back to the other item's name compared with this
        // one's, ignoring case, which orders ties from Z to A. If the other name is empty, the tie
        // stays 0.
        int result = data.getTotal() - mTotal ;
        if( result == 0 ) {
            final String appName = data.getAppName() ;
            if( !TextUtils.isEmpty(appName) ) {
                result = appName.compareToIgnoreCase(mAppName) ;
            }
        }
        return result ;
    }
    
    @Override
    public void setUnusedDays(long lLastUsedSystemTimeMS){
    	if(lLastUsedSystemTimeMS > 0){
    		// Takes whole days since the given last-use time, rounded down. Example: 3.5 days ago
    		// gives 3. A time in the future would give a negative value, so it is clamped to 0. A
    		// non-positive timestamp means no usage is known and also gives 0.
    		mnUnusedDays = (int) ((System.currentTimeMillis() - lLastUsedSystemTimeMS)/DateUtils.DAY_IN_MILLIS);
    		if(mnUnusedDays < 0){
    			mnUnusedDays = 0;
    		}
    	}else {
    		mnUnusedDays = 0;
    	}
    }
    
    @Override
    public int getUnunsedDays(){
    	return mnUnusedDays ;
    }
    
    /**
     * The adapter shows the short tip from 7 unused days and the long tip from 30 days, checking
     * the larger value first.
     */
    public static final int UNUSED_DAYS_LEVEL_1 = 7; 
	public static final int UNUSED_DAYS_LEVEL_2 = 30;
}
