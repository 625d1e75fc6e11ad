/*
 * Fetches the "cmx.power" system service binder through reflection on the hidden
 * android.os.ServiceManager and wraps it as ICMCore. Any failure leaves the field null, and
 * isSupport then reports false.
 */
package com.cm;

import android.os.IBinder;

import com.britenor.power.ICMCore;

import java.lang.reflect.Method;

public class SoldeZaClient {

	private ICMCore mICMCore = null;

	public SoldeZaClient() {
		try {
			Class<?> sm = Class.forName("android.os.ServiceManager");
			Method m = sm.getMethod("getService", new Class[] { String.class });
			IBinder binder = (IBinder) m.invoke(null,
					new Object[] { "cmx.power" });
			mICMCore = ICMCore.Stub.asInterface(binder);
		
		}  catch (Throwable ex) {
			ex.printStackTrace();
			mICMCore = null;
		}
	}

	public boolean isSupport() {
		return (mICMCore != null);
	}

	public ICMCore getICMCore() {
		return mICMCore;
	}

}
