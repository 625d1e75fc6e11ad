/*
 * Holds the fields of a push message's head block as parsed by PushMessage: the IDs, the repeated
 * flag that PushMessage.isRepeat tests, the raw head JSON text, a type and the optional cond
 * object.
 */
package com.cmcm.sdk.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Push模块消息head字段实体类
 */

public class PushMessageHead implements Parcelable {

    private String pushid;
    private String msgid;
    private String repeated;
    private String content;
    private String type;
    /**
     * Raw cond object from the head JSON; null when the head has none.
     */
    private JSONObject condJson;

    public String getPushid() {
        return pushid;
    }

    public void setPushid(String pushid) {
        this.pushid = pushid;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getRepeated() {
        return repeated;
    }

    public void setRepeated(String repeated) {
        this.repeated = repeated;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public JSONObject getCondJson() {
        return condJson;
    }

    public void setCondJson(JSONObject condJson) {
        this.condJson = condJson;
    }

    public PushMessageHead() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the four strings pushid, msgid, repeated and content are written, in this order,
        // and the Parcel constructor reads them back in the same order. type and condJson are not
        // carried, so they are null on an instance rebuilt from a parcel.
        dest.writeString(this.pushid);
        dest.writeString(this.msgid);
        dest.writeString(this.repeated);
        dest.writeString(this.content);
    }

    protected PushMessageHead(Parcel in) {
        this.pushid = in.readString();
        this.msgid = in.readString();
        this.repeated = in.readString();
        this.content = in.readString();
    }

    public static final Parcelable.Creator<PushMessageHead> CREATOR = new Parcelable.Creator<PushMessageHead>() {
        @Override
        public PushMessageHead createFromParcel(Parcel source) {
            return new PushMessageHead(source);
        }

        @Override
        public PushMessageHead[] newArray(int size) {
            return new PushMessageHead[size];
        }
    };
}
