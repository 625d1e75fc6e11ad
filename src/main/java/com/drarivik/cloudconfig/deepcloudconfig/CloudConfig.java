package com.drarivik.cloudconfig.deepcloudconfig;

import com.drarivik.cloudconfig.init.CloudConfigEnv;
import com.drarivik.cloudconfig.push.PushDataHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cube config of this process, read from the first line of the cube file:
 * {"data":[{"func_type":"3","section":"s","key_value":"{...}"},...]}. It is read on first use and
 * again by reloadData.
 */
public class CloudConfig {
	private static final CloudConfig sInstance = new CloudConfig();
	private List<ConfigInfo> mInfos;

	public static CloudConfig getInstance() {
		return sInstance;
	}

	public synchronized void reloadData() {
		mInfos = load(PushDataHelper.getCubeFile(CloudConfigEnv.getContext()));
	}

	private synchronized List<ConfigInfo> infos() {
		if (mInfos == null) {
			reloadData();
		}
		return mInfos;
	}

	/** The key_value of the first entry for the func type and section, or null. */
	public String getData(int funcType, String section) {
		for (ConfigInfo info : infos()) {
			if (info.getFuncType() == funcType && info.getSection().equals(section)) {
				return info.getData();
			}
		}
		return null;
	}

	/** The entries of the func type whose section is the given one or matches it as a regex. */
	public List<ConfigInfo> getConfigInfoList(int funcType, String section) {
		List<ConfigInfo> list = new ArrayList<ConfigInfo>();
		if (section == null) {
			return list;
		}
		for (ConfigInfo info : infos()) {
			if (info.getFuncType() == funcType && (info.getSection().equals(section) || matches(info.getSection(), section))) {
				list.add(info);
			}
		}
		return list;
	}

	private static boolean matches(String text, String regex) {
		try {
			return text.matches(regex);
		} catch (PatternSyntaxException e) {
			return false;
		}
	}

	private static List<ConfigInfo> load(File file) {
		List<ConfigInfo> list = new ArrayList<ConfigInfo>();
		if (!file.isFile()) {
			return list;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line = reader.readLine();
			JSONArray data = line == null ? null : new JSONObject(line).optJSONArray("data");
			for (int i = 0; data != null && i < data.length(); i++) {
				JSONObject item = data.optJSONObject(i);
				if (item == null) {
					continue;
				}
				int funcType;
				try {
					funcType = Integer.parseInt(item.optString("func_type").trim());
				} catch (NumberFormatException e) {
					continue;
				}
				list.add(new ConfigInfo(funcType, item.optString("section"), item.optString("key_value")));
			}
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return Collections.unmodifiableList(list);
	}
}
