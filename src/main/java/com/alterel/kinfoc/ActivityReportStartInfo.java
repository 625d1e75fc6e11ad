/*
 * Holds an Activity, a support Fragment and a Bundle as public fields, each null until a caller
 * sets it.
 */
package com.alterel.kinfoc;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class ActivityReportStartInfo {

	public Activity act = null;
	public Fragment frg = null;
	public Bundle b = null;

}
