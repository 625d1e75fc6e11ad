package com.alterel.acc.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Target of the home screen shortcut that LauncherUtil pins: starts one app-standby pass as entry
 * FROM_HOME_SHORTCUT and closes at once.
 */
public class AppStandbyShortcut extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppStandbyActivity.gotoAppStandbyActivity(this, AppStandbyActivity.FROM_HOME_SHORTCUT, false, 0);
        finish();
        overridePendingTransition(0, 0);
    }
}
