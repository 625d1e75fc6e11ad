/*
 * Inflates battery_scanning_layout and advances the main looper to check two things: a started
 * scan ends at progress 100 with a single callback, and starting again while a scan runs drops the
 * earlier callback.
 */
package com.alterel.boost.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;

import com.alterel.boost.R;
import com.ixvatra.security.MoSecurityApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class BatteryScanningLayoutTest {

	@Test
	public void scanCountsToAHundredThenCallsBackOnce() {
		BatteryScanningLayout layout = (BatteryScanningLayout) LayoutInflater.from(MoSecurityApplication.getInstance())
				.inflate(R.layout.battery_scanning_layout, null);
		AtomicInteger ends = new AtomicInteger();
		layout.start(ends::incrementAndGet);
		// Four seconds of looper time covers a full run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(1, ends.get());
		assertEquals(100, ((BatteryProgressBar) layout.findViewById(R.id.battery_scanning_progress)).getProgress());
		// Two starts in a row: only the second start's callback may fire, which brings the total
		// from 1 to 2.
		layout.start(ends::incrementAndGet);
		layout.start(ends::incrementAndGet);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("a restarted scan calls back only for the last start", 2, ends.get());
	}
}
