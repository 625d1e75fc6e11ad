package com.alterel.ui.process;

/**
 * Page ids for the CPU screens. Each constant's value counts, not its place in the file: 15 is
 * listed before 14, and the numbers 3 to 6 are not used here.
 */
public class cm_task_stay {

	//清理之后的数据
	//=====普通清理(清完之后)=====
    public static final int PAGE_CPU_NORMAL = 2;
	//=====准备清理(进入之前显示配置)=====
	//=====	高温   =====
	public static final int PAGE_CPU_HIGH_TEMP_CHECKOUT =7;//开关打开
    public static final int PAGE_CPU_HIGH_TEMP_RECENT_CHECKOUT = 8; //开关 打开且 周期内且高于正常温度
    public static final int PAGE_CPU_HIGH_TEMP_NOCHECKOUT = 9;//开关关闭
	//=====	正常温度   =====
    public static final int PAGE_CPU_NORMAL_TEMP_CHECKOUT = 10;//开关打开
    public static final int PAGE_CPU_NORMAL_TEMP_NOCHECKOUT = 11;//开关关闭
	//=====	无温度 =====
    public static final int PAGE_CPU_NO_TEMP_CHECKOUT = 12;//开关打开
    public static final int PAGE_CPU_NO_TEMP_NOCHECKOUT = 13;//开关关闭
	//=====	充电下 =====
    public static final int PAGE_CPU_CHARGING_HIGH_TEMP_NOCHECKOUT = 15;// 开关打开不显示
	//=====	屏幕关 =====
    public static final int PAGE_CPU_SCERRNOFF_NOCHECKOUT = 14;//开关打开不显示
	//=====	温度优化=====
    public static final int PAGE_CPU_PROCESS_HIGH_TEMP = 16;//高
    public static final int PAGE_CPU_PROCESS_NORMAL_TEMP = 17;//正常
    public static final int PAGE_CPU_PROCESS_NO_TEMP = 18;//无温度
	//=====温度告警以及不告警=====
    public static final int PAGE_CPU_PROCESS_NORMAL_TEMP_MIDDLE = 19; //正常为低温
    public static final int PAGE_CPU_PROCESS_NORMAL_TEMP_HIGH = 20;// 正常为高温
    public static final int PAGE_CPU_ABNORMAL_CHECKOUT = 21; //温度异常
    

}
