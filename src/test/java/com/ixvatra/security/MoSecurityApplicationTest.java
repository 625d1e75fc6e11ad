/*
 * Checks that the Application built from the manifest is the MoSecurityApplication singleton with
 * access granted, and that its activity list counts adds and removals and reports the foreground
 * activity by class name.
 */
package com.ixvatra.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoSecurityApplicationTest {

	@Test
	public void startsFromTheManifestAndKeepsItsActivities() {
		MoSecurityApplication app = MoSecurityApplication.getInstance();
		assertSame(RuntimeEnvironment.getApplication(), app);
		assertTrue(app.hasAccess.get());

		Activity first = Robolectric.buildActivity(Activity.class).create().get();
		Activity second = Robolectric.buildActivity(Activity.class).create().get();
		app.addActivity(first);
		app.addActivity(second);
		assertEquals(2, app.GetActivityNumber());
		app.removeActivity(second);
		assertEquals(1, app.GetActivityNumber());
		// After second is removed, first remains; both are plain Activity, hence that class name.
		assertEquals(Activity.class.getName(), app.GetForegroundActName());
	}
}
