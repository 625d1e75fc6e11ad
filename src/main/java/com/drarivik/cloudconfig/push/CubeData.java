/*
 * Holds one pending update for the cube file: its key_value JSON text and the whole data object
 * that is appended when no matching entry exists yet.
 */
package com.drarivik.cloudconfig.push;

import org.json.JSONObject;

public class CubeData {
	private String key_value;
	private JSONObject dataJson;
	public CubeData(String key_value, JSONObject dataJson) {
		super();
		this.key_value = key_value;
		this.dataJson = dataJson;
	}
	public String getKey_value() {
		return key_value;
	}
	public void setKey_value(String key_value) {
		this.key_value = key_value;
	}
	public JSONObject getDataJson() {
		return dataJson;
	}
	public void setDataJson(JSONObject dataJson) {
		this.dataJson = dataJson;
	}
	
}
