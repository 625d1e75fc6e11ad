package com.alterel.model;

import com.alterel.junk.engine.IJunkRequest;
import com.drarivik.cleaner.bean.JunkInfoBase;

import java.io.File;

/**
 * An APK file found by the junk scan: its path, with the file's size as the junk size.
 */
public class APKModel extends JunkInfoBase {
	private final String mPath;

	public APKModel(String path) {
		super(IJunkRequest.EM_JUNK_DATA_TYPE.UNKNOWN);
		mPath = path;
		setSize(path == null ? 0 : new File(path).length());
	}

	public String getPath() {
		return mPath;
	}

	public boolean isChecked() {
		return mbCheck;
	}

	public void setChecked(boolean check) {
		mbCheck = check;
	}

	@Override
	public String getName() {
		return mPath == null ? null : new File(mPath).getName();
	}

	/** Bigger files first. */
	@Override
	public int compareTo(JunkInfoBase another) {
		return another == null ? -1 : Long.compare(another.getSize(), getSize());
	}
}
