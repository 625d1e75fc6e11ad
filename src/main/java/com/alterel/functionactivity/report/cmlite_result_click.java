/*
 * Tracer for cmlite_result_click. pageid and click start at 999 until pageId or click replaces
 * them.
 */
package com.alterel.functionactivity.report;

/**
 * 结果推荐
 */
public class cmlite_result_click extends BaseTracer {
	/**
	 * Fixed codes 1 to 3, while the setters accept any int.
	 */
	public static final int SPEED = 1;
	public static final int COOLING = 2;
	/*电池*/
	public static final int POWER_SAVING = 3;
	
	public cmlite_result_click() {
		super("cmlite_result_click");
		set("pageid", 999);
		set("click", 999);
	}

	public cmlite_result_click pageId(int pageId) {
		set("pageid", pageId);
		return this;
	}

	public cmlite_result_click click(int click) {
		set("click", click);
		return this;
	}
}
