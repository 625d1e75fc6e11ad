package com.alterel.cleancloud;

/**
 * Cache cloud query types shared with the junk scan.
 */
public interface IKCacheCloudQuery {
	/** Description text of a cache item; "%s" in it stands for the app's name. */
	class ShowInfo {
		private static final String APP_NAME_TAG = "%s";

		public static boolean isDescriptionNeedFormat(String desc) {
			return desc != null && desc.contains(APP_NAME_TAG);
		}

		public static String getFormatedDescription(String desc, String appName) {
			return isDescriptionNeedFormat(desc) && appName != null ? desc.replace(APP_NAME_TAG, appName) : desc;
		}
	}
}
