package com.alterel.utilext;

/**
 * The same shared worker thread as com.alterel.watcher.BackgroundThread, under the name that some
 * files import.
 */
public class BackgroundThread extends com.alterel.watcher.BackgroundThread {
	private BackgroundThread() {
	}
}
