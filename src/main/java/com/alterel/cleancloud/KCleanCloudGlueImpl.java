package com.alterel.cleancloud;

import android.content.Context;

import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.kinfoc.KInfocClientAssist;
import com.garvelin.check.ConflictCommons;
import com.ixvatra.security.MoSecurityApplication;

/**
 * The app's glue: reports through kinfoc, the abroad server outside the CN version, the
 * selected language, and the clean cloud tables under the app's database provider.
 */
public class KCleanCloudGlueImpl extends KCleanCloudGlue {
	@Override
	public boolean isReportEnable() {
		return true;
	}

	@Override
	public void reportData(String tableName, String data) {
		KInfocClientAssist.getInstance().reportData(tableName, data);
	}

	@Override
	public boolean isUseAbroadServer() {
		return !ConflictCommons.isCNVersion();
	}

	/** The authority of DatebaseProvider. */
	@Override
	public String getDBProviderAuthorities() {
		return "com.alterel.provider.database" + ConflictCommons.getSuffix();
	}

	@Override
	public String getCurrentLanguage() {
		Context ctx = MoSecurityApplication.getInstance();
		return ServiceConfigManager.getInstanse(ctx).getLanguageSelected(ctx).getLanguageWithCountry();
	}
}
