package com.alterel.commonactivity;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.alterel.common.Commons;

/**
 * Fit the text size based on width scaled TextView
 */
public class FontFitTextView extends TextView {
	// Attributes
	private boolean needReduceSize = true;
	private TextPaint testPaint; // 新的PaintBrush
	private float minTextSize; // 最小尺寸

    private Context mContext = null;
    private boolean mbHadRefit = false;

	// Constructors
	public FontFitTextView(Context context) {
		super(context);
		initialise(context);
	}

	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialise(context);
	}

	/**
	 *
	 * Initialisation method, not relying on any method other super class
	 * constructor
	 *
	 */
	private void initialise(Context context) {
		mContext = context;

		testPaint = new TextPaint();
		// Copies the view's paint so measurements use the same typeface and style.
		testPaint.set(this.getPaint());
		minTextSize = Commons.sp2px(mContext, 10);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Physical width in inches, for example 720 px / 320 dpi = 2.25, which is under 3 and so
        // enables shrinking. Wider screens never shrink and instead cap the view at 200dp.
        needReduceSize = dm.widthPixels / dm.xdpi < 3.0f;

        if (!needReduceSize) {
            setMaxWidth(Commons.dip2px(mContext, 200));
        }
	}


	/**
	 *
	 * Re size the font so the specified text fits in the text box
	 * assuming the text box is the specified width.
	 *
	 */
	private void refitText(String text, int textWidth) {
		// A callback from inside the TextView constructor runs before field initialisers.
		// needReduceSize is still false then, so this returns before the null testPaint is
		// touched.
		if (!needReduceSize) {
			return;
		}

		// Runs at most once per view. A width of 0 (before layout) does not set the flag, so a
		// later call can still fit.
		if (textWidth > 0 && !mbHadRefit) {
            mbHadRefit = true;

			int availableWidth = textWidth - this.getCompoundPaddingLeft()
					- this.getCompoundPaddingRight();
			float trySize = this.getTextSize();

			testPaint.setTextSize(trySize);
            // Clears any earlier ellipsis so text that now fits is not truncated.
            super.setEllipsize(null);
			while ((trySize > minTextSize)
					&& (testPaint.measureText(text) >= availableWidth)) {
				trySize -= 1;

                // Steps down 1 px at a time. At the 10sp floor the size is clamped and the end is
                // ellipsized instead.
                if (trySize <= minTextSize) {
                    trySize = minTextSize;
                    super.setEllipsize(TextUtils.TruncateAt.END);
                    break;
                }

				testPaint.setTextSize(trySize);
            }

			getPaint().setTextSize(trySize);
        }

	}

	/**
	 * 文本改变时引发
	 */
	@Override
	protected void onTextChanged(CharSequence text, int start, int before,
			int after) {
        // getWidth() is 0 before the first layout, so fitting then waits for onSizeChanged.
        refitText(text.toString(), getWidth());
	}

	/**
	 * 大小改变时引发
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only width affects fitting, so height-only changes are ignored.
		if (w != oldw) {
			refitText(this.getText().toString(), w);
		}
	}

}
