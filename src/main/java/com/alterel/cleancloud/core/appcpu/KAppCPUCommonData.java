package com.alterel.cleancloud.core.appcpu;

/**
 * Data the app CPU query keeps with each queried package.
 */
public class KAppCPUCommonData {
	public static class PkgQueryInnerData {
		/** MD5 of the lower-case package name, 32 hex digits. */
		public String mPkgMd5HexString;
		/** Its high 64 bits, the key of the high frequency database. */
		public long mPkgMd5Half;
		/** The package's id in the high frequency database. */
		public short mPkgMD5HalfID;
		/** KAppCPUUtils.getPrimaryKey of the package, env and version. */
		public long mPrimaryKey;
		/** KAppCPUUtils.getCachePrimaryKey of the package, env and version. */
		public String mCachePrimaryKey;
		/** Set when the package must not be asked on the network. */
		public boolean mForceNoNetQuery;
		/** Set when the result's text is not in the first language asked for. */
		public boolean mResultLangMissmatchInner;
	}
}
