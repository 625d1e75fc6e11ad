/*
 * Collects figures from a process-cleaning session. These cover the entry point (mFrom, one of the
 * TASK_REPORT_FROM_* codes), the clean flags, the memory percentage, per-category counts and
 * sizes, and the removed processes. Callers fill the public fields directly.
 */
package com.alterel.model;

import com.alterel.func.process.ProcessModel;

import java.util.ArrayList;
import java.util.List;

public class ProcManagerInfoc{
    
        public final static int TASK_REPORT_FROM_MAIN = 1;
        public final static int TASK_REPORT_FROM_PUSH = 2;
        public final static int TASK_REPORT_FROM_RECOMMEND = 3;
        /**
    	 * 1 表明是从首页跳进来的；2 表明是从通知栏跳转进来的；3 表明是从桌面推荐进来的
    	 */
        public final static int TASK_REPORT_FROM_JUNK = 6;//从正常垃圾扫描来
        public final static int TASK_REPORT_FROM_MAIN_IN_LAST_CLEAN = 8;//从上次清理的总首页来
        public final static int TASK_REPORT_FROM_JUNK_IN_LAST_CLEAN = 12;
        public final static int TASK_REPORT_FROM_WIZARD= 14;
        public final static int TASK_REPORT_FROM_ABNORMAL_RANKING= 15;
        public final static int MENU_1 = 1;
        public static final String EXTRA_PUSH_REASON = "PushReason" ;
        public final static String TASK_REPORT_FROM_WHERE = "from_where";

	    public int mFrom = 0;
		public boolean mbHaveMultipleClean = false;
		public boolean mbHaveSingleClean = false;
		
		public int mMemUsedPer = 0;
		public int mNormalNum =0;
		public long mNormalSize = 0L; 
		public int mRootNum = 0;
		public long mRootSize = 0L; 
		public int mSysNum = 0;
		public long mSysSize = 0L;
		public long mRamSize = 0L;
		public int mMenu = 0;
		public int mVirusCount = 0;
		public long mCleanMemSizeOfOneKeyKb = 0;
		public int mIsCpuAbnormal = 0;
		/**
		 * Keeps the given model reference in mRemovedPm; duplicates and null are stored as given,
		 * since ArrayList accepts both.
		 */
		public void addRemovedProcessModel(ProcessModel pm){
			mRemovedPm.add(pm);
		}
		
		private boolean mbHaveReport = false;
		private List<ProcessModel> mRemovedPm = new ArrayList<ProcessModel>();
		
		public void markMenuClicked(int menu){
			// Bitwise OR accumulates menu flags, so marking MENU_1 twice still leaves mMenu at 1.
			mMenu |= menu;
		}

		public void reportInfoc(){
			if(!mbHaveReport){
				mbHaveReport = true;
			}
		}

	
}
