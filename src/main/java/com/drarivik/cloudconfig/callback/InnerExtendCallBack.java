/*
 * Adds the channel, minimum SDK, OS, product, MCC and MNC values a host supplies to the base
 * callback.
 */
package com.drarivik.cloudconfig.callback;

public interface InnerExtendCallBack extends InnerCallBack {

    public String getRealChannelId();

    public String getMinSdk();

    public String getOs();

    public String getProduct();

    public String getMCC();

    public String getMNC();
}
