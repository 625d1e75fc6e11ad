/*
 * Tracer for cmlite_infoc_test_force whose constructor presets sessionid to app.
 */
package com.alterel.functionactivity.report;

public class cmlite_infoc_test_force extends BaseTracer {
    public cmlite_infoc_test_force() {
        super("cmlite_infoc_test_force");
        this.set("sessionid", "app");
    }
}
