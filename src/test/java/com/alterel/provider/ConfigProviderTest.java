/*
 * Checks that ConfigProvider's static helpers share one store with ServiceConfigManager through
 * the registered content provider. A value written on either side is read on the other, and an
 * absent key gives back the caller's default.
 */
package com.alterel.provider;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.alterel.configmanager.ServiceConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigProviderTest {

	@Test
	public void handsServiceSettingsToResolverCallers() {
		// Creates the provider under this authority so that the helpers' resolver calls reach it.
		Robolectric.buildContentProvider(ConfigProvider_booster.class).create("com.alterel.provider.config_booster_cn");
		Context context = RuntimeEnvironment.getApplication();
		ServiceConfigManager.getInstanse(context).setIntValue("k", 5);
		assertEquals(5, ConfigProvider.getIntValue("k", 0));
		// The key was never written, so the default 7 comes back.
		assertEquals(7L, ConfigProvider.getLongValue("absent", 7L));
		ConfigProvider.setStringValue("s", "v");
		assertEquals("v", ServiceConfigManager.getInstanse(context).getStringValue("s", ""));
		assertEquals("v", ConfigProvider.getStringValue("s", ""));
	}
}
