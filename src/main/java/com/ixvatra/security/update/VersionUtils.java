/*
 * Compares dotted version strings segment by segment as numbers, and formats a packed decimal
 * version number as a four-part dotted string.
 */
package com.ixvatra.security.update;

/**
 * 版本比较。
 */
public class VersionUtils {
    /**
     * 比较两个版本号的相对大小。
     * @return  0：相等；正数：ver1大于ver2；负数：ver1小于ver2。
     */
    public static int compare(String ver1, String ver2) {
        int nRet = 0;
        if (ver1 == null && ver2 == null) return nRet;
        else if (ver1 == null) return -1;
        else if (ver2 == null) return 1;

        String[] sarrV1 = ver1.split("\\.");
        String[] sarrV2 = ver2.split("\\.");
        if (sarrV1 == null && sarrV2 == null) return nRet;
        else if (sarrV1 == null) return -1;
        else if (sarrV2 == null) return 1;

        int i = 0;
        long svV1 = 0, svV2 = 0;
        // Segments are compared as numbers, so "1.10" is greater than "1.9"; the first segment
        // that differs decides.
        for (; i < sarrV1.length && i < sarrV2.length; ++i) {
            // ver1 的段无法解析时返回 -1，ver2 的段无法解析时返回 1
            int nErr = -1;
            try {
                svV1 = Long.parseLong(sarrV1[i]);
                nErr = 1;
                svV2 = Long.parseLong(sarrV2[i]);
            } catch (NumberFormatException e) {
                // nErr is still -1 if ver1's segment fails to parse, and 1 if only ver2's segment
                // fails.
                return nErr;
            }
            if (svV1 > svV2) return 1;
            else if (svV1 < svV2) return -1;
        }
        // When all shared segments match, the longer string counts as greater and the result is
        // the difference in segment count, e.g. "1.2.0" against "1.2" gives 1.
        return sarrV1.length - sarrV2.length;
    }

    public static String translateDecimal(int nDecVer) {
        StringBuilder sb = new StringBuilder();
        // Example: 12345678 yields 1, 23, 4 and 5678, giving "1.23.4.5678".
        sb.append(nDecVer / (10*10*10*10*10*10*10));
        sb.append('.');
        sb.append(nDecVer / (10*10*10*10*10) % (10*10));
        sb.append('.');
        sb.append(nDecVer / (10*10*10*10) % (10));
        sb.append('.');

        sb.append(nDecVer % (10*10*10*10));
        return sb.toString();
    }
}
