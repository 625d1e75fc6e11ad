/*
 * Runs a storage check on its own thread. It joins the mmc card's identity files into one string,
 * makes a scratch folder under the app's external files dir and fills a 4 MB zeroed data file
 * there, then times a random-write pass and a random-read pass over that file and deletes it. Each
 * stage that runs reports success to ISdRankCallback before the next stage begins. The final call
 * always comes and carries the identity string, plus both speeds, which are null when no pass ran.
 */
package com.alterel.ui.space;

import com.alterel.activitymanagerhelper.utils.FileUtils;
import com.alterel.security.utils.Logg;
import com.ixvatra.security.MoSecurityApplication;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Random;

/**
 * Reads the storage card's identity from the kernel's mmc device files and times random 4 KB
 * reads and writes on a scratch file, on a worker thread. Each step tells the callback whether it
 * worked; the last call hands over "key:value|..." and the speeds in KB/s.
 */
public class SdRank {

    /**
     * All calls arrive on the worker thread, not the UI thread. onRunBenchDone is skipped when the
     * folder or the data file could not be prepared.
     */
    public interface ISdRankCallback {
        public void onCollectInfoDone(boolean result);
        public void onPrepareFolderDone(boolean result);
        public void onPrepareDataFolderDone(boolean result);
        public void onRunBenchDone(boolean result);
        public void onFinalInfo(boolean result, String emmcInfo, String randRead, String randWrite);
    }

    /** The mmc device of the built-in card. */
    static String sDeviceDir = "/sys/block/mmcblk0/device";

    // Report key, then the device file it is read from.
    private static final String[][] INFO_FILES = {
        {SdcardInfoScanner.INDEX_MAN, "manfid"}, {SdcardInfoScanner.INDEX_NAME, "name"},
        {SdcardInfoScanner.INDEX_OEMID, "oemid"}, {SdcardInfoScanner.INDEX_SERIAL, "serial"},
        {SdcardInfoScanner.INDEX_HWREV, "hwrev"}, {SdcardInfoScanner.INDEX_FWREV, "fwrev"},
        {SdcardInfoScanner.INDEX_MANDATE, "date"}, {SdcardInfoScanner.INDEX_CSD, "csd"},
        {SdcardInfoScanner.INDEX_CID, "cid"}, {SdcardInfoScanner.INDEX_TYPE, "type"}};

    /**
     * The scratch file is FILE_BLOCKS blocks of BLOCK bytes (1024 × 4 KB = 4 MB). Each pass
     * touches BENCH_BLOCKS of them, which is 1 MB.
     */
    private static final int BLOCK = 4 * 1024;
    private static final int FILE_BLOCKS = 1024;
    private static final int BENCH_BLOCKS = 256;

    public void StartTask(final ISdRankCallback callback) {
        new Thread("SdRank") {
            @Override
            public void run() {
                String info = collectInfo();
                callback.onCollectInfoDone(info.length() > 0);

                File dir = MoSecurityApplication.getInstance().getExternalFilesDir("sdrank");
                boolean ok = dir != null && (dir.isDirectory() || dir.mkdirs());
                callback.onPrepareFolderDone(ok);

                File file = ok ? new File(dir, "bench.dat") : null;
                // The short-circuit means a missing folder leaves file null and writeDataFile is
                // never called with it.
                ok = ok && writeDataFile(file);
                callback.onPrepareDataFolderDone(ok);

                String read = null;
                String write = null;
                if (ok) {
                    try {
                        // The write pass runs first. If the read pass then throws, write keeps its
                        // figure while ok turns false.
                        write = String.valueOf(bench(file, true));
                        read = String.valueOf(bench(file, false));
                    } catch (Exception e) {
                        Logg.e("SdRank bench : " + e);
                        ok = false;
                    }
                    callback.onRunBenchDone(ok);
                    // The scratch file is removed whether the passes worked or not.
                    file.delete();
                }
                callback.onFinalInfo(ok, info, read, write);
            }
        }.start();
    }

    private String collectInfo() {
        StringBuilder sb = new StringBuilder();
        for (String[] item : INFO_FILES) {
            String value;
            try {
                value = FileUtils.read(new File(sDeviceDir, item[1]));
            } catch (IOException e) {
                value = "";
            }
            // Unreadable or empty device files are left out, so no empty "key:" entries appear. If
            // only manfid and name can be read, the result is "man:x|name:y" with the two keys in
            // INFO_FILES order.
            if (value.length() > 0) {
                if (sb.length() > 0) {
                    sb.append('|');
                }
                sb.append(item[0]).append(':').append(value);
            }
        }
        return sb.toString();
    }

    private boolean writeDataFile(File file) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "rw");
            byte[] buf = new byte[BLOCK];
            for (int i = 0; i < FILE_BLOCKS; i++) {
                raf.write(buf);
            }
            // Forces the written blocks out to the device before the passes start timing.
            raf.getFD().sync();
            return true;
        } catch (Exception e) {
            Logg.e("SdRank data file : " + e);
            return false;
        } finally {
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * KB/s over BENCH_BLOCKS blocks at random places; writes go straight to the device ("rwd").
     */
    private long bench(File file, boolean write) throws Exception {
        RandomAccessFile raf = new RandomAccessFile(file, write ? "rwd" : "r");
        try {
            byte[] buf = new byte[BLOCK];
            Random random = new Random();
            long start = System.nanoTime();
            for (int i = 0; i < BENCH_BLOCKS; i++) {
                // Offsets are block-aligned and below 4 MB, so readFully never runs past the end.
                // Blocks can repeat because each position is drawn independently.
                raf.seek((long) random.nextInt(FILE_BLOCKS) * BLOCK);
                if (write) {
                    raf.write(buf);
                } else {
                    raf.readFully(buf);
                }
            }
            // The floor of 1 ns keeps the division below from dividing by zero.
            long nanos = Math.max(1, System.nanoTime() - start);
            // 256 blocks × 4 KB = 1024 KB. A pass taking 0.5 s (500,000,000 ns) gives 1024 × 10^9
            // / 5×10^8 = 2048 KB/s, and the product stays well inside a long.
            return BENCH_BLOCKS * (BLOCK / 1024) * 1000000000L / nanos;
        } finally {
            raf.close();
        }
    }
}
