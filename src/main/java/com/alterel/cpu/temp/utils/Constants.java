/*
 * Holds fixed values for the CPU temperature code in this package: a log tag, a debug switch, unit
 * and match codes, and byte tables kept as raw bytes rather than string literals. The class has no
 * methods and no instance state. Every member is a static field, package-private except
 * MRVL_INVALID_TEMP, which is also the only field that is not final. Every row of
 * mByteCpuConfigPath begins with the twelve bytes of mByteCpuConfigPathParent. The first two rows
 * of mCpuTempPath begin with the bytes of mByteCpuThermalPathParent and differ from each other in
 * a single byte.
 */
package com.alterel.cpu.temp.utils;

public class Constants {

  /**
   * Marked with the NON-NLS comment so that string-externalization tooling leaves the literal
   * alone; it is not translated text.
   */
  static final String TAG = "temp_test"; //$NON-NLS-1$

  /**
   * A static final boolean is a compile-time constant that javac inlines into every reader, so
   * flipping it takes effect only after each class that reads it is recompiled.
   */
  static final boolean mIsDebug = false;

  /**
   * Unit codes are plain ints. SpUtil stores Temperature.mUnit under its unit_ keys and reads a
   * missing key back as 0, which is the UNIT_C value here, so keeping these numbers stable keeps
   * cached entries meaningful.
   */
  static final int UNIT_C = 0;
  static final int UNIT_MC = 1;
  static final int UNIT_F = 2;

  // 0: no match, 1: match configs, 2: match type
  static final int MATCH_NONE = 0;
  /**
   * SpUtil caches Temperature.mMatchType under its match_ keys with a fallback of 0, which equals
   * MATCH_NONE, so an entry whose match key is missing reads back as no match.
   */
  static final int MATCH_CONF = 1;
  static final int MATCH_TYPE = 2;

  // default invalid temperature value
  public static int MRVL_INVALID_TEMP = 80;

  // parent directory of CPU config files
  static final byte[] mByteCpuConfigPathParent = new byte[] { 47, 115, 121,
      115, 116, 101, 109, 47, 101, 116, 99, 47 };
  // parent directories of thermal info
  static final byte[] mByteCpuThermalPathParent = new byte[] { 47, 115, 121,
      115, 47, 99, 108, 97, 115, 115, 47, 116, 104, 101, 114, 109, 97, 108, 47 };
  /**
   * Second of three thermal parent directory arrays. Each is a separate field rather than a row of
   * a shared table, and each ends in byte 47, the same last byte as mByteCpuConfigPathParent.
   */
  static final byte[] mByteCpuThermalPathParent2 = new byte[] { 47, 115, 121,
      115, 47, 100, 101, 118, 105, 99, 101, 115, 47, 118, 105, 114, 116, 117,
      97, 108, 47, 116, 104, 101, 114, 109, 97, 108, 47 };
  /**
   * Equal byte for byte to the table SpecifiedPolicy maps to TEMP_PATH_HWMON, but a distinct
   * array, so editing one does not change the other.
   */
  static final byte[] mByteCpuThermalPathParent3 = new byte[] { 47, 115, 121,
      115, 47, 99, 108, 97, 115, 115, 47, 104, 119, 109, 111, 110, 47 };
  /**
   * Extra information of CPU config storage path.
   */
  static final byte[][] mByteCpuConfigPath = new byte[][] {
      new byte[] { 47, 115, 121, 115, 116, 101, 109, 47, 101, 116, 99, 47,
          116, 104, 101, 114, 109, 97, 108, 100, 45, 56, 57, 55, 52, 46, 99,
          111, 110, 102 },
      new byte[] { 47, 115, 121, 115, 116, 101, 109, 47, 101, 116, 99, 47,
          116, 104, 101, 114, 109, 97, 108, 100, 95, 104, 46, 99, 111, 110,
          102 },
      new byte[] { 47, 115, 121, 115, 116, 101, 109, 47, 101, 116, 99, 47,
          116, 104, 101, 114, 109, 97, 108, 100, 95, 108, 46, 99, 111, 110,
          102 },
      new byte[] { 47, 115, 121, 115, 116, 101, 109, 47, 101, 116, 99, 47,
          116, 104, 101, 114, 109, 97, 108, 100, 46, 99, 111, 110, 102 },
      new byte[] { 47, 115, 121, 115, 116, 101, 109, 47, 101, 116, 99, 47,
          116, 104, 101, 114, 109, 97, 108, 100, 45, 56, 48, 54, 52, 45, 78,
          49, 46, 99, 111, 110, 102 },
      new byte[] { 47, 115, 121, 115, 116, 101, 109, 47, 101, 116, 99, 47,
          116, 104, 101, 114, 109, 97, 108, 100, 45, 56, 48, 54, 52, 45, 88,
          57, 48, 57, 46, 99, 111, 110, 102 },
      new byte[] { 47, 115, 121, 115, 116, 101, 109, 47, 101, 116, 99, 47,
          116, 104, 101, 114, 109, 97, 108, 100, 45, 56, 48, 54, 52, 45, 88,
          57, 48, 57, 84, 46, 99, 111, 110, 102 },
      new byte[] { 47, 115, 121, 115, 116, 101, 109, 47, 101, 116, 99, 47,
          116, 104, 101, 114, 109, 97, 108, 100, 45, 56, 48, 54, 52, 46, 99,
          111, 110, 102 },
      new byte[] { 47, 115, 121, 115, 116, 101, 109, 47, 101, 116, 99, 47,
          116, 104, 101, 114, 109, 97, 108, 100, 45, 56, 48, 54, 52, 97, 98,
          46, 99, 111, 110, 102 },
      new byte[] { 47, 115, 121, 115, 116, 101, 109, 47, 101, 116, 99, 47,
          116, 104, 101, 114, 109, 97, 108, 100, 45, 56, 57, 51, 48, 46, 99,
          111, 110, 102 },
      new byte[] { 47, 115, 121, 115, 116, 101, 109, 47, 101, 116, 99, 47,
          116, 104, 101, 114, 109, 97, 108, 100, 45, 56, 57, 51, 48, 97, 98,
          46, 99, 111, 110, 102 },
      new byte[] { 47, 115, 121, 115, 116, 101, 109, 47, 101, 116, 99, 47,
          116, 104, 101, 114, 109, 97, 108, 100, 45, 56, 57, 54, 48, 46, 99,
          111, 110, 102 },
      new byte[] { 47, 115, 121, 115, 116, 101, 109, 47, 101, 116, 99, 47,
          116, 104, 101, 114, 109, 97, 108, 100, 45, 56, 57, 54, 48, 97, 98,
          46, 99, 111, 110, 102 },
      new byte[] { 47, 115, 121, 115, 116, 101, 109, 47, 101, 116, 99, 47,
          116, 104, 101, 114, 109, 97, 108, 100, 95, 120, 112, 108, 97, 121,
          46, 99, 111, 110, 102 },
      new byte[] { 47, 115, 121, 115, 116, 101, 109, 47, 101, 116, 99, 47,
          116, 104, 101, 114, 109, 97, 108, 100, 45, 115, 101, 109, 46, 99,
          111, 110, 102 } };
  /**
   * Provide default storage path of CPU temperautre info.
   */
  static final byte[][] mCpuTempPath = new byte[][] {
      new byte[] { 47, 115, 121, 115, 47, 99, 108, 97, 115, 115, 47, 116,
          104, 101, 114, 109, 97, 108, 47, 116, 104, 101, 114, 109, 97, 108,
          95, 122, 111, 110, 101, 48, 47, 116, 101, 109, 112 },
      new byte[] { 47, 115, 121, 115, 47, 99, 108, 97, 115, 115, 47, 116,
          104, 101, 114, 109, 97, 108, 47, 116, 104, 101, 114, 109, 97, 108,
          95, 122, 111, 110, 101, 49, 47, 116, 101, 109, 112 },
      new byte[] { 47, 115, 121, 115, 47, 100, 101, 118, 105, 99, 101, 115,
          47, 115, 121, 115, 116, 101, 109, 47, 99, 112, 117, 47, 99, 112,
          117, 48, 47, 99, 112, 117, 102, 114, 101, 113, 47, 99, 112, 117,
          95, 116, 101, 109, 112 },
      new byte[] { 47, 115, 121, 115, 47, 100, 101, 118, 105, 99, 101, 115,
          47, 115, 121, 115, 116, 101, 109, 47, 99, 112, 117, 47, 99, 112,
          117, 48, 47, 99, 112, 117, 102, 114, 101, 113, 47, 70, 97, 107, 101,
          83, 104, 109, 111, 111, 95, 99, 112, 117, 95, 116, 101, 109, 112 },
      new byte[] { 47, 115, 121, 115, 47, 99, 108, 97, 115, 115, 47, 105, 50,
          99, 45, 97, 100, 97, 112, 116, 101, 114, 47, 105, 50, 99, 45, 52,
          47, 52, 45, 48, 48, 52, 99, 47, 116, 101, 109, 112, 101, 114, 97,
          116, 117, 114, 101 },
      new byte[] { 47, 115, 121, 115, 47, 100, 101, 118, 105, 99, 101, 115,
          47, 112, 108, 97, 116, 102, 111, 114, 109, 47, 116, 101, 103, 114,
          97, 45, 105, 50, 99, 46, 51, 47, 105, 50, 99, 45, 52, 47, 52, 45,
          48, 48, 52, 99, 47, 116, 101, 109, 112, 101, 114, 97, 116, 117, 114,
          101 },
      new byte[] { 47, 115, 121, 115, 47, 100, 101, 118, 105, 99, 101, 115,
          47, 112, 108, 97, 116, 102, 111, 114, 109, 47, 111, 109, 97, 112,
          47, 111, 109, 97, 112, 95, 116, 101, 109, 112, 95, 115, 101, 110,
          115, 111, 114, 46, 48, 47, 116, 101, 109, 112, 101, 114, 97, 116,
          117, 114, 101 },
      new byte[] { 47, 115, 121, 115, 47, 100, 101, 118, 105, 99, 101, 115,
          47, 112, 108, 97, 116, 102, 111, 114, 109, 47, 116, 101, 103, 114,
          97, 95, 116, 109, 111, 110, 47, 116, 101, 109, 112, 49, 95, 105,
          110, 112, 117, 116 },
      new byte[] { 47, 115, 121, 115, 47, 107, 101, 114, 110, 101, 108, 47,
          100, 101, 98, 117, 103, 47, 116, 101, 103, 114, 97, 95, 116, 104,
          101, 114, 109, 97, 108, 47, 116, 101, 109, 112, 95, 116, 106 },
      new byte[] { 47, 115, 121, 115, 47, 100, 101, 118, 105, 99, 101, 115,
          47, 112, 108, 97, 116, 102, 111, 114, 109, 47, 115, 53, 112, 45,
          116, 109, 117, 47, 116, 101, 109, 112, 101, 114, 97, 116, 117, 114,
          101 } };
  /**
   * MSM series CPUs.
   */
  static final byte[][] mMsmModels = new byte[][] {
      new byte[] { 109, 115, 109, 56, 50, 50, 54 },
      new byte[] { 109, 115, 109, 56, 50, 50, 56 },
      new byte[] { 109, 115, 109, 56, 54, 49, 48 },
      new byte[] { 109, 115, 109, 56, 54, 54, 48 },
      new byte[] { 109, 115, 109, 56, 57, 54, 48 },
      new byte[] { 109, 115, 109, 56, 57, 55, 52 },
      new byte[] { 97, 112, 113, 56, 48, 56, 52 },
      new byte[] { 109, 115, 109, 56, 48, 56, 52 },
      new byte[] { 109, 115, 109, 56, 57, 49, 54 },
      new byte[] { 109, 115, 109, 56, 54, 50, 54 },
      new byte[] { 109, 115, 109, 56, 57, 57, 50 },
      new byte[] { 109, 115, 109, 56, 57, 57, 52 } };
  /**
   * Thermal type of MSM series CPUs.
   */
  static final byte[] mMsmType = new byte[] { 116, 115, 101, 110, 115, 95,
      116, 122, 95, 115, 101, 110, 115, 111, 114 };
  /**
   * Available types of NVIDIA series CPUs.
   */
  static final byte[][] mTegraType = new byte[][] {
      new byte[] { 110, 99, 116, 49, 48, 48, 56 },
      new byte[] { 110, 99, 116, 55, 50 },
      new byte[] { 116, 115, 101, 110, 115, 111, 114 },
      new byte[] { 110, 99, 116, 95, 101, 120, 116 } };
  /**
   * Two rows of three and six bytes. Rows in these byte[][] tables differ in length, so code
   * walking them must use each row's own length.
   */
  static final byte[][] mOtherType = new byte[][] {
      new byte[] { 99, 112, 117 }, new byte[] { 101, 120, 121, 110, 111,
          115 } };
  /**
   * Final byte code of board key word.
   */
  static final byte[] mMrvlBoard = new byte[] { 109, 114, 118, 108 };
  /**
   * Models in blacklist, temperature data should not be read on them.
   */
  static final byte[][] mMrvlExclusionModels = new byte[][] {
      new byte[] { 67, 111, 111, 108, 112, 97, 100, 32, 55, 50, 54, 57 },
      new byte[] { 67, 111, 111, 108, 112, 97, 100, 32, 56, 55, 48, 53 },
      new byte[] { 67, 111, 111, 108, 112, 97, 100, 32, 56, 55, 50, 48, 76 },
      new byte[] { 67, 111, 111, 108, 112, 97, 100, 56, 49, 57, 56, 84 },
      new byte[] { 67, 111, 111, 108, 112, 97, 100, 56, 50, 57, 53, 67 },
      new byte[] { 67, 111, 111, 108, 112, 97, 100, 56, 55, 50, 48, 81 },
      new byte[] { 67, 111, 111, 108, 112, 97, 100, 56, 55, 53, 48 },
      new byte[] { 67, 111, 111, 108, 112, 97, 100, 56, 57, 48, 56 },
      new byte[] { 71, 84, 45, 73, 56, 50, 54, 56 },
      new byte[] { 71, 84, 45, 73, 56, 53, 53, 56 },
      new byte[] { 71, 84, 45, 73, 57, 49, 49, 56 },
      new byte[] { 71, 84, 45, 73, 57, 49, 54, 56 },
      new byte[] { 71, 84, 45, 73, 57, 49, 54, 56, 73 },
      new byte[] { 72, 80, 32, 83, 108, 97, 116, 101, 32, 54, 32, 86, 111,
          105, 99, 101, 32, 84, 97, 98 },
      new byte[] { 72, 83, 45, 88, 56, 84 },
      new byte[] { 76, 56, 50, 51 },
      new byte[] { 76, 101, 110, 111, 118, 111, 32, 65, 55, 56, 56, 116 },
      new byte[] { 76, 101, 110, 111, 118, 111, 32, 65, 56, 50, 56, 116 },
      new byte[] { 77, 54, 48, 49 },
      new byte[] { 83, 77, 45, 71, 51, 53, 48, 50 },
      new byte[] { 83, 77, 45, 71, 51, 53, 48, 50, 85 },
      new byte[] { 83, 77, 45, 71, 51, 53, 54, 56, 86 },
      new byte[] { 83, 77, 45, 71, 51, 56, 49, 50 },
      new byte[] { 83, 77, 45, 71, 51, 56, 49, 56 },
      new byte[] { 83, 77, 45, 71, 51, 56, 53, 56 },
      new byte[] { 83, 77, 45, 84, 49, 49, 48 },
      new byte[] { 83, 77, 45, 84, 49, 49, 49 },
      new byte[] { 83, 77, 45, 84, 50, 49, 48 },
      new byte[] { 83, 77, 45, 84, 50, 49, 49 },
      new byte[] { 83, 77, 45, 84, 50, 51, 48 },
      new byte[] { 56, 49, 56, 53 }
  };

  /**
   * Two 11-byte rows that share their first ten bytes and differ only in the last. This table is
   * separate from mMrvlExclusionModels, so a match in one says nothing about the other.
   */
  static final byte[][] mExclusionModelType = new byte[][] {
      new byte[] { 112, 109, 61, 103, 116, 45, 105, 57, 53, 48, 53 },
      new byte[] { 112, 109, 61, 103, 116, 45, 105, 57, 53, 48, 56 }
  };

}
