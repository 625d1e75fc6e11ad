package com.huawei.android.hms.agent.push.handler;

import com.huawei.hms.support.api.push.TokenResult;

/**
 * Stand-in for the HMS agent's token callback, which can't be had here.
 */
public interface GetTokenHandler {
    void onResult(int rtnCode, TokenResult tokenResult);
}
