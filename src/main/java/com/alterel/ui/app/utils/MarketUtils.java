package com.alterel.ui.app.utils;

import android.view.View;

public class MarketUtils {

    /**
     * Sets the visibility only when it differs, so a recycled row is not laid out again for
     * nothing. A null view is ignored.
     */
    public static void setViewVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }
}
