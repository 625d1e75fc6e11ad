package com.alterel.ui.widget;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class ViewCompatHelper {

    /**
     * Alpha on every API level: native from Honeycomb on, through an animation proxy before.
     */
    public static void setAlpha(View view, float alpha) {
        if (view != null) {
            ViewHelper.setAlpha(view, alpha);
        }
    }
}
