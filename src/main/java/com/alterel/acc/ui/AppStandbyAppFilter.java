/*
 * Decides whether a scanned process is shown on the standby page. It uses two lists read once from
 * cloud config in the constructor: package-name CRCs to hide, and system app categories to add.
 * isShow shows type-2 models whatever the category, and other models only when an added category
 * matches. Any model whose name CRC is listed is then removed.
 */
package com.alterel.acc.ui;

import android.text.TextUtils;

import com.alterel.func.process.ProcessModel;
import com.alterel.func.process.ProcessUtils;
import com.alterel.ui.process.BoostCloudConfig;

import java.util.ArrayList;
import java.util.List;

public class AppStandbyAppFilter {
    /**
     * Category codes for the cloud letters "s", "sc", "su" and "snu" mapped in the constructor.
     */
    private static final int SYSCORE_APP = 2;
    private static final int SYSNOUPDATE_APP = 4;
    private static final int SYSUPDATE_APP = 3;
    private static final int SYS_APP = 1;
    private final List<Long> mlistPkgNameCrcFilter;
    private final List<Integer> mlistAppendShowAppTypes;

    public AppStandbyAppFilter() {
        this.mlistPkgNameCrcFilter = new ArrayList();
        this.mlistAppendShowAppTypes = new ArrayList();
        String[] listCrcs = BoostCloudConfig.BoostPowerCloud.getPowerMainNotShowPkgNameCrcList();
        if (!(listCrcs == null || listCrcs.length <= 0)) {
            for (String strCrc : listCrcs) {
                try {
                    long lVal = Long.parseLong(strCrc);
                    // Zero and duplicate CRCs are skipped. Entries that do not parse as numbers
                    // are logged and skipped.
                    if (!(0L == lVal || this.mlistPkgNameCrcFilter.contains(Long.valueOf(lVal)))) {
                        this.mlistPkgNameCrcFilter.add(Long.valueOf(lVal));
                    }
                } catch (NumberFormatException numberFormatException) {
                    numberFormatException.printStackTrace();
                }
            }
        }
        String[] listAppTypes = BoostCloudConfig.BoostPowerCloud.getPowerMainPageAppendAppTypes();
        if (listAppTypes != null && listAppTypes.length > 0) {
            for (String strAppType : listAppTypes) {
                // Unknown category letters are ignored.
                if (!TextUtils.isEmpty(strAppType)) {
                    if ("s".equalsIgnoreCase(strAppType)) {
                        this.mlistAppendShowAppTypes.add(Integer.valueOf(SYS_APP));
                    } else if ("sc".equalsIgnoreCase(strAppType)) {
                        this.mlistAppendShowAppTypes.add(Integer.valueOf(SYSCORE_APP));
                    } else if ("su".equalsIgnoreCase(strAppType)) {
                        this.mlistAppendShowAppTypes.add(Integer.valueOf(SYSUPDATE_APP));
                    } else if ("snu".equalsIgnoreCase(strAppType)) {
                        this.mlistAppendShowAppTypes.add(Integer.valueOf(SYSNOUPDATE_APP));
                    }
                }
            }
        }
    }

    public boolean isShow(ProcessModel model) {
        boolean bRet = false;
        if (model == null || TextUtils.isEmpty(model.getPkgName())) {
            return false;
        }
        // Type-2 models, such as the appointed packages built by AppStandbyTimeHelper, skip the
        // category check.
        if (model.type == 2) {
            bRet = true;
        } else {
            boolean bSysUpdateApp;
            // With no added categories, every model that is not type 2 stays hidden.
            if (this.mlistAppendShowAppTypes != null && this.mlistAppendShowAppTypes.size() > 0) {
                if (this.mlistAppendShowAppTypes.contains(Integer.valueOf(SYS_APP))) {
                    bRet = true;
                } else if (!this.mlistAppendShowAppTypes.contains(Integer.valueOf(SYSCORE_APP)) || !model.mbSystemSignaturesApp) {
                    if ((model.getAppFlags() & 0x80) == 0x80) {
                        bSysUpdateApp = true;
                    } else {
                        bSysUpdateApp = false;
                    }
                    if (bSysUpdateApp) {
                        bRet = this.mlistAppendShowAppTypes.contains(Integer.valueOf(SYSUPDATE_APP));
                    } else {
                        bRet = this.mlistAppendShowAppTypes.contains(Integer.valueOf(SYSNOUPDATE_APP));
                    }
                } else {
                    bRet = true;
                }
            }
        }
        // Packages whose name CRC is on the cloud blacklist are never shown
        if (bRet && this.mlistPkgNameCrcFilter != null && this.mlistPkgNameCrcFilter.size() > 0) {
            // The CRC is taken with ProcessUtils.getStringCrc, which must match how the cloud list
            // was built.
            if (this.mlistPkgNameCrcFilter.contains(Long.valueOf(ProcessUtils.getStringCrc(model.getPkgName())))) {
                bRet = false;
            }
        }
        return bRet;
    }
}
