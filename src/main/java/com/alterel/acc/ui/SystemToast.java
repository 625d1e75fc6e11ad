/*
 * Shows a custom-layout toast with HTML text. One shared Toast instance is reused under a lock, so
 * repeated calls replace the message rather than stacking toasts.
 */
package com.alterel.acc.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alterel.util.DimenUtils;
import com.alterel.util.TypeToastManager;
import com.speed.booster.cn.R;

public class SystemToast {

    /**
     * Once created, only its text and duration change; logo, font size, gravity and offset keep
     * the values from the first call.
     */
    private static Toast mToast;
    
    private static Object mSyncObject = new Object();
    
	public static void showToast(Context context, String str, boolean longShow){
	    // Shows the logo, uses bottom gravity, adds no extra offset and keeps the default font
	    // size.
	    showToast(context, str, true, false, 0, 0, longShow);
	}
	
	@SuppressLint("InflateParams")
    private static void showToast(Context context, String text, boolean withLogo, boolean locTop, int addittionOffSetY, int fontSize, boolean longShow){
		if (TextUtils.isEmpty(text)) {
			return;
		}
		synchronized (mSyncObject) {
			if(mToast != null){
				// Below API 14 the visible toast is cancelled before its text changes.
				if(Build.VERSION.SDK_INT < 14) {
					mToast.cancel();
				}
				View toastView = mToast.getView();
				if (null != toastView) {
					TextView content = (TextView)toastView.findViewById(R.id.content);
					content.setText(Html.fromHtml(text));
				}
				mToast.setDuration(longShow ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);	
			}else {
				View toastView = View.inflate(context, R.layout.system_toast_layout, null);
				if (!withLogo) {
					View image = toastView.findViewById(R.id.image);
					if (null != image) {
						image.setVisibility(View.GONE);
					}
				}
				TextView content = (TextView)toastView.findViewById(R.id.content);
				content.setText(Html.fromHtml(text));
				if (fontSize > 0) {
					content.setTextSize(fontSize);
				}
				int measureH = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		        toastView.measure(0, measureH);
		        // Centres the toast in the space below a centred 283 dp area. With a window height
		        // of 1920 px, 283 dp taken as 849 px and a 100 px toast: ((1920 - 849) / 2 - 100)
		        // / 2 = 217 px, plus any extra offset.
		        int offsetY = (DimenUtils.getWindowHeight() - DimenUtils.dp2px(283))/2 
		                - toastView.getMeasuredHeight();
		        offsetY /= 2;
		        offsetY = offsetY + addittionOffSetY;
		        mToast = new Toast(context);
		        mToast.setView(toastView);
		        mToast.setDuration(longShow ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		        mToast.setGravity(locTop ? Gravity.TOP : Gravity.BOTTOM, 0, offsetY);
			}
			TypeToastManager.showToast(mToast);
		}
		
	}

}
