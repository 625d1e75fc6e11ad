package com.ixvatra.security.util;

import android.text.Html;
import android.text.Spanned;

/** Small helpers for texts that carry simple HTML markup. */
public class HtmlUtil {

	/** The text in bold markup. */
	public static String fmtB(String text) {
		return "<b>" + text + "</b>";
	}

	/** The markup as styled text; null gives "". */
	public static Spanned fromHtml(String html) {
		return Html.fromHtml(html == null ? "" : html);
	}
}
