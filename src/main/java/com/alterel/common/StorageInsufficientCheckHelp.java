package com.alterel.common;

import com.drarivik.cleaner.bean.StorageInfo;

/**
 * Decides when a storage is nearly full: less than a tenth of it free, or (for the system
 * partition, where the phone itself needs room) less than 200 MB free.
 */
public class StorageInsufficientCheckHelp {
	/** Storage kinds, as bits. */
	public static final int TYPE_SYSTEM = 1;
	public static final int TYPE_INTERNAL_SDCARD = 2;
	public static final int TYPE_REMOVABLE_SDCARD = 4;

	private static final int LOW_FREE_PERCENT = 10;
	private static final long LOW_SYSTEM_FREE_BYTES = 200L * 1024 * 1024;

	/**
	 * A storage of size 0 is never insufficient; a negative size or free value is an error.
	 */
	public static boolean isStorageInsufficeint(long total, long free, int type) {
		if (total < 0 || free < 0) {
			throw new IllegalArgumentException("total = " + total + ", free = " + free);
		}
		if (total == 0) {
			return false;
		}
		if (free * 100 < total * LOW_FREE_PERCENT) {
			return true;
		}
		return type == TYPE_SYSTEM && free < LOW_SYSTEM_FREE_BYTES;
	}

	/**
	 * Whether the system partition, the internal card or a removable card is nearly full now.
	 */
	public static boolean checkStorageWhetherInsufficient() {
		return isInsufficient(Commons.getDeviceStorageInfo(), TYPE_SYSTEM)
				|| isInsufficient(Commons.getInternalSdCardsStorageInfo(), TYPE_INTERNAL_SDCARD)
				|| isInsufficient(Commons.getRemovableSdCardsStorageInfo(), TYPE_REMOVABLE_SDCARD);
	}

	private static boolean isInsufficient(StorageInfo info, int type) {
		return info != null && isStorageInsufficeint(info.allSize, Math.max(0, info.freeSize), type);
	}
}
