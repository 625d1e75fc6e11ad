/*
 * Holds integer codes for a main report category and its sub categories, which callers pass with
 * an info string to report.
 */
package com.alterel.exception;

public class ExceptionReporter {
	
	public static final int TYPE_SQLITE_CHECK            = 2;
	
	public static final int TYPE_SQLITE_SUB_DETECT       = 0;
	public static final int TYPE_SQLITE_SUB_TASK_DAO     = 1;
	
	public static final void report(int nMainType, int nSubType, final String info) {	}
	
}
