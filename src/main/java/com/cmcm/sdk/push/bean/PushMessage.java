/*
 * Parses a push payload's JSON and keeps its top-level pushid and msgid plus a PushMessageHead.
 * The head is built from the nested _cm_head object, or, through parseHead, from a head JSON
 * string given directly. isRepeat then uses the head's repeated flag to decide whether the message
 * was seen before, checking and updating two recent-ID lists of at most 20 entries held by the
 * ReportManager singleton. The ID fields and the head travel through a Parcel in a fixed order
 * that the Parcel constructor reads back.
 */
package com.cmcm.sdk.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push模块最外层消息格式实体类
 */
public class PushMessage implements Parcelable {

    private PushMessageHead head;
    private String pushid;
    private String msgid;

    public PushMessageHead getHead() {
        return head;
    }

    public String getPushid() {
        return pushid;
    }

    public String getMsgid() {
        return msgid;
    }

    /**
     * 解析普通push消息的head 字段
     */
    public void parseHead(String content) {
        // Missing keys come back from optString as empty strings, and a missing cond object as
        // null. On invalid JSON the exception is logged and head keeps its earlier value.
        JSONObject jHead;
        try {
            if (!TextUtils.isEmpty(content)) {
                jHead = new JSONObject(content);
                head = new PushMessageHead();
                head.setContent(content);
                head.setPushid(jHead.optString("pushid"));
                head.setMsgid(jHead.optString("msgid"));
                head.setType(jHead.optString("type"));

                head.setRepeated(jHead.optString("repeated"));
                JSONObject jCond = jHead.optJSONObject("cond");
                head.setCondJson(jCond);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * @param content 接受数据
     * @return 去掉_cm_head字段后的消息内容
     */
    public String parseMsg(String content) {

        // Empty or null input returns null without touching any field.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(content);

            // The top-level IDs are read even when there is no _cm_head object, so they can differ
            // from the head's own pushid and msgid.
            pushid = jsonObject.optString("pushid");
            msgid = jsonObject.optString("msgid");

            JSONObject jsonObject1 = jsonObject.optJSONObject("_cm_head");
            if (jsonObject1 != null) {
                head = new PushMessageHead();
                head.setContent(jsonObject1.toString());
                head.setPushid(jsonObject1.optString("pushid"));
                head.setMsgid(jsonObject1.optString("msgid"));

                head.setRepeated(jsonObject1.optString("repeated"));
                head.setType(jsonObject1.optString("type"));
                JSONObject jCond = jsonObject1.optJSONObject("cond");
                head.setCondJson(jCond);
            }

            // For {"a":1,"_cm_head":{"pushid":"p"}} the head gets pushid p and the method returns
            // the JSON text of {"a":1}. On a JSONException, content is returned unchanged.
            if (jsonObject.has("_cm_head")) {
                jsonObject.remove("_cm_head");
            }
            content = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return content;
    }


    /**
     * 是否重复
     */
    public boolean isRepeat() {
        // Returns true only when the head's repeated value is exactly "1" and its pushid, or
        // failing that its msgid, is already in the shared list. Any other repeated value,
        // including empty, just records both IDs and returns false.
        boolean result = false;
        if (head == null) {
            return false;
        }
        if (!TextUtils.isEmpty(head.getRepeated())) {
            if ("1".equals(head.getRepeated())) {
                // A found pushid short-circuits the msgid check, so the msgid list is not updated
                // in that case.
                result = repeatQueue(head.getPushid(), ReportManager.getInstance().getPushIds());

                if (!result) { //队列中没有消息 纪录
                    result = repeatQueue(head.getMsgid(), ReportManager.getInstance().getMsgIds());
                }

            } else {
                addQueue();
            }
        } else {
            addQueue();
        }
        return result;
    }

    private void addQueue() {
        String pushId = head.getPushid();
        if (!TextUtils.isEmpty(pushId)) { // pushid
            repeatQueue(pushId, ReportManager.getInstance().getPushIds());
        }

        String msgId = head.getMsgid();
        if (!TextUtils.isEmpty(msgId)) { // msgid
            repeatQueue(msgId, ReportManager.getInstance().getMsgIds());
        }
    }

    /**
     * Keeps the list as a most-recent-last queue capped at 20. An existing ID is removed and
     * re-appended at the end, and a new ID evicts the entry at index 0 once 20 are held. For
     * example, with 20 entries a known ID takes the list to 19 and back to 20, while an unknown
     * one drops the first entry and is appended. An empty ID returns false and leaves the list
     * alone.
     */
    private boolean repeatQueue(String pushId, ArrayList<String> pushIds) {
        boolean isExist = false;
        int length = 20;

        if (!TextUtils.isEmpty(pushId)) {

            if (pushIds.contains(pushId)) {
                pushIds.remove(pushId);
                isExist = true;
            }

            if (pushIds.size() < length) {

                pushIds.add(pushId);
            } else {
                pushIds.remove(0);
                pushIds.add(pushId);
            }

        }

        return isExist;
    }

    public PushMessage() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pushid);
        dest.writeString(this.msgid);
        // head 可为空，始终写入以便读取时对齐
        dest.writeParcelable(this.head, flags);
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one side without the
     * other misaligns the parcel.
     */
    protected PushMessage(Parcel in) {
        this.pushid = in.readString();
        this.msgid = in.readString();
        this.head = in.readParcelable(PushMessageHead.class.getClassLoader());
    }

    public static final Parcelable.Creator<PushMessage> CREATOR = new Parcelable.Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel source) {
            return new PushMessage(source);
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };
}
