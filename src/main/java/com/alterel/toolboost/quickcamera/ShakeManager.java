/*
 * Listens to the accelerometer only while onCreate has run without a later onDestroy, the screen
 * is not off and the cloud switch is on. update() rechecks these after each lifecycle or screen
 * change and registers or unregisters the listener. Each reading becomes a total acceleration in
 * g. A reading over the threshold opens a window, and a second one inside it launches the camera,
 * throttled by LAUNCH_INTERVAL. The instance lock guards the flags and timing fields; the sensor
 * callback holds it only while deciding and launches outside it.
 */
package com.alterel.toolboost.quickcamera;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.provider.MediaStore;

import com.alterel.kinfoc.FBInfocClient;
import com.alterel.ui.process.BoostCloudConfig;
import com.drarivik.cleaner.receiver.ScreenState;
import com.ixvatra.security.MoSecurityApplication;

/**
 * Quick camera: while PermanentService runs, the screen is on and the cloud switch allows it,
 * shaking the phone twice within a second opens the camera (the secure camera on a locked screen).
 */
public class ShakeManager implements SensorEventListener {
    /** Acceleration, in g, that counts as a shake. */
    private static final float SHAKE_THRESHOLD_G = 2.5f;
    /**
     * Milliseconds allowed between the first and second shake of a pair.
     */
    private static final long SHAKE_WINDOW = 1000;
    /**
     * Minimum milliseconds between two camera launches.
     */
    private static final long LAUNCH_INTERVAL = 3000;

    private static ShakeManager sInst = null;
    private final Context mContext;
    private boolean mCreated = false;
    private boolean mListening = false;
    private int mScreenState;
    private long mFirstShakeTime = 0;
    private long mLastLaunchTime = 0;

    @SuppressWarnings("deprecation")
    private ShakeManager() {
        mContext = MoSecurityApplication.getInstance().getApplicationContext();
        mScreenState = ScreenState.getInst().getState();
        // ScreenState may not know the state yet, so PowerManager decides between on and off.
        if (mScreenState == ScreenState.STATE_UNKNOWN) {
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            mScreenState = pm != null && pm.isScreenOn() ? ScreenState.STATE_ON : ScreenState.STATE_OFF;
        }
    }

    public static synchronized ShakeManager getInst() {
        if (sInst == null) {
            sInst = new ShakeManager();
        }
        return sInst;
    }

    public synchronized void onCreate() {
        mCreated = true;
        update();
    }

    public synchronized void onDestroy() {
        mCreated = false;
        update();
    }

    /** A ScreenState value: STATE_ON (locked), STATE_PRESENT (unlocked) or STATE_OFF. */
    public synchronized void setScreenOn(int state) {
        mScreenState = state;
        update();
    }

    private void update() {
        // The cloud switch is read only here, so a change to it takes effect at the next onCreate,
        // onDestroy or setScreenOn.
        boolean listen = mCreated && mScreenState != ScreenState.STATE_OFF
                && BoostCloudConfig.QCamera.isCloudSwitchOn();
        // Repeated calls with an unchanged result do not register the listener twice.
        if (listen == mListening) {
            return;
        }
        SensorManager sm = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Without an accelerometer mListening stays false, and every later update ends here again.
        if (sensor == null) {
            return;
        }
        if (listen) {
            sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        } else {
            sm.unregisterListener(this);
        }
        mListening = listen;
        // Resetting the pair keeps a shake from before a pause from pairing with one after it.
        mFirstShakeTime = 0;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float gx = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gy = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gz = event.values[2] / SensorManager.GRAVITY_EARTH;
        // At rest the magnitude is about 1 g from gravity alone. For example, a reading of (0,
        // 9.81, 24.5) m/s² gives sqrt(0 + 1 + 6.24) ≈ 2.69 g, which passes the 2.5 g threshold.
        if (Math.sqrt(gx * gx + gy * gy + gz * gz) < SHAKE_THRESHOLD_G) {
            return;
        }
        long now = System.currentTimeMillis();
        synchronized (this) {
            // Shakes at t=0 and t=700 launch the camera. With shakes at t=0 and t=1200 the gap is
            // over 1000 ms, so the second shake becomes the new first one.
            if (mFirstShakeTime == 0 || now - mFirstShakeTime > SHAKE_WINDOW) {
                mFirstShakeTime = now;
                return;
            }
            // The pair is cleared even when the launch is throttled, so a third shake starts a
            // fresh pair.
            mFirstShakeTime = 0;
            if (now - mLastLaunchTime < LAUNCH_INTERVAL) {
                return;
            }
            mLastLaunchTime = now;
        }
        launchCamera();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void launchCamera() {
        // STATE_ON means on but locked, so only an unlocked screen opens the ordinary camera;
        // every other state uses the secure one.
        String action = mScreenState == ScreenState.STATE_PRESENT ? MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA
                : MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE;
        try {
            // FLAG_ACTIVITY_NEW_TASK is required because mContext is the application context, not
            // an activity.
            mContext.startActivity(new Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // Logged only when startActivity returned without throwing.
            FBInfocClient.getInst().logEvent(FBInfocClient.EVENT_ACTION_LAUNCH_QCAMERA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
