package com.cm.base.infoc.base;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound by processes that do not report themselves, which keeps the reporting process alive;
 * its start sends what those processes have stored.
 */
public class InfocService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		ReportManager.getInstance().flush();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new Binder();
	}
}
