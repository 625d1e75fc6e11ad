/*
 * Pairs a file with the form field name it is uploaded under, and reads the whole file into memory
 * as bytes. setFile must be called before getFileName or getData, because mFile starts as null.
 */
package com.alterel.kinfoc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FormFile {
	/**
	 * 上传文件对象
	 */
	private File mFile;
	/**
	 * 上传文件的表单字段名称
	 */
	private String mFormName;

	public File getFile() {
		return mFile;
	}

	public void setFile(File mFile) {
		this.mFile = mFile;
	}

	public String getFormName() {
		return mFormName;
	}

	public void setFormName(String mFormName) {
		this.mFormName = mFormName;
	}

	public String getFileName() {
		return mFile.getName();
	}


	/**
	 * 将文件内容转换成数据字节返回
	 * 
	 * @return
	 */
	public byte[] getData() {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];

		FileInputStream inStream = null;
		try {
			// 文件输入流
			inStream = new FileInputStream(mFile);

			// 将文件读取到字节数组中
			int len = 0;
			while ((len = inStream.read(buffer, 0, buffer.length)) != -1) {
				outStream.write(buffer, 0, len);
			}

			return outStream.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
