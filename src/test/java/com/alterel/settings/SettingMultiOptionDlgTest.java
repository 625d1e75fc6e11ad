/*
 * Opens the process-manager settings screen and taps the percentage line to open the option popup.
 * It then picks the third of the popup's four rows. The test checks that 90 is stored as the
 * memory notify percentage and shown in the line's text.
 */
package com.alterel.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.ui.process.ProcessManagerSettingsActivity;
import com.speed.booster.cn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingMultiOptionDlgTest {

	@Test
	public void thePercentageChosenIsStoredAndShownBySettings() {
		ProcessManagerSettingsActivity act = Robolectric.buildActivity(ProcessManagerSettingsActivity.class).setup().get();
		act.findViewById(R.id.pm_settings_percent_tv).performClick();
		// The options are shown in a PopupWindow, so it is found through the application shadow
		// rather than the activity.
		PopupWindow dlg = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();

		ListView list = (ListView) dlg.getContentView().findViewById(R.id.option_cg);
		assertEquals(4, list.getAdapter().getCount());
		// Row index 2 is the option the test expects to map to 90.
		View row = list.getAdapter().getView(2, null, list);
		row.findViewById(R.id.option_btn).performClick();
		assertEquals(90, ServiceConfigManager.getInstanse(act).getMemNotifyPercentage());
		assertEquals(act.getString(R.string.pm_settings_percent, 90),
				((TextView) act.findViewById(R.id.pm_settings_percent_tv)).getText().toString());
	}
}
