package com.huawei.hms.support.api.entity.push;

/**
 * Stand-in for HMS's token response, which can't be had here.
 */
public class TokenResp {
    private String token;

    public String getToken() {
        return token;
    }
}
