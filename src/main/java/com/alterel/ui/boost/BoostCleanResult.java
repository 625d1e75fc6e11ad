/*
 * Holds the figures from one boost run in public fields on a single, lazily created instance, so
 * one screen can fill them in and another can read them. clearResult puts every field back to its
 * default before the next run.
 */
package com.alterel.ui.boost;

import com.alterel.autostarts.core.FreqStartApp;

import java.util.List;

public class BoostCleanResult {
    
    private static BoostCleanResult mInstance =null;
    
    public int  mBoostedPercent = 0;
    
    public int mCanBoostPercent = 0;
    
    public long mBoostedMemorySize = 0;   //清理出来的内存数。
    
    public List<FreqStartApp> mLaggingAutoStartList = null;
    
    public List<String> mLaggingCpuList = null;   //耗电的CPU
    
    public boolean    mIsLaggingFixed = false;  //影响卡顿问题的修复结果，true为成功，false为失败。
    
    public int    mBoostedTemp = 0;            //降温了几度
    
    public int    mCurrentTemp = 0;
    
    public int mAutostartBoostingCount;                 // 加速页面，有多少个要加速自启的应用： -- 剩余自启没加速的
    
    public boolean mIsAutostartBoostSuccess;          //自启加速是否成功，false为失败，true为成功;
    
    public int mCurMemPercent;
    
   /**
    * Creates the instance on the first call, and later calls return that same object.
    */
   public static BoostCleanResult getInstance()
    {
        if(mInstance == null){
            mInstance = new BoostCleanResult();
        }
        
       return mInstance; 
    }
    
   /**
    * Lists are cleared before being set to null, so any caller still holding a reference to one
    * also sees it emptied.
    */
   public void clearResult()
   {
       mBoostedPercent = 0;
       mCanBoostPercent = 0;
       mBoostedMemorySize = 0;
       mIsLaggingFixed = false;
       mBoostedTemp = 0;
       mCurrentTemp = 0;  
       mAutostartBoostingCount = 0;
       mIsAutostartBoostSuccess = false;
       mCurMemPercent = 0;
       if (mLaggingAutoStartList != null) {
           mLaggingAutoStartList.clear();
           mLaggingAutoStartList = null;
       }
       
       if (mLaggingCpuList != null) {
           mLaggingCpuList.clear();
           mLaggingCpuList = null;
       }

             
   }

}
