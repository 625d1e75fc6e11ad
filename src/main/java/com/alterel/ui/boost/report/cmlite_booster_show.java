/*
 * Reports page views to the cmlite_booster_show table: each show call writes the page code and
 * sends a row at once. These page codes are separate from those in cmlite_booster_click, where 11
 * and 12 name other pages.
 */
package com.alterel.ui.boost.report;

import com.alterel.functionactivity.report.BaseTracer;

public class cmlite_booster_show extends BaseTracer {

    public final static byte PAGE_ID_GAME_BOOST = 1;
    public final static byte PAGE_ID_RATE_DLG = 3;
    public final static byte PAGE_ID_SD_INSIGHT_MAIN = 7;
    public final static byte PAGE_ID_SD_INSIGHT_RESULT_PAGE = 8;
    public final static byte PAGE_ID_SD_INSIGHT_NOTIFICATION = 9;
    public final static byte PAGE_ID_SD_INSIGHT_DEEPLINK = 10;
    /**
     * Here 11 is the deep-link error page, not the setting page that 11 means in
     * cmlite_booster_click.
     */
    public final static byte PAGE_ID_SD_INSIGHT_DEEPLINK_ERROR = 11;
    public final static byte PAGE_ID_LAUNCH_QCAMERA = 12;
    public final static byte PAGE_ID_QCAMERA_GUIDE = 13;
    public final static byte PAGE_ID_QCAMERA_SETTING = 14;
    public final static byte PAGE_ID_USER_ENABLE_QCAMERA = 15;
    public final static byte PAGE_ID_USER_DISABLE_QCAMERA = 16;
    public final static byte PAGE_ID_QCAMERA_CAPTURE = 17;
    public final static byte PAGE_ID_QCAMERA_CAPTURE_DO_SAVE = 18;
    public final static byte PAGE_ID_LAUNCH_QCAMERA_SUCCESS = 19;
    public final static byte PAGE_ID_QCAMERA_CAPTURE_DO_SAVE_LESS_5S = 20;
    public final static byte PAGE_ID_QCAMERA_CAPTURE_DO_SAVE_OVER_1M = 21;

    public cmlite_booster_show(){
        super("cmlite_booster_show");
    }

    /**
     * Each call sends its own row, so showing one page twice counts it twice.
     */
    public void show(byte bPageID) {
        this.set("page", bPageID);
        this.report();
    }
}
