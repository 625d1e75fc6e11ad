package com.alterel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The big header number with a soft shadow: either a size with its unit (DirectSetSize) or a
 * percentage with "%" (setPercent), with a label text beside it.
 */
public class ShadowSizeView extends LiteHeaderDrawView {

    public ShadowSizeView(Context context) {
        super(context);
        initShadow();
    }

    public ShadowSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initShadow();
    }

    private void initShadow() {
        textPaint.setShadowLayer(4f, 0f, 2f, 0x33000000);
        setTipsVisibly(true);
    }

    public void setText(String text) {
        setTipsViewText(text);
    }

    public void setPercent(int percent) {
        setUnitText("%");
        setNumText(String.valueOf(percent));
    }
}
