/*
 * Keeps decoded UBitmaps in memory under string keys, in two levels: a byte-sized LRU and an
 * access-ordered map of up to 15 soft references. Entries the LRU evicts move into the soft map,
 * and a soft hit in loadBitmap is promoted back into the LRU. cacheBitmap and loadBitmap do
 * nothing until initCache has created the LRU. notifyObserverWillDeleted records a view id, then
 * removes and recycles entries at both levels for which UBitmap.recycle(viewId) returns true.
 */
package com.alterel.bitmapcache;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;

import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class Cache{
    /**
     * 硬缓存图片最大为20M,一般4M
     */
    private final static int MAX_MEM_CACHE_SIZE = 20 * 1024 * 1024;
    /**
     * 软缓存图片15
     */
    private final static int SOFT_CACHE_SIZE = 15;
    
    private static BitmapLruCache bmpMap = null;
    private static BitmapLinkedHashMap bmpWeakMap = new BitmapLinkedHashMap(
            SOFT_CACHE_SIZE, 0.75f, true);
    
    private static int cacheSise = 0;
    
    /**
     * Holds every id passed to notifyObserverWillDeleted. ConvertImageEngine checks it before
     * caching a newly decoded bitmap.
     */
    public static HashSet<Integer> sRemovedViewId = new HashSet<Integer>();
    
    /**
     * 初始化图片缓存
     * 
     * @param context
     */
    @SuppressLint("NewApi")
    public static void initCache(Context context) {
        // Falls back to 24 MB when the service is missing or the query throws.
        int memClass = 24;
        ActivityManager activityMgr = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        if(activityMgr != null) {
            try {
                memClass = activityMgr.getMemoryClass();
            } catch (Exception e) {
            }
        }
        
        // One sixth of the memory class in bytes. For example, 24 gives 25165824 / 6 = 4194304,
        // and 192 gives 33554432, which is then capped at 20971520.
        cacheSise = 1024 * 1024 * memClass / 6;
        if(cacheSise > MAX_MEM_CACHE_SIZE)
            cacheSise = MAX_MEM_CACHE_SIZE;
        bmpMap = new BitmapLruCache(cacheSise);
    }
    
    /**
     * 将图片放入硬缓存
     * 
     * @param key
     * @param bmpRef
     */
    public static void cacheBitmap(String key, UBitmap bmpRef) {
        if(key == null || bmpRef == null || bmpMap == null) return;

        String realKey = key;
        // Adding an entry can evict older ones, which entryRemoved moves into the soft map.
        // Replacing the same key is not an eviction, so the old value is not kept.
        bmpMap.put(realKey, bmpRef);

    }
    
    public static UBitmap loadBitmap(String key) {
        if(key == null) return null;
        String realKey = key;
        
        UBitmap bitmap = null;
        if (realKey == null || bmpMap == null) {
            bitmap = null;
            return bitmap;
        }
        
        bitmap = bmpMap.get(realKey);
        if (bitmap != null) {
            // remove reports evicted=false to entryRemoved, so this temporary removal is not
            // copied into the soft map. The re-put marks the key as most recently used.
            bmpMap.remove(realKey);
            bmpMap.put(realKey, bitmap);
        } else {
            synchronized (bmpWeakMap) {
                SoftReference<UBitmap> bitmapRef = bmpWeakMap.get(realKey);
                if (bitmapRef != null) {
                    bitmap = bitmapRef.get();
                    if (bitmap != null) {
                        // Promotes the hit back into the LRU before dropping it from the soft map.
                        // The put may evict other entries into bmpWeakMap; the lock is reentrant,
                        // so this thread can take it again.
                        cacheBitmap(key, bitmap);
                        bmpWeakMap.remove(realKey);
                        return bitmap;
                    }
                    // A reference the collector has cleared is removed so it is not checked again.
                    bmpWeakMap.remove(realKey);
                }
                bitmap = null;
            }
        }
        return bitmap;
    }
    
    public static void notifyObserverWillDeleted(int viewId) {
        if (sRemovedViewId == null || bmpMap == null) {
            return;
        }

        sRemovedViewId.add(viewId);
        UBitmap bmp = null;
        String realKey = null;

        // Iterates a snapshot, so removing entries from the LRU during the loop does not disturb
        // the iteration.
        for(String kay : bmpMap.snapshot().keySet()) {
            realKey = kay;
            if(realKey == null) {
                continue;
            }
            bmp = bmpMap.get(realKey);
            if (null == bmp) continue;

            if (bmp.recycle(viewId)) {
                bmpMap.remove(realKey);
                bmp.recycle();
            }
        }

        if (null != bmpWeakMap) {

            synchronized (bmpWeakMap) {

                SoftReference<UBitmap> bmpRef = null;

                // Iterates over a copy because get on an access-ordered map reorders it, and that,
                // like the removals, would break iteration over the live map.
                BitmapLinkedHashMap bitmapMap = new BitmapLinkedHashMap(bmpWeakMap);

                // An empty soft map returns early, which skips the System.gc request below.
                if (null == bitmapMap || bitmapMap.size() == 0) {
                    return;
                }

                for(String kay : bitmapMap.keySet()) {
                    realKey = kay;
                    if(realKey == null) {
                        continue;
                    }
                    bmpRef = bmpWeakMap.get(realKey);

                    if (null == bmpRef || null == bmpRef.get()) continue;

                    if ((bmp = bmpRef.get()) != null && bmp.recycle(viewId)) {
                        bmpWeakMap.remove(realKey);
                        bmp.recycle();
                        bmpRef.clear();
                    }
                }
            }

            System.gc();
        }
    }
    
    /**
     * UBitmap内存缓存, 并同步到软引用缓存
     *
     */
    static class BitmapLruCache extends LruCache<String, UBitmap> {

        public BitmapLruCache(int maxSize) {
            super(maxSize);
        }
        
        @Override
        protected int sizeOf(String key, UBitmap value) {
            // The cost is row bytes times height, in bytes. For example, 400 row bytes × 100 rows
            // counts 40000 bytes against cacheSise.
            return (null != value) ? value.getRowBytes() * value.getHeight() : 0;
        }
        
        @Override
        protected void entryRemoved(boolean evicted, String key, UBitmap oldValue, UBitmap newValue) {
            // Only evictions made for size go to the soft map. Explicit removals and replacements
            // are discarded.
            if(oldValue == null || !evicted) return;
            
            synchronized (bmpWeakMap) {
                bmpWeakMap.put(key, new SoftReference<UBitmap>(oldValue));
            }
        }
        
    }
    

    /**
     * 
     * 软引用缓存
     * 
     */
    static class BitmapLinkedHashMap extends LinkedHashMap<String, SoftReference<UBitmap>> {
        private static final long serialVersionUID = 1173791871939464793L;
        
        public BitmapLinkedHashMap(int initialCapacity, float loadFactor,
                boolean accessOrder) {
            super(initialCapacity, loadFactor, accessOrder);
        }
        
        public BitmapLinkedHashMap(BitmapLinkedHashMap bmpMapRef) {
            super(bmpMapRef);
        }
        
        @Override
        protected boolean removeEldestEntry(Map.Entry<String,SoftReference<UBitmap>> eldest) {
            boolean ret = false;
            // Once an insert pushes the size above 15, the eldest entry is dropped, and its
            // UBitmap is cleared if it is still reachable.
            if (size() > SOFT_CACHE_SIZE) {
                SoftReference<UBitmap> bmpRef = eldest.getValue();
                if(null != bmpRef && null != bmpRef.get()){
                    UBitmap img = bmpRef.get();
                    img.clear();
                    img = null;
                    bmpRef.clear();
                    bmpRef = null;
                }
                ret = true;
            }
            return ret;
        }
    }
}
