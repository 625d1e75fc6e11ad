package com.drarivik.cleaner.bean;

/**
 * Total and free bytes of one storage, or of several added together.
 */
public class StorageInfo {
	public long allSize = 0;
	public long freeSize = 0;

	public StorageInfo() {
	}

	public StorageInfo(long allSize, long freeSize) {
		this.allSize = allSize;
		this.freeSize = freeSize;
	}
}
