/*
 * Reads a merge file of JSON lines, each with "info", "cond", "action" and "data" parts, and turns
 * the ones that are current and whose conditions pass into config overrides. Abtest entries become
 * in-memory MergeData keyed by "func_type,section", which getMergeValue looks up when callers ask
 * for a value. Push entries are folded into the cube file on a background thread. Recall entries
 * cancel entries with a matching exp_id. Lines that must wait or stay active are written back to
 * the merge file. initMergeData must run before getMergeValue can return anything other than the
 * caller's default.
 */
package com.drarivik.cloudconfig.push;

import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.drarivik.cloudconfig.deepcloudconfig.CubeSDK;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushDataHelper {

    private static boolean isInit = false;
    /**
     * Keyed by "func_type,section"; null until initMergeData runs, and replaced with a fresh map
     * on each run.
     */
    private static Map<String, MergeData> mergeDataMap;
    /**
     * Kept static so the LOCALE_CHANGED receiver is registered only on the first initMergeData
     * call.
     */
    private static PushDataReceiver pushDataReceiver;
    private static final String ACTION_ABTEST = "abtest";
    private static final String ACTION_PUSH = "push";
    private static final String ACTION_RECALL = "recall";

    /**
     * Returns the override for key from the active abtest entry for func_type and section, or t
     * unchanged when there is none. t serves both as the default and as the type selector: for
     * example, t = 5 reads optInt. With func_type 3 and section "home" the lookup key is "3,home".
     */
    public static <T> T getMergeValue(Integer func_type, String section, String key, T t) {
        if (mergeDataMap != null) {
            MergeData mergeData = mergeDataMap.get(func_type + "," + section);
            if (mergeData != null) {
                long endtime = mergeData.getExp_endtime();
                long currentTime = System.currentTimeMillis() / 1000;
                // Times are in seconds; an endtime of 0 never expires, so the entry stays active.
                if (endtime == 0 || endtime >= currentTime) {
                    String key_value = mergeData.getKey_value();
                    if (!TextUtils.isEmpty(key_value)) {
                        try {
                            JSONObject cubeJson = new JSONObject(key_value);
                            if (cubeJson.has(key)) {
                                Object value = null;
                                if (t instanceof Boolean) {
                                    value = cubeJson.optBoolean(key);
                                } else if (t instanceof Integer) {
                                    value = cubeJson.optInt(key);
                                } else if (t instanceof Double) {
                                    value = cubeJson.optDouble(key);
                                } else if (t instanceof Long) {
                                    value = cubeJson.optLong(key);
                                } else if (t instanceof String) {
                                    value = cubeJson.optString(key);
                                } else {
                                    // Types other than the five checked above, and a null t, fall
                                    // back to the raw opt value.
                                    value = cubeJson.opt(key);
                                }
                                if (value != null) {
                                    String exp_id = mergeData.getExp_id();
                                    PushDataUtils.testSendMsg("开始merge数据：exp_id：" + exp_id);
                                    // Only the first successful merge per exp_id is reported. The
                                    // stored flag is also what initMergeData checks when it
                                    // chooses between "delete" and "ignore" reports.
                                    boolean isReported=SPUtils.getInstanse().getBoolean(exp_id, false);
                                    if (!isReported) {
                                        PushDataUtils.report(exp_id, "success", "merge_success");
                                        SPUtils.getInstanse().putBoolean(exp_id, true);
                                    }else{
                                    	PushDataUtils.testSendMsg("exp_id:" + exp_id + "已经上报过，不再上报");
                                    }
                                    PushDataUtils.testSendMsg("merge后的结果为：" + value);
                                    t = (T) value;
                                }
                            }
                        } catch (JSONException e) {
                            // A key_value that does not parse leaves t as the result.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return t;
    }

    /**
     * Rebuilds mergeDataMap from the merge file and applies it. Each line is filtered in this
     * order: expired, not yet started, then failing conditions. It is then sorted into abtest,
     * push or recall. Any exception, including one malformed line, aborts the pass before the
     * merge file is rewritten.
     */
    public static void initMergeData(Context context) {
        if (context == null) {
            return;
        }

        if (pushDataReceiver == null) {
            pushDataReceiver = new PushDataReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.LOCALE_CHANGED");
            context.registerReceiver(pushDataReceiver, filter);
        }

        // The map is replaced before the file check, so a missing or empty file leaves an empty
        // map and getMergeValue returns its defaults.
        mergeDataMap = new HashMap<>();
        isInit = true;
        File mergeFile = PushDataUtils.getMergeFile(context);
        if (!mergeFile.exists() || mergeFile.length() == 0) {
            // With nothing to merge, SPUtils is cleared, which drops every per-exp_id reported
            // flag.
            SPUtils.getInstanse().clear();
            return;
        }

        BufferedReader mergeReader = null;
        String temp = null;
        // Collects the lines to keep; they overwrite the merge file at the end, and any line not
        // added here is removed from it.
        StringBuffer remainBuffer = new StringBuffer();
        List<PushData> pushDatatList = null;
        Map<String, PushData> recallMap = null;
        long currentTime = 0;
        JSONObject dataJson = null;
        try {
            mergeReader = new BufferedReader(new FileReader(mergeFile));
            File cubeFile = getCubeFile(context);
            // The cube file's last write time, in seconds, is the cutoff for push entries.
            long cubeLastModified = cubeFile.lastModified() / 1000;
            while ((temp = mergeReader.readLine()) != null) {
                JSONObject mergeJsonObject = new JSONObject(temp);
                JSONObject infoJson = mergeJsonObject.optJSONObject("info");
                // A line without "info" is added nowhere, so it disappears when the file is
                // rewritten.
                if (infoJson != null) {
                    String exp_id = infoJson.optString("exp_id");
                    long starttime = infoJson.optLong("exp_starttime");
                    long endtime = infoJson.optLong("exp_endtime");
                    currentTime = System.currentTimeMillis() / 1000;
                    // Example: with endtime 100 and a current time of 200 the line is dropped, and
                    // it is reported as "delete" if it had already merged, otherwise "ignore".
                    if (endtime != 0 && endtime < currentTime) {
                        if (!TextUtils.isEmpty(exp_id)) {
                            if (SPUtils.getInstanse().getBoolean(exp_id, false)) {
                                PushDataUtils.report(exp_id, "delete", "delete_expired");
                                SPUtils.getInstanse().remove(exp_id);
                            } else {
                                PushDataUtils.report(exp_id, "ignore", "merge_expired");
                            }
                        }
                        continue;
                    }
                    // Not started yet: keep the line for a later run
                    if (starttime != 0 && starttime > currentTime) {
                        remainBuffer.append(temp).append("\n");
                        continue;
                    }
                    JSONObject condJSON = mergeJsonObject.optJSONObject("cond");
                    // Unlike the expired branch, an empty exp_id is still reported here.
                    boolean condValid = PushDataUtils.parseCondJson(context, condJSON);
                    if (!condValid) {
                        if (SPUtils.getInstanse().getBoolean(exp_id, false)) {
                            PushDataUtils.report(exp_id, "delete", "delete_invalid");
                            SPUtils.getInstanse().remove(exp_id);
                        } else {
                            PushDataUtils.report(exp_id, "ignore", "merge_invalid");
                        }
                        continue;
                    }
                    long unixTime = infoJson.optLong("unixtime");
                    String action = mergeJsonObject.optString("action");
                    if (ACTION_ABTEST.equalsIgnoreCase(action)
                            || ACTION_PUSH.equalsIgnoreCase(action)) {
                        dataJson = mergeJsonObject.optJSONObject("data");
                        if (dataJson == null) {
                            continue;
                        }
                        if (ACTION_PUSH.equalsIgnoreCase(action)) {
                            // Example: if the cube file was written at 1000 and the push has
                            // unixtime 900, the push is older than local data and is dropped.
                            if (cubeLastModified > unixTime) {
                                PushDataUtils.report(exp_id, "ignore", "old_than_local");
                                continue;
                            }
                        }
                        if (pushDatatList == null) {
                            pushDatatList = new ArrayList<>();
                        }
                        pushDatatList.add(new PushData(temp, exp_id, unixTime, endtime,
                                action, dataJson));
                    } else if (ACTION_RECALL.equalsIgnoreCase(action)) {
                        if (recallMap == null) {
                            recallMap = new HashMap<>();
                        }
                        // Keyed by tar_id, the exp_id being cancelled; a later recall with the
                        // same tar_id replaces the earlier one in the map.
                        recallMap.put(infoJson.optString("tar_id"), new PushData(temp, exp_id,
                                unixTime, endtime, action, null));
                    }
                }
            }
            Map<String, CubeData> saveCubeMap = null;
            Set<String> tempRecallIdSet = null;
            if (pushDatatList != null) {
                // Ascending unixtime means newer entries for the same key merge over older ones in
                // the loop below.
                Collections.sort(pushDatatList);
                for (PushData data : pushDatatList) {
                    String expId = data.getExp_id();
                    // A recalled entry is neither applied nor kept, so it leaves the merge file
                    // for good.
                    if (expId != null && recallMap != null && recallMap.containsKey(expId)) {
                        if (tempRecallIdSet == null) {
                            tempRecallIdSet = new HashSet<>();
                        }
                        if (SPUtils.getInstanse().getBoolean(expId, false)) {
                            PushDataUtils.report(expId, "delete_recalled", "delete_recalled");
                            SPUtils.getInstanse().remove(expId);
                        } else {
                            PushDataUtils.report(expId, "recalled", "merge_recalled");
                        }
                        // The success report goes under the recall line's own exp_id, not the
                        // target's.
                        PushDataUtils.report(recallMap.get(expId).getExp_id(), "recall_success", "recall_success");
                        // Matched recalls are removed after the loop so their lines are not kept.
                        // Recalls whose target was not seen stay in the file.
                        tempRecallIdSet.add(expId);
                        continue;
                    }
                    dataJson = data.getData();
                    String action = data.getAction();
                    String func_type = dataJson.optString("func_type");
                    String section = dataJson.optString("section");
                    String key_value = dataJson.optString("key_value");
                    // With both parts empty the key would be just ",", so the entry is skipped and
                    // also not kept.
                    if (TextUtils.isEmpty(func_type) && TextUtils.isEmpty(section)) {
                        continue;
                    }
                    // Same key format that getMergeValue builds.
                    String mapKey = func_type + "," + section;

                    if (ACTION_ABTEST.equalsIgnoreCase(action)) {
                        // For the same key, a later abtest merges into the earlier key_value: keys
                        // from the newer entry win, and its exp_id and end time replace the old
                        // ones.
                        if (mergeDataMap.containsKey(mapKey)) {
                            MergeData oldData = mergeDataMap.get(mapKey);
                            String old_key_value = oldData.getKey_value();
                            mergeDataMap.put(mapKey, new MergeData(data.getExp_id(), data
                                    .getExp_endtime(), mergeCubeData(old_key_value, key_value),
                                    action));
                        } else {
                            mergeDataMap.put(mapKey, new MergeData(data.getExp_id(), data
                                    .getExp_endtime(), key_value, action));
                        }
                    }
                    // Push entries are consumed here rather than kept. The LinkedHashMap keeps
                    // first-seen key order for appending new cube entries.
                    if (ACTION_PUSH.equalsIgnoreCase(action)) {
                        if (saveCubeMap == null) {
                            saveCubeMap = new LinkedHashMap<>();
                        }
                        if (!saveCubeMap.containsKey(mapKey)) {
                            saveCubeMap.put(mapKey, new CubeData(key_value, dataJson));
                        } else {
                            CubeData cubeData = saveCubeMap.get(mapKey);
                            String oldKeyValue = cubeData.getKey_value();
                            oldKeyValue = mergeCubeData(oldKeyValue, key_value);
                            // dataJson is updated too, so that if this key is new to the cube
                            // file, the appended object carries the merged key_value.
                            dataJson.put("key_value", oldKeyValue);
                            saveCubeMap.put(mapKey, new CubeData(oldKeyValue, dataJson));
                        }
                    } else {
                        // Only abtest entries reach here; they stay in the file so the override is
                        // rebuilt on the next run.
                        remainBuffer.append(data.getLine()).append("\n");
                    }
                }
            }
            if (tempRecallIdSet != null) {
                for (String expId : tempRecallIdSet) {
                    recallMap.remove(expId);
                }
            }
            // Recalls that matched nothing are kept so they can cancel entries that arrive later.
            if (recallMap != null) {
                Set<Map.Entry<String, PushData>> entrySet = recallMap.entrySet();
                for (Map.Entry<String, PushData> entry : entrySet) {
                    remainBuffer.append(entry.getValue().getLine()).append("\n");
                }
            }
            if (saveCubeMap != null) {
                // Runs on a separate thread; the merge file rewrite below does not wait for it.
                writeCubeData(context, saveCubeMap);
            }
            PushDataUtils.writeFileString(mergeFile, remainBuffer.toString(), false);
        } catch (Exception e) {
            // The stack trace text is reported with an empty exp_id.
            final StringWriter result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
            e.printStackTrace(printWriter);
            PushDataUtils.report("", "exception", result.toString());
            try {
                printWriter.close();
                result.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        } finally {
            if (mergeReader != null) {
                try {
                    mergeReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Merges the pending push updates into the cube file on a new thread. For each existing entry
     * in the "data" array whose "func_type,section" is in saveCubeMap, the new key_value is merged
     * in and the key is removed from the map. Whatever remains is appended as whole data objects.
     * If the first line is empty or has no "data" array, nothing is written.
     */
    private static void writeCubeData(final Context context, final Map<String, CubeData> saveCubeMap) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                BufferedReader cubeReader = null;
                File cubeFile = PushDataHelper.getCubeFile(context);
                try {
                    cubeReader = new BufferedReader(new FileReader(cubeFile));
                    // Only the first line is read; the cube file is treated as a single JSON
                    // object.
                    String temp = cubeReader.readLine();
                    if (!TextUtils.isEmpty(temp)) {
                        JSONObject cubeJson = new JSONObject(temp);
                        JSONArray newJsonArray = new JSONArray();
                        JSONArray preDataJsonArray = cubeJson.optJSONArray("data");
                        if (preDataJsonArray != null) {
                            for (int i = 0; i < preDataJsonArray.length(); i++) {
                                JSONObject preJsonObject = preDataJsonArray.optJSONObject(i);
                                String func_type = preJsonObject.optString("func_type");
                                String section = preJsonObject.optString("section");
                                String key = func_type + "," + section;
                                if (saveCubeMap.containsKey(key)) {
                                    String key_value = preJsonObject.optString("key_value");
                                    String newKeyvalue = mergeCubeData(key_value,
                                            saveCubeMap.get(key).getKey_value());
                                    preJsonObject.put("key_value", newKeyvalue);
                                    newJsonArray.put(preJsonObject);
                                    // Removing the key here leaves only keys that are new to the
                                    // file for the append loop below.
                                    saveCubeMap.remove(key);
                                } else {
                                    newJsonArray.put(preJsonObject);
                                }
                            }
                            Set<Map.Entry<String, CubeData>> entrySet = saveCubeMap.entrySet();
                            for (Iterator<Map.Entry<String, CubeData>> iterator = entrySet.iterator(); iterator.hasNext(); ) {
                                Map.Entry<String, CubeData> entry = iterator.next();
                                newJsonArray.put(entry.getValue().getDataJson());
                            }

                            cubeJson.put("data", newJsonArray);
                            PushDataUtils.writeFileString(cubeFile, cubeJson.toString(), false);
                            // Called only after the write, so CubeSDK reloads the merged data.
                            CubeSDK.getInstance().updateData();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cubeReader != null) {
                        try {
                            cubeReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();

    }

    /**
     * Merges two JSON object strings, with newValue's keys winning. Keys only in oldValue are
     * copied in as strings. Example: old {"a":1,"b":2} and new {"b":3} give {"b":3,"a":"1"}. An
     * empty oldValue, or either string failing to parse, returns newValue as given.
     */
    private static String mergeCubeData(String oldValue, String newValue) {
        if (TextUtils.isEmpty(oldValue)) {
            return newValue;
        }
        try {
            JSONObject oldJson = new JSONObject(oldValue);
            JSONObject newJson = new JSONObject(newValue);
            Iterator<String> keys = oldJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!newJson.has(key)) {
                    newJson.put(key, oldJson.optString(key));
                }
            }
            newValue = newJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newValue;
    }
    /**
     * Overrides the cube file location when set to a non-empty path.
     */
    private static String cubeFilePath;

    public static void setCubeFilePath(String mCubeFilePath) {
        cubeFilePath = mCubeFilePath;
    }

    public static File getCubeFile(Context context) {
        // The default is cloudmsgadv.json inside the app's private "deep_cloud_config" directory.
        File cubeFile = TextUtils.isEmpty(cubeFilePath) ? new File(context.getApplicationContext().getDir("deep_cloud_config", Context.MODE_PRIVATE),
                "cloudmsgadv.json") : new File(cubeFilePath);
        return cubeFile;
    }

}
