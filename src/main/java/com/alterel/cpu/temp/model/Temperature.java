/*
 * Holds one temperature source: its path, reading, type, match code and unit. copyFrom overwrites
 * all five fields from another instance.
 */
package com.alterel.cpu.temp.model;

public class Temperature {
  public int mMatchType;
  public String mTempPath;
  public float mTemp = -1;
  public String mType;
  public int mUnit;

  public void copyFrom(Temperature obj) {
    mTempPath = obj.mTempPath;
    mTemp = obj.mTemp;
    mType = obj.mType;
    mMatchType = obj.mMatchType;
    mUnit = obj.mUnit;
  }
}
