package com.alterel.cleancloud;

import java.util.Collection;
import java.util.Map;

public interface IKAppCPUCloudQuery{
	public class QueryStatusType {
		public final static int INVAILD = 0;
		//在库中找到相應的CPU信息
		public final static int FOUND = 1;
		//云端没有找到相應的CPU信息
		public final static int NOT_FOUND = 2;
		//未知，需要等待回调
		public final static int UNKNOWN = 3;
	}
	
	public class ResultSourceType{
		public final static int INVAILD = 0;
		public final static int CLOUD= 1;
		public final static int HFREQ= 2;
		public final static int CACHE= 3;
	}
	
	/**
	 * Object.clone copies the fields one by one. All three fields are immutable or primitive, so a
	 * clone shares no mutable state.
	 */
	public class AppCPUQueryParam implements Cloneable{
		private String mPkgName;
		private int    mPkgVersionCode;
		private byte   mEnvId;
		public AppCPUQueryParam(String pkg, int versioncode, byte envId){
			mPkgName = pkg;
			mPkgVersionCode = versioncode;
			mEnvId = envId;
		}
		
		/**
		 * The override is public so that callers outside this class can copy a param.
		 */
		@Override
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
		
		public String getPkgName(){
			return mPkgName;
		}
		
		public int getPkgVersionCode(){
			return mPkgVersionCode;
		}
		
		public byte getEnvId(){
			return mEnvId;
		}
	}
	
	public class ShowInfoResultType{
		public final static int UNKNOWN = 0;   // 查询未知
		public final static int SUCCESS = 3;   // 查询成功
	}
	
	/**
	 * The fields are public and may be null; toString prints null as an empty string.
	 */
	public class ShowInfo implements Cloneable{
		public String mExceptionDesc;
		public String mUpgradeDesc;
		public String mReplaceDesc;
		
		@Override
		public String toString(){
			StringBuilder buf = new StringBuilder();
			buf.append("[");
			buf.append("mExceptionDesc:");
			buf.append(mExceptionDesc == null ? "" : mExceptionDesc);
			
			buf.append("mUpgradeDesc:");
			buf.append(mUpgradeDesc == null ? "" : mUpgradeDesc);
			
			buf.append("mReplaceDesc:");
			buf.append(mReplaceDesc == null ? "" : mReplaceDesc);
			
			buf.append("]");
			return buf.toString();
		}
	}
	
	/**
	 * Defaults mark an unfilled result: status INVAILD, sign ID -1, show info UNKNOWN and source
	 * INVAILD.
	 */
	public class AppCPUQueryResult{
		public int mQueryStatus = QueryStatusType.INVAILD;
		//Sign ID, -1 means invalid 
		public int mSignId = -1; 
		//Please referrence to ShowInfoResultType
		public int mShowInfoResultType = ShowInfoResultType.UNKNOWN;
		//Please referrence to the definition of mResultSource
		public int mShowInfoResultSource = ResultSourceType.INVAILD;
		//Whether the result is representation, which means local language is not in query result
		public boolean mResultLangMissmatch = false;  
		//Whether the result is representation, which means local version dont matched query result
		public boolean mResultVerionMissmatch = false;
		//The result is expired. Cache used to record the the result.
		public boolean mResultExpired;
		//Package name of the suggested replacement app
		public String mReplacePkgName;
		//CPU max usage
		public byte mMaxCPUUsage = 0x0;
		//CPU avg usage
		public byte mAvgCPUUsage = 0x0;
		//Show descriptoions
		public ShowInfo mShowInfo;
		//The new version of the app can be upgrade
		public boolean mCanUpgrade = false;
		//Whether the app should be replaced
		public boolean mShouldReplaceApp;
		//Whether show "auto uninstall" tips
		public boolean mShowUninstallTips = false;
		
		@Override
		public String toString(){
			StringBuilder buf = new StringBuilder();
			buf.append("[");
			buf.append("mResultLangMissmatch:");
			buf.append(mResultLangMissmatch);
			buf.append(", ");
			buf.append("mMaxCPUUsage:");
			buf.append(mMaxCPUUsage);
			buf.append(", ");
			buf.append("mAvgCPUUsage:");
			buf.append(mAvgCPUUsage);
			buf.append(", ");
			buf.append("mShowInfo:");
			buf.append(mShowInfo == null ? "" : mShowInfo.toString());
			buf.append("]");
			
			return buf.toString();
		}
	}
	
	/**
	 * Bundles the param with its result for one entry delivered to
	 * IAppCPUQueryCallback.onGetQueryResult.
	 */
	public class AppCPUQueryData{
		public AppCPUQueryParam mQueryParam;
		public AppCPUQueryResult mResult;
		public String mLanguage;
		public int mResultSource;
		public int mErrorCode;
		public Object mInnerData;
	}
	
	public interface IAppCPUQueryCallback{
		public boolean checkStop();
		public void onGetQueryId(int queryId);
		/**
		 * isQueryEnd marks the last batch for this queryId; earlier calls may deliver partial
		 * collections.
		 */
		public void onGetQueryResult(int queryId, Collection<AppCPUQueryData> results, boolean isQueryEnd);
	}
	
	public boolean setLanguage(String lang);
	/**
	 * 用于该接口初始化等操作
	 * @return 返回操作是否成功
	 */
	public boolean initialize();
	/**
	 * 用于该接口资源回收等操作
	 */
	public void unInitialize();
	/**
	 * 查询异步接口,调用该接口后不用等待，函数立刻返回
	 * CleanCloud后台会调接口通知Owner接收到的查询数据
	 * @param queryParams - 指定查询结构时调用
	 * @return 返回操作是否成功
	 */
	public boolean queryAppCPUInfoAsync(Collection<AppCPUQueryParam> queryParams, IAppCPUQueryCallback callback);
	/**
	 * 查询同步接口
	 * 函数会等待所有查询结果才返回, 其中结果包含cache中已经过期但还没有异步向新服务器重新更新数据的
	 * @param queryParams - 指定查询结构时调用
	 * @return 返回查询结果
	 */
	public Map<AppCPUQueryParam, AppCPUQueryResult> queryAppCPUShowInfoSync(Collection<AppCPUQueryParam> queryParams);
	/**
	 * 等待异步查询接口同步
	 * @param timeout - 等待最大时间
	 * @param waitComplete - 是否等待所有队列任务完成， 为true表示等待所有异步队列查询请求，否则只等待最近的一条异步请求返回
	 * @return 参见 CleanCloudDef.WaitResultType
	 */
	public int waitForComplete(long timeout, boolean waitComplete);
}
