/*
 * Shows the disable-and-force-stop guide through FloatGuideList and checks the window manager. Two
 * floating views must appear, and the second must carry the step-two text and a visible icon. Both
 * must be gone after fifteen seconds of main-looper time.
 */
package com.alterel.ui.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.speed.booster.cn.R;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatGuideListTest {

	@Test
	public void disableAndForceStopTipsShowNumberedBubblesUntilTheirTimeout() {
		Context ctx = RuntimeEnvironment.getApplication();
		ShadowWindowManagerImpl wm = Shadow.extract(ctx.getSystemService(Context.WINDOW_SERVICE));
		// The views are counted straight after this call, with no looper idling in between.
		FloatGuideList.getInstance().show_TIPS_DISABLE_AND_FORCESTOP(true, true, 0);
		List<View> views = wm.getViews();
		assertEquals(2, views.size());
		assertEquals(ctx.getString(R.string.ab_disable_step2),
				((TextView) views.get(1).findViewById(R.id.content)).getText().toString());
		assertEquals(View.VISIBLE, views.get(1).findViewById(R.id.icon).getVisibility());
		// Advances the simulated clock so the bubbles' timeout fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals(0, wm.getViews().size());
	}
}
