package com.alterel.cleancloud.core.base;

import android.net.Uri;

import java.util.List;

/**
 * Matches provider URIs against a base URI: same scheme and authority, and the base path followed
 * by exactly one segment, the table.
 */
public class KDBUriUtils {

	public static boolean isMyUri(Uri baseUri, Uri uri) {
		if (baseUri == null || uri == null || !equals(baseUri.getScheme(), uri.getScheme())
				|| !equals(baseUri.getAuthority(), uri.getAuthority())) {
			return false;
		}
		List<String> base = baseUri.getPathSegments();
		List<String> segs = uri.getPathSegments();
		return segs.size() == base.size() + 1 && segs.subList(0, base.size()).equals(base);
	}

	/** The last path segment, or null. */
	public static String getTable(Uri uri) {
		return uri == null ? null : uri.getLastPathSegment();
	}

	private static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
