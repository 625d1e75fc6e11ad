/*
 * Sends the SDK's local broadcasts for registration results, notification arrival, notification
 * clicks and pass-through messages. Each broadcast carries a CMPushSDKMessage and the caller's
 * Bundle as intent extras. One lazily created instance is shared, and every public method is
 * synchronized on it, so broadcasts from several threads go out one at a time. On Android 8.0 and
 * later, when CMPushSDK reports a receiver class name, each intent is pinned to that class in the
 * calling package. The arrival path also parses the raw payload through PushMessage, reports the
 * arrival through PushReporter and attaches the parsed head.
 */
package com.cmcm.sdk.push.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.cmcm.sdk.push.PushReporter;
import com.cmcm.sdk.push.bean.PushMessage;
import com.cmcm.sdk.push.bean.PushMessageHead;
import com.cmcm.sdk.utils.CommandSender;

public class PushBroadcaster {

	private static PushBroadcaster instance = null;

	/**
	 * Lazily creates the single instance; the method lock keeps two threads from building separate
	 * instances.
	 */
	public static synchronized PushBroadcaster getInstance() {
		if (null == instance) {
			instance = new PushBroadcaster();
		}
		return instance;
	}

	/**
	 * 发送命令
	 */
	public synchronized void sendCommand(Context context,
			CMPushCommandMessage cmPushCommandMessage) {
		CommandSender.send(context, cmPushCommandMessage);
	}

	/**
	 * 发送注册广播
	 *
	 * @param errCode
	 *            注册 ID
	 */
	public synchronized void sendRegisterBroadcast(Context context,
			String errCode, Bundle bundle, String platform) {
		// The errCode argument is stored as the registration ID of the outgoing message.
		CMPushSDKMessage cmPushSDKMessage = new CMPushSDKMessage();
		cmPushSDKMessage.setRegId(errCode);
		cmPushSDKMessage.setPlatform(platform);
		cmPushSDKMessage.setMessageType(2);
		Intent intent = new Intent("com.cm.push.sdk.RECEIVE_REGISTER");

		String className = CMPushSDK.getBroadcastReceiverClassName();
		// From Android 8.0 (API 26), implicit broadcasts no longer reach receivers declared in the
		// manifest. When a receiver class is configured, the intent is made explicit to this
		// package; otherwise it is limited to this package.
		if (!TextUtils.isEmpty(className) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			intent.setComponent(new ComponentName(context.getPackageName(), className));
		} else {
			intent.setPackage(context.getPackageName());
		}

		// The Mi message is moved into its own extra and then cleared on the message object, so
		// the 'message' extra no longer holds it when the intent is sent. The putExtra must come
		// before the clear, or this extra would be null.
		intent.putExtra("mi_message", cmPushSDKMessage.getMiPushMessage());
		cmPushSDKMessage.setMiPushMessage(null);

		intent.putExtra("message", cmPushSDKMessage);
		intent.putExtra("bundle", bundle);
		context.sendBroadcast(intent);
	}

	/**
	 * 发送通知栏到达广播
	 */
	public synchronized void sendNotificationArrived(Context context, String message, Bundle extras, CMPushSDKMessage cmPushSDKMessage, String platform) {
		// Stays null when the payload is empty, is not valid JSON or has no _cm_head object. In
		// that case no arrival report is sent and the 'message_head' extra is null.
		PushMessageHead pushMessageHead = null;
		try {
			if (!TextUtils.isEmpty(message)) {
				PushMessage pushMessage = new PushMessage();
				// parseMsg returns the payload with _cm_head removed, or the original text
				// unchanged if it is not valid JSON. Any other exception is caught below, leaving
				// message and the head as they stood.
				message = pushMessage.parseMsg(message);
				pushMessageHead = pushMessage.getHead();

				if (pushMessageHead != null) {
					PushReporter.getInstance().report(context, 1, pushMessageHead.getPushid(), pushMessageHead.getMsgid(), platform, 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// cmPushSDKMessage must be non-null. It is filled with the stripped content, the platform
		// and the parsed head, and marked as not pass-through.
		cmPushSDKMessage.setContent(message);
		cmPushSDKMessage.setPlatform(platform);
		cmPushSDKMessage.setThrough(false);
		cmPushSDKMessage.setMessageHead(pushMessageHead);

		Intent intent = new Intent("com.cm.push.sdk.NOTIFICATION_ARRIVED");

		String className = CMPushSDK.getBroadcastReceiverClassName();
		// Unlike the register broadcast, no package is set when the component is not pinned, so
		// the intent stays implicit.
		if (!TextUtils.isEmpty(className) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			intent.setComponent(new ComponentName(context.getPackageName(), className));
		}

		intent.putExtra("mi_message", cmPushSDKMessage.getMiPushMessage());
		cmPushSDKMessage.setMiPushMessage(null);

		intent.putExtra("bundle", extras);
		intent.putExtra("message_head", pushMessageHead);
		intent.putExtra("message", cmPushSDKMessage);
		context.sendBroadcast(intent);
	}

	/**
	 * 发送用户点击广播
	 */
	public synchronized void sendNotificationClicked(Context context, Bundle extras, CMPushSDKMessage cmPushSDKMessage) {

		// Click broadcasts reuse the head already stored on the message instead of parsing the
		// payload again.
		cmPushSDKMessage.setThrough(false);
		Intent intent = new Intent("com.cm.push.sdk.NOTIFICATION_CLICKED");

		String className = CMPushSDK.getBroadcastReceiverClassName();
		if (!TextUtils.isEmpty(className) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			intent.setComponent(new ComponentName(context.getPackageName(), className));
		}

		intent.putExtra("mi_message", cmPushSDKMessage.getMiPushMessage());
		cmPushSDKMessage.setMiPushMessage(null);
		intent.putExtra("message", cmPushSDKMessage);
		intent.putExtra("message_head", cmPushSDKMessage.getMessageHead());
		intent.putExtra("bundle", extras);
		context.sendBroadcast(intent);

	}



	/**
	 * 发送透传消息广播
	 */
	public synchronized void sendThroughMessage(Context context, Bundle extras, CMPushSDKMessage cmPushSDKMessage) {

		// The through flag is left as the caller set it; only the two notification paths set it to
		// false.
		Intent intent = new Intent("com.cm.push.sdk.RECEIVE_THROUGH_MESSAGE");

		String className = CMPushSDK.getBroadcastReceiverClassName();
		if (!TextUtils.isEmpty(className) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			intent.setComponent(new ComponentName(context.getPackageName(), className));
		}

		intent.putExtra("mi_message", cmPushSDKMessage.getMiPushMessage());
		cmPushSDKMessage.setMiPushMessage(null);
		intent.putExtra("bundle", extras);
		intent.putExtra("message_head", cmPushSDKMessage.getMessageHead());
		intent.putExtra("message", cmPushSDKMessage);
		context.sendBroadcast(intent);

	}


}
