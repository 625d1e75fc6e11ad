/*
 * Binds the application context to CloudConfigService with BIND_AUTO_CREATE and keeps the
 * resulting interface in mService, which the connection callbacks set and clear. Readers must
 * expect null until the connection is made and again after it drops.
 */
package com.drarivik.cloudconfig.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the binding to CloudConfigService through which CloudConfigDataGetter reads.
 */
public class IPCUtils {
	/**
	 * volatile because the connection callbacks run on the main thread, while readers may run on
	 * other threads.
	 */
	public static volatile ICloudConfigService mService;

	private static final ServiceConnection sConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ICloudConfigService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	public static void bindService(Context context) {
		Context app = context.getApplicationContext();
		app.bindService(new Intent(app, CloudConfigService.class), sConnection, Context.BIND_AUTO_CREATE);
	}

	public static void unBindService(Context context) {
		try {
			// unbindService throws IllegalArgumentException for a connection that is not bound.
			// The exception is ignored so that this call is harmless to repeat.
			context.getApplicationContext().unbindService(sConnection);
		} catch (IllegalArgumentException e) {
			// was not bound
		}
		mService = null;
	}
}
