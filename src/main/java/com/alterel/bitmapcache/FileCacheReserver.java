/*
 * Keeps a set of file paths that FileCache cleanup skips, persisted one per line with "\r\n"
 * separators in a config file. The single instance loads that file when it is first created. Each
 * newly added path rewrites the whole file.
 */
package com.alterel.bitmapcache;

import android.text.TextUtils;

import com.alterel.net.db.DbPath;
import com.alterel.util.SplitString;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class FileCacheReserver {
	private static volatile FileCacheReserver ms_inst = null;

	/**
	 * load runs before the volatile field is assigned, so no caller gets an instance whose set has
	 * not been read yet.
	 */
	public static FileCacheReserver getInst(){
		FileCacheReserver inst = null;
		if(ms_inst != null){
			inst = ms_inst;
		}else{
			synchronized(FileCacheReserver.class) {
				if (ms_inst == null){
					FileCacheReserver created = new FileCacheReserver();
					created.load();
					ms_inst = created;
				}
				inst = ms_inst;
			}
		}
		return inst;
	}

	/**
	 * Null until load finds a non-empty line or the first path is added.
	 */
	private Set<String> lsFilePath = null;

	/**
	 * 追加一个文件名
	 * @param iconCacheFile
	 */
	public void addReserve(String iconCacheFile){
		if (TextUtils.isEmpty(iconCacheFile)){
			return;
		}

		save(iconCacheFile);
	}

	/**
	 * 是否存在于保留列表里
	 */
	public boolean isMarkReserved(String filePath){
		if (lsFilePath == null){
			return false;
		}

		// Exact string match. FileCache passes absolute paths, so only absolute entries protect a
		// file.
		return lsFilePath.contains(filePath);
	}

	private String getConfigFilePath(){
		String parentDir = DbPath.openFile("/iconcachecfg/", ".x");
		return parentDir + "f.cfg";
	}

	private void load() {
		try {
			File f = new File(getConfigFilePath());
			if (!f.exists()){
				return;
			}

			int len = (int)f.length();
			// Files shorter than 2 chars count as empty. The file is read until its end.
			if (len < 2){
				return;
			}

			char[] buf = new char[len];
			FileReader in = new FileReader(f.getAbsoluteFile());
			int buflen = 0;
			int n;
			// Loops because read may return fewer chars than requested. It stops at end of stream
			// or once len chars are read.
			while (buflen < len && (n = in.read(buf, buflen, len - buflen)) != -1) {
				buflen += n;
			}
			if(buflen <= 0){
				in.close();
				return;
			}

			in.close();

			String str = String.valueOf(buf, 0, buflen);

			// Empty pieces, such as those after a trailing separator, are skipped.
			SplitString.splitx(str, "\r\n", new SplitString.SplitxCallBack(){
				@Override
				public void onPieceFound(String str) {
					if (!TextUtils.isEmpty(str)){
						if (lsFilePath == null){
							lsFilePath = new HashSet<String>();
						}

						lsFilePath.add(str);
					}
				}
			});

		} catch(FileNotFoundException e) {
			//noop
		}catch(IOException e) {
			//noop
		}
	}

	private FileCacheReserver(){}

	/**
	 * 存储文件名到hashSet里，并保存到硬盘上
	 * @param iconCacheFile
	 */
	private void save(String iconCacheFile){
		if (lsFilePath == null){
			lsFilePath = new HashSet<String>();
		}

		int sizeBefore = lsFilePath.size();
		lsFilePath.add(iconCacheFile);
		int sizeAfter = lsFilePath.size();
		// Only a new path triggers a rewrite; adding a duplicate causes no disk write.
		if (sizeBefore < sizeAfter) {
			save(lsFilePath);
		}
	}

	/**
	 *存储hashSet的内容到硬盘上
	 * @param contents
	 */
	 private void save(Set<String> contents){
		 if (contents == null){
			 return;
		 }

		 // The whole set is written, and FileWriter replaces the file's previous contents.
		 String str = "";
		 for (String path : contents){
			 str = str + path + "\r\n";
		 }

		 FileWriter out;
		 try {
			 out = new FileWriter(getConfigFilePath());
			  out.write(str);
			  out.close();
		 } catch (FileNotFoundException e) {
			 e.printStackTrace();
		 } catch (IOException e) {
			 e.printStackTrace();
		 }
	 }
}
