/*
 * Derives a clean level from a threshold percentage: 95 and up gives 2, 90 to 94 gives 1, and
 * below 90 gives 0. For example, 92 gives level 1. The percentage itself is kept unchanged.
 */
package com.alterel.func.process;

public class ProcessSettingsInfoc {

	/* 自动清理 */
	private int bAutoClean;
	/* 阀值 */
	private int mPercentage;
	/* 默认不上报 */
	private boolean bReported = false;
	/* 清理等级*/
	private int mCleanLevel;
	
	/**
	 * 根据百分比设置清理等级
	 * @param nPct 百分比
	 */
	public void setPercentage(int nPct){
		if (nPct >= 95) {
			mCleanLevel = 2;
		} else if (nPct >= 90) {
			mCleanLevel = 1;
		} else {
			mCleanLevel = 0;
		}
		mPercentage = nPct;
	}
	
	public void reportInfoc() {
		if (!bReported) {
			bReported = true;
		}
	}
}
