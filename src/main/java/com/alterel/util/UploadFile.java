/*
 * Uploads one file as a multipart/form-data POST over HttpURLConnection, with 10-second connect
 * and read timeouts. The body is a single part named "filename" that carries remotefilename as its
 * file name. Success is reported only when the first response line, trimmed, equals "0". Any
 * exception along the way yields false.
 */
package com.alterel.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadFile {
	public static boolean UploadFile(String remotefilename, String post_url, File post_file) {
		boolean result = false;
		try {
			byte[] buff = new byte[1024];
			int count;

			int SOCKET_TIMEOUT = 1000 * 10;

			String lineEnd = "\r\n";
			String twoHyphens = "--";
			String boundary = "7d51e5840296";

			URL serverURL = new URL(post_url);

			HttpURLConnection httpconn = (HttpURLConnection) serverURL.openConnection();

			httpconn.setConnectTimeout(SOCKET_TIMEOUT);
			httpconn.setReadTimeout(SOCKET_TIMEOUT);

			httpconn.setDoInput(true);
			httpconn.setDoOutput(true);
			httpconn.setUseCaches(false);
			httpconn.setRequestMethod("POST");
			httpconn.setRequestProperty("Connection", "Keep-Alive");
			httpconn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			httpconn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322;");
			
			DataOutputStream dos = null;
			DataInputStream dis = null;
			try {
			dos = new DataOutputStream(httpconn.getOutputStream());
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			// remotefilename is inserted into the header as given, between quotes.
			dos.writeBytes("Content-Disposition: form-data; name=\"filename\"; filename=\"" + remotefilename + "\"" + lineEnd);
			dos.writeBytes(lineEnd);
			dos.flush();
			
			FileInputStream fi = new FileInputStream(post_file);
			try {
				// Copies the file in 1024-byte chunks. read returns -1 at end of file, which ends
				// the loop.
				while ((count = fi.read(buff, 0, 1024)) > 0) {
					dos.write(buff, 0, count);
				}
			} finally {
				fi.close();
			}

			dos.writeBytes(lineEnd);
			// Closing delimiter: the boundary with two hyphens on each side, which ends the
			// multipart body.
			dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			dos.flush();
			// The request body is closed before the response is read. The finally block closes the
			// stream again and ignores errors.
			dos.close();

			dis = new DataInputStream(httpconn.getInputStream());
			// Only the first response line is examined; an empty response leaves the result false.
			String s = dis.readLine();
			if (s != null) {
				s = s.trim();
				if (s.equals("0")) {
					result = true;
				}
			}

			dis.close();
			} finally {
				if (dos != null) {
					try { dos.close(); } catch (IOException ignored) { }
				}
				if (dis != null) {
					try { dis.close(); } catch (IOException ignored) { }
				}
				httpconn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
