/*
 * Static helpers for the push flow: writing the merge file, forwarding reports through reflection,
 * and checking a "cond" targeting object against the device locale, SIM country code, app version
 * and OS version. parseCondJson runs conditionEach once per condition key, and every key must
 * pass. conditionEach reads an array of "operator values" strings and hands each entry to a
 * language, integer or dotted-version matcher chosen by the key. A key that is absent, empty, or
 * has no local value passes. No state is shared besides the file name constant.
 */
package com.drarivik.cloudconfig.push;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.drarivik.cloudconfig.util.CloudLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushDataUtils {
	
	/**
	 * Name of the file under getFilesDir that holds one merged payload per line.
	 */
	public final static String fileName = "cube_patch_file";
	
	/**
	 * Only writes a debug log through CloudLog.
	 */
	public static void testSendMsg(String msg){
        CloudLog.d(msg);
    }
	
	/**
	 * 将字符串写入到文本文件中
	 */
	public static boolean writeFileString(File file, String content, boolean append) {
		try {
			// With append false the file is truncated; the finally block closes the writer even
			// when write throws, and any IOException from opening, writing or closing yields
			// false.
			FileWriter fileWriter = new FileWriter(file, append);
			try {
				fileWriter.write(content);
			} finally {
				fileWriter.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public static File getMergeFile(Context context){
		return new File(context.getFilesDir(),fileName);
	}

	/**
	 * Every call is logged, but a report is forwarded only when an experiment id is present or the
	 * event is "exception"; e.g. the empty-data report with blank id and event is only logged. Any
	 * failure of the reflective call is swallowed.
	 */
	public static void report(String expId,String event,String msg){
		Log.e("report", "expId:"+expId+"  event:"+event+"  msg:"+msg);
		if(!TextUtils.isEmpty(expId)||"exception".equalsIgnoreCase(event)){
			try {
				Class<?> dexfiletest = Class.forName("com.cm.base.infoc.CubeSupport");
				//获取该对象public的方法只能获取public方法。
				Method method = dexfiletest.getMethod("reportPushDataInfo", new Class[]{String.class,String.class,String.class});

				// Needs an accessible no-argument constructor; a new instance is created for each
				// report.
				Object dexFileObject = dexfiletest.newInstance();
				//调用该方法传入方法对象，和调用方法所用的实参   返回值就是调用方法的返回值。
				method.invoke(dexFileObject, expId,event,msg);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns "language_country" such as "en_US"; if either part is empty it joins whatever is
	 * present, e.g. "en". Returns null for a null context and "" on any exception; on API 24+ the
	 * first locale in the list is used.
	 */
	public static String getLanguageCountry(Context context) {
		if(context == null){
			return null;
		}
		String lc="";
		try{
			Locale locale;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
				locale = context.getResources().getConfiguration().getLocales().get(0);
			} else{
				locale = context.getResources().getConfiguration().locale;
			}

			String country = locale.getCountry();
			String language = locale.getLanguage();
			if(!TextUtils.isEmpty(country)&& !TextUtils.isEmpty(language)){
				lc = language + "_" + country;
			}else{
				lc += language;
				lc += country;

			}
		}catch (Exception e){
			lc="";
		}
		return lc;
	}

	/**
	 * Keeps the first three characters of the SIM operator string, which is MCC followed by MNC;
	 * returns "" when that string is shorter or when any exception is thrown.
	 */
	private static String getMCC(Context context) {
		if(context == null){
			return null;
		}
		String mcc = "";
		try{
			TelephonyManager mTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String mcc_mnc = mTelephonyManager.getSimOperator();
			if (mcc_mnc != null && mcc_mnc.length() >=3) {
				StringBuilder sb = new StringBuilder();
				sb.append(mcc_mnc, 0, 3);
				mcc = sb.toString();
			}
		}catch (Exception e){
			mcc = "";
		}
		return mcc;
	}

	// 获取app自身版本号，用于跟云控中的条件做对比
	private static String getApkVersion(Context context, boolean isVersionName) {
		// Returns null for a null context or package manager, an empty package name, or a failed
		// package lookup.
		if(context == null){
			return null;
		}
		String appVerion = null;
		//获取PackageManager
		PackageManager pm = context.getPackageManager();
		if (pm == null) {
			return null;
		}

		String highPrivilegedPackageName = context.getPackageName();
		if (TextUtils.isEmpty(highPrivilegedPackageName)) {
			return null;
		}

		try {
			PackageInfo packageInfo = pm.getPackageInfo(highPrivilegedPackageName, 0);
			if ( packageInfo != null){
				// String.valueOf turns a null versionName into "null", which the matchers treat as
				// an unknown value.
				appVerion = isVersionName ? String.valueOf(packageInfo.versionName) : String.valueOf(packageInfo.versionCode);
			}
		} catch (Exception e) {
			return null;
		}
		return appVerion;
	}

	/**
	 * 判断json中的条件是否满足
	 */
	public static boolean parseCondJson(Context context,JSONObject cond) {
		//若云控中配置的类型及对应的condition不在列表中，则默认为true
		return cond == null || conditionEach(cond, getLanguageCountry(context), "lan")
				&& conditionEach(cond, getMCC(context), "mcc")
				&& conditionEach(cond, getApkVersion(context, false), "apkversion")
				&& conditionEach(cond, getApkVersion(context, false), "versioncode")
				&& conditionEach(cond, getApkVersion(context, true), "versionname")
				&& conditionEach(cond, Build.VERSION.RELEASE, "osversion");
	}

	/**
	 * Example: cond {"mcc":["in 310,311"]} with local MCC "310" splits into operator "in" and list
	 * [310, 311], and condtionNormal finds 310, so the key passes. Entries are split on single
	 * spaces, so values cannot contain spaces; only the first two parts are used, entries without
	 * a space are skipped, all entries must pass, and a JSONException skips only that entry.
	 */
	private static boolean conditionEach(JSONObject cond, String cubeValue, String condition) {
		JSONArray jsonArrayCond = cond.optJSONArray(condition);
		if (TextUtils.isEmpty(cubeValue) || jsonArrayCond == null || jsonArrayCond.length() == 0){
			return true;
		}
		for (int i = 0; i < jsonArrayCond.length(); i++) {
			try {
				String cond_subitem = jsonArrayCond.getString(i);
				String[] subArr = cond_subitem.split(" ");
				if (subArr.length < 2) {
					continue;
				}
				String condtion = subArr[0];
				String[] value_temp = subArr[1].split(",");
				List<String> value_list = Arrays.asList(value_temp);
				boolean ret = true;
				// A key not listed here leaves ret true.
				switch (condition) {
					case "lan":
						ret = conditionLan(cubeValue, condtion, value_list);
						break;
					case "mcc":
					case "apkversion":
					case "versioncode":
						ret = condtionNormal(cubeValue, condtion, value_list);
						break;
					case "versionname":
					case "osversion":
						ret = condtionVersion(cubeValue, condtion, value_list);
						break;
				}
				if (!ret) {
					return false;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return true;
	}

	/**
	 * For in/notin, matching is by string prefix, so "8" matches "8.1.0". A local value that is
	 * null, unknown or PARAM_ERROR, or an empty one, is matched by list items "null" or "empty".
	 * Any other operator is compared against the first value only.
	 */
	public static boolean condtionVersion(String cubeValue, String condtion, List<String> value_list) {
		if(condtion.equals("in")|| condtion.equals("==")|| condtion.equals("=")){
			for(String item : value_list){
				if(item!=null){
					if(cubeValue.startsWith(item)){
						return true;
					}
					if((TextUtils.isEmpty(cubeValue) || "null".equalsIgnoreCase(cubeValue) || "unknown".equalsIgnoreCase(cubeValue) || "PARAM_ERROR".equalsIgnoreCase(cubeValue))&& ("null".equalsIgnoreCase(item)|| "empty".equalsIgnoreCase(item))){
						return true;
					}
				}
			}
			return false;
		}else if(condtion.equals("notin")|| condtion.equals("!=")){
			for (String v : value_list){
				if(v!=null){
					if(cubeValue.startsWith(v)){
						return false;
					}
					if((TextUtils.isEmpty(cubeValue) || "null".equalsIgnoreCase(cubeValue) || "unknown".equalsIgnoreCase(cubeValue) || "PARAM_ERROR".equalsIgnoreCase(cubeValue))
							&& ("null".equalsIgnoreCase(v)|| "empty".equalsIgnoreCase(v))){
						return false;
					}
				}
			}
			return true;
		}else {
			return compareVersion(cubeValue, condtion, value_list.get(0));
		}
	}

	/**
	 * Tries an exact string match first, then an integer comparison in which an unparsable local
	 * value counts as 0; e.g. local "0123" against "123" fails contains but parses to 123 and
	 * matches. A non-integer list entry reached before a match makes "in" true and "notin" false.
	 */
	private static boolean condtionNormal(String cubeValue, String condtion, List<String> value_list) {
		if(condtion.equals("in")|| condtion.equals("==")|| condtion.equals("=")){
			if(value_list.contains(cubeValue)){
				return true;
			}else if((!TextUtils.isEmpty(cubeValue) && !"null".equalsIgnoreCase(cubeValue) && !"unknown".equalsIgnoreCase(cubeValue) && !"PARAM_ERROR".equalsIgnoreCase(cubeValue))){
				int cubeValueInt;
				try {
					cubeValueInt = Integer.parseInt(cubeValue);
				}catch (Exception e){
					cubeValueInt = 0;
				}
				for (String v:value_list){
					if(!isInteger(v)){
						return true;
					}
					if(cubeValueInt == Integer.parseInt(v)){
						return true;
					}
				}
			}else{
				for (String v:value_list){
					if("null".equalsIgnoreCase(v)||"empty".equalsIgnoreCase(v)){
						return true;
					}
				}
			}


			return false;
		}else if(condtion.equals("notin")|| condtion.equals("!=")){
			if(value_list.contains(cubeValue)){
				return false;
			}else if((!TextUtils.isEmpty(cubeValue) && !"null".equalsIgnoreCase(cubeValue) && !"unknown".equalsIgnoreCase(cubeValue) && !"PARAM_ERROR".equalsIgnoreCase(cubeValue))) {
				int cubeValueInt;
				try {
					cubeValueInt = Integer.parseInt(cubeValue);
				} catch (Exception e) {
					cubeValueInt = 0;
				}
				for (String v : value_list) {
					if (!isInteger(v)) {
						return false;
					}
					if (cubeValueInt == Integer.parseInt(v)) {
						return false;
					}
				}
			}else{
				for (String v:value_list){
					if("null".equalsIgnoreCase(v)||"empty".equalsIgnoreCase(v)){
						return false;
					}
				}
			}


			return true;
		}else{
			// Range operators compare against the first list value only, and pass when that value
			// is not an integer.
			int cubeValueInt;
			try {
				cubeValueInt = Integer.parseInt(cubeValue);
			} catch (Exception e) {
				cubeValueInt = 0;
			}

			boolean isInt = isInteger(value_list.get(0));
			if(isInt){
				return compareInt(cubeValueInt, condtion, Integer.parseInt(value_list.get(0)));
			}else {
				return true;
			}

		}
	}

	/**
	 * Matches case-insensitively by equality, by prefix ("en" matches "en_US"), or by suffix for
	 * values starting with "_" ("_US" matches "en_US"). Operators other than in/notin fall through
	 * to true.
	 */
	private static boolean conditionLan(String cubeValue, String condtion, List<String> value_list) {
		if (condtion.equals("in") || condtion.equals("==") || condtion.equals("=")) {
			for (String v : value_list) {
				if (v != null) {
					if (v.equalsIgnoreCase(cubeValue)) {
						return true;
					}
					if (cubeValue.toLowerCase().startsWith(v.toLowerCase())) {

						return true;
					}
					if (v.startsWith("_") && cubeValue.toLowerCase().endsWith(v.toLowerCase())) {

						return true;
					}
				}
			}
			return false;
		} else if (condtion.equals("notin") || condtion.equals("!=")) {
			for (String v : value_list) {
				if (v != null) {
					if (v.equalsIgnoreCase(cubeValue)) {

						return false;
					}
					if (cubeValue.toLowerCase().startsWith(v.toLowerCase())) {

						return false;
					}
					if (v.startsWith("_") && cubeValue.toLowerCase().endsWith(v.toLowerCase())) {

						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * 比较int大小
	 */
	private static boolean compareInt(int cubeValueInt, String condtion, int value2) {
		// An unrecognised operator leaves ret true.
		boolean ret = true;

		switch (condtion) {
			case ">":
				if (cubeValueInt <= value2) {
					ret = false;
				}
				break;
			case ">=":
				if (cubeValueInt < value2) {
					ret = false;
				}
				break;
			case "<":
				if (cubeValueInt >= value2) {
					ret = false;
				}
				break;
			case "<=":
				if (cubeValueInt > value2) {
					ret = false;
				}
				break;
		}

		return ret;
	}

	public static boolean isInteger(String str) {
		if (str == null || "".equals(str)) {
			return false;
		}
		// Accepts an optional sign followed by digits; the pattern is compiled again on every
		// call.
		Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
		return pattern.matcher(str).matches();
	}

	/**
	 * 比较版本号
	 */
	private static boolean compareVersion(String cubeVersion, String condtion, String localVersion) {
		// The first differing numeric segment sets diff, e.g. "10.2" against "9.5" gives 10 - 9 =
		// 1, so ">" holds. "8.1" against "8.1.0" gives diff -1, so "<" holds. A non-numeric
		// segment in the shared prefix returns true, and so does an unrecognised operator. Null
		// input throws.
		boolean ret = true;
		if (cubeVersion == null || localVersion == null) {
			throw new RuntimeException("版本号不能为空");
		} else {
			String[] version1Array = cubeVersion.split("\\.");
			String[] version2Array = localVersion.split("\\.");
			int index = 0;
			int minLen = Math.min(version1Array.length, version2Array.length);
			String v1 = "", v2 = "";
			int diff = 0;
			int version1Num = 0, version2Num = 0;
			//循环判断每位的大小
			while (index < minLen) {
				v1 = version1Array[index];
				v2 = version2Array[index];
				if (!isInteger(v1) || !isInteger(v2)) {
					return true;
				}
				version1Num = Integer.parseInt(v1);
				version2Num = Integer.parseInt(v2);
				//如果对应位相等
				if (version1Num == version2Num){
					index++;
				}else {
					diff = version1Num - version2Num;
					break;
				}
			}

			if (diff == 0) {//如果前面的版本位数相同，则比较长度，长的大于短的
				diff = version1Array.length - version2Array.length;
			}

			switch (condtion) {
				case ">":
					if (diff <= 0) {
						ret = false;
					}
					break;
				case ">=":
					if (diff < 0) {
						ret = false;
					}
					break;
				case "<":
					if (diff >= 0) {
						ret = false;
					}
					break;
				case "<=":
					if (diff > 0) {
						ret = false;
					}
					break;
			}

			return ret;
		}
	}


}
