/*
 * Bit-flag constants. The long policy flags are the powers of two from 1 to 64 and can be combined
 * with OR. The int scene and status flags use bits 65536 to 524288, which lie above every policy
 * flag.
 */
package com.cm;

public class CMPolicyDefine {
	public static final long FLAG_AUTOSTART_FORBID = 1L;
	public static final long FLAG_IDLE_MODE = 2L;
	public static final long FLAG_ALARM_RTC_FORBID = 4L;
	public static final long FLAG_WAKELOCK_FORBID = 32L;
	public static final long FLAG_WIFISCAN_FORBID = 64L;
	public static final long FLAG_NET_FORBID = 8L;
	public static final long FLAG_GPS_FORBID = 16L;
	
	public static final int FLAG_SCENCE_SCREENON = 262144;
	public static final int FLAG_SCENCE_SCREENOFF = 524288;
	public static final int FLAG_STATUS_BACKGROUND = 65536;
	public static final int FLAG_STATUS_FORCEGROUND = 131072;
}
