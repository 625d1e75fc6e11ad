/*
 * Bundles what is known about one app flagged for abnormal CPU use: the detected app, the
 * parameters of the cloud CPU query, the result it returned, and the tips, details and links shown
 * to the user. Each part is set on its own through a getter/setter pair, so any of them may be
 * null until filled.
 */
package com.alterel.func.process;

import com.alterel.cleancloud.IKAppCPUCloudQuery;
import com.alterel.watcher.AbnormalCpuApp;

public class CpuAbnormalTotalModel {
	public AbnormalCpuApp getAbnoramlApp() {
		return abnoramlApp;
	}
	public void setAbnoramlApp(AbnormalCpuApp abnoramlApp) {
		this.abnoramlApp = abnoramlApp;
	}
	public IKAppCPUCloudQuery.AppCPUQueryParam getQueryParam() {
		return queryParam;
	}
	public void setQueryParam(IKAppCPUCloudQuery.AppCPUQueryParam queryParam) {
		this.queryParam = queryParam;
	}
	public IKAppCPUCloudQuery.AppCPUQueryResult getQueryResult() {
		return queryResult;
	}
	public void setQueryResult(IKAppCPUCloudQuery.AppCPUQueryResult queryResult) {
		this.queryResult = queryResult;
	}
	public CpuShowUIInfo getShowInfo() {
		return showInfo;
	}
	public void setShowInfo(CpuShowUIInfo showInfo) {
		this.showInfo = showInfo;
	}
	private AbnormalCpuApp abnoramlApp;
	private IKAppCPUCloudQuery.AppCPUQueryParam queryParam;
	private IKAppCPUCloudQuery.AppCPUQueryResult queryResult;
	private CpuShowUIInfo showInfo;
	
	/**
	 * This is a non-static inner class, so creating one needs an enclosing CpuAbnormalTotalModel
	 * instance.
	 */
	public class CpuShowUIInfo {
		public String mUpdateTips;
		public String mUpdateUrl;
		public String mDetails;
		public String mDetailUrl;
		public String mSpecialistNum;
	}
}
