/*
 * Carries one push event (registration token, pass-through message, notification or topic result)
 * to app receivers, as a Parcelable so it can ride in an Intent. The parcel constructor must read
 * fields in exactly the order writeToParcel writes them: platform, content, regId, code, isThrough
 * as a byte, messageType, bundle, messageHead, then the MiPushMessage as a Serializable.
 * remoteMessage is never written, so it is null on any copy rebuilt from a parcel.
 */
package com.cmcm.sdk.push.api;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cmcm.sdk.push.bean.PushMessageHead;
import com.google.firebase.messaging.RemoteMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

public class CMPushSDKMessage implements Parcelable {
    //注册
    public static final int MESSAGE_TYPE_REGISTER_TOKEN = 2;
    //透传
    public static final int MESSAGE_TYPE_THROUGH = 3;
    //通知栏展示
    public static final int MESSAGE_TYPE_NOTIFIED = 4;
    //订阅
    public static final int MESSAGE_TYPE_SUBSCRIBLE = 5;
    //取消订阅
    public static final int MESSAGE_TYPE_UNSUBSCRIBE = 6;

    /**
     * Android looks up this field by name to unmarshal the type; createFromParcel delegates to the
     * parcel constructor below.
     */
    public static final Creator<CMPushSDKMessage> CREATOR = new Creator<CMPushSDKMessage>() {
        @Override
        public CMPushSDKMessage createFromParcel(Parcel in) {
            return new CMPushSDKMessage(in);
        }

        @Override
        public CMPushSDKMessage[] newArray(int size) {
            return new CMPushSDKMessage[size];
        }
    };
    //消息所在平台
    private String platform;
    //消息内容
    private String content;
    //pushid
    private String regId;
    //结果码
    private long code;
    //是否透传消息
    private boolean isThrough = false;
    //消息类型
    private int messageType;
    //附带的额外参数
    private Bundle bundle;
    private PushMessageHead messageHead;

    public CMPushSDKMessage() {
    }

    protected CMPushSDKMessage(Parcel in) {
        platform = in.readString();
        content = in.readString();
        regId = in.readString();
        code = in.readLong();
        // writeToParcel writes 1 for true and 0 for false, and any non-zero byte reads back as
        // true.
        isThrough = in.readByte() != 0;
        messageType = in.readInt();
        bundle = in.readBundle();
        // PushMessageHead's own class loader is passed so the framework can find that class when
        // unmarshalling.
        messageHead = in.readParcelable(PushMessageHead.class.getClassLoader());
        // The cast expects a MiPushMessage or null; a null written by writeSerializable reads back
        // as null.
        miPushMessage = (MiPushMessage)in.readSerializable();
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRegId() {
        return regId;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    public long getCode() {
        return code;
    }

    public void setCode(long resultCode) {
        this.code = resultCode;
    }

    public boolean isThrough() {
        return isThrough;
    }

    public void setThrough(boolean through) {
        isThrough = through;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }


    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }


    public PushMessageHead getMessageHead() {
        return messageHead;
    }

    public void setMessageHead(PushMessageHead messageHead) {
        this.messageHead = messageHead;
    }

    private MiPushMessage miPushMessage;

    public MiPushMessage getMiPushMessage() {
        return miPushMessage;
    }

    public void setMiPushMessage(MiPushMessage miPushMessage) {
        this.miPushMessage = miPushMessage;
    }

    private RemoteMessage remoteMessage;

    public RemoteMessage getRemoteMessage() {
        return remoteMessage;
    }

    public void setRemoteMessage(RemoteMessage remoteMessage) {
        this.remoteMessage = remoteMessage;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(platform);
        dest.writeString(content);
        dest.writeString(regId);
        dest.writeLong(code);
        dest.writeByte((byte) (isThrough ? 1 : 0));
        dest.writeInt(messageType);
        dest.writeBundle(bundle);
        // Adding or reordering a write here needs the matching read at the same position in the
        // parcel constructor, or every later field will be misread.
        dest.writeParcelable(messageHead, flags);
        dest.writeSerializable(miPushMessage);
    }
}
