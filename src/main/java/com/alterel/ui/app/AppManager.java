/*
 * Holds shared constants: two string keys and a set of int codes named for where a request comes
 * from. The codes are distinct but not contiguous (2 to 5, 8, 52, 54 to 56), so a new code must
 * avoid every value already taken.
 */
package com.alterel.ui.app;

public class AppManager {

    public static final String INTENT_FROM_NOTIFY = ":IFN";
    public static final String TO_MOVE_PAGE = ":TMP";
    
    public static final int FROM_sendInstallMoveNotification = 2;
    public static final int FROM_pushApkCleanRemider = 3;
    public static final int FROM_FuncRecomModel = 4;
    
    public static final int FROM_mJunkRecommendLayout = 5;
    public static final int FROM_StorageInsufficient = 8;    
    public static final int FROM_UNINSTALL_UNUSED_NOTIFICATION_S_DETAILS = 52;
    public static final int FROM_SPACE_MANAGER_APK_CARD = 54;
    public static final int FROM_SPACE_MANAGER_MOVE_CARD = 55;
    
    /**
     * 来自主界面
     */
    public static final int FROM_MAIN_PAGE = 56;
}
