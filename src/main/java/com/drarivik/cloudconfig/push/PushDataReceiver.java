/*
 * Handles a broadcast carrying a JSON push payload and either forces a config pull or appends the
 * payload to a merge file, then schedules a delayed notification broadcast within this package.
 * That notification and the system locale-change broadcast both come back to this receiver and
 * rebuild merged data through PushDataHelper.initMergeData. Expiry, targeting conditions and file
 * paths come from PushDataUtils and PushDataHelper, and outcomes are reported through
 * PushDataUtils.report keyed by the payload's experiment id.
 */
package com.drarivik.cloudconfig.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.drarivik.cloudconfig.common.CommonConfig;
import com.drarivik.cloudconfig.deepcloudconfig.CubeSDK;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 合并数据广播
 * <p/>
 * 合并数据广播的Action是"com.cmcm.base.cube.action.push.data.receive"，数据放在广播的data字段中。
 * 注意：需要保证发送的data必须是json格式正确的
 */
public class PushDataReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_DATA_RECEIVE = "com.cmcm.base.cube.action.push.data.receive";
    public static final String ACTION_PUSH_DATA_NOTIFICATION = "com.cmcm.base.cube.action.push.data.notification";
    public static final String ACTION_PUSH_DATA_LOCALE_CHANGED = Intent.ACTION_LOCALE_CHANGED;
    /**
     * Time in milliseconds when this instance last scheduled a notification, used to throttle how
     * often notifications are scheduled.
     */
    public long preSendTime = 0;
    /**
     * Serves both as the throttle window and as the delay before the notification is sent, in
     * milliseconds.
     */
    public static final long deleayBroadcastTime = 5000;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (ACTION_PUSH_DATA_RECEIVE.equals(intent.getAction())) {
            String data = intent.getStringExtra("data");
            PushDataUtils.testSendMsg("接收到数据：" + data);
            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String action = jsonObject.optString("action");
                    // getJSONObject throws when "info" is missing, which jumps to the
                    // JSONException branch and reports with an empty experiment id; the other
                    // fields use opt* and fall back to an empty string or 0.
                    JSONObject jsonInfo = jsonObject.getJSONObject("info");
                    long exp_endtime = jsonInfo.optLong("exp_endtime");
                    long currentTimeMillis = System.currentTimeMillis();
                    String exp_id = jsonInfo.optString("exp_id");
                    // Delivery is reported before any filtering, so expired or rejected payloads
                    // are still counted as delivered.
                    PushDataUtils.report(exp_id, "delivery", "delivery");
                    // exp_endtime is in seconds, hence the division, and 0 or absent means no
                    // expiry; e.g. exp_endtime 1000 with now at 1001000 ms gives 1001 > 1000, so
                    // the payload is dropped.
                    if (exp_endtime > 0 && currentTimeMillis / 1000 > exp_endtime) {
                        PushDataUtils.report(exp_id, "ignore", "merge_expired");
                        return;
                    }
                    if ("pull".equalsIgnoreCase(action)) {//强制拉取config接口数据
                        JSONObject cond = jsonObject.optJSONObject("cond");
                        long unixtime = jsonInfo.optLong("unixtime");
                        // The cube file's modification time is converted from milliseconds to
                        // seconds so it can be compared with the payload's unixtime.
                        long cubelastModified = PushDataHelper.getCubeFile(context).lastModified() / 1000;
                        // A null cond passes; the pull happens only when conditions match and the
                        // payload is newer than the local cube file, and a skipped pull is not
                        // reported.
                        if (PushDataUtils.parseCondJson(context, cond)) {
                            //数据比较新
                            if (unixtime > cubelastModified) {
                                CommonConfig.getInstanse().putBoolean("can_force_pull_config_flag", true);
                                CubeSDK.getInstance().forceUpdateData();
                            }
                        }
                    } else {//合并数据
                        File mergeFile = PushDataUtils.getMergeFile(context);
                        // A creation failure is only logged; the write below reports its own
                        // failure.
                        if (!mergeFile.exists()) {
                            try {
                                mergeFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Newlines are stripped so each payload takes exactly one line of the
                        // append-only merge file.
                        if (PushDataUtils.writeFileString(mergeFile, data.replace("\n", "") + "\n", true)) {
                            //发送广播通知在对应的进程刷新ABTest的缓存数据
                            PushDataUtils.testSendMsg("数据保存成功");
                            // Within 5000 ms of the last scheduled notification the data is still
                            // saved but nothing new is scheduled; e.g. payloads at 0 and 3000 ms
                            // yield one notification near 5000 ms, by which time both lines are
                            // already written.
                            if (currentTimeMillis - preSendTime > deleayBroadcastTime) {
                                preSendTime = currentTimeMillis;
                                // onReceive runs on the main thread, so this Handler posts the
                                // runnable to the main looper, holding the context until it runs.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent abTestIntent = new Intent();
                                        // setPackage limits the broadcast to receivers inside this
                                        // app.
                                        abTestIntent.setPackage(context.getPackageName());
                                        abTestIntent.setAction(ACTION_PUSH_DATA_NOTIFICATION);
                                        context.sendBroadcast(abTestIntent);
                                        PushDataUtils.testSendMsg("通知刷新缓存ABTest数据");
                                    }
                                }, deleayBroadcastTime);
                            }
                        } else {
                            PushDataUtils.report(exp_id, "exception", "保存文件失败（ABTest数据）");
                        }
                    }
                } catch (JSONException e) {
                    // The stack trace is captured as text so it can be sent as the report message.
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    PushDataUtils.report("", "exception", sw.toString());
                    try {
                        pw.close();
                        sw.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }
            } else {
                PushDataUtils.report("", "", "接收到广播，但是数据为空");
            }

        } else if (ACTION_PUSH_DATA_NOTIFICATION.equals(intent.getAction()) || ACTION_PUSH_DATA_LOCALE_CHANGED.equals(intent.getAction())) {
            PushDataHelper.initMergeData(context);
        }
    }


}
