/*
 * Wraps a CPU abnormal model with the display and selection state used for one row and a report
 * object of its own.
 */
package com.alterel.process.abnormaldetection;

import com.alterel.func.process.CpuAbnormalTotalModel;

final class AbnormalCPUWrapper {
    protected final CpuAbnormalTotalModel mRef;
    protected final cmlite_lag_pkgdetails mReport;
    
    protected boolean isChecked;
    protected boolean isLoading;
    protected boolean isSystemUpdate;
    
    protected String appName;
    protected int version;
    
    public AbnormalCPUWrapper(final CpuAbnormalTotalModel model) {
        this.mRef = model;
        // Entries start checked, so a filter that drops checked entries leaves out new wrappers
        // until isChecked is cleared.
        this.isChecked = true;
        this.mReport = new cmlite_lag_pkgdetails();
    }
}
