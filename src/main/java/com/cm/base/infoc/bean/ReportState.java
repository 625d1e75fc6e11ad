package com.cm.base.infoc.bean;

/**
 * Report switch; records made while CLOSED are dropped.
 */
public enum ReportState {
	OPEN, CLOSED
}
