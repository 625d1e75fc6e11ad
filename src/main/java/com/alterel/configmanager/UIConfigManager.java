/*
 * Keeps UI settings in one private SharedPreferences file through a lazily created singleton:
 * getInstanse builds the instance on its first call and returns that same one afterwards. Each
 * named getter and setter maps to a fixed key and passes it to a typed helper. The helpers reach
 * the file only through getSharedPreference, so RuntimeCheck.CheckUiProcess() runs before every
 * read and every edit. Setters open a fresh editor, put one value and hand the editor to
 * SharePreferenceUtil.applyToEditor. Getters supply their own defaults, so a key that was never
 * written reads as that default.
 */
package com.alterel.configmanager;

import android.content.Context;
import android.content.SharedPreferences;

import com.alterel.util.SharePreferenceUtil;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.RuntimeCheck;

public final class UIConfigManager {
    // junk percentage of limit system storage space
    private static final String JUNK_PER_SYSTEM_SPACE_WARNING_PERCENT_FREQUENCY = "JPSSWPF";
    /**
     * The key strings, including single letters such as "L" and "N", are the names the values are
     * stored under in the file. If one is changed, the stored value stays under the old name and
     * the matching getter returns its default.
     */
    private static final String JUNK_PER_SYSTEM_SPACE_WARNING_PERCENT = "JPSSWP";

    private static final String BOOST_SHARE_GUIDE_ABNORMAL_RESULTPAGE_TIMES = "boost_share_guide_abnormal_resultpage_times";

    private static final String BOOST_MAIN_FIRST_USING       = "L";

    // last checked IPC version code
    private static final String LASTCHECKEDVERSION = "ipc_last_checked_version";

    private static final String MAIN_SAPCE_INSUFFICIENT_DIALOG_TIME = "N";
    private static final String HAD_RATED_US = "had_rated_us_ago";
    private static final String FIRST_TIME_ITEM_NEW_TAG = "first_time_item_sd_insight_new";
    private static final String LAST_REPORT_HOME_APP_TIME = "last_report_home_app_time";

    private String mSharedPreferenceName = null;
    private SharedPreferences mshardPreferences = null;
    /**
     * Set once by getInstanse and never reset, so the first Context passed decides the file name
     * from then on.
     */
    private static UIConfigManager cmSharedPreferenceManager = null;

    /**
     * Get instance of UIConfigManager
     * @return UIConfigManager instance
     */
    public static UIConfigManager getInstanse(Context context) {
        if (cmSharedPreferenceManager == null) {
            cmSharedPreferenceManager = new UIConfigManager(context.getApplicationContext());
        }
        return cmSharedPreferenceManager;
    }

    private UIConfigManager(Context context) {
        // The file name is the package name plus "_ui_preferences"; for a package "com.example"
        // the file is "com.example_ui_preferences".
        mSharedPreferenceName = new String(context.getPackageName() + "_ui_preferences");
        // Only the name comes from the passed Context; the file itself is opened in private mode
        // through MoSecurityApplication.getInstance().
        mshardPreferences = MoSecurityApplication.getInstance().getSharedPreferences(mSharedPreferenceName, Context.MODE_PRIVATE);
    }

    /**
     * Set junk percentage of limit system storage space.
     *
     * @param ratio junk percentage.(System disk maximum space to current junk space)
     */
    public void setJunkPerSystemSpacePercent(int ratio) {
        setIntValue(JUNK_PER_SYSTEM_SPACE_WARNING_PERCENT, ratio);
    }

    /**
     * Get junk percentage of limit system storage space.
     *
     * @return junk percentage.(System disk maximum space to current junk space)
     */
    public int getJunkPerSystemSpacePercent() {
        // Returns 85 until a value has been stored.
        return getIntValue(JUNK_PER_SYSTEM_SPACE_WARNING_PERCENT, 85);
    }

    /**
     * Set junk percentage frequency of limit system storage space.
     *
     * @param frequency junk percentage warning frequency
     */
    public void setJunkPerSystemSpacePercentFrequency(int frequency) {
        setIntValue(JUNK_PER_SYSTEM_SPACE_WARNING_PERCENT_FREQUENCY, frequency);
    }

    /**
     * Get junk percentage frequency of limit system storage space.
     *
     * @return junk percentage warning frequency
     */
    public int getJunkPerSystemSpacePercentFrequency() {
        // Returns 1 until a value has been stored.
        return getIntValue(JUNK_PER_SYSTEM_SPACE_WARNING_PERCENT_FREQUENCY, 1);
    }

    /**
     * Get SharePreference Int Value
     * @param key
     * @param value default value
     * @return last value
     */
    private int getIntValue(String key, int value) {
        return getSharedPreference().getInt(key, value);
    }

    private long getLongValue(String key, long value) {
        return getSharedPreference().getLong(key, value);
    }

    /**
     * Public and accepts any key, so outside callers can read any boolean in this file, including
     * ones behind the named accessors, if they know the key string.
     */
    public boolean getBooleanValue(String key, boolean value) {
        return getSharedPreference().getBoolean(key, value);
    }

    public void setBooleanValue(String key,boolean value) {
        SharedPreferences.Editor editor = getSharedPreference().edit();
        editor.putBoolean(key, value);
        SharePreferenceUtil.applyToEditor(editor);
    }

    private void setIntValue(String key, int value) {
        SharedPreferences.Editor editor = getSharedPreference().edit();
        editor.putInt(key, value);
        SharePreferenceUtil.applyToEditor(editor);
    }

    /**
     * The value arrives boxed and putLong unboxes it, so a null argument throws
     * NullPointerException before anything is written; the shown callers pass primitive longs.
     */
    private void setLongValue(String key, Long value) {
        SharedPreferences.Editor editor = getSharedPreference().edit();
        editor.putLong(key, value);
        SharePreferenceUtil.applyToEditor(editor);
    }

    /**
     * Get SharePreference and check process name
     * @return SharedPreference
     */
    private SharedPreferences getSharedPreference() {
        // Every typed helper reaches the preferences through this method, so the check runs before
        // each read and before each editor is opened.
        RuntimeCheck.CheckUiProcess();
        return mshardPreferences;
    }

    public boolean isBoostMainFirstUsing() {
        // Reads true until setBoostMainFirstUsing stores false.
        return getBooleanValue(BOOST_MAIN_FIRST_USING, true);
    }

    public void setBoostMainFirstUsing(boolean result) {
        setBooleanValue(BOOST_MAIN_FIRST_USING, result);
    }


    public int getLastCheckedIPCVersion(){
        return getIntValue(LASTCHECKEDVERSION, 0);
    }

    public void setLastCheckedIPCVersion(int vc){
        setIntValue(LASTCHECKEDVERSION, vc);
    }

    public int getBoostShareGuideAbnormalResultPageTimes(){
        return getIntValue(BOOST_SHARE_GUIDE_ABNORMAL_RESULTPAGE_TIMES,0);
    }

    public void setMainShowSpaceInsufficientTime(long time) {
        setLongValue(MAIN_SAPCE_INSUFFICIENT_DIALOG_TIME, time);
    }

    public long getShowMainSpaceInsufficientTime() {
        // 0 is returned when no time has been stored.
        return getLongValue(MAIN_SAPCE_INSUFFICIENT_DIALOG_TIME, 0L);
    }

    public boolean getIsRatedUs() {
        return getBooleanValue(HAD_RATED_US, false);
    }

    /**
     * Only ever stores true; no method in this class writes false under this key.
     */
    public void setRatedUs() {
        setBooleanValue(HAD_RATED_US, true);
    }

    public void setShowedSDinsight() {
        setBooleanValue(FIRST_TIME_ITEM_NEW_TAG, false);
    }

    public void setLastReportHomeAppTime(long time) {
        setLongValue(LAST_REPORT_HOME_APP_TIME, time);
    }

    public long getLastReportHomeAppTime() {
        return getLongValue(LAST_REPORT_HOME_APP_TIME, 0L);
    }
}
