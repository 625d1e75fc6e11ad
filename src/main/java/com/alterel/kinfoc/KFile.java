/*
 * Reads and writes small cache files. saveCacheFile writes bytes under an exclusive file lock, and
 * the static readBuffer reads a whole file back.
 */
package com.alterel.kinfoc;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;

public class KFile {
	
	/**
	 * Caps the read chunk size in readBuffer, not the total file size.
	 */
	public final static int MAX_FILE_LEN = 1024;

	private Context context  = null;

	public KFile(Context context) {
		this.context = context;
	}

	/**
	 * 保存 数据 到文件中
	 * @param path
	 * @param fileName
	 * @param content
	 * @return
	 * @throws IOException
	 */
	public boolean saveCacheFile(String path, String fileName, byte[] content) throws IOException {
		boolean ret = false;
		File file = new File(path + File.separator + fileName);
	    FileOutputStream fileOutputStream = new FileOutputStream(file);
	    // tryLock returns null without waiting when another process holds the lock. The method
	    // then writes nothing and returns false.
	    FileLock fileLock = fileOutputStream.getChannel().tryLock();
	    if(null!=fileLock){
		    try {
				fileOutputStream.write(content);
				ret = true;
				fileLock.release();
			} catch (IOException e) {
				e.printStackTrace();
				fileLock.release();
				fileOutputStream.close();
				throw new IOException();
			}
	    }
			
		fileOutputStream.close();
		return ret;
		
	}

	/**
	 * 读取 某个文件 内容
	 * @param f
	 * @return
	 * @throws IOException
	 */
	static public byte[] readBuffer(File f) throws IOException {
		byte[] buffer = null;

		FileInputStream in = new FileInputStream(f);
		int availLen = in.available();
		if(availLen > MAX_FILE_LEN)
			availLen = MAX_FILE_LEN;
		if (availLen <= 0) {
			in.close();
			return null;
		}
		buffer = new byte[availLen];
		int count;
		
		ByteArrayOutputStream oS = new ByteArrayOutputStream();
		
		try {
			while ((count = in.read(buffer)) != -1) {
				oS.write(buffer, 0, count);
			}
			
		} catch(Exception e) {
			
		}
		in.close();
		
		buffer = oS.toByteArray();
		
		return buffer;
	}

}
