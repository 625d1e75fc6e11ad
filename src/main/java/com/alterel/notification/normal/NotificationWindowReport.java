/*
 * Defines a report for floating locker and header notification windows: constants name the window
 * type and the user or system action, and callers fill the three public fields before calling
 * initAndReport to send one record.
 */
package com.alterel.notification.normal;

import com.alterel.functionactivity.report.BaseTracer;

public class NotificationWindowReport extends BaseTracer{
	/**
	 * Locker notification.
	 */
	public static final int WINDOW_LOCKER = 1;
	/**
	 * Header notification.
	 */
	public static final int WINDOW_HEADER = 2;
	/**
	 * mOpType 操作
	 * 1-展示  2-自动关闭 3-点确认 4-点取消  5-替换
	 */
	public static final int OP_WINDOW_SHOW = 1;
	public static final int OP_AUTO_CLOSE = 2;
	public static final int OP_CLICK_OK = 3;
	public static final int OP_CLICK_CANCEL = 4;
	public static final int OP_WINDOW_REPLACE = 5;
	
	public int mOpType;
	public int mNotifyId;
    public int mWindowType;

	/**
	 * The no-argument form writes to a fixed default table, while the other constructor lets a
	 * caller choose the table.
	 */
	public NotificationWindowReport(){
		super("cmlite_lag_lockershow");
	}
	
	public NotificationWindowReport(String tableName) {
		super(tableName);
	}
	
	/**
	 * Copies the current field values into the columns op, reasonid and stype before report()
	 * runs, so the fields must be set first; unset fields go out as 0.
	 */
	public void initAndReport(){
	    this.set("op", mOpType);
        this.set("reasonid", mNotifyId);
        this.set("stype", mWindowType);
        this.report();
	}

}
