/*
 * Binder stub the service calls back into: each IAccCallback event is passed unchanged to the
 * IAccOptCallback given to the constructor, and with a null callback every event is ignored.
 * AccClient.setAccCallBack registers an instance with the service.
 */
package com.alterel.acc.client;

import android.os.RemoteException;

import com.alterel.acc.service.IAccCallback;

import java.util.List;

public class AccOptCallbackImpl extends IAccCallback.Stub {

	public AccOptCallbackImpl(IAccOptCallback callback) {
		mAccOptCallback = callback;
	}
	
	@Override
	public void onAuthorize(boolean isSuccess) throws RemoteException {
		if (mAccOptCallback != null)
			mAccOptCallback.onAuthorize(isSuccess);
	}

	@Override
	public void onBeginOptimize(List<String> listPkg, int optCode) {
		if (mAccOptCallback != null) {
			mAccOptCallback.onBeginOptimize(listPkg, optCode);
		}
	}

	@Override
	public void onCurrProcess(String currPkg) throws RemoteException {
		if (mAccOptCallback != null) {
			mAccOptCallback.onCurrProcess(currPkg);
		}
	}

	@Override
	public void onOptimizeProcess(String pkg, int optCode, int result,
			boolean bEnd) {
		if (mAccOptCallback != null) {
			mAccOptCallback.onOptimizeProcess(pkg, optCode, result, bEnd);
		}
	}

	@Override
	public void onOptimizeEnd() throws RemoteException {
		if (mAccOptCallback != null) {
			mAccOptCallback.onOptimizeEnd();
		}
	}
	
	
	
	/**
	 * Assigned once by the constructor and never replaced.
	 */
	private IAccOptCallback mAccOptCallback = null;
}
