package android.support.v4.content;

import android.content.Context;

/**
 * Stand-in for the support library's ContextCompat, which the served support-v4 r7 jar lacks:
 * it hands on to the platform's Context.
 */
public class ContextCompat {
	public static int checkSelfPermission(Context context, String permission) {
		return context.checkSelfPermission(permission);
	}
}
