/*
 * Turns fractional screen positions into pixel offsets for a floating tip and shows the tip.
 * Positions come either as raw fractions or as an FGCSetting. The static showTips methods look up
 * a configuration by two string keys through FloatGuideConfigurationHelper and show it only if one
 * is found. show uses FloatGuide with the short timeout, while the show2 methods use
 * FloatGuideList with the long timeout and also pass the arrow direction, icon type and view type.
 */
package com.alterel.ui.app;

import com.alterel.common.Commons;
import com.alterel.util.DimenUtils;
import com.ixvatra.security.MoSecurityApplication;

/*
 * 表示根据配置生成某一个具体的提示配置
 */
public class FloatGuideConfiguration {
    /**
     * Holds positions as fractions of the screen: voffset of its height and arrowHoffset of its
     * width minus padding. Because the class implements Cloneable, clone returns a field-by-field
     * copy.
     */
    public static class FGCSetting implements Cloneable {
        public float voffset;
        public float arrowHoffset = 0;
        public int msgResId;
        public boolean mArrowUp;
        public FloatGuideList.VIEW_TYPE mViewType;

        @Override
        public Object clone() {
            FGCSetting obj = null;
            try {
                obj = (FGCSetting) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return obj;
        }
    }

    /**
     * Both timeouts are in milliseconds and are passed on as the tip's display time.
     */
    final private static int TIPS_TIMEOUT = 5000; // 5 seconds
    final private static int TIPS_TIMEOUT_LONG = 15000; // 15 seconds
    /**
     * Computed once, when the class loads.
     */
    private final static int TIPS_PADDING = DimenUtils.dp2px(20);

    /**
     * These hold pixel values after conversion, not fractions.
     */
    int voffset = 0;
    int arrowHoffset = 0;
    int msgResId = 0;
    boolean mArrowUp = false;
    /**
     * Kept at this default unless the FGCSetting constructor overwrites it.
     */
    FloatGuideList.VIEW_TYPE mViewType = FloatGuideList.VIEW_TYPE.VIEW_TYPE_SANSUNG;

    /**
     * @param arrowUp
     *            true表示窗口提示框上面有个箭头
     */
    public FloatGuideConfiguration(float voffset, float arrowHoffset, int msgid, boolean arrowUp) {
        // Example: 0.25 on a 1920 px tall screen gives 480 px. The int cast truncates.
        this.voffset = (int) (voffset * Commons.getScreenHeight(MoSecurityApplication.getInstance()));
        // Example at density 3, where the padding is 60 px and 5dp is 15 px: 0.5 on a 1080 px wide
        // screen gives 0.5 × 1020 − 15 = 495. A fraction of 0 gives −15, which FloatGuide treats
        // as a hidden arrow.
        this.arrowHoffset = (int) (arrowHoffset * (Commons.getScreenWidth(MoSecurityApplication.getInstance()) - TIPS_PADDING)
                - DimenUtils.dp2px(5));
        this.msgResId = msgid;
        this.mArrowUp = arrowUp;
    }

    /**
     * Uses the same conversion as the constructor above and also copies the view type.
     */
    public FloatGuideConfiguration(FGCSetting configuration) {
        this.voffset = (int) (configuration.voffset * Commons.getScreenHeight(MoSecurityApplication
                .getInstance()));
        this.arrowHoffset = (int) (configuration.arrowHoffset
                * (Commons.getScreenWidth(MoSecurityApplication.getInstance()) - TIPS_PADDING) - DimenUtils.dp2px(5));
        this.msgResId = configuration.msgResId;
        this.mArrowUp = configuration.mArrowUp;
        this.mViewType = configuration.mViewType;
    }

    @Override
    public String toString() {
        String s = String.format("TipsConfiguration: voffset=%d arrowHoffset=%d", this.voffset, this.arrowHoffset);
        return s;
    }

    /**
     * Uses the 5 second timeout. mArrowUp and mViewType are not passed on here.
     */
    public void show() {
        FloatGuide.getInstance().show(MoSecurityApplication.getInstance(), voffset, arrowHoffset, TIPS_TIMEOUT,
                MoSecurityApplication.getInstance().getString(msgResId));
    }

    public void show2(int iconType) {
        FloatGuideList.getInstance().show(MoSecurityApplication.getInstance(), voffset, arrowHoffset, TIPS_TIMEOUT_LONG,
                MoSecurityApplication.getInstance().getString(msgResId), mArrowUp, iconType, mViewType);
    }

    /**
     * Same as show2 above, but shows the string from newMsResId instead of msgResId.
     */
    public void show2(int newMsResId, int iconType) {
        String msg = MoSecurityApplication.getInstance().getString(newMsResId);
        FloatGuideList.getInstance().show(MoSecurityApplication.getInstance(), voffset, arrowHoffset,
                TIPS_TIMEOUT_LONG, msg, mArrowUp, iconType, mViewType);
    }

    public static void show_TIPS_ENABLE() {
        showTips(":TIPS_ENABLE", "default");
    }

    public static void show_TIPS_DISABLE() {
        showTips(":TIPS_DISABLE", "default");
    }

    public static void show_TIPS_DISABLE_UPDATE() {
        showTips(":TIPS_DISABLE_UPDATE", "default");
    }

    /**
     * Nothing is shown when the lookup returns null.
     */
    private static void showTips(String phoneType, String androidVer) {
        FloatGuideConfiguration fgConfiguration2 = FloatGuideConfigurationHelper.getInst().getFloatGuideConfiguration(
                phoneType, androidVer);
        if (fgConfiguration2 != null) {
            fgConfiguration2.show();
        }
    }

    /**
     * Passes its two strings to the helper in the order given, with androidVer first, while
     * showTips passes its phoneType first. The lookup therefore goes by argument position, not by
     * parameter name.
     */
    public static void showTips2(String androidVer, String phoneType, int iconType) {
        FloatGuideConfiguration fgConfiguration2 = FloatGuideConfigurationHelper.getInst().getFloatGuideConfiguration(
                androidVer, phoneType);
        if (fgConfiguration2 != null) {
            fgConfiguration2.show2(iconType);
        }
    }

    public static void showTips2(String androidVer, String phoneType, int newMsgResId, int iconType) {
        FloatGuideConfiguration fgConfiguration2 = FloatGuideConfigurationHelper.getInst().getFloatGuideConfiguration(
                androidVer, phoneType);
        if (fgConfiguration2 != null) {
            fgConfiguration2.show2(newMsgResId, iconType);
        }
    }
}
