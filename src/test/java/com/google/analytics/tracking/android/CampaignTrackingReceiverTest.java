/*
 * Sends an install-referrer broadcast and checks how the receiver fills the channel settings. A
 * URL-encoded referrer with a numeric utm_source sets the channel id when it is 0, and its pid
 * fills app_channel_id2. A channel id that is already set stays as it is. Before each test, setUp
 * resets the receiver's static received flag by reflection.
 */
package com.google.analytics.tracking.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alterel.common.Commons;
import com.alterel.configmanager.ServiceConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CampaignTrackingReceiverTest {

	private final Context mCtx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// the receiver takes one broadcast per process
		Field received = CampaignTrackingReceiver.class.getDeclaredField("mbReceived");
		received.setAccessible(true);
		received.set(null, false);
	}

	private void sendReferrer(String referrer) throws Exception {
		// Blanking app_channel_id2 first lets the wait below stop as soon as the receiver writes
		// it.
		ServiceConfigManager.getInstanse(mCtx).setAppChannelId2("");
		mCtx.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
		shadowOf(Looper.getMainLooper()).idle();
		// Polls up to 50 times, 100 ms apart; if the receiver never writes the value, the loop
		// runs the full 5 s.
		for (int i = 0; i < 50 && ServiceConfigManager.getInstanse(mCtx).getStringValue("app_channel_id2", "").isEmpty(); i++) {
			Thread.sleep(100);
		}
	}

	@Test
	public void referrerBroadcastSetsTheChannel() throws Exception {
		ServiceConfigManager.getInstanse(mCtx).setAppChannelId(0);
		sendReferrer("utm_source%3D2010001044%26pid%3Dp1");
		assertEquals(2010001044, Commons.getChannelId());
		// Only pid is given, so the other two '#'-separated parts read "null".
		assertEquals("p1#null#null", ServiceConfigManager.getInstanse(mCtx).getStringValue("app_channel_id2", ""));
	}

	@Test
	public void aChannelOnceSetIsKept() throws Exception {
		// A nonzero id is set before the broadcast, so the referrer's id must not replace it.
		ServiceConfigManager.getInstanse(mCtx).setAppChannelId(123);
		sendReferrer("utm_source%3D2010001044");
		assertEquals(123, Commons.getChannelId());
	}
}
