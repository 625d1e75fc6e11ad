/*
 * Contract for objects that supply RelativeLayout parameters and a teardown hook.
 */
package com.alterel.ui.widget;

import android.widget.RelativeLayout;

public interface PublicParam {
    public RelativeLayout.LayoutParams getParams();
    
    public void onDestroy();
}
