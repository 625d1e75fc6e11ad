/*
 * Holds only an enum of sort orders for app lists.
 */
package com.alterel.ui.app;

public class NewAppUninstallActivity {
    public enum APP_SORT_TYPE {
        NAME,
        ALL_SIZE,
        DATE,
        FREQUENCE,
        INTERNAL_SIZE,
    };
}
