/*
 * Wraps a FreqStartApp together with its list state (checked, loading, stubborn, label, version)
 * and a report object. isHandled tells whether the app no longer needs attention.
 */
package com.alterel.process.abnormaldetection;

import com.alterel.autostarts.core.FreqStartApp;
import com.alterel.common.Commons;
import com.alterel.util.PackageUtil;
import com.ixvatra.security.MoSecurityApplication;

final class AbnormalFreqstartWrapper {
	protected final FreqStartApp mRef;

	protected boolean isStubborn;
	protected boolean isLoading;
	/**
	 * New entries start out selected.
	 */
	protected boolean isChecked = true;
	protected String  appName;
	protected int version;
	protected boolean isSystemUpdate;
	protected final cmlite_lag_pkgdetails mReport;

	public AbnormalFreqstartWrapper(FreqStartApp ref) {
		mRef = ref;
		mReport = new cmlite_lag_pkgdetails();
	}

	/**
	 * True when there is no app reference, when the package is not installed, or when the package
	 * is in the stopped state.
	 */
	public boolean isHandled() {
		return ((mRef == null) ||
				!PackageUtil.isPkgInstalled(mRef.pkgName) ||
				Commons.FLAG_STOPPED == Commons.getPackageStopped(MoSecurityApplication.getInstance(), mRef.pkgName));
	}
}
