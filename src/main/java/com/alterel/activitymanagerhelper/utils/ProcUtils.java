/*
 * Reads per-process fields from proc-style files through FileUtils.read. Each method takes pID as
 * a directory prefix ending in a separator, e.g. "/proc/123/", and appends a file name. Each
 * returns a fallback value when the file is empty, unreadable or unparsable.
 */
package com.alterel.activitymanagerhelper.utils;

import java.io.IOException;

public final class ProcUtils {

    public static final String SPACE = "\\s+";
    public static final String COLON = ":";
    public static final String LINE_SEPARATOR = "line.separator";

    public static String getCmdline(String pID) throws IOException {
        final String file = FileUtils.read(pID + "cmdline");
        // Arguments are NUL-separated, so element 0 is the executable path; an empty file yields
        // an empty string.
        final String[] args = file.split("\0");
        return args[0];
    }

    public static int getPPid(String pID) throws IOException {
        final String file = FileUtils.read(pID + "status");
        final String[] lines = file.split(System.getProperty(LINE_SEPARATOR));
        String[] tempData;
        for (String line : lines) {
            if (line.contains("PPid:")) {
                // For "PPid:\t42" the split gives ["PPid", "\t42"] and trimming yields 42; a
                // missing or malformed line returns 1.
                tempData = line.split(COLON);
                if (tempData.length == 2) {
                    try {
                        return Integer.parseInt(tempData[1].trim());
                    } catch (NumberFormatException e) {
                        return 1;
                    }
                }
            }
        }
        return 1;
    }

    public static int getOomAdj(String pID) throws IOException {
        final String file = FileUtils.read(pID + "oom_adj");
        // Returned unchanged when the file content is not an integer, including the empty string
        // from a failed read.
        int out = -32;
        try {
            out = Integer.parseInt(file);
        } catch (NumberFormatException ex) {
            // ignore exception
        }
        return out;
    }

    public static int getUid(String pID) throws IOException {
        final String file = FileUtils.read(pID + "status");
        final String[] lines = file.split(System.getProperty(LINE_SEPARATOR));
        String[] tempData = null;
        for (String line : lines) {
            if (line.contains("Uid:")) {
                try {
                    // For "Uid:\t1000\t1000\t1000\t1000", splitting on whitespace puts the first
                    // listed UID, 1000, at element 1; no match or a parse failure returns 0.
                    tempData = line.split(SPACE);
                } catch (StringIndexOutOfBoundsException e) {
                    // ignore exception
                }
                if (tempData != null && tempData.length >= 2) {
                    try {
                        return Integer.parseInt(tempData[1]);
                    } catch (NumberFormatException ex) {
                        return 0;
                    }
                }
            }
        }
        return 0;
    }
}
