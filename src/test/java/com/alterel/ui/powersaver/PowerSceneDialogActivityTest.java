/*
 * Drives PowerSceneDialogActivity for three scenes. Each test fills the extras for a scene, opens
 * the screen, accepts its dialog and checks the intent it starts next. That intent's "extras_from"
 * value differs per scene: 7 for CPU, 8 for charging and 6 for GPS. The CPU test also checks the
 * package list passed on, and the show time and dialog type stored in ServiceConfigManager.
 */
package com.alterel.ui.powersaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.alterel.acc.ui.AppStandbyActivity;
import com.alterel.configmanager.ServiceConfigManager;
import com.ixvatra.security.MoSecurityApplication;
import com.speed.booster.cn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PowerSceneDialogActivityTest {

	/** Opens the scene screen for from with the extras, checks the dialog title, taps the positive button. */
	private Intent showAndAccept(int from, Bundle extras, int titleRes) {
		// The scene id is written into the caller's own bundle, so the same Bundle object ends up
		// carrying it.
		extras.putInt("extras_from", from);
		Intent intent = new Intent(MoSecurityApplication.getInstance(), PowerSceneDialogActivity.class).putExtras(extras);
		PowerSceneDialogActivity act = Robolectric.buildActivity(PowerSceneDialogActivity.class, intent).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(act.getString(titleRes), ((TextView) dialog.findViewById(R.id.alert_title)).getText().toString());
		// Tapping the positive button must finish the activity as well as start the next one.
		dialog.findViewById(R.id.alert_btn_pos).performClick();
		assertTrue(act.isFinishing());
		// Gives null if no activity was started.
		return shadowOf(act).getNextStartedActivity();
	}

	@Test
	public void cpuSceneHibernatesItsApps() {
		ServiceConfigManager scm = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance());
		Bundle b = new Bundle();
		b.putStringArrayList("extras_pkg_list", new ArrayList<String>(Arrays.asList("com.a", "com.b")));
		Intent next = showAndAccept(PowerSceneDialogActivity.FROM_CPU_ABNORMAL, b, R.string.scene_cpu_abnormal_dialog_title);
		assertEquals(AppStandbyActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(7, next.getIntExtra("extras_from", 0));
		// The package list arrives as an ArrayList extra and leaves as a String array under
		// another key, in the same order.
		assertArrayEquals(new String[] { "com.a", "com.b" }, next.getStringArrayExtra("extras_pkgs"));
		assertEquals(0, scm.getPowerSceneLastShowDialogType());
		assertTrue(scm.getPowerSceneCpuDialogShowTime() > 0);
	}

	@Test
	public void chargingSceneOpensStandbyFromCharging() {
		Bundle b = new Bundle();
		// SceneBatteryParcel goes in under EXTRAS_BATTERY_DATA; for this scene only the title and
		// the next "extras_from" are checked.
		b.putParcelable(PowerSceneDialogActivity.EXTRAS_BATTERY_DATA, new SceneBatteryParcel(25, 80));
		Intent next = showAndAccept(PowerSceneDialogActivity.FROM_BATTERY_CHARGING, b, R.string.scene_battery_charging_dialog_title);
		assertEquals(8, next.getIntExtra("extras_from", 0));
	}

	@Test
	public void gpsSceneHibernatesItsApp() {
		Bundle b = new Bundle();
		b.putStringArrayList("extras_pkg_list", new ArrayList<String>(Arrays.asList("com.g")));
		Intent next = showAndAccept(PowerSceneDialogActivity.FROM_GPS_ABNORMAL, b, R.string.scene_gps_dialog_title);
		assertEquals(6, next.getIntExtra("extras_from", 0));
	}
}
