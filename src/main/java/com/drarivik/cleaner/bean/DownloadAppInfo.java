/*
 * Wraps a DownloadState and turns it into a button state plus a human-readable download speed.
 * Setting a state maps its raw code to one of the STATE_ constants, and while running it refreshes
 * the speed text from loaded bytes. The speed is computed against the previous sample kept in
 * currentSize and currentTime. getIntPercent requires setDownloadState to have been called first.
 */
package com.drarivik.cleaner.bean;

import com.alterel.ui.app.provider.download.DownloadState;

import java.text.DecimalFormat;

public class DownloadAppInfo {
	
	private DownloadState downloadState;
	
	private int state;
	private long currentSize;
	private long currentTime;
	
	private String downloadRate;

	public DownloadState getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(DownloadState downloadState) {
		this.downloadState = downloadState;
		initBtState();
	}
		
	public static final int STATE_NULL = 0;
	public static final int STATE_RUNNING=1;
	public static final int STATE_SUCCESS=2;
	public static final int STATE_PAUSE=3;
	public static final int STATE_RETRY=4;
	public static final int STATE_SUSPEND=6;
	public static final int STATE_INSTALL=7;

	public int getState() {
		return state;
	}

	private void initBtState(){
		// Raw codes 0 and 5 both map to STATE_NULL; any unlisted code leaves the previous state
		// untouched.
		switch (downloadState.getState()) {
		case 0:
		case 5:
			state=STATE_NULL;
			break;
		case 1:
			state=STATE_RUNNING;
			updateDownloadRate(downloadState.getLoad(), downloadState.getTotal());
			break;
		case 2:
			state=STATE_SUCCESS;
			break;
		case 3:
			state=STATE_PAUSE;
			
			break;
		case 4:
			state=STATE_RETRY;
		
			break;
		case 6:
			state=STATE_SUSPEND;
		
			break;
		case 7:
			state=STATE_INSTALL;
			break;
		default:
			break;
		}
	}
	
	public void updateDownloadRate(long size, long total) {
		long ctime = System.currentTimeMillis();
		// The first sample only sets the baseline and reports "0K/s", since a speed needs two
		// points in time.
		if (currentTime == 0) {
			currentSize = size;
			currentTime = ctime;
			downloadRate = "0K/s";
		} else {
			long dtime = (ctime - currentTime);
			// Samples with no elapsed time, or with fewer bytes than before, are ignored and leave
			// the earlier rate and baseline in place.
			if (dtime > 0 && size >= currentSize) {
				// Example: 512000 more bytes over 2000 ms gives 500 KB / 2 s = 250, shown as
				// "250K/s"; 1500 K/s would become "1.50M/s".
				double speed = (size - currentSize)/1024.0/ ((double)dtime / 1000);
				currentTime = ctime;
				currentSize = size;
				StringBuffer str = new StringBuffer();
				if (speed < 1) {
					str.append("<1K/s");
				} else if (speed > 1000) {
					speed = speed / 1000;
					str.append(DF.format(speed)).append("M/s");
				} else {
					str.append((int)speed).append("K/s");
				}
				downloadRate = str.toString();
			}
		}
	}
	
	public int getIntPercent(){
		int percent=0;
		if(downloadState.getTotal() <=0){
			percent=0;
		}else{
			// Long arithmetic keeps load*100 from overflowing int. Example: load 30 of 120 gives
			// 25; a total of zero or less yields 0 instead of dividing by zero.
			percent=(int)(downloadState.getLoad() * 100/ downloadState.getTotal());
		}
		
		return percent;
	}
	public static DecimalFormat DF = new DecimalFormat("#.00");

}
