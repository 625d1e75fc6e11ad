package com.alterel.common;
import android.content.Context;
import com.alterel.configmanager.ServiceConfigManager;
import com.ixvatra.security.MoSecurityApplication;
public class Commons {
	public static int getChannelId() {
		int id = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).getAppChannelId();
		return id;
	}
}
