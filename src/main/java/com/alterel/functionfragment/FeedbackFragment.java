/*
 * Reads the form on the UI thread, builds a URL-encoded body and hands the HTTP POST to
 * BackgroundThread instead of running it in the click handler. The mSending flag links the two
 * halves: send() sets it and ignores further taps, and onEventInUiThread acts on a result only
 * while it is set, then clears it. The send time travels inside the result event so the receiver
 * can tell whether the answer came too late.
 */
package com.alterel.functionfragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import client.core.Core;
import client.core.model.Event;

import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.functionactivity.event.EvFeedbackResult;
import com.alterel.service.LocalService;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.Env;
import com.ixvatra.security.MoSecurityApplication;
import com.speed.booster.cn.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The feedback form: a message, the problems the user ticks and a contact. Send posts them as a
 * form to the feedback URL (setting KEY_FEEDBACK_URL) on the background thread; the result comes
 * back as an EvFeedbackResult on the "ui" group, which the activity passes to onEventInUiThread.
 * An empty message is refused with the form's hint.
 */
public class FeedbackFragment extends BaseFragment {

	public static final String KEY_FEEDBACK_URL = "feedback_url";
	private static final String DEFAULT_FEEDBACK_URL = "https://feedback.example/api/feedback";
	private static final String RESULT_OK = "ok";
	private static final String RESULT_FAIL = "fail";
	private static final int TIMEOUT = 15000;

	private EditText mContent;
	private EditText mContact;
	private Button mSend;
	private final List<CheckBox> mItems = new ArrayList<CheckBox>();
	/**
	 * A field, so it outlives a recreated view; onCreateView re-applies it to the new button.
	 */
	private boolean mSending = false;

	public static FeedbackFragment newInstance() {
		FeedbackFragment fragment = new FeedbackFragment();
		fragment.setTitle(MoSecurityApplication.getInstance().getString(R.string.feedback_tab_title));
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_feedback, container, false);
		mContent = (EditText) root.findViewById(R.id.feedback_content);
		mContact = (EditText) root.findViewById(R.id.feedback_contact);
		mSend = (Button) root.findViewById(R.id.feedback_send);
		LinearLayout items = (LinearLayout) root.findViewById(R.id.feedback_items);
		// onCreateView can run again on the same instance, and without this the old check boxes
		// would stay in the list that send() reads.
		mItems.clear();
		for (String item : inflater.getContext().getResources().getStringArray(R.array.feedback_items)) {
			CheckBox cb = new CheckBox(inflater.getContext());
			cb.setText(item);
			items.addView(cb);
			mItems.add(cb);
		}
		mSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		// Restores the disabled "sending" button when the view is rebuilt while a post is still
		// running.
		setSending(mSending);
		return root;
	}

	private void send() {
		// Blocks a second post while one is running.
		if (mSending) {
			return;
		}
		String content = mContent.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			// The field's hint doubles as the message for an empty entry.
			Toast.makeText(getActivity(), mContent.getHint(), Toast.LENGTH_SHORT).show();
			mContent.requestFocus();
			return;
		}
		// Ticked labels joined by commas, e.g. "Slow,Crash", then encoded as one value, so each
		// comma goes out as %2C.
		StringBuilder chosen = new StringBuilder();
		for (CheckBox cb : mItems) {
			if (cb.isChecked()) {
				if (chosen.length() > 0) {
					chosen.append(',');
				}
				chosen.append(cb.getText());
			}
		}
		Context ctx = getActivity().getApplicationContext();
		// Uses the configured URL when there is one, else the built-in default.
		final String url = ServiceConfigManager.getInstanse(ctx).getStringValue(KEY_FEEDBACK_URL, DEFAULT_FEEDBACK_URL);
		final String form = "content=" + encode(content)
				+ "&contact=" + encode(mContact.getText().toString().trim())
				+ "&items=" + encode(chosen.toString())
				+ "&ver=" + encode(Env.getVersionName(ctx))
				+ "&model=" + encode(Build.MODEL)
				+ "&os=" + encode(Build.VERSION.RELEASE)
				+ "&lang=" + encode(Locale.getDefault().toString());
		// Taken before posting and carried in the event, so the wait is measured from the tap.
		final long startTime = System.currentTimeMillis();
		setSending(true);
		BackgroundThread.post(new Runnable() {
			@Override
			public void run() {
				// The outcome is posted on failure too, so the UI always leaves the sending state
				// once the post ends.
				EvFeedbackResult ev = new EvFeedbackResult(post(url, form) ? RESULT_OK : RESULT_FAIL, startTime);
				ev.setTo(LocalService.GROUP_UI);
				Core.I().push(ev);
			}
		});
	}

	/** True when the server answers 200. */
	private static boolean post(String url, String form) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			// The body must be written and closed before getResponseCode, which sends the request
			// and waits for the status.
			out.close();
			// Any other status, such as 201 or 500, counts as a failure.
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// conn stays null if openConnection threw, so there is nothing to disconnect.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String encode(String s) {
		try {
			// Null is sent as an empty value; an encoding failure also yields an empty value.
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private void setSending(boolean sending) {
		mSending = sending;
		// mSend is null before onCreateView has run; the state is applied later from the field.
		if (mSend != null) {
			mSend.setEnabled(!sending);
			mSend.setText(sending ? R.string.feedback_sending : R.string.btn_send);
		}
	}

	/** A result that took over 40 s counts as failed. Once sent, the screen closes. */
	public void onEventInUiThread(Event e) {
		// Results that arrive while no post is pending are ignored.
		if (!(e instanceof EvFeedbackResult) || !mSending) {
			return;
		}
		EvFeedbackResult result = (EvFeedbackResult) e;
		// Reset before the activity check so the state is right even when the fragment has been
		// detached.
		setSending(false);
		Activity act = getActivity();
		if (act == null) {
			return;
		}
		// A reply of "ok" that arrives late is still reported as a failure.
		if (RESULT_OK.equals(result.getFeedbackResult()) && !result.isOutOfTime()) {
			Toast.makeText(act, R.string.feedback_send_ok, Toast.LENGTH_SHORT).show();
			act.finish();
		} else {
			Toast.makeText(act, R.string.feedback_send_failed, Toast.LENGTH_SHORT).show();
		}
	}
}
