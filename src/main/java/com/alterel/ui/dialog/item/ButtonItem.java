/*
 * The button row of a dialog window: both buttons are looked up once in the inflated layout, and
 * each setter routes through one shared helper. That helper gives a button its text and listener
 * and reveals it.
 */
package com.alterel.ui.dialog.item;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.speed.booster.cn.R;

/** Button row: a negative and a positive button, each hidden until it is set. */
public class ButtonItem extends DialogItem {

    private final Button mPos;
    private final Button mNeg;

    public ButtonItem(Activity activity) {
        super(activity, R.layout.dialog_item_buttons);
        mPos = (Button) mView.findViewById(R.id.dialog_btn_pos);
        mNeg = (Button) mView.findViewById(R.id.dialog_btn_neg);
    }

    public void setPosButton(CharSequence text, View.OnClickListener listener) {
        setButton(mPos, text, listener);
    }

    public void setNegButton(CharSequence text, View.OnClickListener listener) {
        setButton(mNeg, text, listener);
    }

    /**
     * A later call on the same button replaces its text and listener. The button stays visible
     * either way.
     */
    private static void setButton(Button button, CharSequence text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }
}
