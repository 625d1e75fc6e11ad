package com.cmcm.dmc.sdk.base;

public class EnvConfig {

	/** Debug logging through LogUtils. */
	public static boolean LOG = false;

}
