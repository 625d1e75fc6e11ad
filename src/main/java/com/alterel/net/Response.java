package com.alterel.net;

/**
 * The outcome of one FaceManager download: the code, the bytes on success, and the object the
 * requester passed along.
 */
public class Response {
	public enum ResponseCode {
		Succeed, Failed
	}

	private final ResponseCode mCode;
	private final Object mObj;
	private final byte[] mData;

	Response(ResponseCode code, Object obj, byte[] data) {
		mCode = code;
		mObj = obj;
		mData = data;
	}

	public ResponseCode getResponseCode() {
		return mCode;
	}

	public Object getObj() {
		return mObj;
	}

	public byte[] getByteData() {
		return mData;
	}
}
