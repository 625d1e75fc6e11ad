/*
 * Opens LocalWebActivity for the user licence and checks its WebView. It checks the page it loads,
 * the retry view and face shown after a load error, and a reload on retry. It also checks the
 * JavaScript bridge named JSNotify, which opens FeedBackActivity.
 */
package com.alterel.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.alterel.functionactivity.FeedBackActivity;
import com.speed.booster.cn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocalWebActivityTest {

	/**
	 * Shared setup for both tests: the "launch" extra selects the licence page, and setup() takes
	 * the activity through create, start and resume.
	 */
	private static LocalWebActivity openLicence() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalWebActivity.class)
				.putExtra("launch", LocalWebActivity.FOR_USER_LICENSE);
		return Robolectric.buildActivity(LocalWebActivity.class, intent).setup().get();
	}

	@Test
	public void licenceLoadsAndAFailureOffersRetry() {
		LocalWebActivity act = openLicence();
		WebView web = (WebView) act.findViewById(R.id.web);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("https://www.vendor.example/policies/privacy", url);

		// -2 is WebViewClient's host-lookup error code, and the client is called as the WebView
		// would call it on a failed load of the same url.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", url);
		assertEquals(View.VISIBLE, act.findViewById(R.id.retry).getVisibility());
		assertEquals(View.VISIBLE, act.findViewById(R.id.bad_face).getVisibility());

		act.findViewById(R.id.retry).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		assertEquals(View.VISIBLE, web.getVisibility());
	}

	@Test
	public void thePagesFeedbackBridgeOpensTheFeedbackScreen() {
		LocalWebActivity act = openLicence();
		WebView web = (WebView) act.findViewById(R.id.web);
		assertTrue(web.getSettings().getJavaScriptEnabled());
		((LocalWebActivity.JSNotify) shadowOf(web).getJavascriptInterface("JSNotify")).toFeedback();
		// The start of FeedBackActivity is only seen once 100 ms of main-looper time have run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(FeedBackActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}
}
