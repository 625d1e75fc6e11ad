/*
 * Tracer for cmlite_sdk_force_test_a whose constructor presets content and sessionid to app.
 */
package com.alterel.functionactivity.report;

public class cmlite_sdk_force_test_a extends BaseTracer {
    public cmlite_sdk_force_test_a() {
        super("cmlite_sdk_force_test_a");
        this.set("content", "app");
        this.set("sessionid", "app");
    }
}
