/*
 * Constants plus a small builder for a share link. DeepLinkUrlParaObj gathers query parameters
 * into a suffix. getUrlPara joins that suffix to the fixed prefix and adds a locale parameter at
 * the end.
 */
package com.alterel.common;

import com.ixvatra.security.MoSecurityApplication;

public class DeepLinkUtils {

    //LINK_ID List
    public static final String  LINK_ID_SD_INSIGHT = "1000";
    public static final String  LINK_ID_CPU = "1001";


    public static final String LINK_URL_PARA_PREFIX = "http://share.example/activity/2015/phonescanning/index.html?";
    public static final String LINK_INBOUND_URI_PREFIX = "boostershare://story/";

    public static final String FB_ACTION_COMMON = "com.facebook.application.YOUR_FACEBOOK_APP_ID";

    public static class DeepLinkUrlParaObj {
        private String LINK_PARA_FEATURE = "feature=";
        private String LINK_PARA_SIZE = "&size=";
        /**
         * The locale is read once, when the object is built, from the application's current
         * configuration.
         */
        private String LINK_PARA_LOCALE = "&locale=" + MoSecurityApplication.getInstance().getResources().getConfiguration().locale;
        private String LINK_PARA_TEXT = "&text=";
        private String LINK_PARA_USER = "&un=";
        private String LINK_PARA_DAYS = "&days=";
        private String linkPostFix = "";

        public void setUrlPara_feature(String val) {
            // feature is put in front without an ampersand, so it comes first whatever order the
            // setters run in. For example, size("5") then feature("cpu") gives
            // "feature=cpu&size=5". Calling it twice puts both in front.
            linkPostFix = LINK_PARA_FEATURE + val + linkPostFix;
        }

        public void setUrlPara_size(String val) {
            linkPostFix = linkPostFix + LINK_PARA_SIZE + val;
        }

        public void setUrlPara_text(String val) {
            linkPostFix = linkPostFix + LINK_PARA_TEXT + val;
        }

        public void setUrlPara_user(String val) {
        }

        public void setUrlPara_days(String val) {
            linkPostFix = linkPostFix + LINK_PARA_DAYS + val;
        }

        public String getUrlPara() {
            // Values are added exactly as given, with no URL encoding.
            return DeepLinkUtils.LINK_URL_PARA_PREFIX + linkPostFix + LINK_PARA_LOCALE;
        }
    }
}
