/*
 * Forwards each call-state change from the telephony framework to an optional callback, dropping
 * the incoming number. It also keeps the telephony service name it was registered on, so it can
 * later be detached from that same service.
 */
package com.drarivik.cleaner.receiver;

import android.telephony.PhoneStateListener;

public class CMPhoneStateListener extends PhoneStateListener
{
    public interface CMPhoneStateListenerCallback {
        public void onCallStateChanged(int state);
    }

    public  CMPhoneStateListener(String name, CMPhoneStateListenerCallback cb) {
        mServiceName = name;
        mCallback = cb;
    }	

    public String getServiceName() {
        return mServiceName;
    }

    @Override  
    public void onCallStateChanged(int state, String incomingNumber)  
    { 	
        if (null != mCallback)
            mCallback.onCallStateChanged(state);
        super.onCallStateChanged(state, incomingNumber);  
    } 

    private String mServiceName;
    private CMPhoneStateListenerCallback mCallback = null;
}
