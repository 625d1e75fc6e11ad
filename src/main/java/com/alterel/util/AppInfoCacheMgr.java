package com.alterel.util;

/**
 * Holds what the app-info cache table keeps for a package.
 */
public class AppInfoCacheMgr {

	/** One row: package, version code, type flag (game, other, unknown) and record time in minutes. */
	public static class AppInfoItem {
		public final String pkgName;
		public final int version;
		public final short typeFlag;
		public final int recTime;

		public AppInfoItem(String pkgName, int version, short typeFlag, int recTime) {
			this.pkgName = pkgName;
			this.version = version;
			this.typeFlag = typeFlag;
			this.recTime = recTime;
		}
	}
}
