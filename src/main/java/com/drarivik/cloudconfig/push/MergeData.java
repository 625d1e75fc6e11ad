/*
 * Holds one active abtest override: the exp_id to report, its end time in seconds (0 meaning no
 * end) and the key_value JSON text read by PushDataHelper.getMergeValue.
 */
package com.drarivik.cloudconfig.push;

public class MergeData {
	private String exp_id;
	private long exp_endtime;
	private String key_value;
	private String action;
	public MergeData(String exp_id, long exp_endtime, String key_value, String action) {
		super();
		this.exp_id = exp_id;
		this.exp_endtime = exp_endtime;
		this.key_value = key_value;
		this.action = action;
	}
	public String getExp_id() {
		return exp_id;
	}
	public void setExp_id(String exp_id) {
		this.exp_id = exp_id;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public long getExp_endtime() {
		return exp_endtime;
	}
	public void setExp_endtime(long exp_endtime) {
		this.exp_endtime = exp_endtime;
	}
	public String getKey_value() {
		return key_value;
	}
	public void setKey_value(String key_value) {
		this.key_value = key_value;
	}
}
