/*
 * The charge report record, named "cmlite_charge_info", built on BaseTracer. Each setter stores
 * one keyed value through set, and BatteryInfocClient fills them before calling report. The key
 * strings, not the method names, are what gets recorded.
 */
package com.alterel.batteryinfoc;

import com.alterel.functionactivity.report.BaseTracer;

public class cmlite_charge_info extends BaseTracer{
	public cmlite_charge_info() {
        super("cmlite_charge_info");
        // romver is set to an empty string at construction, so the record holds that key before
        // any other setter runs.
        romver(""); 
	}
	
	public void romver(String romver){ 
        set("romver",  romver); 
	}
	
	public void unchargepower(int unchargepower){ 
        set("unchargepower",  unchargepower); 
	}

	public void unchargetime(long unchargetime){ 
        set("unchargetime",  unchargetime); 
	}

	public void chargepower(int chargepower){ 
        set("chargepower",  chargepower); 
	}

	public void chargetime(long chargetime){ 
        set("chargetime",  chargetime); 
	}

	public void locktime(long locktime){ 
        set("locktime",  locktime); 
	}

	public void screenontime(long screenontime){ 
        set("screenontime",  screenontime); 
	}
	
	/**
	 * Written under the key "app", not "appnum".
	 */
	public void appnum(int app_num){ 
        set("app",  app_num); 
	}
	
	public void abnormal(int abnormal){ 
        set("abnormal",  abnormal); 
	}
	
	
	/**
	 * 设置时区
	 * @param timeZone
	 */
	public void setTimeZone(int timeZone){ 
        set("tz",  timeZone); 
	}
	
	/**
	 * Together with the next three setters, carries low-battery-mode endpoints; BatteryInfocClient
	 * may leave the two time keys unset when its config string has fewer than five fields.
	 */
	public void lpmpowerenable(int lpmpowerenable) {
		set("lpmpowerenable",lpmpowerenable);
	}
	
	public void lpmpowerdisable(int lpmpowerdisable) {
		set("lpmpowerdisable",lpmpowerdisable);
	}
	
	public void lpmtimeenable(int lpmtimeenable) {
		set("lpmtimeenable",lpmtimeenable);
	}
	
	public void lpmtimedisable(int lpmtimedisable) {
		set("lpmtimedisable",lpmtimedisable);
	}
}
