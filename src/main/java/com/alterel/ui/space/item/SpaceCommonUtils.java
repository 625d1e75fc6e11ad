/*
 * Measures the device volume, the internal shared volume and the removable card, and records each
 * one's free and total bytes in a map keyed by the STORAGE_* codes. It then classifies the device
 * as low on one of those volumes or as normal. The results are cached in static fields. A call
 * with calcAgain false copies the cached map into the caller's map and returns the cached state. A
 * recompute refills the container and keeps it as the new cache. When
 * EmulateSdCardUtils.s_bSdcardDataSame is true, the internal volume is not measured separately and
 * a device entry takes the place of the system entry.
 */
package com.alterel.ui.space.item;

import android.os.SystemProperties;

import com.alterel.common.Commons;
import com.alterel.common.StorageInsufficientCheckHelp;
import com.alterel.util.EmulateSdCardUtils;
import com.drarivik.cleaner.bean.StorageInfo;

import java.util.LinkedHashMap;

public class SpaceCommonUtils {
	public static final String EMPTY = "";
	
	public static final String INTERNAL_STORAGE_MOVE_DIRECTORY = ".cmbackup";
	
	public static final int STORAGE_SPACE_NORMAL_WHOLE = 1;
    public static final int STORAGE_SYSTEM_SPACE_LOW = 2;
    public static final int STORAGE_INTERNAL_SPACE_LOW = 3;
    public static final int STORAGE_SDCARD_SPACE_LOW = 4;
    public static final int STORAGE_DEVICE_SPACE_LOW = 5;
	
	/**
	 * Free and total bytes of one volume; calcAvailPercentage leaves the ratio to
	 * Commons.calcPercentage.
	 */
	public static class SpaceDistribute {
		public long available;
		public long total;
		
		public SpaceDistribute(long a, long t) {
			this.available = a;
			this.total = t;			
		}
		
		public int calcAvailPercentage() {
			 return Commons.calcPercentage(this.available, this.total);
		}
	}
	
	/**
	 * Cache for getStorageDistribution. It holds the container map of the last recompute itself,
	 * not a copy, so a caller that later edits that map also changes what cached calls copy out.
	 */
	private static LinkedHashMap<Integer, SpaceDistribute> sRecordMap = null;
	
	private static int mStorageState = 0;
	public static int getStorageDistribution(LinkedHashMap<Integer, SpaceDistribute> container, boolean calcAgain) {
		// The cache is used only after a recompute has stored a map; with a null container the
		// cached state is returned on its own.
		if (calcAgain == false && sRecordMap != null) {
			if (container != null) {
				container.putAll(sRecordMap);
			}
			
			return mStorageState;
		}
		
		if (container == null) {
			container = new LinkedHashMap<Integer, SpaceCommonUtils.SpaceDistribute>();
		}
		
		StorageInfo phoneStorageInfo = Commons.getDeviceStorageInfo();
        StorageInfo sdcardStorageInfo = Commons.getRemovableSdCardsStorageInfo(); 
        StorageInfo allsdcardStorageInfo = null; 
        if (EmulateSdCardUtils.s_bSdcardDataSame == false) {
        	allsdcardStorageInfo = Commons.getAllSdCardsStorageInfo();
        }

        
        long mSDcardSize = 0;
        long mSDcardUsedSize = 0;
        long mPhoneSize = 0;
        long mPhoneUsedSize = 0;  
        long mSystemSize = 0;
        long mSystemUsedSize = 0;

        long mAvailableSize = 0;
        long mTotalSize = 0;
        long totalUsed = 0;

        
        
        if (phoneStorageInfo != null && 0 != phoneStorageInfo.allSize) {
            // The system's low-storage threshold is not counted as free space
            long summyLow = SystemProperties.getLong("sys.memory.threshold.low", 0L);

            // Only the part of the threshold that fits in free space is removed: with 500 MB free
            // and an 800 MB threshold, free drops to 0 rather than going negative. The subtraction
            // is written into phoneStorageInfo itself, so the map entries built below see the
            // reduced value.
            summyLow = Math.min(phoneStorageInfo.freeSize, summyLow);
            phoneStorageInfo.freeSize -= summyLow;
            	
            mSystemSize = phoneStorageInfo.allSize;
            mSystemUsedSize = phoneStorageInfo.allSize - phoneStorageInfo.freeSize;

            totalUsed += mSystemUsedSize;
            mTotalSize += mSystemSize;
        }
         
        if (null != sdcardStorageInfo
                && 0 != sdcardStorageInfo.allSize) {
            mSDcardSize = sdcardStorageInfo.allSize;
            mSDcardUsedSize = sdcardStorageInfo.allSize - sdcardStorageInfo.freeSize;

            totalUsed += mSDcardUsedSize;
            	mTotalSize += mSDcardSize;
        }
         
        // The all-cards figure includes the removable card, so that card's size and used bytes are
        // subtracted: 64 GB across all cards with a 32 GB removable card leaves 32 GB for the
        // internal volume.
        if (null != allsdcardStorageInfo && 0 != allsdcardStorageInfo.allSize) {
        	mPhoneSize = allsdcardStorageInfo.allSize - mSDcardSize;
        	mPhoneUsedSize = allsdcardStorageInfo.allSize - allsdcardStorageInfo.freeSize - mSDcardUsedSize;
        		
         	totalUsed += mPhoneUsedSize;
        	mTotalSize += mPhoneSize;
        }

        // Free space summed over the volumes counted above; a volume reported with zero size adds
        // nothing.
        mAvailableSize = mTotalSize - totalUsed;
          

        if(container != null) {
          	container.clear();      	
          	
          	// LinkedHashMap keeps insertion order, so entries come out as system or device first,
          	// then internal, then removable card, with the whole-device total last.
          	if(EmulateSdCardUtils.s_bSdcardDataSame) {
          		if(phoneStorageInfo != null && 0 != phoneStorageInfo.allSize) {
          			container.put(STORAGE_DEVICE_SPACE_LOW, new SpaceDistribute(phoneStorageInfo.freeSize, mSystemSize));        			
          		}
          	} else {
	        	if(phoneStorageInfo != null && 0 != phoneStorageInfo.allSize) {
	            		container.put(STORAGE_SYSTEM_SPACE_LOW, new SpaceDistribute(phoneStorageInfo.freeSize, mSystemSize));
	        		}
	        
	            	if(mPhoneSize != 0) {
	            		container.put(STORAGE_INTERNAL_SPACE_LOW, new SpaceDistribute(mPhoneSize - mPhoneUsedSize, mPhoneSize));
	            	}
          	}
          	
	            	if(sdcardStorageInfo != null && 0 != sdcardStorageInfo.allSize) {
	            		container.put(STORAGE_SDCARD_SPACE_LOW, new SpaceDistribute(mSDcardSize - mSDcardUsedSize, mSDcardSize));
	            	}

	            	container.put(STORAGE_SPACE_NORMAL_WHOLE, new SpaceDistribute(mAvailableSize, mTotalSize));        		
	        	}
	        
          sRecordMap = container;

	
            	// Volumes are checked in the order system, internal, removable card. The first one
            	// found insufficient sets the state and returns it. An exception from the check
            	// leaves ret false, so that volume counts as sufficient.
            	if (mSystemSize != 0) {
	            	long free =  mSystemSize - mSystemUsedSize;
                boolean ret = false;		
                try {
                    ret = StorageInsufficientCheckHelp.isStorageInsufficeint(mSystemSize, free, 1);
    			} catch (Exception e) {

    			}
				
	            	if(EmulateSdCardUtils.s_bSdcardDataSame){
	            		if (ret) {
	                		mStorageState = STORAGE_DEVICE_SPACE_LOW;
	                		return mStorageState;
	                	}
	            	} else {
	                	if (ret) {
	                		mStorageState = STORAGE_SYSTEM_SPACE_LOW;
	                		return mStorageState;
	                	} 
	            	}
	            }
				
	            if (mPhoneSize != 0) {
	            	long free =  mPhoneSize - mPhoneUsedSize;
                boolean ret = false;		
                try {
                    ret = StorageInsufficientCheckHelp.isStorageInsufficeint(mPhoneSize, free, 2);
    			} catch (Exception e) {

    			}	
	            	
	                if (ret) {
						mStorageState = STORAGE_INTERNAL_SPACE_LOW;
	                	return mStorageState;
	                }
	            }
	            
	            if (mSDcardSize != 0) {
	            	long free =  mSDcardSize - mSDcardUsedSize;
                boolean ret = false;		
                try {
                    ret = StorageInsufficientCheckHelp.isStorageInsufficeint(mSDcardSize, free, 4);
    			} catch (Exception e) {

    			}	
	        
	                if (ret) {
						mStorageState = STORAGE_SDCARD_SPACE_LOW;
	                	return mStorageState;
	                } 
	            }
				
		// Reached when no measured volume is insufficient, including when no volume could be
		// measured at all.
		mStorageState = STORAGE_SPACE_NORMAL_WHOLE;
	        	return mStorageState;
	 }
}
