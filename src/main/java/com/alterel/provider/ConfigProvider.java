/*
 * Gives the app a typed key-value configuration store reached through a content provider, so
 * callers share one provider instance. The static setters pack a type code, key and value into
 * ContentValues and send them with update, which the provider hands to ServiceConfigManager. The
 * static getters send the key and default value with insert instead. The provider returns the
 * stored value as text appended to the content Uri, and the caller cuts that text off after the
 * base Uri and slash and parses it back. Each static helper first calls FixProviderSystemBug,
 * whose body runs once per process.
 */
package com.alterel.provider;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.alterel.configmanager.ServiceConfigManager;
import com.garvelin.check.ConflictCommons;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.RuntimeCheck;

public class ConfigProvider extends ContentProvider {

	/**
	 * Type codes that tag each request; the static helpers and the insert and update dispatch must
	 * use the same numbers, and an unmatched code falls through every branch.
	 */
	private final static int TYPE_BOOLEAN = 1;
	private final static int TYPE_INT = 2;
	private final static int TYPE_LONG = 3;
	private final static int TYPE_STRING = 4;
	private final static int TYPE_FLOAT = 5;
	final public static Uri CONFIG_CONTENT_URI = Uri.parse("content://com.alterel.provider.config" + ConflictCommons.getSuffix());
	/**
	 * Length of the base Uri string plus one for the slash that insert adds, so a substring from
	 * this index yields just the value text; for a 40-character base Uri it is 41, and a reply
	 * ending in /7 gives 7.
	 */
	private static final int LENGTH_CONTENT_URI = CONFIG_CONTENT_URI.toString().length() + 1;
	/**
	 * Names of the three entries that every request carries; the helpers and the provider methods
	 * both read them by these names.
	 */
	private static String EXTRA_TYPE = "type";
	private static String EXTRA_KEY = "key";
	private static String EXTRA_VALUE = "value";

	/**
	 * Set by the first helper call that passes through FixProviderSystemBug, and guarded by
	 * s_LockFixedBug.
	 */
	private static boolean s_bFixedSysBug = false;
	private static Object s_LockFixedBug = new Object();
	/**
	 * Holds the acquired client for the life of the process; nothing here releases it.
	 */
	private static ContentProviderClient s_cpClientFixer = null;

	@Override
	public boolean onCreate() {
		// Runs when the provider is created, before any insert or update reaches it and calls
		// RuntimeCheck.CheckServiceProcess.
		RuntimeCheck.SetServiceProcess();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Reads go through insert instead, so no cursor is ever returned.
		return null;
	}
	
	private static ContentResolver getCr() {
		// Uses the application instance's resolver, which lets the static helpers run without a
		// Context argument.
		return MoSecurityApplication.getInstance().getContentResolver();
	}

	// Acquires a client on the config provider once and keeps it, on the listed SDK levels.
	private static void FixProviderSystemBug(){
		synchronized (s_LockFixedBug) {
			if(!s_bFixedSysBug){
				// The flag is set before the SDK test, so on levels outside the listed ranges the
				// test is still made only once.
				s_bFixedSysBug = true;
				   if (Build.VERSION.SDK_INT >= 16 
				           || (Build.VERSION.SDK_INT >= 9 && Build.VERSION.SDK_INT <= 10)) {  
				       s_cpClientFixer = getCr().
				               acquireContentProviderClient(CONFIG_CONTENT_URI);  
				   }
			}
		}
	}
	
	public static void setFloatValue(String key, float value) {
		ContentValues contetvalues = new ContentValues();
		contetvalues.put(EXTRA_TYPE, TYPE_FLOAT);
		contetvalues.put(EXTRA_KEY, key);
		contetvalues.put(EXTRA_VALUE, value);
		FixProviderSystemBug();
		try {
			// This setter alone catches IllegalStateException from the resolver and only prints
			// it; the other setters let it propagate.
			getCr().update(CONFIG_CONTENT_URI, contetvalues, null,
					null);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public static float getFloatValue(String key, float defValue) {
		FixProviderSystemBug();
		ContentValues contetvalues = new ContentValues();
		contetvalues.put(EXTRA_TYPE, TYPE_FLOAT);
		contetvalues.put(EXTRA_KEY, key);
		contetvalues.put(EXTRA_VALUE, defValue);
		Uri result = null;
		try {
			// insert is used as a read: the provider returns the stored float, or the default it
			// was given, as the last part of the Uri. A null Uri, an IllegalArgumentException or
			// an IllegalStateException yields defValue.
			result = getCr().insert(CONFIG_CONTENT_URI, contetvalues);
			if (result == null) {
				return defValue;
			}
		} catch (IllegalArgumentException e) {
			return defValue;
		} catch (IllegalStateException e2) {
			return defValue;
		}

		String strValue = result.toString().substring(LENGTH_CONTENT_URI);
		// The text came from float-to-string concatenation in insert, so 0.5 arrives as "0.5" and
		// parses back to 0.5.
		float fRet = Float.valueOf(strValue);
					
		return fRet;
	}

	public static void setBooleanValue(String key, boolean value) {
		ContentValues contetvalues = new ContentValues();
		contetvalues.put(EXTRA_TYPE, TYPE_BOOLEAN);
		contetvalues.put(EXTRA_KEY, key);
		contetvalues.put(EXTRA_VALUE, value);
		FixProviderSystemBug();
		getCr().update(CONFIG_CONTENT_URI, contetvalues, null,
				null);
	}

	public static void setLongValue(String key, long value) {
		ContentValues contetvalues = new ContentValues();
		contetvalues.put(EXTRA_TYPE, TYPE_LONG);
		contetvalues.put(EXTRA_KEY, key);
		contetvalues.put(EXTRA_VALUE, value);
		FixProviderSystemBug();
		getCr().update(CONFIG_CONTENT_URI, contetvalues, null,
				null);
	}
	public static void setIntValue(String key, int value) {
		ContentValues contetvalues = new ContentValues();
		contetvalues.put(EXTRA_TYPE, TYPE_INT);
		contetvalues.put(EXTRA_KEY, key);
		contetvalues.put(EXTRA_VALUE, value);
		FixProviderSystemBug();
		getCr().update(CONFIG_CONTENT_URI, contetvalues, null,
				null);
	}

	public static void setStringValue(String key, String value) {
		ContentValues contetvalues = new ContentValues();
		contetvalues.put(EXTRA_TYPE, TYPE_STRING);
		contetvalues.put(EXTRA_KEY, key);
		contetvalues.put(EXTRA_VALUE, value);
		FixProviderSystemBug();
		getCr().update(CONFIG_CONTENT_URI, contetvalues, null,
				null);
	}

	/**
	 * Same round trip as getFloatValue, but only IllegalArgumentException is caught, so an
	 * IllegalStateException from insert reaches the caller.
	 */
	public static long getLongValue(String key, long defValue) {
		FixProviderSystemBug();
		ContentValues contetvalues = new ContentValues();
		contetvalues.put(EXTRA_TYPE, TYPE_LONG);
		contetvalues.put(EXTRA_KEY, key);
		contetvalues.put(EXTRA_VALUE, Long.valueOf(defValue));
		Uri result = null;
		try {
			result = getCr().insert(CONFIG_CONTENT_URI, contetvalues);
			if (result == null) {
				return defValue;
			}
		} catch (IllegalArgumentException e) {
			return defValue;
		}
		// Long.valueOf parses the decimal text that insert produced; non-numeric text throws
		// NumberFormatException.
		long lRet = Long.valueOf(result.toString().substring(
				LENGTH_CONTENT_URI));
		return lRet;
	}
	
	public static boolean getBooleanValue(String key, boolean defValue) {
		FixProviderSystemBug();
		ContentValues contetvalues = new ContentValues();
		contetvalues.put(EXTRA_TYPE, TYPE_BOOLEAN);
		contetvalues.put(EXTRA_KEY, key);
		contetvalues.put(EXTRA_VALUE, Boolean.valueOf(defValue));
		Uri result = null;
		try {
			result = getCr().insert(CONFIG_CONTENT_URI, contetvalues);
			if (result == null) {
				return defValue;
			}
		} catch (IllegalArgumentException e) {
			return defValue;
		}
		// Boolean.valueOf yields true only for the text true in any letter case; any other tail
		// gives false.
		boolean lRet = Boolean.valueOf(result.toString().substring(
				LENGTH_CONTENT_URI));
		return lRet;
	}

	public static int getIntValue(String key, int defValue) {
		FixProviderSystemBug();
		ContentValues contetvalues = new ContentValues();
		contetvalues.put(EXTRA_TYPE, TYPE_INT);
		contetvalues.put(EXTRA_KEY, key);
		contetvalues.put(EXTRA_VALUE, Integer.valueOf(defValue));
		Uri result = null;
		try {
			result = getCr().insert(CONFIG_CONTENT_URI, contetvalues);
			if (result == null) {
				return defValue;
			}
		} catch (IllegalArgumentException e) {
			return defValue;
		}
		int lRet = Integer.valueOf(result.toString().substring(
				LENGTH_CONTENT_URI));
		return lRet;
	}

	public static String getStringValue(String key, String defValue) {
		FixProviderSystemBug();
		ContentValues contetvalues = new ContentValues();
		contetvalues.put(EXTRA_TYPE, TYPE_STRING);
		contetvalues.put(EXTRA_KEY, key);
		contetvalues.put(EXTRA_VALUE, defValue);
		Uri result = null;
		try {
			result = getCr().insert(CONFIG_CONTENT_URI, contetvalues);
			if (result == null) {
				return defValue;
			}
		} catch (IllegalArgumentException e) {
			return defValue;
		}
		// The tail is already a String, so String.valueOf returns it as is. A null from the
		// manager never gets here, because insert then returns null and defValue is used.
		String lRet = String.valueOf((result.toString().substring(
				LENGTH_CONTENT_URI)));
		return lRet;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// insert answers reads: it looks the key up, passing the sent value as the default, and
		// encodes the answer into the returned Uri.
		RuntimeCheck.CheckServiceProcess();
		// Stays empty for an unknown type code, which gives a Uri ending in a bare slash.
		String res = "";
		// The type entry must be present, since unboxing a missing one throws
		// NullPointerException.
		int nType = values.getAsInteger(EXTRA_TYPE);
		if (nType == TYPE_BOOLEAN) {
			Boolean result = ServiceConfigManager
					.getInstanse(getContext()).getBooleanValue(
							values.getAsString(EXTRA_KEY),
							values.getAsBoolean(EXTRA_VALUE));
			res += result;
		} else if (nType == TYPE_STRING) {
			String result = ServiceConfigManager.getInstanse(getContext())
					.getStringValue(values.getAsString(EXTRA_KEY),
							values.getAsString(EXTRA_VALUE));
			// A null string result becomes a null Uri, which getStringValue turns back into its
			// default.
			if (result == null) {
				return null;
			}
			res += result;
		} else if (nType == TYPE_INT) {
			int result = ServiceConfigManager.getInstanse(getContext())
					.getIntValue(values.getAsString(EXTRA_KEY),
							values.getAsInteger(EXTRA_VALUE));
			res += result;
		} else if (nType == TYPE_LONG) {
			long result = ServiceConfigManager.getInstanse(getContext())
					.getLongValue(values.getAsString(EXTRA_KEY),
							values.getAsLong(EXTRA_VALUE));
			res += result;
		} else if (nType == TYPE_FLOAT) {
			float result = ServiceConfigManager.getInstanse(getContext())
					.getFloatValue(values.getAsString(EXTRA_KEY),
							values.getAsFloat(EXTRA_VALUE));
			res += result;
		}
		// Appends the slash counted in LENGTH_CONTENT_URI, then the value text.
		return Uri.parse(CONFIG_CONTENT_URI.toString() + "/" + res);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Always reports zero rows and changes nothing.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		RuntimeCheck.CheckServiceProcess();
		// Writes go to ServiceConfigManager by type code; an unknown code writes nothing.
		int nType = values.getAsInteger(EXTRA_TYPE);
		if (nType == TYPE_BOOLEAN) {
			ServiceConfigManager.getInstanse(getContext())
					.setBooleanValue(values.getAsString(EXTRA_KEY),
							values.getAsBoolean(EXTRA_VALUE));
		} else if (nType == TYPE_STRING) {
			ServiceConfigManager.getInstanse(getContext()).setStringValue(
					values.getAsString(EXTRA_KEY),
					values.getAsString(EXTRA_VALUE));
		} else if (nType == TYPE_INT) {
			ServiceConfigManager.getInstanse(getContext())
					.setIntValue(values.getAsString(EXTRA_KEY),
							values.getAsInteger(EXTRA_VALUE));
		} else if (nType == TYPE_LONG) {
			ServiceConfigManager.getInstanse(getContext())
					.setLongValue(values.getAsString(EXTRA_KEY), values.getAsLong(EXTRA_VALUE));
		} else if (nType == TYPE_FLOAT) {
			ServiceConfigManager.getInstanse(getContext())
					.setFloatValue(values.getAsString(EXTRA_KEY), values.getAsFloat(EXTRA_VALUE));	
		}
		// Reports one row for every request, whether or not a type matched.
		return 1;
	}

}
