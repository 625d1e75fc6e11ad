/*
 * init reads the message file through loadMessages, checks each entry against its window and the
 * show counts loaded from DiskCache, and passes the first eligible one to show. show builds the
 * notification. When it is sent, init writes that message's count plus one back. init is
 * synchronized, so two calls can't read the same count and both show the message.
 */
package com.alterel.cloudconfig.cloudmsg;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alterel.func.cache.DiskCache;
import com.alterel.notification.NotificationManagerWrapper;
import com.alterel.notification.normal.NotificationModel;
import com.alterel.notification.normal.NotificationSetting;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.update.updateitem.ItemCloudMessage2ReqVer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the cloud messages that the version poll downloads (the verified copy kept by
 * ItemCloudMessage2ReqVer): {"msgs":[{"index":"id","title":"..","content":"..","url":"..",
 * "max_show":n,"start":seconds,"end":seconds}]}. Each init posts the first message that is inside
 * its time window (0 = open) and shown fewer than max_show times (default 1), and counts the
 * show in diskcache.db.
 */
public class CloudMsgManager {
	/**
	 * Every cloud message is posted under this one notification id.
	 */
	private static final int NOTIFY_ID = 0x2301;
	private static final CloudMsgManager sInstance = new CloudMsgManager();

	public static CloudMsgManager getInstance() {
		return sInstance;
	}

	public synchronized void init() {
		JSONArray msgs = loadMessages(new File(ItemCloudMessage2ReqVer.getDefaultPath()));
		if (msgs == null || msgs.length() == 0) {
			return;
		}
		// Counts are read once per init, keyed by the message index. A null map means nothing has
		// been shown.
		Map<String, Integer> counts = DiskCache.getInstance().getAllCloudMsgShowCount();
		// Seconds, to match the start and end fields.
		long now = System.currentTimeMillis() / 1000;
		for (int i = 0; i < msgs.length(); i++) {
			JSONObject msg = msgs.optJSONObject(i);
			String index = msg == null ? null : msg.optString("index", null);
			// A null entry, or one without index or content, is skipped.
			if (TextUtils.isEmpty(index) || TextUtils.isEmpty(msg.optString("content", null))) {
				continue;
			}
			long start = msg.optLong("start", 0);
			long end = msg.optLong("end", 0);
			Integer shown = counts == null ? null : counts.get(index);
			int count = shown == null ? 0 : shown;
			// With start 100, end 200, now 150 and max_show 1, a count of 0 shows the message and
			// a count of 1 skips it. A max_show of 0 or less never shows it.
			if ((start != 0 && now < start) || (end != 0 && now > end) || count >= msg.optInt("max_show", 1)) {
				continue;
			}
			// The count grows only when the notification was actually sent.
			if (show(msg)) {
				Map<String, Integer> update = new HashMap<String, Integer>();
				update.put(index, count + 1);
				DiskCache.getInstance().refreshCloudMsgShowCount(update);
			}
			// init stops at the first eligible message even when sending failed, so it posts at
			// most one per call.
			return;
		}
	}

	private boolean show(JSONObject msg) {
		Context ctx = MoSecurityApplication.getInstance().getApplicationContext();
		String url = msg.optString("url", null);
		// Without a url, tapping opens the app's own launch activity.
		Intent intent = !TextUtils.isEmpty(url) ? new Intent(Intent.ACTION_VIEW, Uri.parse(url))
				: ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		NotificationSetting setting = new NotificationSetting();
		setting.mNotifyId = NOTIFY_ID;
		NotificationModel model = new NotificationModel();
		model.mTitle = msg.optString("title", "");
		// No default is needed here, since init only passes messages whose content is non-empty.
		model.mContent = msg.optString("content");
		model.mTickerTitle = model.mContent;
		model.mIntent = intent;
		return NotificationManagerWrapper.getInstance().sendNotification(setting, model);
	}

	/**
	 * Null when the file is absent, can't be read, isn't JSON or has no "msgs" array.
	 */
	private static JSONArray loadMessages(File file) {
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// The buffer is sized to the file, and the loop reads until it is full or the stream
			// ends. off counts the bytes actually read.
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0;) {
				off += n;
			}
			return new JSONObject(new String(data, 0, off, "UTF-8")).optJSONArray("msgs");
		} catch (IOException | JSONException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
