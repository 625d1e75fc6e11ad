/*
 * Tracer for cmlite_resultpage_content. op both writes the op column and keeps the value in type,
 * which type() reads back. reset zeroes all three columns and type.
 */
package com.alterel.functionactivity.report;

public class cmlite_resultpage_content extends BaseTracer {
    /**
     * Mirrors the last op value and starts at 0.
     */
    private int type = 0;

    public cmlite_resultpage_content() {
        super("cmlite_resultpage_content");
    }

    @Override
    public void reset() {
        posid(0);
        contendid(0);
        op(0);
    }

    public cmlite_resultpage_content posid(int posid) {
        set("posid", posid);

        return this;
    }

    public cmlite_resultpage_content contendid(int contendId) {
        set("contendid", contendId);

        return this;
    }

    public cmlite_resultpage_content op(int op) {
        set("op", op);
        type = op;

        return this;
    }

    public int type() {
        return type;
    }
}
