package com.alterel.commonactivity;

/**
 * Base of the screens that draw their own title bar inside their layout (no window title).
 */
public class BaseTitleActivity extends GATrackedBaseActivity {
}
