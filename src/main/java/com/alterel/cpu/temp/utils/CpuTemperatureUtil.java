/*
 * Finds and reads the CPU temperature. getCpuThermalInfo looks up the sources once per init
 * through findSources and keeps them in mSources. findSources tries each source in order and stops
 * at the first that yields any readable file. Each candidate file is read once on discovery to
 * pick its unit and check it. On every later call, each source is read again and the hottest
 * plausible reading is returned. init must run first; until then getCpuThermalInfo returns null
 * because mSpUtil is unset.
 */
package com.alterel.cpu.temp.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alterel.cpu.temp.dep.ICpuTempHelper;
import com.alterel.cpu.temp.model.Temperature;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Finds the files that hold the CPU temperature and reads them. The files found are cached
 * through SpUtil, so a later start reads them directly. Sources, in order: the cache, the
 * device-specific path of SpecifiedPolicy, the thermal zones whose type names a CPU sensor, and
 * the known fixed paths of Constants.mCpuTempPath.
 */
public class CpuTemperatureUtil {
    // The input file of a sensor directory and the zone folder name less its number, both taken
    // from the fixed paths of Constants.
    private static final String SENSOR_FILE = new File(str(Constants.mCpuTempPath[7])).getName();
    /**
     * The parent folder name with trailing digits removed, so a folder "name12" gives the prefix
     * "name"; scanZones keeps only entries starting with it.
     */
    private static final String ZONE_PREFIX = new File(str(Constants.mCpuTempPath[0])).getParentFile().getName()
            .replaceAll("\\d+$", "");
    private ICpuTempHelper mHelper;
    private SpUtil mSpUtil;
    /**
     * Null until the first getCpuThermalInfo call after init. An empty result is kept too, so that
     * instance does not search again.
     */
    private List<Temperature> mSources;
    /**
     * Set once in init; when true, getCpuThermalInfo returns null without touching any file.
     */
    private boolean mExcluded;
    private boolean mMrvl;

    public void init(Context context, ICpuTempHelper helper) {
        mHelper = helper;
        mSpUtil = new SpUtil(context);
        // Clearing the list makes a fresh init search again, starting from the SpUtil cache.
        mSources = null;
        mMrvl = contains(Build.BOARD, Constants.mMrvlBoard) || contains(Build.HARDWARE, Constants.mMrvlBoard);
        mExcluded = isExcludedModel();
    }

    /**
     * The hottest valid reading among the sources, or null when none gives one (or the model must
     * not be read).
     */
    public Temperature getCpuThermalInfo() {
        // mSpUtil is null only before init.
        if (mExcluded || mSpUtil == null) {
            return null;
        }
        try {
            if (mSources == null) {
                mSources = findSources();
            }
            Temperature best = null;
            for (Temperature source : mSources) {
                float temp = toCelsius(readValue(source.mTempPath), source.mUnit);
                // The comparison is strict, so on equal readings the earlier source in list order
                // wins.
                if (isValid(temp) && (best == null || temp > best.mTemp)) {
                    // A new object is built so the cached source keeps no reading of its own.
                    best = new Temperature();
                    best.copyFrom(source);
                    best.mTemp = temp;
                }
            }
            return best;
        } catch (Throwable e) {
            if (mHelper != null) {
                mHelper.rpException(e);
            }
            return null;
        }
    }

    private List<Temperature> findSources() {
        List<Temperature> cached = mSpUtil.getThermalPath();
        // A non-empty cache is trusted without rereading the files, so the more costly scans run
        // only when nothing is cached.
        if (cached != null && !cached.isEmpty()) {
            return cached;
        }
        List<Temperature> found = new ArrayList<Temperature>();
        String specified = new SpecifiedPolicy(mHelper).getTempPath();
        if (specified != null) {
            // The specified path is treated as a folder of sensor folders, each checked for
            // SENSOR_FILE. listFiles gives null when the path is missing or not a folder.
            File[] dirs = new File(specified).listFiles();
            if (dirs != null) {
                for (File dir : dirs) {
                    addIfReadable(found, new File(dir, SENSOR_FILE).getPath(), null, Constants.MATCH_NONE);
                }
            }
        }
        if (found.isEmpty()) {
            // Each later stage runs only when every earlier stage found nothing.
            scanZones(found, str(Constants.mByteCpuThermalPathParent));
        }
        if (found.isEmpty()) {
            scanZones(found, str(Constants.mByteCpuThermalPathParent2));
        }
        if (found.isEmpty()) {
            for (byte[] path : Constants.mCpuTempPath) {
                addIfReadable(found, str(path), null, Constants.MATCH_NONE);
            }
        }
        // Only a non-empty result is saved, so a device with no source is searched again after
        // each init.
        if (!found.isEmpty()) {
            mSpUtil.saveThermalPath(found);
        }
        return found;
    }

    /**
     * Keeps the zones whose type is a CPU sensor: one named by a thermald config file, or one of
     * the known MSM, Tegra and other sensor types.
     */
    private void scanZones(List<Temperature> found, String parent) {
        File[] zones = new File(parent).listFiles();
        if (zones == null) {
            return;
        }
        // Read once per scanZones call, so up to twice per search.
        Set<String> confSensors = readConfSensors();
        for (File zone : zones) {
            if (!zone.getName().startsWith(ZONE_PREFIX)) {
                continue;
            }
            String type = readLine(new File(zone, "type").getPath());
            if (TextUtils.isEmpty(type)) {
                continue;
            }
            int match = Constants.MATCH_NONE;
            // The config match is checked first and is exact and case-sensitive. A type that also
            // passes isCpuType is still marked MATCH_CONF.
            if (confSensors.contains(type)) {
                match = Constants.MATCH_CONF;
            } else if (isCpuType(type)) {
                match = Constants.MATCH_TYPE;
            }
            if (match != Constants.MATCH_NONE) {
                addIfReadable(found, new File(zone, "temp").getPath(), type, match);
            }
        }
    }

    private static boolean isCpuType(String type) {
        // The type is lowercased but the constants are used as they are, so they only match if
        // stored in lower case.
        String lower = type.toLowerCase(Locale.US);
        // Three rules of decreasing strictness: a prefix, an exact Tegra name, or a substring
        // anywhere in the type.
        if (lower.startsWith(str(Constants.mMsmType))) {
            return true;
        }
        for (byte[] t : Constants.mTegraType) {
            if (lower.equals(str(t))) {
                return true;
            }
        }
        for (byte[] t : Constants.mOtherType) {
            if (lower.contains(str(t))) {
                return true;
            }
        }
        return false;
    }

    /** Sensor names from "sensor NAME" lines of the thermald config files, on MSM boards only. */
    private static Set<String> readConfSensors() {
        Set<String> sensors = new HashSet<String>();
        // BOARD and HARDWARE are joined so a model word found in either one counts.
        String board = (Build.BOARD + " " + Build.HARDWARE).toLowerCase(Locale.US);
        boolean msm = false;
        for (byte[] model : Constants.mMsmModels) {
            if (board.contains(str(model))) {
                msm = true;
                break;
            }
        }
        if (!msm) {
            return sensors;
        }
        for (byte[] path : Constants.mByteCpuConfigPath) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(str(path)));
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    // After trimming, "sensor cpu0" gives the name "cpu0". A HashSet collapses
                    // names repeated across files.
                    if (line.startsWith("sensor")) {
                        String name = line.substring("sensor".length()).trim();
                        if (!TextUtils.isEmpty(name)) {
                            sensors.add(name);
                        }
                    }
                }
            } catch (IOException e) {
                // no such config on this device
            } finally {
                // Runs after a failed open too, when reader is still null.
                closeQuietly(reader);
            }
        }
        return sensors;
    }

    private void addIfReadable(List<Temperature> found, String path, String type, int match) {
        float raw = readValue(path);
        // Also drops the -1 that readValue gives for a missing or unparsable file.
        if (raw <= 0) {
            return;
        }
        // Millidegrees are recognised by size: 42000 is 42 degrees.
        int unit = raw >= 1000 ? Constants.UNIT_MC : Constants.UNIT_C;
        // Applies the same range as later reads, e.g. 150 degrees C or 999 (under 1000, so whole
        // degrees) is rejected here.
        if (!isValid(toCelsius(raw, unit))) {
            return;
        }
        Temperature t = new Temperature();
        t.mTempPath = path;
        t.mType = type;
        t.mMatchType = match;
        t.mUnit = unit;
        found.add(t);
    }

    private boolean isValid(float celsius) {
        // Only readings strictly between 0 and 100 degrees are kept; on Mrvl boards they must also
        // be below MRVL_INVALID_TEMP.
        if (celsius <= 0 || celsius >= 100) {
            return false;
        }
        return !mMrvl || celsius < Constants.MRVL_INVALID_TEMP;
    }

    private static float toCelsius(float raw, int unit) {
        if (unit == Constants.UNIT_MC) {
            return raw / 1000f;
        } else if (unit == Constants.UNIT_F) {
            // E.g. 98.6 F gives (98.6 - 32) * 5 / 9 = 37.0 C.
            return (raw - 32f) * 5f / 9f;
        }
        // Whole degrees and any other unit code pass through unchanged.
        return raw;
    }

    /** The number in the file, or -1 when it cannot be read. */
    private static float readValue(String path) {
        String line = readLine(path);
        if (TextUtils.isEmpty(line)) {
            return -1;
        }
        try {
            return Float.parseFloat(line);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Only the first line is read and trimmed. An empty path, a missing file or an empty file give
     * null.
     */
    private static String readLine(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line = reader.readLine();
            return line == null ? null : line.trim();
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(reader);
        }
    }

    private static boolean isExcludedModel() {
        String model = Build.MODEL == null ? "" : Build.MODEL;
        // Mrvl models are matched case-insensitively against the whole model name.
        if (contains(Build.BOARD, Constants.mMrvlBoard) || contains(Build.HARDWARE, Constants.mMrvlBoard)) {
            for (byte[] m : Constants.mMrvlExclusionModels) {
                if (model.equalsIgnoreCase(str(m))) {
                    return true;
                }
            }
        }
        // Entries read "pm=<model>", in lower case.
        for (byte[] m : Constants.mExclusionModelType) {
            String entry = str(m);
            // The model is lowercased and substring(3) drops "pm=". Entries without that prefix
            // are skipped.
            if (entry.startsWith("pm=") && model.toLowerCase(Locale.US).equals(entry.substring(3))) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(String value, byte[] word) {
        // A null BOARD or HARDWARE counts as no match.
        return value != null && value.toLowerCase(Locale.US).contains(str(word));
    }

    private static String str(byte[] bytes) {
        // Decodes with the platform default charset.
        return new String(bytes);
    }

    private static void closeQuietly(BufferedReader reader) {
        if (reader != null) {
            try {
                // A failed close is ignored so it cannot replace a value already read or an
                // exception already thrown.
                reader.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
