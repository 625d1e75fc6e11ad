/*
 * Copies the opened-app records reported by DetectAppOpenClient into the utilext AppInfo type that
 * IDetectAppOpenClient returns, keeping each source key. Each usable entry becomes a new object
 * with four fields copied from the original.
 */
package com.alterel.boost.powerengine.deps;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alterel.boost.powerengine.process.clond.ProcCloudDefine;
import com.alterel.dao.DetectAppOpenClient;
import com.alterel.utilext.AppInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class DetectAppOpenClientDepsImpl implements IDetectAppOpenClient {

    @Override
    public Map<String, AppInfo> getAllOpenedAppInfo() {
        final boolean bCheckTime = false; // 暂不用
        final long lMinTimeMS = 0; // 暂不用

        Map<String, AppInfo> mapRetInfo = null;
        // On Lollipop (API 21) and later the source is never queried and null is returned, so
        // callers must handle null as well as an empty map.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return mapRetInfo;
        }

        Map<String, com.alterel.model.AppInfo> mapInfo = DetectAppOpenClient.getAllOpenedAppInfo();
        // A null source map also gives null; an empty one gives an empty HashMap.
        if (mapInfo != null) {
            mapRetInfo = new HashMap<String, AppInfo>();

            Iterator<Entry<String, com.alterel.model.AppInfo>> iter = mapInfo.entrySet().iterator();
            while (iter.hasNext()) {
                Entry<String, com.alterel.model.AppInfo> entry =
                    iter.next();

                String strKey = entry.getKey();
                com.alterel.model.AppInfo origAppInfo = entry.getValue();
                // Entries with an empty or null key, or a null record, are dropped, so the result
                // can be smaller than the source.
                if (!TextUtils.isEmpty(strKey) && origAppInfo != null) {
                    if (bCheckTime && origAppInfo.getLastOpenTime() < lMinTimeMS) {
                        if (ProcCloudDefine.DEBUG) {
                            Log.d("cm_power_cloud", "pkg:" + origAppInfo.getPackageName() + "last_time:" + origAppInfo.getLastOpenTime() + ",min_time:" + lMinTimeMS);
                        }
                        continue;
                    }

                    // Only last open time, package name, total open count and total open time are
                    // carried over.
                    AppInfo extAppInfo = new AppInfo();
                    extAppInfo.setLastOpenTime(origAppInfo.getLastOpenTime());
                    extAppInfo.setPackageName(origAppInfo.getPackageName());
                    extAppInfo.setTotalOpenCount(origAppInfo.getTotalOpenCount());
                    extAppInfo.setTotalOpenTime(origAppInfo.getTotalOpenTime());

                    mapRetInfo.put(strKey, extAppInfo);
                }
            }
        }
        return mapRetInfo;
    }
}
