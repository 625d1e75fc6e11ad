/*
 * Reads the main configuration file first. For each section it lists other than main_cfg, loads a
 * file of that name from the same folder. Every non-null value is copied into CloudCfgData under
 * the section names found inside that file. Old data is cleared only after the main file loads, so
 * an unreadable main file leaves earlier values in place.
 */
package com.alterel.cloudconfig;

import android.text.TextUtils;

import com.ixvatra.security.update.IniResolver;

import java.io.File;
import java.util.Collection;

public class CloudCfgParser {

    /**
     * PARSE_RESULT_UNKNOW and PARSE_RESULT_FAIL_MAIN share -1, so a caller cannot tell them apart.
     */
    public static final int PARSE_RESULT_SUCCESS = 0;
    public static final int PARSE_RESULT_UNKNOW = -1;
    public static final int PARSE_RESULT_FAIL_SECTION = -2;
    public static final int PARSE_RESULT_FAIL_MAIN = -1;

    /**
     * fileRoot is joined to file names by plain concatenation, so it needs a trailing separator:
     * /x/cfg/ gives /x/cfg/main_cfg.
     */
    public int parseLocalCfg(String fileRoot) {
        int iret = PARSE_RESULT_FAIL_MAIN;
        if (TextUtils.isEmpty(fileRoot)) {
            return iret;
        }

        File fMain = new File(fileRoot + "main_cfg");

        if (!fMain.exists()) {
            return iret;
        }

        IniResolver ini = new IniResolver();
        if (!ini.load(fMain)) {
            return iret;
        }

        iret = PARSE_RESULT_SUCCESS;

        Collection<String> sections = ini.getAllSection();
        if (sections == null)  {
            return iret;
        }

        CloudCfgData.getInstance().clearData();

        for (String section : sections) {
            if (section.equalsIgnoreCase("main_cfg")) {
                continue;
            }

            File subfile = new File(fileRoot + section);
            if (!subfile.exists()) {
                // A missing or unreadable sub file sets the overall result to FAIL_SECTION, but
                // the remaining files still load.
                iret = PARSE_RESULT_FAIL_SECTION;
                continue;
            }
            IniResolver inir = new IniResolver();
            if (!inir.load(subfile)) {
                iret = PARSE_RESULT_FAIL_SECTION;
                continue;
            }
            Collection<String> sectionsus = inir.getAllSection();
            if(sectionsus ==null){
                iret = PARSE_RESULT_FAIL_SECTION;
                continue;
            }
            for (String sectionus : sectionsus) {
                Collection<String> keys = inir.getAllKey(sectionus);
                if (keys == null || keys.isEmpty()) {
                    continue;
                }
                for (String keyss : keys) {
                    String value = inir.getValue(sectionus, keyss);
                    if (value == null ) {
                        continue;
                    }
                    CloudCfgData.getInstance().setData(sectionus,keyss, value);
                }
            }

        }
        return iret;
    }
}
