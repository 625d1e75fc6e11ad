/*
 * Tracks the device's current call state for the rest of the app through one shared instance.
 * doRegister probes which telephony services exist and attaches a CMPhoneStateListener to each
 * one. Every listener feeds the same callback, which stores the state under mObjLock.
 * getCurrentPhoneState and isPhoneCommunicationBusy read that stored value, and they report idle
 * whenever the holder is not registered. doUnRegister detaches the listeners through the service
 * names they carry and resets every field, so a later doRegister starts fresh.
 */
package com.drarivik.cleaner.receiver;

import android.content.Context;
import android.os.IBinder;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import java.util.ArrayList;
import java.util.List;

public class CMPhoneStateListenerHolder {

    /**
     * Result of the SIM probe. phoneServerList names the telephony services to listen on, and
     * isDualSimCard tells whether those are the numbered per-SIM services or the single default
     * one.
     */
    class SimCardInfo {
        public boolean isDualSimCard = false;
        public List<String> phoneServerList = new ArrayList<String>();
    }

    public static CMPhoneStateListenerHolder getInst() {
        if (null == ms_inst){
            ms_inst = new CMPhoneStateListenerHolder();
        }
        return ms_inst;
    }

    /**
     * Returns IDLE without taking the lock when not registered; otherwise copies the value last
     * written under mObjLock.
     */
    public int getCurrentPhoneState()
    {
        if (false == isRegisted())
            return TelephonyManager.CALL_STATE_IDLE;

        int currentState = TelephonyManager.CALL_STATE_IDLE;
        synchronized(mObjLock)
        {
            currentState = mPhoneState;
        }
        return currentState;
    }

    public boolean isRegisted() {
        return mRegistered;
    }

    /**
     * True while a call is ringing or off-hook. An unregistered holder never counts as busy,
     * because getCurrentPhoneState then returns IDLE.
     */
    public boolean isPhoneCommunicationBusy() {
        return ((getCurrentPhoneState() == TelephonyManager.CALL_STATE_OFFHOOK) ||
                (getCurrentPhoneState() == TelephonyManager.CALL_STATE_RINGING));
    }

    public void doRegister(Context context) {
        if (context == null) return;

        // The context is stored even when the holder is already registered; doUnRegister later
        // uses it to look up the same telephony services.
        mCtx = context;
        if (false == mRegistered) {
            if (mTelephonyListener == null)
                mTelephonyListener = new ArrayList<CMPhoneStateListener>();

            if (mCallback == null)
                mCallback = new CMPhoneStateListenerCallbackImpl();

            mSimCardInfo = getActivedSimCardNumber();
            // Dual SIM gets one listener per numbered service. A SecurityException or a missing
            // manager skips only that service, so the list may hold fewer listeners than services
            // found.
            if (mSimCardInfo.isDualSimCard) { 
                int simNumber = mSimCardInfo.phoneServerList.size();
                for (int i = 0; i < simNumber; i++) {
                    String svc = mSimCardInfo.phoneServerList.get(i);
                    CMPhoneStateListener psl = new CMPhoneStateListener(svc, mCallback);

                    try {
                        TelephonyManager tmp = (TelephonyManager) context.getSystemService(svc);
                        if (null != tmp) {
                            tmp.listen(psl, PhoneStateListener.LISTEN_CALL_STATE);
                            mTelephonyListener.add(psl);
                        }
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Single SIM uses "phone", the value of Context.TELEPHONY_SERVICE, which is the
                // default telephony manager.
                String svc = "phone";
                CMPhoneStateListener psl = new CMPhoneStateListener(svc, mCallback);

                TelephonyManager tmp = (TelephonyManager) context.getSystemService(svc);
                if (null != tmp) {
                    try {
                        tmp.listen(psl, PhoneStateListener.LISTEN_CALL_STATE);
                        mTelephonyListener.add(psl);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Set even if no listener could be attached, so a failed attempt is not retried until
            // doUnRegister runs.
            mRegistered = true;
        }
    }

    public void doUnRegister() {
        if (mRegistered) {
            if (mTelephonyListener != null && mTelephonyListener.size() > 0) {
                for (int i = 0; i < mTelephonyListener.size(); i++) {
                    try {
                        // Each listener is detached from the manager of the service it was
                        // registered on; LISTEN_NONE stops all of its updates.
                        TelephonyManager tmp = (TelephonyManager) mCtx.getSystemService(mTelephonyListener.get(i).getServiceName());
                        if (null != tmp) {
                            tmp.listen(mTelephonyListener.get(i), PhoneStateListener.LISTEN_NONE);
                        }
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
            }
            mTelephonyListener.clear();
            mTelephonyListener = null;
            mSimCardInfo = null;
            mCtx = null;
            mCallback = null;
            // Resetting to IDLE and clearing mRegistered makes the callback ignore any late event
            // from a listener. The state therefore stays idle until the next doRegister.
            mPhoneState = TelephonyManager.CALL_STATE_IDLE;
            mRegistered = false;
        }
    }

    /**
     * Probes the binder services "phone1" and "phone2". Each one that yields an ITelephony is
     * added to the list and marks the result as dual. A failing probe is logged, and the loop goes
     * on to the next index.
     */
    private SimCardInfo getActivedSimCardNumber() {
        SimCardInfo result = new SimCardInfo();

        for (int i = 1; i < 3; i++) {
            try {
                IBinder iBinder = ServiceManager.getService(("phone" + String.valueOf(i)));
                if(iBinder != null)
                {
                    ITelephony iTelephony = ITelephony.Stub.asInterface(iBinder);  
                    if(iTelephony != null)  
                    {   
                        result.isDualSimCard = true;
                        result.phoneServerList.add("phone" + String.valueOf(i));
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        String  model = SystemProperties.get("ro.product.model","unknown");
        // The dual flag survives only for the three listed model strings. Example: on any other
        // model where phone1 and phone2 were both found, the flag is reset here, and the list
        // below is replaced by "phone" alone.
        if ("GT-N7102".compareTo(model) != 0 && "GT-N7108".compareTo(model) != 0 && "GT-N719".compareTo(model) != 0)
        {
            result.isDualSimCard = false;
        }

        if (false == result.isDualSimCard)
        {
            result.phoneServerList.clear();
            result.phoneServerList.add("phone");
        }

        return result;
    }

    /**
     * One instance is shared by all listeners. Writes are dropped once the holder is unregistered,
     * which keeps the reset IDLE value from being overwritten.
     */
    class CMPhoneStateListenerCallbackImpl implements CMPhoneStateListener.CMPhoneStateListenerCallback
    {
        @Override
        public void onCallStateChanged(int state) {
            if (mObjLock != null && mRegistered) {
                synchronized(mObjLock)
                {
                    mPhoneState = state;
                }		
            }
        }
    }

    private CMPhoneStateListenerHolder() {
    }

    private static CMPhoneStateListenerHolder ms_inst = null;
    private boolean mRegistered = false;
    private List<CMPhoneStateListener> mTelephonyListener = null;
    private SimCardInfo mSimCardInfo = null;
    private Context mCtx = null;
    /**
     * Written by the callback under mObjLock and reset to IDLE by doUnRegister.
     */
    private int mPhoneState = TelephonyManager.CALL_STATE_IDLE;
    private Object mObjLock = new Object();
    private CMPhoneStateListenerCallbackImpl mCallback = null;
}
