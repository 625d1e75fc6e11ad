/*
 * Collects the storage details gathered by the scanner as named fields of a BaseTracer built with
 * the name cm_io_sddata, and each setter writes one field.
 */
package com.alterel.ui.space;

import android.text.TextUtils;

import com.alterel.functionactivity.report.BaseTracer;
import com.alterel.security.utils.Logg;

/**
 * Report SD key information
 */
public class cmlite_sdrank extends BaseTracer {

	/**
	 * reSet runs here so every field starts with a value: empty strings, with 0 for bootdate and
	 * iowait.
	 */
	public cmlite_sdrank() {
		super("cm_io_sddata");
		reSet();
	}

	private void reSet() {
		setMan("");
		setCID("");
		setCSD("");
		setFileNum("");
		setRSpeed("");
		setWSpeed("");
		setTotalSize("");
		setTotalSize2("");
		setManDate("");
		setBoostDate("0");
		setFirstFileDate("");
		setSerialNum("");
		setOEMID("");
		setOEMKey("");
		setHardware("");
		setFirmware("");
		setName("");
		setType("");
		setIowait(0f);
	}

	public void setMan(String man) {
		set("manufacturer", man);
	}

	public void setCID(String cid) {
		set("cid", cid);
	}

	public void setCSD(String csd) {
		set("csd", csd);
	}

	public void setFileNum(String files) {
		set("filenum", files);
	}

	public void setRSpeed(String speed) {
		set("readdata", speed);
	}

	public void setWSpeed(String speed) {
		set("writedata", speed);
	}

	public void setTotalSize(String size) {
		set("size", size);
	}
	
	public void setTotalSize2(String size) {
        set("size2", size);
    }

	public void setManDate(String date) {
		set("mandate", date);
	}

	public void setBoostDate(String date) {
		set("bootdate", date);
	}

	public void setFirstFileDate(String date) {
		set("firstfiledate", date);
	}

	public void setSerialNum(String num) {
		set("serialnum", num);
	}

	public void setOEMID(String oem) {
		set("oemnum", oem);
	}

	public void setOEMKey(String key) {
		set("oemkey", key);
	}

	public void setHardware(String h) {
		set("hardware", h);
	}

	public void setFirmware(String f) {
		set("firmware", f);
	}
	
	public void setName(String name) {
		set("name", name);
	}

	/**
	 * Set sd type (emmc or sd)
	 * @param type key value
	 */
	public void setType(String type) {
		set("sdtype", type);
		// Any non-empty type other than SD forces oemkey to N/A; a later setOEMKey call overwrites
		// that, so the order of calls decides the final value.
		if (!TextUtils.isEmpty(type)) {
			if (!type.equals("SD")) {
				setOEMKey("N/A");
			}
		}
	}
	
	/**
	 * Set IO wait
	 */
	public void setIowait(float iowait) {
	    // The float is truncated to int for both the log line and the stored field.
	    Logg.d("iowait: " + (int) iowait);
	    set("iowait", (int) iowait);
	}
}
