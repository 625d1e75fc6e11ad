package com.cmcm.dmc.sdk.base;

/**
 * The Google advertising id, read through Play services' AdvertisingIdClient where that library
 * is present and the host allows it; "" otherwise. Must not run on the main thread.
 */
public class AdvertisingIdHelper {

	private static final AdvertisingIdHelper sInstance = new AdvertisingIdHelper();

	private String mId;

	public static AdvertisingIdHelper getInstance() {
		return sInstance;
	}

	public synchronized String getId() {
		if (DmcConfig.getInstance().uploadCheck == null || !DmcConfig.getInstance().uploadCheck.isUploadGaid()) {
			return "";
		}
		if (mId == null) {
			try {
				Object info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
						.getMethod("getAdvertisingIdInfo", android.content.Context.class)
						.invoke(null, ContextUtils.getContext());
				mId = (String) info.getClass().getMethod("getId").invoke(info);
			} catch (Exception e) {
				LogUtils.log("AdvertisingIdHelper", e);
			}
			if (mId == null) {
				mId = "";
			}
		}
		return mId;
	}
}
