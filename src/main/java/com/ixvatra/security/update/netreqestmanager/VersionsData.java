/*
 * Turns the version server's JSON into an id-to-version map and two host lists. dataParser builds
 * all three in locals and swaps them in together only after the whole text has parsed, so readers
 * never see a mix of old and new data. Every method holds the object's lock. The getters hand out
 * the current objects themselves, not copies.
 */
package com.ixvatra.security.update.netreqestmanager;

import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer of getversions.php: {"versions":{"<item id>":"<version>",...},
 * "ips":{"cn":["host",...],"en":["host",...]}}. The hosts are the fallback servers used when the
 * version server's name can't be resolved.
 */
public class VersionsData {
	private ArrayMap<String, String> mVersions = new ArrayMap<String, String>();
	private List<String> mIpsCn = new ArrayList<String>();
	private List<String> mIpsEn = new ArrayList<String>();

	/** Keeps the previous data when the text is not a version answer. */
	public synchronized boolean dataParser(String json) {
		if (json == null || json.length() == 0) {
			return false;
		}
		try {
			JSONObject root = new JSONObject(json);
			// getJSONObject throws when "versions" is absent, so such text is rejected. "ips" is
			// optional and leaves both lists empty.
			JSONObject versions = root.getJSONObject("versions");
			ArrayMap<String, String> map = new ArrayMap<String, String>();
			for (Iterator<String> it = versions.keys(); it.hasNext();) {
				String id = it.next();
				map.put(id, versions.getString(id));
			}
			List<String> cn = new ArrayList<String>();
			List<String> en = new ArrayList<String>();
			JSONObject ips = root.optJSONObject("ips");
			if (ips != null) {
				readList(ips.optJSONArray("cn"), cn);
				readList(ips.optJSONArray("en"), en);
			}
			// The fields are assigned only after every step has succeeded, so a JSONException
			// leaves all three from the last good parse.
			mVersions = map;
			mIpsCn = cn;
			mIpsEn = en;
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	private static void readList(JSONArray array, List<String> out) {
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// Entries that give null or empty text are skipped, so the lists hold only
				// non-empty strings.
				String s = array.optString(i, null);
				if (s != null && s.length() > 0) {
					out.add(s);
				}
			}
		}
	}

	/**
	 * This is the live map, and a later successful parse replaces it rather than changing it.
	 */
	public synchronized ArrayMap<String, String> getVersionData() {
		return mVersions;
	}

	public synchronized int getMapSize() {
		return mVersions.size();
	}

	public synchronized List<String> getVersionIps(boolean cn) {
		return cn ? mIpsCn : mIpsEn;
	}
}
