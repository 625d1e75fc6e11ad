/*
 * Acts as a base View that defers geometry work to onViewPreDraw, run from a pre-draw listener
 * only while the layout flag is set. The flag starts true, so the first frame after attaching
 * computes, and relayout sets it again and invalidates. onMeasure turns non-exact specs into
 * UNSPECIFIED, so View.onMeasure returns the subclass's suggested minimum size instead of the
 * parent's bound.
 */
package com.alterel.ui.resultpage.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

public class ViewInList extends View {
	public ViewInList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViewInList();
	}
	public ViewInList(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViewInList();
	}
	public ViewInList(Context context) {
		super(context);
		initViewInList();
	}
	/**
	 * Shared by the listener and relayout; it is never reset on detach, so attaching again does
	 * not recompute unless relayout is called.
	 */
	boolean layout = true;
	private ViewTreeObserver.OnPreDrawListener preDrawListener;
	void initViewInList() {
		preDrawListener =
				new ViewTreeObserver.OnPreDrawListener() {
					public boolean onPreDraw() {
						// The flag is cleared before onViewPreDraw runs, and true is always
						// returned so the frame goes ahead with the fresh geometry.
						if (layout) {
							layout = false;
							onViewPreDraw();

						}
						return true;
					};
				};
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnPreDrawListener(preDrawListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
		super.onDetachedFromWindow();
	}

	void onViewPreDraw() {
	}

	void relayout() {
		layout = true;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int ws = MeasureSpec.getSize(widthMeasureSpec);
		int wm = MeasureSpec.getMode(widthMeasureSpec);
		// For example, AT_MOST 500 becomes UNSPECIFIED, and a FourIconView suggesting 156 measures
		// 156 instead of 500; EXACTLY specs pass through unchanged.
		wm = (wm != MeasureSpec.EXACTLY?MeasureSpec.makeMeasureSpec(ws, MeasureSpec.UNSPECIFIED):widthMeasureSpec);				
		int hs = MeasureSpec.getSize(heightMeasureSpec);
		int hm = MeasureSpec.getMode(heightMeasureSpec);
		hm = (hm != MeasureSpec.EXACTLY?MeasureSpec.makeMeasureSpec(hs, MeasureSpec.UNSPECIFIED):heightMeasureSpec);
		super.onMeasure(wm, hm);
	}

	
}
