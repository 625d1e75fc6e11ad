/*
 * Reads storage-chip details for the SD card or eMMC and turns them into labelled values for a
 * listener and into fields on a report object. start creates an SdRank task. Its stage callbacks
 * become onError codes, and its final callback posts formatOriginalData to BackgroundThread. That
 * method splits the raw key:value string, decodes the CID, CSD, manufacturer and date fields, then
 * adds random read/write speeds, total space and the MediaStore file count before onEnd. Raw
 * values also go through addReportData to the cmlite_sdrank set by setReporter, while mbValid,
 * cleared by stop, gates the SdRank callbacks.
 */
package com.alterel.ui.space;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alterel.common.CMLogWrapper;
import com.alterel.security.utils.Logg;
import com.alterel.ui.process.BoostCloudConfig;
import com.alterel.ui.space.item.SpaceCommonUtils;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.util.SizeUtil;
import com.speed.booster.cn.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class SdcardInfoScanner {

    /**
     * Codes passed to ISdScanListener.onError, one for each SdRank stage that can report failure
     * in start.
     */
    public static final int ERROR_CODE_GET_EMMCINFO = 1;
    public static final int ERROR_CODE_PRE_FOLDER = 2;
    public static final int ERROR_CODE_PRE_DATA_FOLDER = 3;
    public static final int ERROR_CODE_RUN_BENCH = 4;

    public static final String INDEX_MAN = "man";
    public static final String INDEX_NAME = "name";
    public static final String INDEX_OEMID = "oem";
    public static final String INDEX_SERIAL = "serialNum";
    public static final String INDEX_HWREV = "hwrev";
    public static final String INDEX_FWREV = "fwrev";
    public static final String INDEX_RANDR = "randr";
    public static final String INDEX_RANDW = "randw";
    public static final String INDEX_MANDATE = "manufactureData";
    public static final String INDEX_SIZES = "size";
    public static final String INDEX_FILES = "filescount";
    public static final String INDEX_SIZES2 = "size2";
    public static final String INDEX_CSD = "csd";
    public static final String INDEX_CID = "cid";
    public static final String INDEX_TYPE = "type";
    public static final String INDEX_OEMKEY = "oemkey";

    /**
     * 100 GiB expressed in bytes: 100 × 1024 × 1024 × 1024 = 107,374,182,400.
     */
    public static final long MAX_LIMIT_SIZE = 100L * 1024L * 1024L * 1024L;

    /**
     * Cleared by stop and checked in each SdRank callback; nothing in this class sets it back to
     * true, so a stopped instance stays silent.
     */
    private boolean mbValid = true;

    /**
     * Maps the numeric manufacturer ID from the scan data to a localized brand string, and several
     * IDs share one resource. formatOriginalData consults it only when the cloud mapping yields
     * nothing. It is built in the static initializer, so the application instance must exist
     * before this class is first loaded.
     */
    public static HashMap<Integer, String> mManuMap;
    static {
        mManuMap = new HashMap<Integer, String>();
        mManuMap.put(0x00, getStringSafe(R.string.sdcard_info_brand_invalid));
        mManuMap.put(0x1b, getStringSafe(R.string.sdcard_info_brand_samsung));
        mManuMap.put(0x01, getStringSafe(R.string.sdcard_info_brand_panasonic));
        mManuMap.put(0x02, getStringSafe(R.string.sdcard_info_brand_toshiba));
        mManuMap.put(0x03, getStringSafe(R.string.sdcard_info_brand_sandisk));
        mManuMap.put(0x13, getStringSafe(R.string.sdcard_info_brand_kingmax));
        mManuMap.put(0x51, getStringSafe(R.string.sdcard_info_brand_stec));
        mManuMap.put(0x5d, getStringSafe(R.string.sdcard_info_brand_swissbit));
        mManuMap.put(0x63, getStringSafe(R.string.sdcard_info_brand_cactus));
        mManuMap.put(0x11, getStringSafe(R.string.sdcard_info_brand_toshiba));
        mManuMap.put(0x15, getStringSafe(R.string.sdcard_info_brand_samsung));
        mManuMap.put(0x33, getStringSafe(R.string.sdcard_info_brand_numonyx));
        mManuMap.put(0x45, getStringSafe(R.string.sdcard_info_brand_sandisk));
        mManuMap.put(0x70, getStringSafe(R.string.sdcard_info_brand_kingston));
        mManuMap.put(0x90, getStringSafe(R.string.sdcard_info_brand_hynix));
        mManuMap.put(0xfb, getStringSafe(R.string.sdcard_info_brand_swissbit));
        mManuMap.put(0xfe, getStringSafe(R.string.sdcard_info_brand_numonyx));
        mManuMap.put(0xff, getStringSafe(R.string.sdcard_info_brand_unknow));

    }

    /**
     * Holds the raw CID hex string and the two-character OEM field that getCIDData decodes from
     * it.
     */
    private class CIDItem {
        public String cid;
        public String oem;

        /**
         * oem stays null when the CID is not 32 hex characters or fails to parse, so such a CID is
         * never treated as valid.
         */
        public boolean isValid() {
            if (!TextUtils.isEmpty(cid) && !TextUtils.isEmpty(oem)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Receives raw values through addReportData; if no reporter was set, the resulting exceptions
     * are swallowed there.
     */
    private cmlite_sdrank cmr = null;
    public void setReporter(cmlite_sdrank reporter) {
        cmr = reporter;
    }
    
    /**
     * Only compared with 3 in getFilesCount, where equality marks the file count as a warning.
     */
    private int mSource = 0;
    public void setSource(int source) {
        mSource = source;
    }
    
    private SdRank mSdRank;

    /**
     * Callbacks arrive in this order: onStart synchronously from start, then onError for each
     * failed SdRank stage. After that, from the background thread, come onFound for each value,
     * onCalcSize when capacity falls short, and onEnd last. onEnd is reached only if the final
     * SdRank callback fires while the scanner is still valid.
     */
    public interface ISdScanListener {
        public void onStart();
        public void onFound(String index, String value, boolean isWarning);
        public void onError(int errorCode);
        public void onCalcSize(int percent);
        public void onEnd();
    }

    /**
     * Start eMMC info scan.
     */
    public void start(final ISdScanListener listener) {

        // A new SdRank is created on every call, so each scan runs its own task.
        mSdRank = new SdRank();
        if (listener != null)
            listener.onStart();

        mSdRank.StartTask(new SdRank.ISdRankCallback() {
            @Override
            public void onCollectInfoDone(boolean result) {
                // Failure is reported only when result is false, the scan has not been stopped and
                // a listener exists; successful stages produce no callback.
                if (mbValid && listener != null && !result) {
                    listener.onError(ERROR_CODE_GET_EMMCINFO);
                }
            }

            @Override
            public void onPrepareFolderDone(boolean result) {
                if (mbValid && listener != null && !result) {
                    listener.onError(ERROR_CODE_PRE_FOLDER);
                }
            }

            @Override
            public void onPrepareDataFolderDone(boolean result) {
                if (mbValid && listener != null && !result) {
                    listener.onError(ERROR_CODE_PRE_DATA_FOLDER);
                }
            }

            @Override
            public void onRunBenchDone(boolean result) {
                if (mbValid && listener != null && !result) {
                    listener.onError(ERROR_CODE_RUN_BENCH);
                }
            }

            @Override
            public void onFinalInfo(boolean result, final String emmcInfo, final String randRead,
                    final String randWrite) {
                // The result flag is ignored here, so parsing runs even if the final stage failed,
                // using whatever strings were delivered. Posting moves the MediaStore queries and
                // parsing onto BackgroundThread, so listener callbacks from formatOriginalData
                // come from that thread. A stop call made after this post does not cancel it.
                if (mbValid) {
                    BackgroundThread.getHandler().post(new Runnable() {
                        public void run() {
                            formatOriginalData(emmcInfo, randRead, randWrite, listener);
                        }
                    });
                }
            }
        });
    }

    public void stop() {
        mbValid = false;
    }

    /**
     * Returns the DATE_ADDED time, in milliseconds, of the oldest MediaStore file added after
     * January 2005.
     */
    @TargetApi(11)
    private long getStorageUsedDate() {
        long present = System.currentTimeMillis();
        long lastDate = present;
        String strRet = "";
        Context cm = MoSecurityApplication.getInstance();
        ContentResolver cr = cm.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");

        // DATE_ADDED is stored in seconds, so the 2005 cutoff is divided by 1000; appending limit
        // 1 to the ascending sort order keeps only the earliest matching row.
        Cursor cursor = cr.query(uri, null, MediaStore.Files.FileColumns.DATE_ADDED
                + ">?", new String[] {
            String.valueOf(convertStringToDate("01/2005") / 1000)
        },
                MediaStore.Files.FileColumns.DATE_ADDED + " limit 1");
        long ret = 0;
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED);
                ret = cursor.getLong(index);
                // Converted back to milliseconds so it can be compared with currentTimeMillis.
                ret = ret * 1000L;
            }
            cursor.close();
        }
        // With no matching row ret stays 0, which is less than present, so the method returns 0;
        // only a row dated in the future leaves the current time as the result. The day count in
        // strRet is used only for the log line.
        if (present > ret) {
            long delta = present - ret;
            long day = delta / (3600 * 1000 * 24);
            strRet = day + " 天";
            lastDate = ret;
            Logg.d("ccc = " + strRet + " , " + new Date(ret).toLocaleString());
        }

        return lastDate;
    }

    @SuppressLint("SimpleDateFormat")
    private long convertStringToDate(String strDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("MM/yyyy");
        Date date = new Date();
        try {
            date = formatter.parse(strDate);
        } catch (ParseException e) {

            e.printStackTrace();
        }
        if (date == null) {
            return System.currentTimeMillis();
        }
        return date.getTime();
    }

    @TargetApi(11)
    private void getFilesCount(ISdScanListener listener) {
        Context cm = MoSecurityApplication.getInstance();
        ContentResolver cr = cm.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");

        Cursor cursor = cr.query(uri, null, null, null, null);
        if (null != cursor) {
            int count = cursor.getCount();
            String countStr = String.valueOf(count);
            if (listener != null)
                listener.onFound(INDEX_FILES, countStr, mSource == 3);
            addReportData(INDEX_FILES, countStr);
            cursor.close();
        }
    }

    /**
     * data is a pipe-separated list of key:value pairs, for example man:0x03|mandate:03/2001, and
     * each pair is reported, decoded and possibly shown to the listener.
     */
    private void formatOriginalData(String data, String randSpeedRead, String randSpeedWrite, ISdScanListener listener) {
        String sdname = null;
        // A literal null string from the scan is treated like no data, but the speeds, space and
        // file count below still run.
        if (!TextUtils.isEmpty(data) && !data.equalsIgnoreCase("null")) {
            String[] dataArr = data.split("\\|");
            String cloudManStr = BoostCloudConfig.SDrank.getManuMapStr();

            if (dataArr != null) {
                for (int i = 0; i < dataArr.length; i++) {
                    String map = dataArr[i];
                    if (!TextUtils.isEmpty(map)) {
                        String[] subData = map.split(":");
                        // Pairs without exactly one colon are skipped, so a value that itself
                        // contains a colon is dropped.
                        if (subData != null && subData.length == 2) {
                            String index = subData[0];
                            String value = subData[1];

                            Logg.e("SD rank : " + index + " , " + value);
                            // The raw value is reported before any translation, so the report gets
                            // the original manufacturer ID and date while the listener gets the
                            // translated ones.
                            addReportData(index, value);

                            // Both parsers act only on their own key, CID or CSD, so every other
                            // pair passes through them unchanged.
                            parseCID(index, value, listener);
                            parseCSD(index, value);

                            if (index != null && index.equals(INDEX_MANDATE)) {
                                // Only the displayed date is adjusted; the report already holds
                                // the raw value.
                                value = parseManuDate(value);
                            }
                            
                            if (index != null && index.equals(INDEX_NAME)) {
                                // Kept for isSizeAbnormal after the loop; if name appears more
                                // than once, the last one wins.
                                sdname = value;
                            }

                            // Filtered keys have been reported above but are never shown to the
                            // listener.
                            if (!isIndexFiter(index)) {

                                if (index != null && index.equalsIgnoreCase(INDEX_MAN)) {

                                    if (value != null) {
                                        String valueOri = value;

                                        try {
                                            // Strips the prefix so the remainder parses as hex;
                                            // for example 0x1b gives key 27. On
                                            // NumberFormatException the value keeps this stripped
                                            // form.
                                            value = value.replace("0x", "");
                                            int key = Integer.valueOf(value, 16);

                                            String cloudValue = null;
                                            if (cloudManStr != null) {
                                                cloudValue = BoostCloudConfig.SDrank.getManuBrandFromIndex(cloudManStr, key);
                                            }
                                            
                                            // A non-empty cloud mapping wins over mManuMap; an ID
                                            // missing from both shows the original string, prefix
                                            // included.
                                            if (!TextUtils.isEmpty(cloudValue)) {
                                                value = cloudValue;

                                                if (value == null) {
                                                    value = valueOri;
                                                }
                                            } else {
                                                value = mManuMap.get(key);

                                                if (value == null) {
                                                    value = valueOri;
                                                }
                                            }
                                        } catch (NumberFormatException e) {

                                            Logg.e("parseInt : " + e);
                                        }
                                    }
                                }

                                // Empty values from the data string are shown as the unknown-brand
                                // text.
                                if (TextUtils.isEmpty(value)) {
                                    value = getStringSafe(R.string.sdcard_info_brand_unknow);
                                }

                                if (listener != null)
                                    listener.onFound(index, value, false);
                            }
                        }
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(randSpeedRead)) {
            addReportData(INDEX_RANDR, randSpeedRead);
            if (listener != null) {
                // The raw speed is multiplied by 1024 before formatting and flagged as a warning
                // when the product is below 1024 × 1024, that is when the raw value is below 1024.
                // For example, 512.5 becomes 524,800 and is flagged.
                double speed = Double.valueOf(randSpeedRead) * 1024.0;
                listener.onFound(INDEX_RANDR, SizeUtil.formatSize((long)speed, 1) + "/S", speed < 1024*1024);
            }
        }
        if (!TextUtils.isEmpty(randSpeedWrite)) {
            addReportData(INDEX_RANDW, randSpeedWrite);
            if (listener != null) {
                double speed = Double.valueOf(randSpeedWrite) * 1024.0;
                listener.onFound(INDEX_RANDW, SizeUtil.formatSize((long)speed, 1) + "/S", speed < 1024*1024);
            }
        }

        // Runs after the loop so that sdname, taken from the name pair, is known for the capacity
        // check.
        loadSpaceData(sdname, listener);

        // Extract device files count
        if (Build.VERSION.SDK_INT >= 11) {
            try {
                // Any exception from the MediaStore query is swallowed so onEnd is still
                // delivered.
                getFilesCount(listener);
            } catch (Exception e) {
            }
        }

        if (listener != null)
            listener.onEnd();
    }

    /**
     * Replaces a manufacture date earlier than January 2005 with the month and year of the oldest
     * media file; for example 03/2001 parses to a time before the cutoff and is replaced.
     * Unparseable values, empty values and SDK levels below 11 are returned unchanged.
     */
    private String parseManuDate(String value) {
        if (Build.VERSION.SDK_INT >= 11) {
            if (!TextUtils.isEmpty(value)) {
                String format = "MM/yyyy";
                SimpleDateFormat formatter = new SimpleDateFormat(format);
                Date dd;
                try {
                    dd = formatter.parse(value);
                    if (dd.getTime() < convertStringToDate("01/2005")) {
                        dd = new Date(getStorageUsedDate());
                        value = formatter.format(dd);
                    }
                } catch (Exception e) {

                }
            }
        }

        return value;
    }

    /**
     * Reads the storage distribution and prefers the entry under key 4, falling back to key 3; if
     * neither exists, nothing is reported.
     */
    private void loadSpaceData(String sdname, ISdScanListener listener) {
        LinkedHashMap<Integer, SpaceCommonUtils.SpaceDistribute> lineMap = new LinkedHashMap<Integer, SpaceCommonUtils.SpaceDistribute>();
        SpaceCommonUtils.getStorageDistribution(lineMap, true);
        SpaceCommonUtils.SpaceDistribute sd = lineMap.get(4);
        if (sd == null) {
            sd = lineMap.get(3);
        }
        if (sd != null) {

            // The report receives whole MiB through integer division, while the listener gets the
            // byte count formatted by SizeUtil.
            addReportData(INDEX_SIZES, String.valueOf(sd.total / (1024L * 1024L)));

            if (listener != null) {
                listener.onFound(INDEX_SIZES, SizeUtil.formatSize(sd.total),
                        isSizeAbnormal(sdname, sd.total / (1024L * 1024L), listener));
            }
        }
    }

    /**
     * Parse CID(emmc) 
     */
    private void parseCID(String index, String value, ISdScanListener listener) {
        // Acts only on the CID key. The oemkey is reported only when a listener exists, and shown
        // only when the OEM code maps to something other than the unknown-brand text.
        if (index != null && index.equalsIgnoreCase(INDEX_CID) && value != null) {
            
            CIDItem cidItem = getCIDData(value);
            if (cidItem.isValid()) {
                if (listener != null) {
                    
                    addReportData(INDEX_OEMKEY, cidItem.oem);
                    
                    String oem = getOEMString(cidItem.oem);
                    if (oem != null && !oem.equals(getStringSafe(R.string.sdcard_info_brand_unknow))) {
                        listener.onFound(INDEX_OEMKEY, oem, false);
                    }
                }
            }
        }
    }

    /**
     * Parse CSD
     */
    private void parseCSD(String index, String value) {

        // Decodes capacity from a 32-hex-character (128-bit) CSD using the SD CSD version 1
        // layout. Byte 0 holds bits 127 to 120, so bit n lies in byte 15 - n/8; for example bit 73
        // is in byte 6 and bit 47 in byte 10.
        if (index != null && index.equalsIgnoreCase(INDEX_CSD) && value != null) {
            byte datas[] = new byte[16];
            
            if (value.length() != 32) {

                CMLogWrapper.boostFuncLog("Bad CSD length : " + value);
            } else {
                // C_SIZE [73:62] 12 bit
                // C_SIZE_MULT[49:47] 3 bit
                // READ_BL_LEN[83:80] 4 bit
                try {
                    // Each pair of hex digits becomes one byte; a non-hex digit throws, and the
                    // catch below leaves size2 unreported.
                    for (int i = 0; i < datas.length; i++) {
                        datas[i] = (byte) Integer.parseInt(value.substring(i * 2, (i + 1) * 2), 16);
                    }

                    // 12 bits, range: [0-4095]
                    // C_SIZE [73:62] (6 7 8) 
                    int c_size = (datas[6] & 0x03) << 10 | (datas[7] & 0xff) << 2 | (datas[8] & 0xc0) >> 6;

                    // 3 bits, range: [0-7]
                    // C_SIZE_MULT[49:47] (9 10) 
                    int c_size_mult = (datas[9] & 0x03) <<1 | (datas[10] & 0x80) >> 7;
                    
                    // 4 bits, range: [0-15]
                    // READ_BL_LEN[83:80] (5)
                    int read_bl_len = datas[5] &0x0F;

                    // Capacity is (C_SIZE + 1) × 2^(C_SIZE_MULT + 2) × 2^READ_BL_LEN bytes,
                    // divided down to MiB, and only block lengths 9 to 11 (512 to 2048 bytes) are
                    // accepted. Example: READ_BL_LEN 9, C_SIZE_MULT 7 and C_SIZE 4095 give 512 ×
                    // 512 × 4096 = 2^30 bytes, reported as 1024.
                    if (read_bl_len >= 9 && read_bl_len <= 11) {
                        long memCap = (1L<<read_bl_len) *
                                (( (1L<<(c_size_mult+2)) * (c_size+1)))
                                / (1024 * 1024);
                        
                        addReportData(INDEX_SIZES2, String.valueOf(memCap));
                    }

                } catch (Exception e) {

                }
            }
        }
    }
    
    /**
     * Parse CID(emmc) 
     */
    private CIDItem getCIDData(String value) {

        // Always returns an item: cid is set for any non-empty value, and oem only when all 32 hex
        // characters parse.
        CIDItem cidItem = new CIDItem();
        if (!TextUtils.isEmpty(value)) {
            cidItem.cid = value;
            
            if (value.length() != 32) {

                CMLogWrapper.boostFuncLog("Bad CID length : " + value);
            } else {
                try {
                    // OEM ID is bytes 1 and 2 of the CID
                    byte datas[] = new byte[16];
                    for (int i = 0; i < datas.length; ++i) {
                        datas[i] = (byte) Integer.parseInt(value.substring(i * 2, (i + 1) * 2), 16);
                    }
                    // Each byte is masked to the range 0 to 255 and taken as one character, giving
                    // the two-character code that getOEMString looks up.
                    cidItem.oem = "" + (char) (datas[1] & 0xFF) + (char) (datas[2] & 0xFF);
                } catch (Exception e) {
                    CMLogWrapper.boostFuncLog("Parse CID error : " + value + " , " + e);
                }
            }
        }

        return cidItem;
    }

    /**
     * Returns null for an empty code, the mapped localized name when the code is known, and
     * otherwise the unknown-brand text. The table is rebuilt on every call, and the code is
     * trimmed before lookup.
     */
    private String getOEMString(String oemStr) {

        String ret = null;

        if (TextUtils.isEmpty(oemStr)) {
            return ret;
        } else {
            HashMap<String, String> keymap = new HashMap<String, String>();
            keymap.put("TM", getStringSafe(R.string.sdcard_info_oem_tm));
            keymap.put("JT", getStringSafe(R.string.sdcard_info_oem_jt));
            keymap.put("JE", getStringSafe(R.string.sdcard_info_oem_je));
            keymap.put("NL", getStringSafe(R.string.sdcard_info_oem_nl));
            keymap.put("BE", getStringSafe(R.string.sdcard_info_oem_be));
            keymap.put("PH", getStringSafe(R.string.sdcard_info_oem_ph));
            keymap.put("AD", getStringSafe(R.string.sdcard_info_oem_ad));
            keymap.put("PQ", getStringSafe(R.string.sdcard_info_oem_pq));
            keymap.put("DY", getStringSafe(R.string.sdcard_info_oem_dy));
            keymap.put("AT", getStringSafe(R.string.sdcard_info_oem_at));
            keymap.put("RK", getStringSafe(R.string.sdcard_info_oem_rk));
            keymap.put("PA", getStringSafe(R.string.sdcard_info_oem_pa));
            keymap.put("TS", getStringSafe(R.string.sdcard_info_oem_ts));
            keymap.put("SD", getStringSafe(R.string.sdcard_info_oem_sd));
            keymap.put("SM", getStringSafe(R.string.sdcard_info_oem_sm));
            keymap.put("SB", getStringSafe(R.string.sdcard_info_oem_sb));
            keymap.put("KG", getStringSafe(R.string.sdcard_info_oem_kg));
            keymap.put("CZ", getStringSafe(R.string.sdcard_info_oem_cz));
            keymap.put("S`", getStringSafe(R.string.sdcard_info_oem_stec));
            keymap.put("42", getStringSafe(R.string.sdcard_info_brand_unknow));

            ret = keymap.get(oemStr.trim());
            if (TextUtils.isEmpty(ret)) {
                ret = getStringSafe(R.string.sdcard_info_brand_unknow);
            }
            return ret;
        }
    }
    
    /**
     * Compares size, in MiB, with the expected size for a known card name and returns true when it
     * is more than 1% smaller, also sending the shortfall percentage to onCalcSize. Example: an
     * expected 1000 and a size of 980 give 0.02, so onCalcSize(2) is sent and true is returned.
     * Unknown names, empty names and sizes at or above the expected one return false.
     */
    private boolean isSizeAbnormal(String name, long size, ISdScanListener listener) {
        boolean bRet = false;
        if (!TextUtils.isEmpty(name)) {
            HashMap<String, Integer> sizeMap = new HashMap<String, Integer>();
            sizeMap.put("SU08G", 7578);
            sizeMap.put("SU16G", 15162);
            sizeMap.put("SU04G", 3786);
            sizeMap.put("SS08G", 7515);
            sizeMap.put("SU02G", 1915);
            sizeMap.put("SU32G", 30349);
            sizeMap.put("SA04G", 3751);
            sizeMap.put("SA08G", 7470);
            sizeMap.put("SS16G", 15191);
            sizeMap.put("SA16G", 14982);
            sizeMap.put("SA02G", 1921);
            sizeMap.put("SD16G", 14996);
            sizeMap.put("SA32G", 29723);
            sizeMap.put("SL16G", 15278);
            sizeMap.put("SD02G", 1902);
            sizeMap.put("SD08G", 7469);
            sizeMap.put("SD8GB", 7439);
            sizeMap.put("SL32G", 30424);
            sizeMap.put("SD04G", 3787);
            sizeMap.put("SS32G", 30444);
            sizeMap.put("SD32G", 30079);
            sizeMap.put("SU01G", 956);
            sizeMap.put("SD01G", 936);
            sizeMap.put("SU64G", 61438);
            sizeMap.put("SL64G", 60882);
            sizeMap.put("SL08G", 7571);
            sizeMap.put("SS04G", 3773);
            sizeMap.put("SDU16", 15183);
            sizeMap.put("SA01G", 953);
            sizeMap.put("SD4GB", 3758);
            sizeMap.put("SB08G", 7377);
            sizeMap.put("SU512", 483);
            sizeMap.put("SDU8G", 7702);
            sizeMap.put("SD64G", 58560);
            sizeMap.put("SD512", 483);
            sizeMap.put("SU256", 239);
            sizeMap.put("SD2GB", 1966);
            sizeMap.put("SDU32", 30106);
            sizeMap.put("SE08G", 7454);
            sizeMap.put("SE64G", 60876);
            sizeMap.put("2GU1D", 1876);
            sizeMap.put("SE32G", 30413);
            sizeMap.put("SB04G", 3760);
            sizeMap.put("SD256", 238);
            sizeMap.put("SU128", 121);
            sizeMap.put("SE16G", 15185);
            sizeMap.put("TF32G", 30373);
            sizeMap.put("SA64G", 59920);
            sizeMap.put("TF16G", 15182);
            sizeMap.put("2GU1B", 1903);
            sizeMap.put("SDU4G", 3818);

            if (sizeMap.containsKey(name)) {
                Integer targetSize = sizeMap.get(name);
                if (size < targetSize) {
                    float percent = (float)(targetSize - size) / targetSize;
                    Logg.d(size + "  size limit percent ： " + percent*100 + "%");
                    // The test is strictly greater than 0.01, so a shortfall of exactly 1% is not
                    // flagged; the int cast truncates, so 2.7% is sent as 2.
                    if (percent > 0.01){
                        // Report
                        if (listener != null)
                            listener.onCalcSize((int)(percent*100));
                        bRet = true;
                    }
                }
            }
        }

        return bRet;
    }

    /**
     * Routes a key to the matching reporter setter and ignores unknown keys. Any exception,
     * including one from a missing reporter, is swallowed so reporting never interrupts the scan.
     */
    private void addReportData(String key, String value) {
        try {
            if (!TextUtils.isEmpty(key)) {
                if (key.equals(INDEX_MAN)) {
                    cmr.setMan(value);
                } else if (key.equals(INDEX_NAME)) {
                    cmr.setName(value);
                } else if (key.equals(INDEX_RANDR)) {
                    cmr.setRSpeed(value);
                } else if (key.equals(INDEX_RANDW)) {
                    cmr.setWSpeed(value);
                } else if (key.equals(INDEX_OEMID)) {
                    cmr.setOEMID(value);
                } else if (key.equals(INDEX_SERIAL)) {
                    cmr.setSerialNum(value);
                } else if (key.equals(INDEX_HWREV)) {
                    cmr.setHardware(value);
                } else if (key.equals(INDEX_FWREV)) {
                    cmr.setFirmware(value);
                } else if (key.equals(INDEX_MANDATE)) {
                    cmr.setManDate(value);
                } else if (key.equals(INDEX_SIZES)) {
                    cmr.setTotalSize(value);
                } else if (key.equals(INDEX_FILES)) {
                    cmr.setFileNum(value);
                } else if (key.equals(INDEX_SIZES2)) {
                    cmr.setTotalSize2(value);
                } else if (key.equals(INDEX_CSD)) {
                    cmr.setCSD(value);
                } else if (key.equals(INDEX_CID)) {
                    cmr.setCID(value);
                } else if (key.equals(INDEX_OEMKEY)) {
                    cmr.setOEMKey(value);
                } else if (key.equals(INDEX_TYPE)) {
                    cmr.setType(value);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true for keys that are only reported, never displayed, and for an empty key.
     */
    private boolean isIndexFiter(String index) {
        return TextUtils.isEmpty(index)
                || index.equals(INDEX_NAME)
                || index.equals(INDEX_OEMID)
                || index.equals(INDEX_HWREV)
                || index.equals(INDEX_FWREV)
                || index.equals(INDEX_CSD)
                || index.equals(INDEX_CID)
                || index.equals(INDEX_SERIAL)
                || index.equals(INDEX_TYPE);
    }

    /**
     * Looks up the string through the application instance, so it works from the static
     * initializer without a Context argument.
     */
    private static String getStringSafe(int resId) {
        return MoSecurityApplication.getInstance().getString(resId);
    }
}
