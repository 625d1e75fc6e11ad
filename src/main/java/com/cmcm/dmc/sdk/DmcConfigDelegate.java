package com.cmcm.dmc.sdk;

/**
 * The host's config values (cloud config): categorize is the config group, module the section.
 */
public interface DmcConfigDelegate {

	String getStringValue(Integer categorize, String module, String value, String def);

	boolean getBoolValue(Integer categorize, String module, String value, boolean def);

	int getIntValue(Integer categorize, String module, String value, int def);

	long getLongValue(Integer categorize, String module, String value, long def);

	double getDoubleValue(Integer categorize, String module, String value, double def);
}
