/*
 * Callback for the outcome of a cloud config fetch: a failure with a code and message, or success.
 */
package com.drarivik.cloudconfig.deepcloudconfig;

public interface SDKDataListener {

    /**
     * 云控数据拉取失败的错误码
     */
    public void onFaild(int errorCode,String msg);

    /**
     * 云控数据拉取成功
     */
    public void onSucceed();

}
