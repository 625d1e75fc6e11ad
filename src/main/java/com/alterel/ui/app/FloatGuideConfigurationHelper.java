package com.alterel.ui.app;

import com.speed.booster.cn.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Table of the guide tips shown over the system settings screens: for each tip key (":TIPS_...")
 * where the bubble sits and what it says. Every phone and Android variant uses the same table.
 */
public class FloatGuideConfigurationHelper {
    private static final FloatGuideConfigurationHelper sInst = new FloatGuideConfigurationHelper();

    private final Map<String, FloatGuideConfiguration.FGCSetting> mTable =
            new HashMap<String, FloatGuideConfiguration.FGCSetting>();

    public static FloatGuideConfigurationHelper getInst() {
        return sInst;
    }

    private FloatGuideConfigurationHelper() {
        // App info screen: the enable/disable button sits on the right of the header, force stop
        // on the left, about a fifth of the way down.
        put(":TIPS_ENABLE", 0.22f, 0.75f, R.string.float_tips_enable, false,
                FloatGuideList.VIEW_TYPE.VIEW_TYPE_CLASSIC);
        put(":TIPS_DISABLE", 0.22f, 0.75f, R.string.float_tips_disable, false,
                FloatGuideList.VIEW_TYPE.VIEW_TYPE_CLASSIC);
        put(":TIPS_DISABLE_UPDATE", 0.22f, 0.75f, R.string.float_tips_disable_update, false,
                FloatGuideList.VIEW_TYPE.VIEW_TYPE_SANSUNG);
        put(":TIPS_DISABLE_AB", 0.22f, 0.75f, R.string.ab_disable_step1, false,
                FloatGuideList.VIEW_TYPE.VIEW_TYPE_SANSUNG);
        put(":TIPS_FORCE_STOP_AB", 0.32f, 0.25f, R.string.ab_disable_step2, false,
                FloatGuideList.VIEW_TYPE.VIEW_TYPE_SANSUNG);
    }

    private void put(String key, float voffset, float arrowHoffset, int msgResId, boolean arrowUp,
            FloatGuideList.VIEW_TYPE viewType) {
        FloatGuideConfiguration.FGCSetting setting = new FloatGuideConfiguration.FGCSetting();
        setting.voffset = voffset;
        setting.arrowHoffset = arrowHoffset;
        setting.msgResId = msgResId;
        setting.mArrowUp = arrowUp;
        setting.mViewType = viewType;
        mTable.put(key, setting);
    }

    /**
     * A new configuration in pixels of the current screen, or null for an unknown key.
     */
    public FloatGuideConfiguration getFloatGuideConfiguration(String key, String variant) {
        FloatGuideConfiguration.FGCSetting setting = mTable.get(key);
        return setting == null ? null : new FloatGuideConfiguration(setting);
    }
}
