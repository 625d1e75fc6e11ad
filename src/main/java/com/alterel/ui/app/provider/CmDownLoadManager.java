/*
 * Watches the downloads content provider and turns its rows into DownloadState values for
 * registered listeners. The private constructor registers a content observer on
 * Downloads.CONTENT_URI; each change re-reads every APK download row, wraps each in a LoadEvent
 * and passes the list to fireEvents, which hands every event to every listener. Callers can also
 * look up one download by package name and URL, which drops rows whose file is gone. The instance
 * is created once through getInstance, and the observer registration happens then.
 */
package com.alterel.ui.app.provider;

import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alterel.ui.app.provider.download.DownLoadListener;
import com.alterel.ui.app.provider.download.DownloadState;
import com.alterel.ui.app.provider.download.Downloads;
import com.alterel.ui.app.provider.download.LoadEvent;
import com.ixvatra.security.MoSecurityApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CmDownLoadManager {

    /**
     * Set only by getInstance on its first call and never reset, so the single observer stays
     * registered for the life of the process.
     */
    public static CmDownLoadManager instance;

    /**
     * Read and changed only inside synchronized methods, so listener changes and event delivery
     * are serialized on this instance.
     */
    private List<DownLoadListener> mListener = new ArrayList<DownLoadListener>();

    private Handler handler = new Handler(Looper.getMainLooper());

    private CmDownLoadManager() {
        // The no-argument Handler binds to the Looper of the thread that first calls getInstance,
        // so that thread needs a Looper, and onChange runs on it.
        ContentObserver observer = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // Every change re-queries all APK rows rather than only the changed one, so
                // listeners get an event for each matching download on each notification.
                ArrayList<LoadEvent> data = queryState(MoSecurityApplication
                        .getInstance(),
                        Downloads.CONTENT_URI);
                fireEvents(data);
            }
        };
        // Passing true also reports changes made to per-row URIs under CONTENT_URI, such as the
        // ones queryState builds with an appended id.
        MoSecurityApplication.getInstance().getContentResolver()
                .registerContentObserver(Downloads.CONTENT_URI, true, observer);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance and register only one
     * observer.
     */
    public static synchronized CmDownLoadManager getInstance() {
        if (instance == null) {
            instance = new CmDownLoadManager();
        }
        return instance;
    }

    /**
     * Deletes the file named in the _data column of every row the URI matches, then deletes those
     * rows. A null context or URI does nothing, and if the query returns null, neither files nor
     * rows are removed.
     */
    public void deleteDownload(Context context, Uri uri) {
        if (uri == null)
            return;
        if (context == null)
            return;
        Cursor c = context.getContentResolver().query(uri,
                new String[] { "_data" }, null, null, null);
        if (c != null) {
            try {
                // On an empty cursor moveToFirst fails and isAfterLast is already true, so the
                // loop body never runs.
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    String filePath = c.getString(0);
                    if (!TextUtils.isEmpty(filePath)) {
                        File f = new File(filePath);
                        if (f.exists()) {
                            f.delete();
                        }
                    }

                    c.moveToNext();
                }

            } finally {
                if (c != null) {
                    c.close();
                }
            }

            // Rows are removed only after their paths were read, because the paths come from the
            // rows themselves.
            context.getContentResolver().delete(uri, null, null);
        }
    }

    /**
     * Builds one LoadEvent per row whose mimetype is the APK type. Any exception is printed, and
     * the events collected before it are still returned, so the list may be partial or empty.
     */
    private ArrayList<LoadEvent> queryState(Context context, Uri uri) {
        Cursor cursor = null;
        ArrayList<LoadEvent> array = new ArrayList<LoadEvent>();
        try {
            cursor = context.getContentResolver().query(uri, null,
                    " mimetype=?  ",
                    new String[] { "application/vnd.android.package-archive" },
                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    LoadEvent data = new LoadEvent();
                    int status = cursor.getInt(cursor
                            .getColumnIndex("status"));
                    int rid = cursor.getInt(cursor
                            .getColumnIndex("_id"));
                    long total = cursor.getLong(cursor
                            .getColumnIndex("total_bytes"));
                    long load = cursor.getLong(cursor
                            .getColumnIndex("current_bytes"));
                    Uri res_uri = ContentUris
                            .withAppendedId(Downloads.CONTENT_URI, rid);
                    data.setPackageName(cursor.getString(cursor
                            .getColumnIndex("apkid")));
                    String file_path = cursor.getString(cursor
                            .getColumnIndex("_data"));

                    int control = cursor.getInt(cursor
                            .getColumnIndex("control"));
                    // Checks run in a fixed order: success, error, then control, then suspended.
                    // For example, a row whose status is neither success nor error but whose
                    // control is 1 maps to state 3, even when its status also counts as suspended.
                    if (Downloads.isStatusSuccess(status)) {
                        data.setState(new DownloadState(2)
                                .setSuccessData(res_uri, file_path));

                    } else if (Downloads.isStatusError(status)) {
                        data.setState(new DownloadState(4).setUri(res_uri));

                    } else if (control == 1) {
                        data.setState(new DownloadState(3).setRunningData(
                                res_uri, load, total));

                    } else if (Downloads.isStatusSuspended(status)) {
                        data.setState(new DownloadState(6).setRunningData(
                                res_uri, load, total));
                    } else {
                        data.setState(new DownloadState(1).setRunningData(
                                res_uri, load, total));
                    }
                    array.add(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return array;
    }

    /**
     * Matches on both apkid and uri. Only the first matching row is used, and getState closes the
     * cursor.
     */
    public DownloadState queryState(Context context, String packageName,
            String url) {
        Cursor cursor = context.getContentResolver().query(Downloads.CONTENT_URI,
                new String[] { "_id", "current_bytes", "total_bytes", "_data",
                        "control", "status" },
                " apkid=? and uri=? ",
                new String[] { packageName, url }, null);

        return getState(context, cursor);
    }

    /**
     * A null cursor or one with no rows gives state 0. Otherwise the first row is mapped with the
     * same order of checks as the APK event query.
     */
    private DownloadState getState(Context context, Cursor cursor) {
        DownloadState data;
        if (cursor == null) {
            data = new DownloadState(0);
        } else {
            if (cursor.moveToFirst()) {
                int status = cursor
                        .getInt(cursor.getColumnIndex("status"));
                int rid = cursor.getInt(cursor
                        .getColumnIndex("_id"));
                long total = cursor
                        .getLong(cursor
                                .getColumnIndex("total_bytes"));
                long load = cursor
                        .getLong(cursor
                                .getColumnIndex("current_bytes"));
                Uri res_uri = ContentUris.withAppendedId(
                        Downloads.CONTENT_URI, rid);
                String file_path = cursor.getString(cursor
                        .getColumnIndex("_data"));
                int control = cursor.getInt(cursor
                        .getColumnIndex("control"));
                // Closed before deleteDownload runs, which opens its own cursor on the same
                // provider.
                cursor.close();
                // A row with an empty path or a missing file counts as stale. It is removed
                // through deleteDownload and reported as state 0, the same as no row at all.
                if (TextUtils.isEmpty(file_path)) {
                    deleteDownload(context, res_uri);
                    data = new DownloadState(0);

                } else {
                    File file = new File(file_path);
                    if (!file.exists()) {
                        deleteDownload(context, res_uri);
                        data = new DownloadState(0);

                    } else {
                        if (Downloads.isStatusSuccess(status)) {
                            data = new DownloadState(2)
                                    .setSuccessData(res_uri, file_path);

                        } else if (Downloads.isStatusError(status)) {
                            data = new DownloadState(4)
                                    .setUri(res_uri);

                        } else if (control == 1) {
                            data = new DownloadState(3)
                                    .setRunningData(res_uri, load, total);

                        } else if (Downloads.isStatusSuspended(status)) {
                            data = new DownloadState(6)
                                    .setRunningData(res_uri, load, total);
                        } else {
                            data = new DownloadState(1)
                                    .setRunningData(res_uri, load, total);
                        }
                    }
                }
            } else {
                cursor.close();
                data = new DownloadState(0);
            }
        }
        return data;
    }

    public synchronized void addListener(DownLoadListener listener) {
        // Duplicates are detected by equals, so adding the same listener twice registers it once.
        if (!mListener.contains(listener)) {
            mListener.add(listener);
        }
    }

    public synchronized void removeListener(DownLoadListener listener) {
        mListener.remove(listener);
    }

    /**
     * Does nothing while no listeners are registered. Otherwise it delivers events in list order
     * on the calling thread, holding this instance's lock for the whole pass.
     */
    public synchronized void fireEvents(ArrayList<LoadEvent> events) {
        if (mListener.size() > 0) {
            LoadEvent event;
            for (int i = 0; i < events.size(); i++) {
                event = events.get(i);
                fireEvent(event);
                if (event.getState().getState() == 2) {
                }
            }
        }
    }

    /**
     * Calls each listener in the order it was added.
     */
    private synchronized void fireEvent(final LoadEvent e) {

        for (DownLoadListener l : mListener) {
            l.stateChange(e);
        }

    }
}
