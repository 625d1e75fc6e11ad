package com.cmcm.dmc.sdk.base;

import com.cmcm.dmc.sdk.DmcConfigDelegate;
import com.cmcm.dmc.sdk.IUploadCheck;

/**
 * What DmcContext.startup was given.
 */
public class DmcConfig {

	private static final DmcConfig sInstance = new DmcConfig();

	public IUploadCheck uploadCheck;
	public DmcConfigDelegate delegate;
	/** The host reports its app install and remove events itself. */
	public boolean reportDataByApplication;

	public static DmcConfig getInstance() {
		return sInstance;
	}

	public boolean isReportDataByApplication() {
		return reportDataByApplication;
	}
}
