/*
 * Turns the type code reported by an ICpuTempHelper into a path String through a SparseArray of
 * byte tables. A null helper, TEMP_PATH_VOID or a code with no table yields null.
 */
package com.alterel.cpu.temp.utils;

import android.util.SparseArray;

import com.alterel.cpu.temp.dep.ICpuTempHelper;

public class SpecifiedPolicy {

  private ICpuTempHelper mCpuTempHelper;

  public static final int TEMP_PATH_VOID = 0;
  public static final int TEMP_PATH_HWMON = 1;

  private final SparseArray<byte[]> mTempPathMapper = new SparseArray<byte[]>();

  public SpecifiedPolicy(ICpuTempHelper cpuTempHelper) {
    // These bytes equal Constants.mByteCpuThermalPathParent3 one for one, but they are a separate
    // array.
    mTempPathMapper.put(TEMP_PATH_HWMON, new byte[] { 47, 115, 121, 115, 47,
        99, 108, 97, 115, 115, 47, 104, 119, 109, 111, 110, 47 });
    mCpuTempHelper = cpuTempHelper;
  }

  public String getTempPath() {
    String strPath = null;
    if (mCpuTempHelper != null) {
      int type = mCpuTempHelper.getSpecifiedType();
      if (type != TEMP_PATH_VOID) {
        byte[] byteTemp = mTempPathMapper.get(type);
        if (byteTemp != null) {
          // new String(byte[]) decodes with the platform default charset.
          strPath = new String(byteTemp);
        }
      }
    }
    return strPath;
  }
}
