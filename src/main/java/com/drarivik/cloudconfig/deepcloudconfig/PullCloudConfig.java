/*
 * The public entry points decide whether to pull. getConfig checks the stored time of the last
 * success, while getConfig(versionkv) and a flagged getConfigForce pull at once. pull() claims the
 * mPulling flag and runs doPull on a new thread. doPull tries each stored host in turn, checks the
 * first line of the body, saves it through a temporary file and reloads CloudConfig. The outcome
 * goes to the SDKDataListener, when one is set, as onSucceed or as onFaild with one of the error
 * codes.
 */
package com.drarivik.cloudconfig.deepcloudconfig;

import android.net.Uri;
import android.text.TextUtils;

import com.drarivik.cloudconfig.callback.InnerCallBackHelper;
import com.drarivik.cloudconfig.callback.InnerExtendCallBackHelper;
import com.drarivik.cloudconfig.common.CommonConfig;
import com.drarivik.cloudconfig.init.CloudConfigEnv;
import com.drarivik.cloudconfig.push.PushDataHelper;
import com.drarivik.cloudconfig.push.PushDataUtils;
import com.drarivik.cloudconfig.util.CloudLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pulls the cube config: GET "<server>/cube/config" with the host's details, first from the main
 * server then from the backup (both set by setServerUrl and kept in CommonConfig). An answer whose
 * first line is {"data":[...]} replaces the cube file and CloudConfig reloads it. A plain pull is
 * skipped within PULL_INTERVAL of the last success; one pull runs at a time, off the caller's
 * thread.
 */
public class PullCloudConfig {
	/**
	 * These codes are given to onFaild. When several hosts fail, the last failure seen decides the
	 * code reported.
	 */
	private static final int ERROR_NO_SERVER = 1;
	private static final int ERROR_NETWORK = 2;
	private static final int ERROR_BAD_DATA = 3;
	private static final int ERROR_SAVE = 4;

	/**
	 * Six hours: 6 * 60 * 60 * 1000 = 21,600,000 ms.
	 */
	private static final long PULL_INTERVAL = 6 * 60 * 60 * 1000L;
	private static final String KEY_HOST1 = "cube_server_host1";
	private static final String KEY_HOST2 = "cube_server_host2";
	private static final String KEY_LAST_PULL = "cube_last_pull_time";
	private static final String KEY_FORCE_PULL = "can_force_pull_config_flag";
	private static final PullCloudConfig sInstance = new PullCloudConfig();

	/**
	 * Set from any thread and read on the pull thread once the outcome is known; while it is null,
	 * outcomes are not reported.
	 */
	private SDKDataListener mListener;
	/**
	 * Guarded by this. It is true from the moment pull() claims it until the pull thread's finally
	 * block clears it.
	 */
	private boolean mPulling;

	public static PullCloudConfig getInstance() {
		return sInstance;
	}

	/** Reads the stored config for the first time, so readers in this process find it loaded. */
	public void init(boolean isNeedUIdata, boolean isBackProcess) {
		CloudConfig.getInstance().reloadData();
	}

	public void setSdkDataListener(SDKDataListener listener) {
		mListener = listener;
	}

	public void setServerUrl(String host1, String host2) {
		CommonConfig.getInstanse().putString(KEY_HOST1, host1);
		CommonConfig.getInstanse().putString(KEY_HOST2, host2);
	}

	public void getConfig() {
		long last = CommonConfig.getInstanse().getLong(KEY_LAST_PULL, 0L);
		long now = System.currentTimeMillis();
		// Zero, or a stored time later than now (as after the clock is set back), does not block a
		// pull. Example: last = 1,000,000 and now = 4,600,000 is one hour later, which is under
		// six hours, so the pull is skipped.
		if (last > 0 && last <= now && now - last < PULL_INTERVAL) {
			CloudLog.d("pull skipped, last " + last);
			return;
		}
		pull(null);
	}

	/** Pulls now, asking for the config of the given versions. */
	public void getConfig(String versionkv) {
		pull(versionkv);
	}

	/** Pulls now when a push asked for it (once per request), else as getConfig. */
	public void getConfigForce() {
		if (CommonConfig.getInstanse().getBoolean(KEY_FORCE_PULL, false)) {
			// The flag is cleared before pulling, so a forced pull that then fails is not retried
			// as forced.
			CommonConfig.getInstanse().putBoolean(KEY_FORCE_PULL, false);
			pull(null);
		} else {
			getConfig();
		}
	}

	private void pull(final String versionkv) {
		// The check and the set happen under one lock, so two callers cannot start two threads. A
		// call made while a pull runs is dropped, even if it carries a different versionkv.
		synchronized (this) {
			if (mPulling) {
				return;
			}
			mPulling = true;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					doPull(versionkv);
				} finally {
					// Cleared in finally so that an exception in doPull cannot block every later
					// pull.
					synchronized (PullCloudConfig.this) {
						mPulling = false;
					}
				}
			}
		}, "PullCloudConfig").start();
	}

	private void doPull(String versionkv) {
		// The main host comes first, then the backup; a null or empty entry is skipped.
		String[] hosts = {CommonConfig.getInstanse().getString(KEY_HOST1, null),
				CommonConfig.getInstanse().getString(KEY_HOST2, null)};
		int error = ERROR_NO_SERVER;
		String msg = "no server";
		for (String host : hosts) {
			if (TextUtils.isEmpty(host)) {
				continue;
			}
			String body;
			try {
				body = get(buildUrl(host, versionkv));
			} catch (IOException e) {
				error = ERROR_NETWORK;
				msg = String.valueOf(e.getMessage());
				continue;
			}
			// Only the first line is checked and saved, which matches CloudConfig reading only the
			// first line of the cube file.
			String line = body.split("\n", 2)[0].trim();
			try {
				// A body that parses but has no data array counts as bad data, and the next host
				// is tried.
				if (new JSONObject(line).optJSONArray("data") == null) {
					throw new JSONException("no data");
				}
			} catch (JSONException e) {
				error = ERROR_BAD_DATA;
				msg = "bad data from " + host;
				continue;
			}
			File cube = PushDataHelper.getCubeFile(CloudConfigEnv.getContext());
			File tmp = new File(cube.getPath() + ".tmp");
			// The line is written to a .tmp file and renamed over the cube file, so the cube file
			// is only ever replaced by a complete write. If the write fails, the temp file is
			// removed and no further host is tried.
			if (!PushDataUtils.writeFileString(tmp, line, false) || !tmp.renameTo(cube)) {
				tmp.delete();
				error = ERROR_SAVE;
				msg = "can't save " + cube;
				break;
			}
			// The time is stored before the reload, so getConfig's interval counts from this
			// success.
			CommonConfig.getInstanse().putLong(KEY_LAST_PULL, System.currentTimeMillis());
			CloudConfig.getInstance().reloadData();
			if (mListener != null) {
				mListener.onSucceed();
			}
			return;
		}
		CloudLog.d("pull failed: " + msg);
		if (mListener != null) {
			// If no host is set, the listener gets ERROR_NO_SERVER with the message "no server".
			mListener.onFaild(error, msg);
		}
	}

	private static String buildUrl(String host, String versionkv) {
		// Name and value pairs. A null or empty value drops its parameter, so versionkv is sent
		// only by getConfig(versionkv).
		String[] params = {"pkg", InnerCallBackHelper.getPkgName(), "apkversion", InnerCallBackHelper.getApkVersion(),
				"channel", CloudConfigEnv.getChannel(), "product", CloudConfigEnv.getProduct(),
				"lan", InnerCallBackHelper.getLanParams(), "mcc", InnerExtendCallBackHelper.getMCC(),
				"mnc", InnerExtendCallBackHelper.getMNC(), "versionkv", versionkv};
		// appendEncodedPath adds cube/config after the host's own path, so a host whose path is
		// /api gives /api/cube/config.
		Uri.Builder b = Uri.parse(host).buildUpon().appendEncodedPath("cube/config");
		for (int i = 0; i < params.length; i += 2) {
			if (!TextUtils.isEmpty(params[i + 1])) {
				b.appendQueryParameter(params[i], params[i + 1]);
			}
		}
		return b.build().toString();
	}

	private static String get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		try {
			int code = conn.getResponseCode();
			// Any status other than 200 becomes an IOException, which doPull counts as a network
			// error before moving on to the next host.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("response " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at end of stream. The > 0 test also stops the loop on a zero-length
			// read.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			// disconnect runs even when the status check or the read throws.
			conn.disconnect();
		}
	}
}
