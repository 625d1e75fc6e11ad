/*
 * Builds the app's alert dialog from the my_alert_dialog layout. Builder only stores texts, the
 * custom view, listeners and the cancel setting. create() inflates the layout and hides the title,
 * message or button whose text is empty. It then moves the custom view into the content frame and
 * wires each button to call its listener and then dismiss. showIsOutsideCancelable adds the
 * outside-touch setting and shows the dialog. The constructor is private, so only Builder makes
 * these dialogs.
 */
package com.ixvatra.security.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.speed.booster.cn.R;

/**
 * The app's alert dialog: title, message or a custom view, and up to two buttons. A button click
 * calls its listener and then dismisses the dialog.
 */
public class MyAlertDialog extends Dialog {

	private MyAlertDialog(Context context) {
		super(context);
		// Window features must be requested before content is set. Here that happens in the
		// constructor, ahead of create's setContentView, which removes the platform title bar in
		// favour of the layout's own title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static class Builder {
		private final Context mContext;
		private CharSequence mTitle;
		private CharSequence mMessage;
		private View mView;
		private CharSequence mPosText;
		private CharSequence mNegText;
		private DialogInterface.OnClickListener mPosListener;
		private DialogInterface.OnClickListener mNegListener;
		private DialogInterface.OnCancelListener mCancelListener;
		/**
		 * By default Back cancels the dialog and calls the cancel listener.
		 */
		private boolean mCancelable = true;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(int titleId) {
			// getText keeps any styling in the resource string.
			return setTitle(mContext.getText(titleId));
		}

		public Builder setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		public Builder setView(View view) {
			mView = view;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(mContext.getText(textId), listener);
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mPosText = text;
			mPosListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(mContext.getText(textId), listener);
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mNegText = text;
			mNegListener = listener;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
			mCancelListener = listener;
			return this;
		}

		public MyAlertDialog create() {
			final MyAlertDialog dialog = new MyAlertDialog(mContext);
			dialog.setContentView(R.layout.my_alert_dialog);
			TextView title = (TextView) dialog.findViewById(R.id.alert_title);
			title.setText(mTitle);
			// GONE, not INVISIBLE, so an absent title takes up no space. Null and "" both count as
			// empty.
			title.setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE : View.VISIBLE);
			TextView message = (TextView) dialog.findViewById(R.id.alert_message);
			message.setText(mMessage);
			message.setVisibility(TextUtils.isEmpty(mMessage) ? View.GONE : View.VISIBLE);
			if (mView != null) {
				// A view can have only one parent. Detaching it first lets a view from an earlier
				// dialog be added again instead of addView throwing.
				if (mView.getParent() instanceof ViewGroup) {
					((ViewGroup) mView.getParent()).removeView(mView);
				}
				((FrameLayout) dialog.findViewById(R.id.alert_content)).addView(mView);
			}
			bindButton(dialog, (Button) dialog.findViewById(R.id.alert_btn_pos), mPosText, mPosListener,
					DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, (Button) dialog.findViewById(R.id.alert_btn_neg), mNegText, mNegListener,
					DialogInterface.BUTTON_NEGATIVE);
			dialog.setCancelable(mCancelable);
			// This listener fires only on a cancel, such as Back or an outside touch. A button's
			// dismiss doesn't call it.
			dialog.setOnCancelListener(mCancelListener);
			return dialog;
		}

		/** Creates and shows the dialog; outside touches cancel it only when asked to. */
		public MyAlertDialog showIsOutsideCancelable(boolean outsideCancelable) {
			MyAlertDialog dialog = create();
			// false keeps the dialog open on outside touches; true cancels it and so calls the
			// cancel listener.
			dialog.setCanceledOnTouchOutside(outsideCancelable);
			dialog.show();
			return dialog;
		}

		private static void bindButton(final MyAlertDialog dialog, Button button, CharSequence text,
				final DialogInterface.OnClickListener listener, final int which) {
			// Without text the button is hidden, so its listener can never be called.
			if (TextUtils.isEmpty(text)) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// The listener runs before dismiss, so it can still read the dialog's
						// views. The dialog closes even when there is no listener.
						listener.onClick(dialog, which);
					}
					dialog.dismiss();
				}
			});
		}
	}
}
