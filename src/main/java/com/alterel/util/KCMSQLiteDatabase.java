package com.alterel.util;

/**
 * The type of the scan-data database handle that SysCacheScanTask declares; the scan opens none,
 * so the type carries nothing yet.
 */
public class KCMSQLiteDatabase {
}
