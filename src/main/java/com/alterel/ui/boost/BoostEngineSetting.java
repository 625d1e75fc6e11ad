/*
 * Options read by BoostCleanWrapper; the defaults run types together and clean CPU after autostart
 * lagging.
 */
package com.alterel.ui.boost;

public class BoostEngineSetting {

	public boolean mIsCleanOneByOne;
	public boolean mIsQuickScan;
	public boolean mIsCleanAllLagging = true;
	public int mCleanSource = MAIN_SOURCE;
	public static final int MAIN_SOURCE = 0;
	public static final int BOOST_SOURCE = 1;
}
