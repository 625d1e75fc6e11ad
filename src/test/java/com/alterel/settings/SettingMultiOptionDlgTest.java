package com.alterel.settings;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.speed.booster.cn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingMultiOptionDlgTest {

	@Test
	public void listsEachOptionAndReportsItsOwnId() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		SettingMultiOptionDlg dlg = new SettingMultiOptionDlg(act);
		dlg.addOption("Wi-Fi", "a", 7, false);
		dlg.addOption("Data", "b", 9, true);
		dlg.addOption("GPS", "c", 11, false);
		final int[] changed = new int[2];
		dlg.setCallback((id, checked) -> { changed[0] = id; changed[1] = checked ? 1 : 0; });
		dlg.showAtLocation(act.getWindow().getDecorView(), 0, 0, 0);

		ListView list = (ListView) dlg.getContentView().findViewById(R.id.option_cg);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.option_btn).performClick();
		assertEquals(9, changed[0]);
		assertEquals(0, changed[1]);
	}
}
