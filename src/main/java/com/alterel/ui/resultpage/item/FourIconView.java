/*
 * Draws its drawables as one horizontal row of squares of side iconR, separated by iconPadding.
 * Icon bounds are set in onViewPreDraw, which ViewInList runs before a frame only while its layout
 * flag is set. Its minimum size follows from the icon count, and ViewInList's onMeasure lets that
 * size win over non-exact parent bounds.
 */
package com.alterel.ui.resultpage.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class FourIconView extends ViewInList {
	List<Drawable> drawables = new ArrayList<Drawable>();
	int iconR;
	int iconPadding;

	public FourIconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public FourIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FourIconView(Context context) {
		super(context);
		init();
	}

	private void init() {
	}

	@Override
	void onViewPreDraw() {
		// Bounds are set only on a layout pass, so relayout() is needed after the list or the
		// sizes change. Icon i starts at paddingLeft + (iconR + iconPadding) * i; with padding 10,
		// iconR 40 and gap 8, icon 2 spans 106 to 146.
		for (int i = 0; i < drawables.size(); i++) {
			Drawable dr = drawables.get(i);
			Rect re = new Rect();
			re.left = getPaddingLeft() + (iconR + iconPadding) * i;
			re.right = re.left + iconR;
			re.top = getPaddingTop();
			re.bottom = re.top + iconR;
			dr.setBounds(re);
		}
	};

	@Override
	protected int getSuggestedMinimumWidth() {
		// Width is n icons plus n-1 gaps plus the side paddings: 3 icons of 40 px, 8 px gaps and
		// 10 px padding on each side give 156; an empty list gives 0.
		int size = drawables.size();
		int w = 0;
		if (size > 0) {
			w = iconR * size + iconPadding * (size - 1) + getPaddingLeft()
					+ getPaddingRight();
		}
		return w;
	}

	@Override
	protected int getSuggestedMinimumHeight() {
		int h = 0;
		if (drawables.size() > 0) {
			h = iconR + getPaddingTop() + getPaddingBottom();
		}
		return h;
	}

	@Override
	public void draw(Canvas canvas) {
		onDraw(canvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < drawables.size(); i++) {
			Drawable dr = drawables.get(i);
			dr.draw(canvas);
		}
	}

}
