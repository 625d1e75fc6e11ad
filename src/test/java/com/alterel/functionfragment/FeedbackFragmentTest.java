/*
 * Exercises the feedback screen through FeedBackActivity. One test points the form's upload
 * address at a local HTTP server, fills the fields and presses send. It then checks the
 * form-encoded POST, that the screen closes and the success toast. The other test checks that a
 * blank message is refused. The server answers on its own thread while the Robolectric main looper
 * stays paused, so the first test idles the looper by hand to let the send result reach the
 * screen.
 */
package com.alterel.functionfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.functionactivity.FeedBackActivity;
import com.speed.booster.cn.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {

	@Test
	public void sendPostsTheFormAndCloses() throws Exception {
		// Capacity one: offer drops any later request instead of blocking the server thread, and
		// poll hands the single captured line to the test thread.
		final ArrayBlockingQueue<String> got = new ArrayBlockingQueue<String>(1);
		// Port 0 lets the system pick a free port, which is read back with getAddress().getPort()
		// when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/fb", exchange -> {
			got.offer(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			// A length of -1 means no response body, so the client sees an empty 200.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			FeedBackActivity act = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
			// The URL is stored after setup but before send is pressed, and the captured request
			// shows the fragment uses it at send time.
			ServiceConfigManager.getInstanse(act).setStringValue(FeedbackFragment.KEY_FEEDBACK_URL,
					"http://127.0.0.1:" + server.getAddress().getPort() + "/fb");
			((EditText) act.findViewById(R.id.feedback_content)).setText("too slow");
			((EditText) act.findViewById(R.id.feedback_contact)).setText("me@mail.example");
			((CheckBox) ((ViewGroup) act.findViewById(R.id.feedback_items)).getChildAt(1)).setChecked(true);
			act.findViewById(R.id.feedback_send).performClick();

			String req = got.poll(10, TimeUnit.SECONDS);
			// The prefix fixes the field order and the URL encoding: spaces become + and '@'
			// becomes %40. The trailing & allows further fields after items.
			assertTrue(req, req.startsWith("POST content=too+slow&contact=me%40mail.example&items=Phone+boost&"));
			// Tries at most 100 times at 50 ms each, about 5 s in all, idling the paused main
			// looper each time so the callback queued after the send can run and finish the
			// activity.
			for (int i = 0; i < 100 && !act.isFinishing(); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(act.isFinishing());
			assertEquals(act.getString(R.string.feedback_send_ok), ShadowToast.getTextOfLatestToast());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void emptyMessageIsRefusedWithTheHint() {
		FeedBackActivity act = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		((EditText) act.findViewById(R.id.feedback_content)).setText("   ");
		act.findViewById(R.id.feedback_send).performClick();
		assertEquals(act.getString(R.string.feedback_content_hint), ShadowToast.getTextOfLatestToast());
		// The send button is still enabled after the refusal, so the user can edit the text and
		// try again.
		assertTrue(act.findViewById(R.id.feedback_send).isEnabled());
	}
}
