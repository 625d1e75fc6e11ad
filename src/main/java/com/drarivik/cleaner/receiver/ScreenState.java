/*
 * Holds the process-wide screen state that the screen handlers write and others read, and guards
 * every access with mLock. STATE_ON and STATE_PRESENT both count as on; the unlock handler sets
 * STATE_PRESENT on user-present. The screen-off start and end times are stored here too.
 */
package com.drarivik.cleaner.receiver;

public class ScreenState {
	public static int STATE_UNKNOWN = 0;
	public static int STATE_ON = 1;
	public static int STATE_OFF = 2;
	public static int STATE_PRESENT = 3;
	public static ScreenState getInst() {
		if (null == ms_inst){
			ms_inst = new ScreenState();
		}
		return ms_inst;
	}
	
	/**
	 * UNKNOWN, the value before any event, counts as off, as does OFF.
	 */
	public boolean isScreenOn() {
		synchronized(mLock)
    	{   
			return (mScreenState == STATE_ON || mScreenState == STATE_PRESENT);
    	}
	}
	
	public int getState() {
		synchronized(mLock)
		{			
			return mScreenState;
		}
	}

    public void setState(int newstate) {
    	synchronized(mLock)
    	{
			mScreenState = newstate;
    	}
	}

    
    public void setScreeOffStartTime(long time) {
    	synchronized(mLock)
    	{
    		mStartTime = time;
    	}
    }
    public void setScreeOffEndTime(long time) {
    	synchronized(mLock)
    	{
    		mEndTime = time;
    	}
    }
    
    private static ScreenState ms_inst = null;
    private int mScreenState = STATE_UNKNOWN;
    private Object mLock = new Object();
    
    private long mStartTime;    
    private long mEndTime;
}
