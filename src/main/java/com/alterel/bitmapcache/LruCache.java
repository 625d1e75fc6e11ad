package com.alterel.bitmapcache;

/**
 * The platform's LRU cache under the name Cache uses.
 */
public class LruCache<K, V> extends android.util.LruCache<K, V> {
	public LruCache(int maxSize) {
		super(maxSize);
	}
}
