/*
 * Tracer for cmlite_main_click with six fluent column setters. reset writes zero to f, type1,
 * scantime and clicktime and false to isfirst and scancompleted.
 */
package com.alterel.functionactivity.report;

public class cmlite_main_click extends BaseTracer {
    public cmlite_main_click() {
        super("cmlite_main_click");
    }

    @Override
    public void reset() {
       // Each call goes through the public setter, so reset and manual setting write the same
       // column names.
       f(0);
       type1(0);
       isfirst(false);
       scantime(0);
       clicktime(0);
       scancompleted(false); 
    }

    public cmlite_main_click f(int f) {
        this.set("f", f);
        return this;
    }
    
    public cmlite_main_click type1(int type1) {
        this.set("type1", type1);
        return this;
    }
    
    public cmlite_main_click isfirst(boolean isfirst) {
        this.set("isfirst", isfirst);
        return this;
    }
    
    public cmlite_main_click scantime(int scantime) {
        this.set("scantime", scantime);
        return this;
    }
    
    public cmlite_main_click clicktime(int clicktime) {
        this.set("clicktime", clicktime);
        return this;
    }
    
    public cmlite_main_click scancompleted(boolean scancompleted) {
        this.set("scancompleted", scancompleted);
        return this;
    }
}
