package com.alterel.util;

import com.alterel.service.CrashReportService;
import com.garvelin.check.ConflictCommons;
import com.ixvatra.security.MyCrashHandler;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sends the crash files that MyCrashHandler left behind to the crash server: crash logs
 * (dump/crash_*), mini dumps (minidump/*) and ANR logs (anr/anr_*), each to its own URL. A file is
 * deleted once the server accepts it; the rest stay for the next run. One upload runs at a time,
 * on its own thread.
 */
public class DumpUploader {
	/** Setting: when set, this address replaces the crash server's in front of each upload's query. */
	public static final String KEY_DUMP_URL = "crash_dump_url";
	private static DumpUploader sInstance;

	private final AtomicBoolean mRunning = new AtomicBoolean(false);

	public static synchronized DumpUploader getInstance() {
		if (sInstance == null) {
			sInstance = new DumpUploader();
		}
		return sInstance;
	}

	public void startUploadDumpFiles() {
		if (!mRunning.compareAndSet(false, true)) {
			return;
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					MyCrashHandler handler = MyCrashHandler.getInstance();
					upload(handler.getCrashLogs(handler.getLogPath(), "crash_"), ConflictCommons.getPostCrashLogUrl());
					upload(PathOperFunc.listFiles(MyCrashHandler.getMiniDumpPath()), ConflictCommons.getPostMiniDumpUrl());
					upload(handler.getCrashLogs(MyCrashHandler.getANRPath(), "anr_"), ConflictCommons.getPostANRDumpUrl());
				} finally {
					mRunning.set(false);
				}
			}
		}, "DumpUploader");
		t.start();
	}

	private static void upload(File[] files, String url) {
		if (files == null || url == null) {
			return;
		}
		url = CrashReportService.withBase(url, KEY_DUMP_URL);
		for (File f : files) {
			if (f.isFile() && UploadFile.UploadFile(f.getName(), url, f)) {
				f.delete();
			}
		}
	}
}
