package com.alterel.commonactivity;

/**
 * Told when the app's configuration (for example its language) has changed.
 */
public interface ConfigChangeCallBack {
	void onConfigChange();
}
