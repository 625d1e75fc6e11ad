package com.alterel.model;

public class StayTimeInfo {
	
	private static StayTimeInfo instance = null;
	/**
	 * 扫描主界面停留时间  
	 */
	private int mainTime;
	/**
	 * 标准清理页面停留时间
	 */
	private int junkStdTime;
	/**
	 * 高级清理页面停留时间
	 */
	private int junkAdvTime;
	/**
	 * 清理任务停留时间
	 */
	private int taskTime;
	/**
	 * 移动程序停留时间
	 */
	private int apkMoveTime;
	private int apkManageTime;
	/**
	 * 卸载程序停留时间
	 */
	private int uninstallTime;
	
	/**
	 * Created on the first call. Later calls return the same instance.
	 */
	public static StayTimeInfo getInstance() {
		if(instance == null) {
			instance = new StayTimeInfo();
		}
		return instance;
	}
	
	/**
	 * @param time the time to add to mainTime
	 */
	public void addMainTime(int time) {
		// Times accumulate in an int, which wraps on overflow. A negative argument lowers the
		// total.
		this.mainTime += time;
	}
	/**
	 * @param time the time to add to junkStdTime
	 */
	public void addJunkStdTime(int time) {
		this.junkStdTime += time;
	}
	/**
	 * @param time the time to add to junkAdvTime
	 */
	public void addJunkAdvTime(int time) {
		this.junkAdvTime += time;
	}
	/**
	 * @param time the time to add to taskTime
	 */
	public void addTaskTime(int time) {
		this.taskTime += time;
	}
}
