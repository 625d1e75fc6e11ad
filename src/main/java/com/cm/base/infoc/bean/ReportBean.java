package com.cm.base.infoc.bean;

import android.content.ContentValues;

/**
 * One record for ReportManager. type: 1 plain, 2 active, 3 service active, 4 from a provider,
 * 5 encrypted, 8 push data.
 */
public class ReportBean {

	public int type;

	public String tableName;

	public ContentValues data;

}
