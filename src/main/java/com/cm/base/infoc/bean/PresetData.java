package com.cm.base.infoc.bean;

/**
 * Host settings for page analysis: the table that gets one row per page visit.
 */
public class PresetData {

	public String pageTableName;

}
