package com.ixvatra.security.update.netreqestmanager;

import com.ixvatra.security.update.Miscellaneous;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * An HttpDownload whose file must match the hex MD5 given as downloadData's last argument (case
 * ignored); a mismatch ends with ERROR_MD5_MISMATCH and no file. Without an MD5 nothing is
 * checked.
 */
public class HttpMd5CheckDownload extends HttpDownload {
	private MessageDigest mDigest;

	@Override
	public boolean downloadData(String sUrl, String sPath, DownloadObserver observer, Object paramObject) {
		try {
			mDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			mDigest = null;
		}
		return super.downloadData(sUrl, sPath, observer, paramObject);
	}

	@Override
	protected void onData(byte[] buf, int len) {
		if (mDigest != null) {
			mDigest.update(buf, 0, len);
		}
	}

	@Override
	protected int onDownloaded(String path, Object paramObject) {
		if (!(paramObject instanceof String) || Miscellaneous.isEmpty((String) paramObject)) {
			return ERROR_SUCCESS;
		}
		if (mDigest == null || !((String) paramObject).equalsIgnoreCase(Miscellaneous.encodeHex(mDigest.digest()))) {
			mErrorDes = "md5 mismatch";
			return ERROR_MD5_MISMATCH;
		}
		return ERROR_SUCCESS;
	}
}
