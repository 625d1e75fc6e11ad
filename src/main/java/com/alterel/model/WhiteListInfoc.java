/*
 * Holds a whitelist entry point and an operated flag, both as ints.
 */
package com.alterel.model;

public class WhiteListInfoc{

	private boolean bReported;
	private int mFrom;
	private int bOperated;
	
	public WhiteListInfoc(){
		bReported = false;
	}
	
	public void setFrom(String from){
		
		// "Process" maps to 1 and "Setting" to 2; any other value, including null, leaves mFrom
		// unchanged (0 at first).
		if ("Process".equals(from)){
			this.mFrom = 1;
		}
		else if ("Setting".equals(from))
		{
			this.mFrom = 2;
		}
	}
	public void setOperated(boolean bOperated){
		if(bOperated){
			this.bOperated = 1;
		}
		else
		{
			this.bOperated = 0;
		}
	}
	
	public void reportInfoc(){
		if(!bReported){
			bReported = true;
		}
	}
	
}
