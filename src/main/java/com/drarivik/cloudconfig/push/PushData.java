/*
 * Holds one parsed line of the merge file: the raw line text (kept so it can be written back), its
 * exp_id, unixtime, end time, action and data object. Recall entries carry null data. Instances
 * are ordered by unixtime so that PushDataHelper can sort them and apply older entries before
 * newer ones.
 */
package com.drarivik.cloudconfig.push;

import org.json.JSONObject;

public class PushData implements Comparable<PushData>{
	private String line;
	private String exp_id;
	private long unixtime;
	private long exp_endtime;
	private String action;

	public long getExp_endtime() {
		return exp_endtime;
	}

	public void setExp_endtime(long exp_endtime) {
		this.exp_endtime = exp_endtime;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	private JSONObject data;

	public PushData(String line, String exp_id, long unixtime, long exp_endtime, String action, JSONObject data) {
		super();
		this.line = line;
		this.exp_id = exp_id;
		this.unixtime = unixtime;
		this.exp_endtime = exp_endtime;
		this.action = action;
		this.data = data;
	}

	public String getLine() {
		return line;
	}

	public void setLine(String line) {
		this.line = line;
	}

	public String getExp_id() {
		return exp_id;
	}

	public void setExp_id(String exp_id) {
		this.exp_id = exp_id;
	}

	public long getUnixtime() {
		return unixtime;
	}

	public void setUnixtime(long unixtime) {
		this.unixtime = unixtime;
	}

	public JSONObject getData() {
		return data;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}

	/**
	 * Orders by unixtime, smallest first, so Collections.sort in initMergeData puts older entries
	 * first and later entries merge over them.
	 */
	@Override
	public int compareTo(PushData another) {
		return (int) (this.unixtime - another.unixtime);
	}
}
