package com.huawei.android.hms.agent;

import android.app.Application;

import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

/**
 * Stand-in for Huawei's HMS agent, which can't be had here: there is no HMS to connect to, so no
 * token is handed back and nothing is deleted.
 */
public class HMSAgent {

    public static boolean init(Application application) {
        return false;
    }

    public static class Push {
        public static void getToken(GetTokenHandler handler) {
        }

        public static void deleteToken(String token) {
        }
    }
}
