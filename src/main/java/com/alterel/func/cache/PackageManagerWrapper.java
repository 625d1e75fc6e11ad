package com.alterel.func.cache;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Installed-package lists, asked of the PackageManager on every call so they follow installs and
 * removals.
 */
public class PackageManagerWrapper {
	private static final PackageManagerWrapper sInstance = new PackageManagerWrapper();

	public static PackageManagerWrapper getInstance() {
		return sInstance;
	}

	/** Every installed package; empty when the PackageManager cannot be asked. */
	public List<PackageInfo> getPkgInfoList() {
		Context ctx = MoSecurityApplication.getInstance();
		if (ctx == null) {
			return new ArrayList<PackageInfo>();
		}
		try {
			List<PackageInfo> list = ctx.getPackageManager().getInstalledPackages(0);
			return list != null ? list : new ArrayList<PackageInfo>();
		} catch (RuntimeException e) {
			// the package service died or the answer was too large
			return new ArrayList<PackageInfo>();
		}
	}

	/** The packages that are not part of the system image, keyed by package name. */
	public Map<String, PackageInfo> getUserPkgInfoMap() {
		Map<String, PackageInfo> map = new HashMap<String, PackageInfo>();
		for (PackageInfo info : getPkgInfoList()) {
			ApplicationInfo ai = info.applicationInfo;
			if (ai != null && (ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				map.put(info.packageName, info);
			}
		}
		return map;
	}
}
