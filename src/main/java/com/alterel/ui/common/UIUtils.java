/*
 * Static helpers for popups and views. One pair of methods toggles a PopupWindow that opens near
 * the top-right of the anchor's window. Another makes a bitmap background tile rather than
 * stretch. Two overloads turn off over-scroll effects on API 9 and later.
 */
package com.alterel.ui.common;

import android.annotation.TargetApi;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;

/**
 * 布局实用方法集
 *
 */
public class UIUtils {
	/**
	 * 切换菜单个热点的位置
	 * @param menu 要弹出的菜单
	 * @param anchor 菜单展开的位置的View
	 */
	public static void toggleMenuAsLocation(PopupWindow menu, View anchor) {

		// Integer division runs before the multiply, so anchors narrower than 50 px give a zero x
		// offset. For example, width 500 gives 80 and height 100 gives 130, which is 1.3 times the
		// height.
		int offsetx = (anchor.getWidth() / 50) * 8;
		int offsety = (anchor.getHeight() * 13) / 10;
		toggleMenuAsLocation(menu, anchor, offsetx, offsety);
	}

	public static void toggleMenuAsLocation(PopupWindow menu, View anchor, int offsetx, int offsety) {

		if(menu != null) {
			if(menu.isShowing()) {
				menu.dismiss();
			} else {
				// With TOP|RIGHT gravity, offsetx is measured inward from the right edge of the
				// anchor's window. The anchor itself only supplies that window.
				menu.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, offsetx, offsety);
			}
		}
	}

	/**
	 * 让位图背景平铺重复，而不是被拉伸
	 * @param view
	 */
	public static void fixBackgroundRepeat(View view){
		Drawable bg = view.getBackground();
		if(bg != null){
			if(bg instanceof BitmapDrawable){
				BitmapDrawable bmp = (BitmapDrawable) bg;
				// Without mutate, the REPEAT tile mode would also reach other drawables loaded
				// from the same resource.
				bmp.mutate(); // make sure that we aren't sharing state anymore
				bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			}
		}
	}

	@TargetApi(9)
	public static void setOverScrollMode(ScrollView scrollview){
		// On older platforms the call is skipped, so the view keeps its default over-scroll
		// behaviour.
		if(Build.VERSION.SDK_INT >= 9){
			scrollview.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		}
	}

	@TargetApi(9)
	public static void setOverScrollMode(AbsListView listview){
		if(Build.VERSION.SDK_INT >= 9){
			listview.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		}
	}
}
