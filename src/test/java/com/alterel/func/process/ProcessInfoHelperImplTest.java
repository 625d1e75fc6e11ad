/*
 * Checks ProcessInfoHelperImpl's memory figures. It reports ActivityManager's memory info until
 * setMemoryChange reports a clean, and keeps the reported free memory while the app itself is
 * opened. It drops back to the system figure once another package opens. The test clears the
 * singleton first, then drives one helper through these steps.
 */
package com.alterel.func.process;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.alterel.synipc.MemoryChangeParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProcessInfoHelperImplTest {
	/**
	 * 1 GiB in bytes.
	 */
	private static final long GB = 1L << 30;

	@Test
	public void reportedCleanCountsUntilAnotherAppOpens() throws Exception {
		// A clean reported by an earlier test stays in the singleton for two minutes: start afresh.
		java.lang.reflect.Field inst = ProcessInfoHelperImpl.class.getDeclaredField("sInst");
		inst.setAccessible(true);
		// Setting the private static sInst to null makes getInst build a new helper.
		inst.set(null, null);
		Context ctx = RuntimeEnvironment.getApplication();
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		mi.availMem = GB;
		mi.totalMem = 4 * GB;
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
		ProcessInfoHelperImpl helper = ProcessInfoHelperImpl.getInst();
		// 1 GB free of 4 GB total gives 75 percent used.
		assertEquals(75, helper.getProcMemoryInfo().getUsedMemoryPercentage());

		// A change of type 12 with 2 GB free is accepted, returns 1, and replaces the available
		// figure. 2 of 4 GB free then gives 50 percent used.
		assertEquals(1, helper.setMemoryChange(new MemoryChangeParam(12, 2 * GB)));
		assertEquals(2 * GB, helper.getProcMemoryInfo().getAvailableMemoryByte());
		helper.onAppOpen(ctx.getPackageName());
		assertEquals(50, helper.getProcMemoryInfo().getUsedMemoryPercentage());
		helper.onAppOpen("com.other");
		// Opening another package drops the reported figure, so available memory is the system's 1
		// GB again.
		assertEquals(GB, helper.getProcMemoryInfo().getAvailableMemoryByte());

		// A type 11 change with 0 bytes returns 0, and 9 GB for type 11 shows as 4 GB, the total
		// memory.
		assertEquals(0, helper.setMemoryChange(new MemoryChangeParam(11, 0)));
		helper.setMemoryChange(new MemoryChangeParam(11, 9 * GB));
		assertEquals(4 * GB, helper.getProcMemoryInfo().getAvailableMemoryByte());
	}
}
