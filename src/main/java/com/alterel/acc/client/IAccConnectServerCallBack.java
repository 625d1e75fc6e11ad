package com.alterel.acc.client;

/**
 * onServiceConnected can fire more than once: true on connect, false on disconnect.
 */
public interface IAccConnectServerCallBack {
	
	/**
	 *  与服务器连接结果，成功连接返回true，否则返回false
	 *  @param [in]bConnect：成功连接返回true，否则返回false
	 *  @return void
	 */
	 void onServiceConnected(boolean bConnect);//成功连接；断开连接
    /** server 进程死亡时回调 */
    void onServiceDeath();

}
