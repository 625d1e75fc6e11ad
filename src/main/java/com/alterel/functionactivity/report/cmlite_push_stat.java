/*
 * Holds ntype, reason and action in fields and writes them as columns only in onPreReport. Setter
 * order therefore does not matter, and unset values go out as 0.
 */
package com.alterel.functionactivity.report;

public class cmlite_push_stat extends BaseTracer {
    private int ntype;
    private int reason;
    private int action;

    public cmlite_push_stat() {
        super("cmlite_push_stat");
    }

    public cmlite_push_stat setNtype(int ntype) {
        this.ntype = ntype;
        return this;
    }

    public cmlite_push_stat setReason(int reason) {
        this.reason = reason;
        return this;
    }

    public cmlite_push_stat setAction(int action) {
        this.action = action;
        return this;
    }
    
    @Override
    protected void onPreReport() {
        set("ntype", ntype);
        set("reason", reason);
        set("action", action);
        // The parent hook runs after the three columns are set.
        super.onPreReport();
    }
}
