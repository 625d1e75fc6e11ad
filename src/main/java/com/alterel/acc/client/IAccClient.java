package com.alterel.acc.client;

import android.content.Context;

import java.util.List;

/**
 * Contract for the acceleration client. opt and cancel return these codes, and negative values are
 * failures.
 */
public interface IAccClient {
	
	int ACC_OPTCODE_FORCE_STOP = 1; //加速清理
	
	int ACCRETUNVALUE_SUCCESS = 0; //成功
	int ACCRETUNVALUE_SERVERINVALID = -1; //服务连接不可用，未调用connectToAccServer
	int ACCRETUNVALUE_ACCESSIBILITYINVALID = -2; //一键加速开关不可用
	/**
	 * AccClient itself produces only SUCCESS from the service, SERVERINVALID or
	 * ACCESSIBILITYINVALID. RUNING and PARAMETER can reach callers only from the service.
	 */
	int ACCRETUNVALUE_RUNING = -3; 	// 已经运行
	int ACCRETUNVALUE_PARAMETER = -4; //参数不合法	
	
	/**
	 *  判断是否连接了一键加速的服务
	 *  @return 已经连接true，否则false
	 */
	 boolean isConnectToAccServer();
	
	/**
	 *  连接一键加速服务器
	 *  @param [in]applicationContext: context
	 *  @param [in]callBack：回调函数(连接成功和取消)
	 *  @return 绑定成功true，否则false
	 */
	 boolean connectToAccServer(Context applicationContext, IAccConnectServerCallBack callBack);

	/**
	 *  解除绑定
	 *  @return void
	 */
	 void unBindService();

	/**
	 *  判断是否授权一键加速的辅助服务功能
	 *  @return 已授权true，否则false
	 */
	 boolean isAccAuthorized();
	
	/**
	 *  一键加速清理
	 *  @param [in]optCode: 操作标识(具体查看具体操作)
	 *  @param [in]listPkg：需要查杀的进程包名
	 *  @return int:具体看ACCRETUNVALUE_*
	 */
	 int opt(int optCode, List<String> listPkg);

	
	/**
	 *  取消当前的操作
	 *  @return int:具体看ACCRETUNVALUE_*
	 */
	 int cancel();
	
	
	/**
	 *  设置返回Activity
	 *  @return void
	 */
	 void setReturnActivity(String actName);
}
