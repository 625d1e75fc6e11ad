/*
 * Shows a RatingDialog on a plain activity and checks its title text. It then taps the star view
 * and checks that the dialog has already closed when the positive-button listener runs, and stays
 * closed afterwards.
 */
package com.alterel.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.speed.booster.cn.R;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RatingDialogTest {

	@Test
	public void showsAndStarClosesItBeforeTheListener() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		final RatingDialog dialog = new RatingDialog(act);
		final AtomicBoolean closedFirst = new AtomicBoolean();
		dialog.setTitle("Rate us");
		// The listener stores whether the dialog was no longer showing at the moment it is called,
		// which is how the order is checked.
		dialog.setPositiveButton("5 stars", v -> closedFirst.set(!dialog.isShowing()));
		dialog.showDialog(act);

		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Rate us", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
		dialog.findViewById(R.id.tv_star).performClick();
		assertTrue(closedFirst.get());
		assertFalse(dialog.isShowing());
	}
}
