/*
 * Tracer for the main clean flow. Fluent setters write the scan and clean columns, reset restores
 * defaults, and two small int arrays are encoded into the wrongitem columns just before reporting.
 * cleancompleted(2) reads the stored first-clean flag, and after reporting the stored flag is set
 * to false when it was read as true.
 */
package com.alterel.functionactivity.report;

import com.alterel.service.LocalStorage;
import com.ixvatra.security.util.MainScanScoreCalculate;

public class cmlite_main_clean extends BaseTracer {
	/**
	 * The arrays below take their size from this when each instance is built, so changing it
	 * changes the width of the encoded strings.
	 */
	private static int DATA_SIZE = 8;
	
	public cmlite_main_clean() {
		super("cmlite_main_clean");
	}

	@Override
    protected void onPostReport() {
	    // isFirstClean becomes true only through cleancompleted(2), so other outcomes leave
	    // LocalStorage unchanged.
	    if(isFirstClean){
            LocalStorage.getInstance().setFirstClean(false);
        }
    }

    @Override
    public void reset() {
	    f(0);
	    scantime(0);
	    cleantime(0);
	    sscore(0);
	    escore(0);
	    sspace(0);
	    espace(0);
	    scancompleted(false);
	    // The default completion code 3 does not touch isFirstClean; only 2 reads LocalStorage.
	    cleancompleted(3);
	    isfirst(false);
	    set("leavewrongitem", "");
        set("scanwrongitem", "");
        boosttxt("");
        slimingtxt("");
        set("oppath", "");
    }

    public cmlite_main_clean f(int f) {
		set("f", f);	
		return this;
	}

	public cmlite_main_clean scantime(int scantime) {
		set("scantime", scantime);	
		return this;
	}

	public cmlite_main_clean cleantime(int cleantime) {
		set("cleantime", cleantime);
		return this;
	}

	public cmlite_main_clean sscore(int sscore) {
		set("sscore", sscore);	
		return this;
	}

	public cmlite_main_clean escore(int escore) {
		set("escore", escore);	
		return this;
	}

	public cmlite_main_clean sspace(int sspace) {
		set("sspace", sspace);
		return this;
	}

	public cmlite_main_clean espace(int espace) {
		set("espace", espace);
		return this;
	}

	public cmlite_main_clean scancompleted(boolean scancompleted) {
		set("scancompleted", scancompleted);	
		return this;
	}

	public cmlite_main_clean cleancompleted(int cleancompleted) {
		set("cleancompleted", cleancompleted);
		if(cleancompleted == 2){
		    isFirstClean  = LocalStorage.getInstance().isFirstClean();
		}
		return this;
	}

	boolean isFirstClean = false; 
	/**
	 *  用户第一次到结果页 1=是，0=不是
	 * @param isfirst
	 */
	public cmlite_main_clean isfirst(boolean isfirst) {
	    set("isfirst", isfirst);
		return this;
	}
	
	int[] scanwrongitem = new int[DATA_SIZE];
	int[] leavewrongitem = new int[DATA_SIZE];
	
	public cmlite_main_clean scanwrongitem_0(int i) {
	    scanwrongitem[0] = i;
	    
	    // With DEBUG on, the column is rebuilt at once so it can be seen before reporting;
	    // otherwise onPreReport builds it.
	    if(DEBUG){
	        scanwrongitem();
	    }
		return this;
	}

	public cmlite_main_clean scanwrongitem_1(int i) {
		scanwrongitem[1] = i;
		
	    if(DEBUG){
            scanwrongitem();
        }
		return this;
	}

	public cmlite_main_clean scanwrongitem_2(int i) {
		scanwrongitem[2] = i;
		
	    if(DEBUG){
            scanwrongitem();
        }
		return this;
	}

	@Override
    protected void onPreReport() {
	    // Both strings are rebuilt from the arrays here, so they reflect the latest slot values
	    // and overwrite what reset stored.
	    leavewrongitem();
	    scanwrongitem();
    }

    private cmlite_main_clean leavewrongitem() {
        StringBuilder sb = new StringBuilder("P");
        for (int i : leavewrongitem) {
            // Each slot is zero-padded to two digits, so slots 5 and 12 followed by six zeros give
            // P0512000000000000. Values of 100 or more, or negative values, change the width.
            sb.append(String.format("%02d", i));
        }
        set("leavewrongitem", sb.toString());
        return this;
    }

    private cmlite_main_clean scanwrongitem() {
        StringBuilder sb = new StringBuilder("P");
        for (int i : scanwrongitem) {
            sb.append(String.format("%02d", i));
        }
        set("scanwrongitem", sb.toString());
        return this;
	}
    
    public cmlite_main_clean boosttxt(CharSequence boosttxt) {
        set("boosttxt", boosttxt != null ? boosttxt.toString() : "");

        return this;
    }

	public cmlite_main_clean slimingtxt(CharSequence slimingtxt) {
	    set("slimingtxt", slimingtxt != null ? slimingtxt.toString() : "");
		return this;
	}

	public cmlite_main_clean oppath(String oppath) {
		// Appends instead of replacing, so oppath("a") then oppath("b") leaves ab until reset
		// empties it.
		String path = getAsString("oppath", "");
		path += oppath;
		
		set("oppath", path);
		return this;
	}

    public void onScanFinished(MainScanScoreCalculate mc) {
        // The current score goes to sscore, and the three reduce scores fill wrongitem slots 0 to
        // 2.
        sscore(mc.getCurrentScore());
        scanwrongitem_0(mc.getJunkReduceScore());
        scanwrongitem_1(mc.getSpaceReduceScore());
        scanwrongitem_2(mc.getBoostReduceScore());
    }

}
