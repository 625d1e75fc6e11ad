package com.huawei.hms.support.api.push;

import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.push.TokenResp;

/**
 * Stand-in for HMS's token result, which can't be had here.
 */
public class TokenResult {
    private Status status;
    private TokenResp tokenRes;

    public Status getStatus() {
        return status;
    }

    public TokenResp getTokenRes() {
        return tokenRes;
    }
}
