package com.drarivik.cloudconfig.init;

import android.content.Context;

import com.ixvatra.security.MoSecurityApplication;

/**
 * What the host gave the cube SDK at start: its context, channel and product.
 */
public class CloudConfigEnv {
	private static Context sContext;
	private static String sChannel;
	private static String sProduct;

	public static void setApplicationContext(Context context) {
		sContext = context == null ? null : context.getApplicationContext();
	}

	/** The host's context; the application's until one is set. */
	public static Context getContext() {
		return sContext != null ? sContext : MoSecurityApplication.getInstance();
	}

	public static void init(String channel, String product, boolean isNeedServicedata, boolean isNeedUIdata) {
		sChannel = channel;
		sProduct = product;
	}

	public static String getChannel() {
		return sChannel;
	}

	public static String getProduct() {
		return sProduct;
	}
}
