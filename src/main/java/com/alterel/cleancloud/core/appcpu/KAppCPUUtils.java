package com.alterel.cleancloud.core.appcpu;

/**
 * Row keys of the app CPU databases.
 */
public class KAppCPUUtils {

	/** Key of the high frequency database's cpu table: id in bits 40-55, env in 32-39, version below. */
	public static long getPrimaryKey(short md5Id, byte envId, int versionCode) {
		return ((long) (md5Id & 0xffff) << 40) | ((long) (envId & 0xff) << 32) | (versionCode & 0xffffffffL);
	}

	/** Key of the cache database's cpu table: "<md5>_<env>_<version>". */
	public static String getCachePrimaryKey(String md5, byte envId, int versionCode) {
		return md5 + "_" + envId + "_" + versionCode;
	}
}
