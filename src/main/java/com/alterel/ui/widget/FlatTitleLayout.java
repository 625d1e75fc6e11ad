/*
 * Title bar with a back control, a title and a menu button that reports taps to one
 * OnTitleClickListener as a ClickType. The layout is inflated into this view, then initView looks
 * up its children, so they exist only after the inflate. The back icon and its surrounding layout
 * share one click handler and one touch listener that gives pressed feedback.
 */
package com.alterel.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.speed.booster.cn.R;

public class FlatTitleLayout extends RelativeLayout implements View.OnClickListener {

    private TextView mTitleTv;
    private ImageButton mMenuBtn;
    private OnTitleClickListener mListener;

    public FlatTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.flat_title_layout, this);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // 0 is fully transparent, so whatever is behind shows through.
        setBackgroundColor(0);
        initView();
    }

    /**
     * Only one listener is kept; a later call replaces it, and null stops notifications.
     */
    public void setOnTitleClickListener(OnTitleClickListener l) {
        mListener = l;
    }

    public void setTitle(CharSequence title) {
        mTitleTv.setText(title);
    }

    public void setMenuVisibility(int iVisibility){
        mMenuBtn.setVisibility(iVisibility);
    }

    public ImageButton getMenuView(){
        return mMenuBtn;
    }

    @Override
    public void onClick(View v) {
        ClickType clickType;
        // The back icon and the back area both map to BACK; clicks from any other view return
        // without calling the listener.
        switch (v.getId()) {
            case R.id.menuIb:
                clickType = ClickType.MENU;
                break;
            case R.id.backIb:
            case R.id.backLayout:
                clickType = ClickType.BACK;
                break;
            default:
                return;
        }
        if (mListener != null) {
            mListener.onTitleClick(clickType);
        }
    }

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.titleTv);
        mMenuBtn = (ImageButton) findViewById(R.id.menuIb);
        mMenuBtn.setOnClickListener(this);
        final View backIb = findViewById(R.id.backIb);
        backIb.setOnClickListener(this);
        final View backLayout = findViewById(R.id.backLayout);
        backLayout.setOnClickListener(this);

        final int colorNormal = getResources().getColor(R.color.transparent);
        final int colorPress = getResources().getColor(R.color.back_background);

        // Down dims the icon to half alpha and tints the back area; up or cancel restores both,
        // whichever of the two views was touched.
        OnTouchListener backTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setAlpha(backIb, 0.5f);
                        backLayout.setBackgroundColor(colorPress);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        setAlpha(backIb, 1.0f);
                        backLayout.setBackgroundColor(colorNormal);
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the views' click listeners still
                // fire.
                return false;
            }
        };
        backIb.setOnTouchListener(backTouchListener);
        backLayout.setOnTouchListener(backTouchListener);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setAlpha(View view, float alpha) {
        // View.setAlpha exists only from Honeycomb, so on older versions the pressed dimming is
        // skipped.
        if (view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        view.setAlpha(alpha);
    }

    public interface OnTitleClickListener {
        void onTitleClick(ClickType clickType);
    }

    public enum ClickType {
        BACK , MENU ,
    }

}
