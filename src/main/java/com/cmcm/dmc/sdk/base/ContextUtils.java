package com.cmcm.dmc.sdk.base;

import android.content.Context;

import com.cmcm.dmc.sdk.DmcConfigDelegate;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The SDK's context and its one worker thread.
 */
public class ContextUtils {

	/** Config group of the SDK's values in the host's cloud config. */
	private static final Integer CONFIG_FUNC = 3;

	private static Context sContext;

	private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "dmc_sdk_thread");
		}
	});

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	public static Context getContext() {
		return sContext;
	}

	public static void execute(Runnable command) {
		sExecutor.execute(command);
	}

	/** The host's value for key in section type, def before startup. */
	public static int getIntValue(String type, String key, int def) {
		DmcConfigDelegate delegate = DmcConfig.getInstance().delegate;
		return delegate == null ? def : delegate.getIntValue(CONFIG_FUNC, type, key, def);
	}

	public static String getStringValue(String type, String key, String def) {
		DmcConfigDelegate delegate = DmcConfig.getInstance().delegate;
		return delegate == null ? def : delegate.getStringValue(CONFIG_FUNC, type, key, def);
	}
}
