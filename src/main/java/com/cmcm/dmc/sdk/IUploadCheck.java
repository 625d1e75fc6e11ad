package com.cmcm.dmc.sdk;

/**
 * Whether the host allows the advertising id and the Android id in uploads.
 */
public interface IUploadCheck {

	boolean isUploadGaid();

	boolean isUploadAid();
}
