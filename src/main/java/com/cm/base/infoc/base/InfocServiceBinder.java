package com.cm.base.infoc.base;

import android.content.ServiceConnection;

/**
 * Keeps the connection that binds InfocService from a process that does not report itself.
 */
public class InfocServiceBinder {

	public static ServiceConnection serviceConnection;

}
