/*
 * Caches a list of Temperature sources in the "cpu_temp_sp" preferences file. saveThermalPath
 * clears the file, then writes a count, a timestamp and per-index path, type, unit and match keys.
 * getThermalPath reads those keys back by index, unless the timestamp is older than VALIDATY, in
 * which case it wipes the file instead. The temperature reading itself is not stored.
 */
package com.alterel.cpu.temp.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.alterel.cpu.temp.model.Temperature;

import java.util.ArrayList;
import java.util.List;

public class SpUtil {
  private SharedPreferences preferences = null;

  private static final String PATH_PREFIX = "thermal_path_";//$NON-NLS-1$
  private static final String TYPE_PREFIX = "type_";//$NON-NLS-1$
  private static final String MATCH_PREFIX = "match_";//$NON-NLS-1$
  private static final String UNIT_PREFIX = "unit_";//$NON-NLS-1$
  private static final String PATH_LENGTH = "path_len";//$NON-NLS-1$
  private static final String RECORD_DATE = "record_date";//$NON-NLS-1$

  //  the valid Period of cache info 
  private static final long VALIDATY = 604800000;

  /**
   * A null context leaves preferences null; getThermalPath then returns null and
   * isRecordDateOverValidaty returns false.
   */
  public SpUtil(Context context) {
    if (context != null)
      preferences = context.getSharedPreferences("cpu_temp_sp",
          Context.MODE_PRIVATE);
  }

  public void saveThermalPath(List<Temperature> listThermalPath) {//thermal -- temperature
    // Wiping first removes keys left by a longer earlier list; with a null or empty list the file
    // simply ends up empty.
    clearInfo();
    if (listThermalPath != null && listThermalPath.size() > 0) {
      SharedPreferences.Editor editor = preferences.edit();
      // The count is the list size, not the number of entries written. For three items with one
      // null, path_len is 3 but only thermal_path_0 and thermal_path_1 exist, and the reader skips
      // index 2 because its path reads back empty.
      editor.putInt(PATH_LENGTH, listThermalPath.size());
      //  record date 
      editor.putLong(RECORD_DATE, System.currentTimeMillis());
      int index = 0;
      for (Temperature temper : listThermalPath) {
        if (temper != null && !TextUtils.isEmpty(temper.mTempPath)) {
          editor.putString(PATH_PREFIX + index, temper.mTempPath);
          // An empty type is not written, and the reader defaults a missing type to "", so null
          // and empty both come back as "".
          if (!TextUtils.isEmpty(temper.mType)) {
            editor.putString(TYPE_PREFIX + index, temper.mType);
          }
          editor.putInt(UNIT_PREFIX + index, temper.mUnit);
          editor.putInt(MATCH_PREFIX + index, temper.mMatchType);
          index++;
        }
      }
      applyAndCommit(editor);
    }
  }

  public List<Temperature> getThermalPath() {
    List<Temperature> listThermalPath = null;
    if (preferences != null) {
      // An expired cache yields null, not an empty list; a valid cache with nothing stored yields
      // an empty list.
      if (this.isRecordDateOverValidaty()) {
        clearInfo();
      } else {
        listThermalPath = new ArrayList<Temperature>();
        int len = preferences.getInt(PATH_LENGTH, 0);
        if (len > 0) {
          for (int index = 0; index < len; index++) {
            Temperature temper = new Temperature();
            String strPath = preferences.getString(PATH_PREFIX + index, "");//$NON-NLS-1$
            if (!TextUtils.isEmpty(strPath)) {
              String type = preferences.getString(TYPE_PREFIX + index, "");
              int match = preferences.getInt(MATCH_PREFIX + index, 0);
              int unit = preferences.getInt(UNIT_PREFIX + index, 0);
              temper.mTempPath = strPath;
              temper.mType = type;
              temper.mMatchType = match;
              temper.mUnit = unit;
              listThermalPath.add(temper);
            }
          }
        }
      }
    }
    return listThermalPath;
  }

  /**
   * If the date of the record   over  the valid Period of cache info  , return true .
   *
   * @return true (over)
   */
  public boolean isRecordDateOverValidaty() {
    boolean need_clear = false;
    if (preferences != null) {
      long last_record_date = preferences.getLong(RECORD_DATE, 0);
      long curr_date = System.currentTimeMillis();
      //  if the record date > the valid date , recover cache . 
      if (last_record_date > 0 && (curr_date - last_record_date) > VALIDATY) {
        need_clear = true;
      }
    }
    return need_clear;
  }

  private void clearInfo() {
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      editor.clear();
      applyAndCommit(editor);
    }
  }

  @SuppressLint("NewApi")
  private void applyAndCommit(SharedPreferences.Editor editor) {
    // apply, added in API 9, writes asynchronously; older releases fall back to the blocking
    // commit.
    if (Build.VERSION.SDK_INT >= 9) {
      editor.apply();
    } else {
      editor.commit();
    }
  }
}
