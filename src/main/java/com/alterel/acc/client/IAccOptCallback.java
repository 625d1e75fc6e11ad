package com.alterel.acc.client;

import java.util.List;

/**
 * Progress events for an opt run: begin, per-package progress, then end.
 */
public interface IAccOptCallback {
	
 // 回调值
	int CALLBACKVALUE_SUCCESS = 0;
	/**
	 * Result codes passed as iResultCode to onOptimizeProcess.
	 */
	int CALLBACKVALUE_FAILURE = -1;
	int CALLBACKVALUE_CANCEL = -2;
	
	/**
	 *  授权，需要用户去设置
	 *  @param [in]isSuccess：授权是否成功
	 *  @return void
	 */
	void onAuthorize(boolean isSuccess);

	
	/**
	 *  开始执行列表中的进程
	 *  @param [in]listPkg：进程包名
	 *  @param [in]optCode：回调标识
	 *  @return void
	 */
	 void onBeginOptimize(List<String> listPkg, int optCode);

	/**
	 *  当前处理的包名
	 *  @param [in]currPkg: 当前处理的包名
	 *  @return void
	 */
	 void onCurrProcess(String currPkg);


	/**
	 *  优化进度
	 *  @param [in]strPkg: 处理的包名
	 *  @param [in]optCode: 清理的时候是ACC_OPTCODE_FORCE_STOP
	 *  @param [in]iResultCode: 成功/失败(CALLBACKVALUE_FAILURE，CALLBACKVALUE_SUCCESS)
	 *  @param [in]bEnd：是否结束
	 *  @return void
	 */
	 void onOptimizeProcess(String strPkg, int optCode, int iResultCode, boolean bEnd);
	 

	/**
	 *  优化结束之后的回调
	 *  @return void
	 */
	 void onOptimizeEnd();
}
