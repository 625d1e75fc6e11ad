package com.alterel.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads CPU time counters from /proc.
 */
public class ProcessCpuTracker {
	/**
	 * Format of /proc/[pid]/stat for Process.readProcFile. It writes, in order: the name (string
	 * slot 0), minor faults, major faults, utime, stime and vsize (long slots 1 to 5).
	 */
	public static final int[] PROCESS_FULL_STATS_FORMAT = new int[] {
			Process.PROC_SPACE_TERM,
			Process.PROC_SPACE_TERM | Process.PROC_PARENS | Process.PROC_OUT_STRING, // 2: name
			Process.PROC_SPACE_TERM,
			Process.PROC_SPACE_TERM,
			Process.PROC_SPACE_TERM,
			Process.PROC_SPACE_TERM,
			Process.PROC_SPACE_TERM,
			Process.PROC_SPACE_TERM,
			Process.PROC_SPACE_TERM,
			Process.PROC_SPACE_TERM | Process.PROC_OUT_LONG, // 10: minor faults
			Process.PROC_SPACE_TERM,
			Process.PROC_SPACE_TERM | Process.PROC_OUT_LONG, // 12: major faults
			Process.PROC_SPACE_TERM,
			Process.PROC_SPACE_TERM | Process.PROC_OUT_LONG, // 14: utime
			Process.PROC_SPACE_TERM | Process.PROC_OUT_LONG, // 15: stime
			Process.PROC_SPACE_TERM,
			Process.PROC_SPACE_TERM,
			Process.PROC_SPACE_TERM,
			Process.PROC_SPACE_TERM,
			Process.PROC_SPACE_TERM,
			Process.PROC_SPACE_TERM,
			Process.PROC_SPACE_TERM,
			Process.PROC_SPACE_TERM | Process.PROC_OUT_LONG, // 23: vsize
	};

	private static final String PROC_STAT = "/proc/stat";

	/**
	 * The whole-system counters of the "cpu" line of /proc/stat, in clock ticks: user, nice,
	 * system, idle, iowait, irq, softirq. Null when the file cannot be read or the line is short.
	 */
	public long[] getSystemCpuInfo() {
		BufferedReader r = null;
		try {
			r = new BufferedReader(new FileReader(PROC_STAT));
			String line = r.readLine();
			if (line == null || !line.startsWith("cpu ")) {
				return null;
			}
			String[] parts = line.trim().split("\\s+");
			if (parts.length < 8) {
				return null;
			}
			long[] out = new long[7];
			for (int i = 0; i < 7; i++) {
				out[i] = Long.parseLong(parts[i + 1]);
			}
			return out;
		} catch (IOException | NumberFormatException e) {
			return null;
		} finally {
			if (r != null) {
				try {
					r.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
