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
		ServiceConfigManager.getInstanse(context).setLastPowerSaveForcestopTime(1234L);
		ServiceConfigManager.getInstanse(context).setStringValue("k", "v");
		for (Field f : ServiceConfigManager.class.getDeclaredFields()) {
			if (f.getType() == ServiceConfigManager.class) {
				f.setAccessible(true);
				f.set(null, null);
			}
		}
		ServiceConfigManager again = ServiceConfigManager.getInstanse(context);
		assertEquals(1234L, again.getLastPowerSaveForcestopTime());
		assertEquals("v", again.getStringValue("k", ""));
	}
}
