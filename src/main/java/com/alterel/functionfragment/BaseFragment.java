/*
 * A support-library fragment that keeps a title, caches its Resources once its activity exists,
 * and reports itself active through KInfocClientAssist. By default that report goes out on every
 * onStart; after manualReport(true), onStart stays silent and only the reportActive calls send it.
 * On detach, it clears the framework's private child fragment manager field by reflection.
 */
package com.alterel.functionfragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alterel.commonactivity.IReportActiveControl;
import com.alterel.kinfoc.KInfocClientAssist;

import java.lang.reflect.Field;

public class BaseFragment extends Fragment implements IReportActiveControl{
    CharSequence mTitle = BaseFragment.class.getSimpleName();
    
    /**
     * Stays null until onActivityCreated runs, so getResourcesSafe returns null before then, and
     * it is not cleared on detach.
     */
    private Resources mResources = null;
    
    private boolean mManualReport = false;

    public void setTitle(CharSequence title) {
        mTitle = title;
    }
    
    public CharSequence getTitle() {
        return mTitle;
    }
    
    public Resources getResourcesSafe() {
        return mResources;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mResources = getResources();
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        // Drop the child fragment manager so it is not reused after the fragment is detached
        try {
            // Any failure here, such as the field being absent, is caught and only printed, so
            // detaching never throws from this step.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Automatic and manual reporting exclude each other: exactly one of this branch or the
        // reportActive methods can send.
        if (!mManualReport) {
            KInfocClientAssist.getInstance().reportActive(this);
        }
    }

    @Override
    public void manualReport(boolean manual) {
        mManualReport = manual;
    }

    @Override
    public void reportActive() {
        if (mManualReport) {
            KInfocClientAssist.getInstance().reportActive(this);
        }
    }

    @Override
    public void reportActive(Bundle ext) {
        if (mManualReport) {
            KInfocClientAssist.getInstance().reportActive(this, ext);
        }
    }
}
