package com.alterel.kinfoc;

/**
 * Posts httpData to url and reports the outcome through the listener.
 */
public interface IHttpSender {

	/** HTTP发送的结果监听接口。 */
	public interface OnResultListener {

		/** 成功回调函数。 */
		void onSuccess(long flow, KHttpData data);

		/** 失败回调函数。 */
		void onFail(KHttpData data);

	}

	/**
	 * Http数据上报接口。
	 * 
	 * @param httpData
	 * @param url
	 * @param listener
	 */
	void send(final KHttpData httpData, final String url,
			final OnResultListener listener);

}
