package com.alterel.commonactivity;

import android.os.Bundle;
import android.view.Window;

/**
 * Base of the screens that draw their own title bar inside their layout, so the window gets no
 * title of its own.
 */
public class BaseTitleActivity extends GATrackedBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState, int themeId) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState, themeId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}
}
