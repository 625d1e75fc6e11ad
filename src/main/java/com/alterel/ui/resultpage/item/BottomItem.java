/*
 * Serves as the abstract base for result-page cards. It holds ids and ordering fields, shared
 * pixel dimensions, formatting helpers that swallow every exception, and click reporting through
 * cmlite_resultpage_item. Subclasses must implement getView and can call checkViewHolder to decide
 * whether a recycled view has to be rebuilt. onEventInUiThread returns NOTHING by default, and
 * REFRESH and MOVE are the other action codes.
 */
package com.alterel.ui.resultpage.item;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;

import client.core.model.Event;

import com.alterel.functionactivity.report.cmlite_resultpage_item;
import com.alterel.ui.resultpage.RPConfig;
import com.alterel.util.DimenUtils;

public abstract class BottomItem {

	public interface OnRefreshListener {
		void onRefresh(int action);
	}

	/**
	 * These are the action codes an item returns from onEventInUiThread.
	 */
	public final static int NOTHING = 0;
	public final static int REFRESH = 1;
	public final static int MOVE = 2;
	OnRefreshListener mOnRefreshListener;

	/**
	 * These are computed once, when the class loads, from the screen metrics at that time, and
	 * they do not change later.
	 */
	public final static int paddingHorizontal = DimenUtils.dp2pxScaleW(7);
	public final static int paddingVertical = DimenUtils.dp2pxScaleH(7);
	public final static int marginLeft = DimenUtils.dp2pxScaleW(13);
	public final static int marginRight = marginLeft;
	/** 标题高度 */
	public final static int titleHeight =  DimenUtils.dp2pxScaleH(45);
	public final static int titleTextSize = DimenUtils.dpScaleH(18);
	public final static int summaryMarginBottom =  DimenUtils.dp2pxScaleH(15);
	public final static int summaryTextSize = DimenUtils.dpScaleH(16);
	/**
	 * Half the window width minus one horizontal padding; for example a 720 px window and 7 px
	 * padding give 353.
	 */
	public final static int halfWidth = DimenUtils.getWindowWidth()/2 - paddingHorizontal;
	public CharSequence mButtonDisableText;
	public int type;
	/** 算法结果决定的顺位 */
	private int policy = DEFAULT_POLICY;
	/** 控制频率 */
	public int frequency = 1;

	/** 假如ipcountry不为none,则需要IP为本国 */
	public String ipcountry = "none";

	/** 配置项决定的顺位，从大到小排 */
	public int priority = RPConfig.DEFAULT_TOP_PRIORITY;
	/** 置顶的顺位 */
	public int topPriority = RPConfig.DEFAULT_TOP_PRIORITY;
	/**
	 * This value is mutable, but changing it affects only items created afterwards, because policy
	 * copies it at construction.
	 */
	public static int DEFAULT_POLICY = 250;
	public boolean disable;
	public boolean hasShown;

	/**
	 * Any formatting failure, such as a null pattern or arguments that do not match, yields "".
	 */
	public static String safeFormart(String formatString, Object... args) {
		String resultString = "";
		try {
			resultString = String.format(formatString, args);
		} catch (Exception e) {
		}
		return resultString;
	}

	/**
	 * If formatting fails, the default string is parsed as HTML instead; if parsing fails too, the
	 * result is "".
	 */
	public static CharSequence safeFormat(String defaultString, String formatString, Object... args) {
		String resultString = defaultString;
		try {
			resultString = String.format(formatString, args);
		} catch (Exception e) {
		}
		return safeFormatHtml(resultString);
	}

	static public CharSequence safeFormatHtml(String htmlString) {
		CharSequence htmlFormattedString = "";
		try {
			htmlFormattedString = Html.fromHtml(htmlString);
		} catch (Exception e) {
		}
		return htmlFormattedString;
	}

	/** 新的数据是否已经准备好 */
	boolean ready;

	public int getPosid() {
		return posid;
	}

	public int posid;
	public int pageid;
	public int contentid;
	public int groupid;
	public boolean hasReport;
	public boolean isLast;
	public boolean isEmpty() {
		return false;
	}
    public boolean isfirst;
	public int isclick;
	public int clickreason;
	cmlite_resultpage_item report = new cmlite_resultpage_item();

	public int showline;

	public void click() {
		// The report is sent at most once: isclick goes from 0 to 1, and later clicks find it
		// non-zero.
		if (isclick == 0) {
			isclick = 1;
			report();
		}
	}

	public void report() {
		// posid, pageid, the click flag, isfirst and showline are taken from fields; contentid and
		// groupid are always sent as 0 and policy as 250.
		hasReport = true;
		report.posid(posid);
		report.pageid(pageid);
		report.contentid(0);
		report.buttonclick(isclick);
		report.groupid(0).isfirst(isfirst).policy(250)
				.showline(showline).report();
	}

	public int onEventInUiThread(Event event) {
		return BottomItem.NOTHING;
	};

	private boolean isFocus;

	public void setFocus(boolean isFocus) {
		this.isFocus = isFocus;
	}

	@Override
	public String toString() {
		StringBuilder info = new StringBuilder();
		info.append("[" + this.getClass().getSimpleName() + " posid=" + posid)
				.append("\n");
		info.append("   - pageid      =" + pageid).append("\n");
		info.append("   - priority    =" + priority).append("\n");
		info.append("   - groupid     =" + groupid).append("\n");
		info.append("   - showline    =" + showline).append("\n");
		info.append("   - isclick     =" + isclick).append("\n");
		return info.toString();
	}

	/**
	 * 检查ViewHolder的类型，在View Tag为null
	 * 或者不属于当前类的时候都要重新创建View。
	 */
	protected boolean checkViewHolder(View layoutView, Class<?> clz) {
		// layoutView must not be null, since its tag is read directly.
		Object tag = layoutView.getTag();
		if(tag == null){
			return true;
		}else {
			if(tag != null && !clz.isInstance(tag)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each concrete card builds or reuses its own view from the inflater and a layoutView that may
	 * be reusable.
	 */
	public abstract View getView(LayoutInflater inflater, View layoutView);

}
