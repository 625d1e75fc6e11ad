/*
 * Tracer for cmlite_infoc_test_normal with sessionid preset to app at construction.
 */
package com.alterel.functionactivity.report;

public class cmlite_infoc_test_normal extends BaseTracer {
    public cmlite_infoc_test_normal() {
        super("cmlite_infoc_test_normal");
        this.set("sessionid", "app");
    }
}
