/*
 * Gives WindowBase the parameters for a dialog panel that is 315dp wide and as tall as its
 * content, centered, and dims what lies behind it.
 */
package com.alterel.ui.dialog;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager.LayoutParams;

import com.alterel.util.DimenUtils;

public class DialogWindow extends WindowBase {

    @Override
    public LayoutParams initLayoutParams() {

        LayoutParams layoutParams = new LayoutParams();

        layoutParams.width = DimenUtils.dp2px(315.0F);
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.dimAmount = 0.6F;
        layoutParams.type = LayoutParams.TYPE_APPLICATION_PANEL;
        // FLAG_DIM_BEHIND is what makes the 0.6 dimAmount apply. WATCH_OUTSIDE_TOUCH reports taps
        // outside the panel.
        layoutParams.flags = LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | LayoutParams.FLAG_KEEP_SCREEN_ON | LayoutParams.FLAG_DIM_BEHIND;

        return layoutParams;
    }
}
