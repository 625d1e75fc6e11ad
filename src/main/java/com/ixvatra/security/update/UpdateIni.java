package com.ixvatra.security.update;

import java.util.Collection;

/**
 * Reads the update inis. The version ini's [version] section lists "data", each file id with its
 * new version (and an optional "_minvercode"), "alterel.apk", and the switches "apk_switch" and
 * "data_switch"; its [info] section points at the info ini. An optional [switch] section maps APK
 * version patterns ('*' and '?') to an APK switch. The info ini has a [global] description and one
 * section per download: "id" for the full file and "id:pattern" for a delta from the local
 * versions that match the pattern.
 */
public class UpdateIni {
	private static final String SEP = ":";

	/** One download as an ini section describes it. */
	public static class Item {
		public String path;
		public String path2;
		public String md5;
		public String md5Target;
		public int size;
		public boolean compressed;
		public String version;
		public int delta;

		public void init() {
			path = null;
			path2 = null;
			md5 = null;
			md5Target = null;
			size = 0;
			compressed = false;
			version = null;
			delta = 0;
		}

		/** A missing section resets the item. */
		public void initFromIni(IniResolver ini, String section) {
			init();
			if (ini == null || section == null) {
				return;
			}
			path = ini.getValue(section, "path");
			path2 = ini.getValue(section, "path2");
			md5 = ini.getValue(section, "md5");
			md5Target = ini.getValue(section, "md5_target");
			size = toInt(ini.getValue(section, "size"));
			compressed = toInt(ini.getValue(section, "compressed")) != 0;
			version = ini.getValue(section, "version");
			delta = toInt(ini.getValue(section, "delta"));
		}

		/** Disk space the download needs: a packed file is unpacked beside it. */
		public int evaluateSize() {
			return (compressed || delta == 1) ? size * 2 : size;
		}
	}

	static int toInt(String value) {
		if (value == null) {
			return 0;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A missing or unreadable switch is 0. */
	public static int switchTranslate(String value) {
		return toInt(value);
	}

	/** The APK switch for apkVersion: a matching [switch] pattern wins over [version] apk_switch. */
	public static int parseUpdateSwitch(IniResolver ini, String apkVersion) {
		if (ini == null) {
			return 0;
		}
		if (apkVersion != null) {
			for (String pattern : ini.getAllKey("switch")) {
				if (wildcardMatch(pattern, apkVersion)) {
					return switchTranslate(ini.getValue("switch", pattern));
				}
			}
		}
		return switchTranslate(ini.getValue("version", "apk_switch"));
	}

	/** The first "id:pattern" section whose pattern matches version, else "id" if present, else null. */
	public static String matchWildcard(IniResolver ini, String fileId, String version) {
		if (ini == null || fileId == null) {
			return null;
		}
		Collection<String> sections = ini.getAllSection();
		if (version != null) {
			String prefix = fileId + SEP;
			for (String s : sections) {
				if (s.startsWith(prefix) && wildcardMatch(s.substring(prefix.length()), version)) {
					return s;
				}
			}
		}
		return sections.contains(fileId) ? fileId : null;
	}

	/** The full file when the ini has one, else whatever matches. */
	public static String matchFullUpdateBranch(IniResolver ini, String fileId, String version) {
		if (ini != null && fileId != null && ini.getAllSection().contains(fileId)) {
			return fileId;
		}
		return matchWildcard(ini, fileId, version);
	}

	/** A delta from the local version when the ini has one, else the full file. */
	public static String matchPreferDelta(IniResolver ini, String fileId, String version) {
		return matchWildcard(ini, fileId, version);
	}

	static boolean wildcardMatch(String pattern, String text) {
		int p = 0, t = 0, star = -1, mark = 0;
		while (t < text.length()) {
			if (p < pattern.length() && (pattern.charAt(p) == '?' || pattern.charAt(p) == text.charAt(t))) {
				p++;
				t++;
			} else if (p < pattern.length() && pattern.charAt(p) == '*') {
				star = p++;
				mark = t;
			} else if (star >= 0) {
				p = star + 1;
				t = ++mark;
			} else {
				return false;
			}
		}
		while (p < pattern.length() && pattern.charAt(p) == '*') {
			p++;
		}
		return p == pattern.length();
	}
}
