/*
 * Gives the current connection type without a context argument, using the application context and
 * CONNECTION_UNKNOWN when that context is null.
 */
package com.alterel.cleancloud.core.base;

import android.content.Context;

import com.alterel.cleancloud.core.AppGlobalData;

/**
 * The current connection as one of ConnectionInfoHelper.ConnectionType.
 */
public class ConnectionTypeUtil {
	public static int getConnectionType() {
		Context ctx = AppGlobalData.getApplicationContext();
		return ctx == null ? ConnectionInfoHelper.ConnectionType.CONNECTION_UNKNOWN
				: new ConnectionInfoHelper(ctx).getConnectionType();
	}
}
