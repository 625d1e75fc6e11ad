/*
 * Fills a cmlite_booster_click row with a page code and a click code. show and click only set
 * fields, clickThenReport sets the click and reports at once, and doReportOnce reports at most
 * once per instance. Click codes repeat across pages: 1 means rate OK, bottom button, login,
 * timeline, share and invite. A click code therefore only has meaning next to its page.
 */
package com.alterel.ui.boost.report;

import com.alterel.functionactivity.report.BaseTracer;

public class cmlite_booster_click extends BaseTracer {
    public final static byte PAGE_ID_GAME_BOOST = 1;
    public final static byte PAGE_ID_RATE_DLG = 3;
    public final static byte PAGE_ID_SD_INSIGHT_MAIN = 7;
    public final static byte PAGE_ID_SD_INSIGHT_RESULT_PAGE = 8;
    public final static byte PAGE_ID_SD_INSIGHT_NOTIFICATION = 9;
    public final static byte PAGE_ID_SD_INSIGHT_DEEPLINK = 10;
    public final static byte PAGE_ID_FB_SETTING = 11;
    public final static byte PAGE_ID_MAIN_PAGE = 12;
    public final static byte PAGE_ID_SHARE_DIALOG = 13;

    // PAGE_ID_RATE_DLG
    public final static byte CLICK_ID_RATE_DLG_OK = 1;
    public final static byte CLICK_ID_RATE_DLG_CANCLE = 2;
    public final static byte CLICK_ID_RATE_DLG_OTHER = 3;

    public final static byte CLICK_ID_IO_ACT_BOTTOM_BTN = 1;
    public final static byte CLICK_ID_IO_ACT_SIMILAR = 2;
    public final static byte CLICK_ID_IO_ACT_UNINSTALL = 3;
    public final static byte CLICK_ID_IO_ACT_BACK = 4;
    public final static byte CLICK_ID_IO_ACT_FB_DLG_CONFIRM = 5;

    public final static byte CLICK_ID_GAME_BOOST_BOTTOM_BTN = 3;
    public final static byte CLICK_ID_GAME_BOOST_ICON = 2;
    public final static byte CLICK_ID_GAME_BOOST_BACK = 4;
    public final static byte CLICK_ID_FB_LOGIN = 1;
    public final static byte CLICK_ID_FB_LOGOUT = 2;
    public final static byte CLICK_ID_FB_TIMELINE = 1;
    public final static byte CLICK_ID_FB_SHARE = 1;
    public final static byte CLICK_ID_FB_INVITE = 1;


    /**
     * Set by the first doReportOnce and never cleared. Reports made through clickThenReport do not
     * set it.
     */
    private boolean mbReported = false;

    public cmlite_booster_click(){
        super("cmlite_booster_click");
    }

    /**
     * Unlike cmlite_booster_show.show, this only records the page, and nothing is sent until a
     * report call.
     */
    public void show(byte bPageID) {
        this.set("page", bPageID);
    }

    public void click(byte bClickID) {
        this.set("click", bClickID);
    }

    public void clickThenReport(byte bClickID) {
        this.set("click", bClickID);
        report();
    }

    public void doReportOnce() {
        if (!mbReported) {
            mbReported = true;
            super.report();
        }
    }
}
