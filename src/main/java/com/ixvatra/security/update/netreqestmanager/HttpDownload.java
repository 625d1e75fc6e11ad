/*
 * Runs one download per call to downloadData, start to finish in the caller's thread. downloadData
 * clears the per-call state, sends the begin report, and has download() do the transfer. It then
 * runs the onDownloaded hook, deletes the file on any failure and sends the end report. download()
 * opens the connection and checks the status code. It then creates the target's folders and copies
 * the body in 8 KB blocks, passing each block to onData and sending a progress report. mErrorDes
 * is shared by download(), the hooks and the end report.
 */
package com.ixvatra.security.update.netreqestmanager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Downloads a URL into a file in the caller's thread (HTTP GET, redirects followed, only 200
 * accepted) and reports begin, progress and end to the observer. On any failure the file is
 * deleted and the end report carries the error code and message.
 */
public class HttpDownload extends Download {
	/**
	 * 30 seconds, used for the connect and for each wait on a read.
	 */
	private static final int TIMEOUT = 30 * 1000;

	@Override
	public boolean downloadData(String sUrl, String sPath, DownloadObserver observer, Object paramObject) {
		// These fields are reset on each call, so a second download on the same object starts at
		// zero bytes with no old error text.
		mUrl = sUrl;
		mPath = sPath;
		mDownObserver = observer;
		mRecved = 0;
		mErrorDes = null;
		notifyObserver(TYPE_BEGIN_DOWNLOAD, ERROR_SUCCESS, 0, null);
		int error = download();
		if (error == ERROR_SUCCESS) {
			// The hook runs only after a full transfer, and its code replaces the result. A
			// subclass that rejects the file therefore gets it deleted just below.
			error = onDownloaded(sPath, paramObject);
		}
		// The file is deleted on every failure, including a stop, an HTTP error or a file that was
		// never opened.
		if (error != ERROR_SUCCESS && sPath != null) {
			new File(sPath).delete();
		}
		// The end report carries the bytes received so far, even when the download failed.
		notifyObserver(TYPE_END_DOWNLOAD, error, mRecved, mErrorDes);
		return error == ERROR_SUCCESS;
	}

	/** Checks the finished file; ERROR_SUCCESS keeps it. */
	protected int onDownloaded(String path, Object paramObject) {
		return ERROR_SUCCESS;
	}

	/** Sees every block written, in order. */
	protected void onData(byte[] buf, int len) {
	}

	private int download() {
		if (mUrl == null || mPath == null) {
			mErrorDes = "no url or path";
			return ERROR_FAILED;
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			// getResponseCode sends the request, and it follows redirects first. Only the final
			// 200 passes; 204 or 206 count as errors.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				mErrorDes = "response " + code;
				return ERROR_RESPONSE_ERROR_CODE;
			}
			in = conn.getInputStream();
			try {
				// Missing folders are made first. If they can't be made, the FileNotFoundException
				// below reports it.
				File parent = new File(mPath).getParentFile();
				if (parent != null) {
					parent.mkdirs();
				}
				out = new FileOutputStream(mPath);
			} catch (FileNotFoundException e) {
				mErrorDes = e.getMessage();
				return ERROR_FILE_NAME_CANT_NEW_OUTPUTSTREAM;
			}
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				// The stop flag is checked after a block is read but before it is written, so that
				// block is dropped and the caller deletes the file.
				if (mStop) {
					mErrorDes = "stopped";
					return ERROR_USER_ABORT;
				}
				try {
					out.write(buf, 0, n);
				} catch (IOException e) {
					mErrorDes = e.getMessage();
					return ERROR_FILE_IO;
				}
				// onData sees the same bytes that were written, before the count grows. For
				// example, blocks of 8192 and 100 bytes give progress reports of 8192 and then
				// 8292.
				onData(buf, n);
				mRecved += n;
				notifyObserver(TYPE_PROGRESS_DOWNLOAD, ERROR_SUCCESS, mRecved, null);
			}
			return ERROR_SUCCESS;
		} catch (UnknownHostException e) {
			mErrorDes = e.getMessage();
			return ERROR_NETWORK_UN_KNOW_HOST;
		} catch (SocketTimeoutException e) {
			mErrorDes = e.getMessage();
			return ERROR_SOCKET_TIMEOUT;
		} catch (IOException e) {
			mErrorDes = e.getMessage();
			return ERROR_SOCKET_IO_EXCEPTION;
		} catch (Exception e) {
			mErrorDes = e.toString();
			return ERROR_NETWORK;
		} finally {
			// This runs on every return, including early ones, so the file is closed before
			// downloadData deletes it.
			close(in);
			close(out);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Without an observer, the reports are simply skipped.
	 */
	private void notifyObserver(int type, int error, int size, Object msg) {
		if (mDownObserver != null) {
			mDownObserver.downloadObserver(type, error, size, msg);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
