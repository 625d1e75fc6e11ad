package com.alterel.configmanager;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ServiceConfigManagerTest {

	@Test
	public void keepsAValueAcrossInstances() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		dropInstance();
		ServiceConfigManager.getInstanse(context).setLastPowerSaveForcestopTime(1234L);
		ServiceConfigManager.getInstanse(context).setStringValue("k", "v");
		dropInstance();
		ServiceConfigManager again = ServiceConfigManager.getInstanse(context);
		assertEquals(1234L, again.getLastPowerSaveForcestopTime());
		assertEquals("v", again.getStringValue("k", ""));
	}

	private static void dropInstance() throws Exception {
		Field f = ServiceConfigManager.class.getDeclaredField("sInstance");
		f.setAccessible(true);
		f.set(null, null);
	}
}
