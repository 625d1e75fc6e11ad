package com.cm.base.infoc.bean;

/**
 * Networks on which batched records may be sent.
 */
public enum NetworkState {
	ONLY_WIFI, All
}
