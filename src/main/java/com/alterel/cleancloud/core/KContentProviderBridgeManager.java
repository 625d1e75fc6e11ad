/*
 * Routes content provider calls to a list of bridges, after filtering URIs by a prefix built from
 * the glue's provider authority. The singleton is built once with the factory's current glue. If
 * that glue is null or has no authority, the prefix stays empty and every call is rejected. For
 * each operation, bridges are asked in registration order and the first result marked handled
 * wins; otherwise the last bridge's result, possibly null, is returned.
 */
package com.alterel.cleancloud.core;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alterel.cleancloud.IContentProviderBridge;
import com.alterel.cleancloud.KCleanCloudGlue;
import com.alterel.cleancloud.core.appcpu.KAppCPUProviderBridge;

import java.util.ArrayList;

public class KContentProviderBridgeManager implements IContentProviderBridge {

    private static KContentProviderBridgeManager sRef = null;


    private ArrayList<IContentProviderBridge> mBridges = new ArrayList<IContentProviderBridge>();
    /**
     * Empty means no authority was found; isOtherUri then treats every URI as foreign.
     */
    private String mUriFilterString = "";


    /**
     * Once the instance exists, the context passed on later calls is ignored, and so is any glue
     * set on the factory afterwards.
     */
    public static synchronized KContentProviderBridgeManager getInstance(Context context) {
        if (sRef == null) {
            sRef = new KContentProviderBridgeManager(context, KCleanCloudFactroy.getCleanCloudGlue());
        }
        return sRef;
    }


    KContentProviderBridgeManager(Context context, KCleanCloudGlue glue)
    {
        if (glue != null) {
            String dbproviderAuthorities = glue.getDBProviderAuthorities();
            if (!TextUtils.isEmpty(dbproviderAuthorities)) {
                mUriFilterString = "content://" + dbproviderAuthorities + "/cm_cleancloud";
            }
        }
        registerProviderBridges(context, glue);
    }



    void registerProviderBridges(Context context, KCleanCloudGlue glue)
    {
        // Replaces the list made at field initialization; 5 is only the starting capacity.
        mBridges = new ArrayList<IContentProviderBridge>(5);
        // The only bridge registered, so every operation goes to it alone.
        mBridges.add(new KAppCPUProviderBridge(context, glue));
    }

    @Override
    public boolean isMyUri(Uri uri)
    {
        // Unlike the other operations, which return null for a filtered URI, this returns false.
        if (isOtherUri(uri))
            return false;
        for (IContentProviderBridge bridge : mBridges) {
            if (bridge.isMyUri(uri)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public QueryResult query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder)
    {
        if (isOtherUri(uri))
            return null;
        // Stays null if there are no bridges; if none reports handled, the last bridge's result is
        // returned as is.
        QueryResult result = null;
        for (IContentProviderBridge bridge : mBridges) {
            result = bridge.query(uri, projection, selection, selectionArgs, sortOrder);
            if (result != null && result.handled) {
                break;
            }
        }
        return result;
    }

    @Override
    public GetTypeResult getType(Uri uri) {
        if (isOtherUri(uri))
            return null;
        GetTypeResult result = null;
        for (IContentProviderBridge bridge : mBridges) {
            result = bridge.getType(uri);
            if (result != null && result.handled) {
                break;
            }
        }
        return result;
    }

    @Override
    public InsertResult insert(Uri uri, ContentValues values) {
        if (isOtherUri(uri))
            return null;
        InsertResult result = null;
        for (IContentProviderBridge bridge : mBridges) {
            result = bridge.insert(uri, values);
            if (result != null && result.handled) {
                break;
            }
        }
        return result;
    }

    @Override
    public DeleteResult delete(Uri uri, String where, String[] selectionArgs) {
        if (isOtherUri(uri))
            return null;
        DeleteResult result = null;
        for (IContentProviderBridge bridge : mBridges) {
            result = bridge.delete(uri, where, selectionArgs);
            if (result != null && result.handled) {
                break;
            }
        }
        return result;
    }

    @Override
    public UpdateResult update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        if (isOtherUri(uri))
            return null;
        UpdateResult result = null;
        for (IContentProviderBridge bridge : mBridges) {
            result = bridge.update(uri, values, selection, selectionArgs);
            if (result != null && result.handled) {
                break;
            }
        }
        return result;
    }

    @Override
    public BulkInsertResult bulkInsert(Uri uri, ContentValues[] values) {
        if (isOtherUri(uri))
            return null;
        BulkInsertResult result = null;
        for (IContentProviderBridge bridge : mBridges) {
            result = bridge.bulkInsert(uri, values);
            if (result != null && result.handled) {
                break;
            }
        }
        return result;
    }

    /**
     * With an empty prefix this returns true before touching uri. Otherwise a null uri would throw
     * a NullPointerException at toString.
     */
    private boolean isOtherUri(Uri uri)
    {
        if (TextUtils.isEmpty(mUriFilterString)) {
            return true;
        }
        String uriString = uri.toString();
        if (!uriString.startsWith(mUriFilterString)) {
            return true;
        }
        return false;
    }
}
