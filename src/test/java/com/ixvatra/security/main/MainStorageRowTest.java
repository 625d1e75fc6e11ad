/*
 * Checks that the main screen's storage row shows the share used, taken from the file-system
 * figures registered for the data folder.
 */
package com.ixvatra.security.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.LinearLayout;

import com.alterel.ui.widget.MainStorageItemLayout;
import com.nineoldandroids.animation.ValueAnimator;
import com.speed.booster.cn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class MainStorageRowTest {

	@Test
	public void theStorageRowShowsTheShareUsedOfTheStorageSetUp() throws Exception {
		// 1000 MB with 30 MB free
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000 * 256, 30 * 256, 30 * 256);
		NewMainActivity act = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		// Index 2 is the third child of main_rows.
		MainStorageItemLayout row = (MainStorageItemLayout) ((LinearLayout) act.findViewById(R.id.main_rows)).getChildAt(2);
		String text = "";
		// Polls up to 200 times, 25 ms apart (about 5 s), idling the main looper until the text
		// has a percent sign.
		for (int i = 0; i < 200 && !text.contains("%"); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
			text = row.getLeftTextView(false).getText().toString();
		}
		// With ShadowStatFs.BLOCK_SIZE at 4096, 256 blocks make 1 MB, so 970 MB used of 1000 gives
		// 97%.
		assertEquals("Storage almost full, 97% used", text);
		// the screen's running animations would keep later tests' animations from being scheduled
		ValueAnimator.clearAllAnimations();
	}
}
