/*
 * Report record for a timeline click, carrying the package name, card type and click value through
 * chained setters that store each under its own field name and return this.
 */
package com.alterel.common_transition.report;

import com.alterel.functionactivity.report.BaseTracer;

public class cmlite_lowpowermode_timelineclick extends BaseTracer {

    public cmlite_lowpowermode_timelineclick() {
        super("cmlite_lowpowermode_timelineclick");
    }

    public cmlite_lowpowermode_timelineclick packname(String packname) {
        set("packname", packname);
        return this;
    }

    public cmlite_lowpowermode_timelineclick cardtype(int cardtype) {
        set("cardtype", cardtype);
        return this;
    }

    public cmlite_lowpowermode_timelineclick click(int click) {
        set("click", click);
        return this;
    }
}
