package com.alterel.cleancloud.core.appcpu;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alterel.cleancloud.KCleanCloudGlue;
import com.alterel.cleancloud.core.base.KContentProviderBridgeBase;

/**
 * Serves the app CPU cache database through the glue's provider, as
 * content://<authority>/cm_cleancloud/appcpu/<table>.
 */
public class KAppCPUProviderBridge extends KContentProviderBridgeBase {

	public KAppCPUProviderBridge(Context context, KCleanCloudGlue glue) {
		Uri base = getBaseUri(glue);
		if (base != null) {
			registerProviderDB(new KAppCPUCacheDB(context, glue), base, context);
		}
	}

	/** Null when the glue names no provider. */
	static Uri getBaseUri(KCleanCloudGlue glue) {
		String authority = glue == null ? null : glue.getDBProviderAuthorities();
		return TextUtils.isEmpty(authority) ? null : Uri.parse("content://" + authority + "/cm_cleancloud/appcpu");
	}
}
