/*
 * Bound service whose binder is the shared AccServiceImpl singleton, so every client gets the same
 * instance.
 */
package com.alterel.acc.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AccService extends Service{
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return AccServiceImpl.getInstance();
	}

}
