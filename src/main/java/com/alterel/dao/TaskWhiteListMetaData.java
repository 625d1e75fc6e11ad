package com.alterel.dao;

/**
 * Table layout of the task (process) whitelists and the bits of their "mark" column, which
 * records why an entry is kept or how the user changed it.
 */
public final class TaskWhiteListMetaData {
	public static final String TABLE_NAME = "TaskWhiteList";
	public static final String ID = "id";
	public static final String TITLE = "title";
	public static final String PROCESS_NAME = "process_name";
	public static final String CHECKED = "checked";
	public static final String MARK = "mark";

	public static final class MarkHelper {
		/** Kept by default (recommended not to clean) without any user action. */
		public static final int MARK_DEFAULT_IGNORE = 0x01;
		public static final int MARK_USER_WHITELIST = 0x02;
		public static final int MARK_USER_UNWHITE = 0x04;
		public static final int MARK_USER_CHECKED = 0x08;
		public static final int MARK_USER_UNCHECKED = 0x10;
		private static final int MASK_USER = MARK_USER_WHITELIST | MARK_USER_UNWHITE
				| MARK_USER_CHECKED | MARK_USER_UNCHECKED;

		public static boolean isDefaultIgnore(int mark) {
			return (mark & MARK_DEFAULT_IGNORE) != 0;
		}

		public static boolean isUserModified(int mark) {
			return (mark & MASK_USER) != 0;
		}

		public static boolean isUserWhiteList(int mark) {
			return (mark & MARK_USER_WHITELIST) != 0;
		}

		public static boolean isUserUnwhite(int mark) {
			return (mark & MARK_USER_UNWHITE) != 0;
		}

		public static boolean isUserChecked(int mark) {
			return (mark & MARK_USER_CHECKED) != 0;
		}

		public static boolean isUserUnchecked(int mark) {
			return (mark & MARK_USER_UNCHECKED) != 0;
		}
	}
}
