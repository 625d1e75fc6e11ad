package com.alterel.kinfoc;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.alterel.configmanager.ServiceConfigManager;
import com.ixvatra.security.MoSecurityApplication;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Report engine. Each row is written to its own file under files/kinfoc (name
 * "time-seq-table"), then the cached rows are posted as one multipart form to the server URL
 * kept in ServiceConfigManager under KEY_SERVER_URL: a "public" text field with the device data,
 * and one file field per row named after its table. Rows leave the cache only on HTTP 200; after
 * a failure uploads pause for a minute.
 */
public class KInfocClient {

	public static final String KEY_SERVER_URL = "kinfoc_server_url";
	private static final String DEFAULT_SERVER_URL = "https://kinfoc.report.example/c/";
	private static final String KEY_SERVICE_ACTIVE_TIME = "kinfoc_service_active_time";
	private static final String TABLE_ACTIVE = "cmlite_infoc_active";
	private static final String TABLE_SERVICE_ACTIVE = "cmlite_infoc_sactive";
	private static final String FORMAT_ASSET = "kfmt.dat";
	private static final long SERVICE_ACTIVE_INTERVAL = 24L * 60 * 60 * 1000;
	private static final long RETRY_DELAY = 60 * 1000;
	private static final int MAX_CACHED_ROWS = 500;
	private static final int MAX_ROWS_PER_POST = 50;

	private static KInfocClient sInstance;

	private final IHttpSender mSender = new MultipartSender();
	private String mPublicData;
	private Map<String, Set<String>> mFormats;
	private int mSeq;
	private long mRetryTime;

	private KInfocClient() {
	}

	public static synchronized KInfocClient getInstance() {
		if (sInstance == null) {
			sInstance = new KInfocClient();
		}
		return sInstance;
	}

	/** Drops the instance; rows still cached are sent by the next one. */
	public static synchronized void unInit() {
		sInstance = null;
	}

	/** Reads the device data again, e.g. after the SIM or the language has changed. */
	public synchronized void resetPublicData() {
		Context ctx = MoSecurityApplication.getInstance();
		mPublicData = "uuid=" + KInfocCommon.getUUID(ctx)
				+ "&ver=" + KInfocCommon.getVersionCode(ctx, KInfocClient.class)
				+ "&mcc=" + KInfocCommon.getMCC(ctx)
				+ "&mnc=" + KInfocCommon.getMNC(ctx)
				+ "&lang=" + Locale.getDefault().getLanguage()
				+ "&osver=" + Build.VERSION.SDK_INT
				+ "&model=" + Build.MODEL;
	}

	/**
	 * True when the row is "k=v&k=v" with distinct keys and, where assets/kfmt.dat (lines
	 * "table:col,col") is shipped, the table is defined there with exactly these columns.
	 */
	public boolean isValidateData(String tableName, String data) {
		if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(data)) {
			return false;
		}
		Set<String> keys = new HashSet<String>();
		for (String kv : data.split("&")) {
			int i = kv.indexOf('=');
			if (i <= 0 || !keys.add(kv.substring(0, i))) {
				return false;
			}
		}
		Map<String, Set<String>> formats = getFormats();
		return formats.isEmpty() || keys.equals(formats.get(tableName));
	}

	synchronized void reportData(String tableName, String data) {
		File dir = new File(MoSecurityApplication.getInstance().getFilesDir(), "kinfoc");
		dir.mkdirs();
		String name = String.format(Locale.US, "%d-%05d-%s", System.currentTimeMillis(), mSeq++ % 100000, tableName);
		try {
			new KFile(MoSecurityApplication.getInstance()).saveCacheFile(dir.getPath(), name, data.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		File[] rows = cachedRows();
		for (int i = 0; i < rows.length - MAX_CACHED_ROWS; i++) {
			rows[i].delete();
		}
		upload();
	}

	/** One row per screen start: the page's class name and the bundle's entries. */
	synchronized void reportActive(String page, Bundle ext) {
		StringBuilder sb = new StringBuilder("page=").append(page);
		if (ext != null) {
			for (String key : ext.keySet()) {
				sb.append('&').append(key).append('=').append(ext.get(key));
			}
		}
		reportData(TABLE_ACTIVE, sb.toString());
	}

	/**
	 * At most one service row a day, timed from the last one sent from any process start.
	 * @return delay in ms until the next one is due
	 */
	synchronized long reportServiceActive(String service) {
		ServiceConfigManager cfg = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance());
		long now = System.currentTimeMillis();
		long passed = now - cfg.getLongValue(KEY_SERVICE_ACTIVE_TIME, 0);
		if (passed >= 0 && passed < SERVICE_ACTIVE_INTERVAL) {
			upload();
			return SERVICE_ACTIVE_INTERVAL - passed;
		}
		cfg.setLongValue(KEY_SERVICE_ACTIVE_TIME, now);
		reportData(TABLE_SERVICE_ACTIVE, "svc=" + service);
		return SERVICE_ACTIVE_INTERVAL;
	}

	private File[] cachedRows() {
		File[] rows = new File(MoSecurityApplication.getInstance().getFilesDir(), "kinfoc").listFiles();
		if (rows == null) {
			return new File[0];
		}
		Arrays.sort(rows);
		return rows;
	}

	private void upload() {
		File[] rows = cachedRows();
		if (rows.length == 0 || System.currentTimeMillis() < mRetryTime) {
			return;
		}
		if (mPublicData == null) {
			resetPublicData();
		}
		KHttpData data = new KHttpData();
		data.publicData = mPublicData;
		for (int i = 0; i < rows.length && i < MAX_ROWS_PER_POST; i++) {
			FormFile row = new FormFile();
			row.setFile(rows[i]);
			String name = rows[i].getName();
			row.setFormName(name.substring(name.indexOf('-', name.indexOf('-') + 1) + 1));
			data.files.add(row);
		}
		final boolean[] sent = new boolean[1];
		String url = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance())
				.getStringValue(KEY_SERVER_URL, DEFAULT_SERVER_URL);
		mSender.send(data, url, new IHttpSender.OnResultListener() {
			@Override
			public void onSuccess(long flow, KHttpData data) {
				for (FormFile row : data.files) {
					row.getFile().delete();
				}
				sent[0] = true;
			}

			@Override
			public void onFail(KHttpData data) {
				mRetryTime = System.currentTimeMillis() + RETRY_DELAY;
			}
		});
		if (sent[0] && rows.length > MAX_ROWS_PER_POST) {
			upload();
		}
	}

	private synchronized Map<String, Set<String>> getFormats() {
		if (mFormats == null) {
			mFormats = new HashMap<String, Set<String>>();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						MoSecurityApplication.getInstance().getAssets().open(FORMAT_ASSET), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					int i = line.indexOf(':');
					if (i > 0) {
						mFormats.put(line.substring(0, i).trim(),
								new HashSet<String>(Arrays.asList(line.substring(i + 1).trim().split(","))));
					}
				}
				reader.close();
			} catch (IOException e) {
				// no formats shipped: only the row syntax is checked
			}
		}
		return mFormats;
	}

	private static class MultipartSender implements IHttpSender {
		private static final String BOUNDARY = "kinfoc-form-boundary";

		@Override
		public void send(KHttpData httpData, String url, OnResultListener listener) {
			HttpResult result = post(httpData, url);
			if (result.responseCode == HttpURLConnection.HTTP_OK) {
				listener.onSuccess(result.flow, httpData);
			} else {
				listener.onFail(httpData);
			}
		}

		private HttpResult post(KHttpData httpData, String url) {
			HttpResult result = new HttpResult();
			HttpURLConnection conn = null;
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				writePart(body, "public", null, httpData.publicData.getBytes("UTF-8"));
				for (FormFile row : httpData.files) {
					byte[] bytes = row.getData();
					if (bytes != null) {
						writePart(body, row.getFormName(), row.getFileName(), bytes);
					}
				}
				body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(10 * 1000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				conn.setFixedLengthStreamingMode(body.size());
				OutputStream out = conn.getOutputStream();
				body.writeTo(out);
				out.close();
				result.responseCode = conn.getResponseCode();
				result.flow = body.size();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			return result;
		}

		private static void writePart(ByteArrayOutputStream body, String name, String fileName, byte[] data)
				throws IOException {
			String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
					+ (fileName == null ? "" : "; filename=\"" + fileName + "\"") + "\r\n\r\n";
			body.write(head.getBytes("UTF-8"));
			body.write(data);
			body.write("\r\n".getBytes("UTF-8"));
		}
	}
}
