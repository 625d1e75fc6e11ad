/*
 * Integer codes for cleanup categories and item types; TYPE_AD_FILE is derived from
 * TYPE_SYSTEM_CACHE and equals 6.
 */
package com.alterel.ui.space.newitem;

public interface IDataTypeInterface {
	
	int CATEGORY_TYPE_CACHE = 0x001;
	int CATEGORY_TYPE_APK = 0x003;
	int CATEGORY_TYPE_OTHER = 0x007;
	int CATEGORY_TYPE_MEMORY = 0x009;
	
	int TYPE_CATEGORY = 0x0000;
	int TYPE_SYSTEM_CACHE = 0x0001;
	int TYPE_AD_FILE = TYPE_SYSTEM_CACHE + 0x0005;
	int TYPE_APK_FILE = 0x0007;
	int TYPE_MEMORY = 0x000C;
}
