/*
 * Keys that the cloud version index map uses to carry each item's target version, looked up by the
 * request-version items.
 */
package com.ixvatra.security.update.updateitem;

public class CItemIDs {
    public static String NET_CONTROL_DB_UPDATE_ITEM_ID = "upDatabase";
    public static String NET_CONTROL_RESULT_PAGE_CLOUD_STRING_ID = "cloudPriority";
    public static  String NET_CLOUD_MESSAGE_VERSION2 = "cloudMsgEx";
    public static  String NET_CLOUD_CMWIZARD = "CMWizard";
}
