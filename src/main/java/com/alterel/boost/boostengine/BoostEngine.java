/*
 * Holds integer constants only. The task values are single distinct bits, 1 through 0x80, so they
 * can be combined with OR and tested with AND. The source values are small sequential ints.
 */
package com.alterel.boost.boostengine;

public class BoostEngine{
	
	public static final int BOOST_TASK_MEM       = 0x0001;
	public static final int BOOST_TASK_CPUTEMP   = 0x0002;
	public static final int BOOST_TASK_AUTOSTART = 0x0004;
	public static final int BOOST_TASK_ABNORMAL  = 0x0008;
	public static final int BOOST_TASK_POWER_SAVE= 0x0010;
	public static final int BOOST_TASK_JUNKAPK   = 0x0020;
	public static final int BOOST_TASK_JUNKAD    = 0x0040;
	public static final int BOOST_TASK_JUNKSYSCACHE = 0x0080;
	
	/**
	 * 一键加速的来源默认
	 * */
	public static final int FROM_DEFAULT= 0;
	/**
	 * 一键加速的来源 从垃圾处理给那个页面过来
	 * */
	public static final int FROM_JUNK= 1;
	/**
	 * 一键加速来源游戏加速
	 * */
	public static final int FROM_GAMEBOOST= 2;
	/**
	 * 节省页面历当主页
	 * */
	public static final int FROM_POWER_PAGE= 3;
	
}
