package com.alterel.kinfoc;

import android.app.Activity;
import android.app.Service;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Front door of the report client: callers on any thread queue rows and active reports here, and
 * one worker thread hands them in order to KInfocClient.
 */
public class KInfocClientAssist {

	private static KInfocClientAssist sInstance;

	private final ExecutorService mWorker = Executors.newSingleThreadExecutor();

	private final IRData mRData = new IRData() {
		@Override
		public void reportData(KInfocClient client, InfocDataItemBase item) {
			switch (item.itemType) {
			case InfocDataItemBase.INFOC_DATA_ITEM_TYPE_NORMAL: {
				String[] row = (String[]) item.dataItemObj;
				client.reportData(row[0], row[1]);
				break;
			}
			case InfocDataItemBase.INFOC_DATA_ITEM_TYPE_ACTIVITY: {
				ActivityReportStartInfo info = (ActivityReportStartInfo) item.dataItemObj;
				Object page = info.act != null ? info.act : info.frg;
				client.reportActive(page.getClass().getSimpleName(), info.b);
				break;
			}
			case InfocDataItemBase.INFOC_DATA_ITEM_TYPE_SERVICE: {
				Object[] svc = (Object[]) item.dataItemObj;
				long next = client.reportServiceActive((String) svc[0]);
				if (svc[1] != null) {
					((INRDCallback) svc[1]).notifyNextReportTime(next);
				}
				break;
			}
			default:
				break;
			}
		}
	};

	private KInfocClientAssist() {
	}

	public static synchronized KInfocClientAssist getInstance() {
		if (sInstance == null) {
			sInstance = new KInfocClientAssist();
		}
		return sInstance;
	}

	/**
	 * @param data columns as "k=v&k=v"
	 */
	public void reportData(String tableName, String data) {
		if (TextUtils.isEmpty(tableName) || data == null) {
			return;
		}
		post(IRData.InfocDataItemBase.INFOC_DATA_ITEM_TYPE_NORMAL, new String[] { tableName, data });
	}

	public void reportActive(Activity act) {
		reportActive(act, null);
	}

	/** The screen counts as active; the bundle's entries go into the row as extra columns. */
	public void reportActive(Activity act, Bundle ext) {
		if (act == null) {
			return;
		}
		ActivityReportStartInfo info = new ActivityReportStartInfo();
		info.act = act;
		info.b = ext;
		post(IRData.InfocDataItemBase.INFOC_DATA_ITEM_TYPE_ACTIVITY, info);
	}

	public void reportActive(Fragment frg) {
		reportActive(frg, null);
	}

	public void reportActive(Fragment frg, Bundle ext) {
		if (frg == null) {
			return;
		}
		ActivityReportStartInfo info = new ActivityReportStartInfo();
		info.frg = frg;
		info.b = ext;
		post(IRData.InfocDataItemBase.INFOC_DATA_ITEM_TYPE_ACTIVITY, info);
	}

	/**
	 * Reports the service as active when a report is due, then tells the callback the delay until
	 * the next one.
	 */
	public void reportActive(Service svc, INRDCallback callback) {
		if (svc == null) {
			return;
		}
		post(IRData.InfocDataItemBase.INFOC_DATA_ITEM_TYPE_SERVICE,
				new Object[] { svc.getClass().getSimpleName(), callback });
	}

	private void post(int type, Object obj) {
		final IRData.InfocDataItemBase item = new IRData.InfocDataItemBase();
		item.itemType = type;
		item.dataItemObj = obj;
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					mRData.reportData(KInfocClient.getInstance(), item);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
