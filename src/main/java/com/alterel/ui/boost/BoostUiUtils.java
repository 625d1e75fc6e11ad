/*
 * Maps boost-screen states to ColorGradual background levels and text colors, builds the CPU row's
 * description text, and assembles the summary object for ResultHelper. Levels come from
 * getMemoryIconBgLevel, which works from a memory percentage, or from getCpuIconBgLevel, which
 * works from a CPU status code. getTextColorByLevel turns a level into a hex color string.
 * getCpuItemText picks a string resource by level and wraps the temperature in HTML through
 * getColorHtmlString and fortmatString. getBoostResultForOutside reads the CPU temperature and
 * merges package names from the abnormal CPU list and the frequent-start list.
 */
package com.alterel.ui.boost;

import android.content.Context;
import android.text.TextUtils;

import com.alterel.autostarts.core.FreqStartApp;
import com.alterel.func.process.CpuAbnormalTotalModel;
import com.alterel.func.process.MemoryLastCleanHelper;
import com.alterel.process.abnormaldetection.AbnormalDetectionDataManager;
import com.alterel.process.abnormaldetection.AbnormalDetectionUtils;
import com.alterel.ui.process.CpuUiUtils;
import com.alterel.ui.resultpage.lite.ResultHelper;
import com.alterel.util.WeatherUtils;
import com.ixvatra.security.util.ColorGradual;
import com.speed.booster.cn.R;

import java.util.ArrayList;
import java.util.List;

public class BoostUiUtils {

    /**
     * Hex colors returned by getTextColorByLevel, which getColorHtmlString places into the font
     * tag it builds.
     */
    private static final String SIZE_COLLOR_RED = "#dc4137";
    private static final String SIZE_COLOR_YELLOW = "#ed6c1f";
    private static final String SIZE_COLOR_BLUE = "#2c64d9";

    public static String getTextColorByLevel(int level) {
        // Any level other than the three known ones falls back to the same blue as
        // BG_LEVEL_PERFECT_BLUE.
        String textLevel = SIZE_COLOR_BLUE;
        if (level == ColorGradual.BG_LEVEL_PERFECT_BLUE) {
            textLevel = SIZE_COLOR_BLUE;
        } else if (level == ColorGradual.BG_LEVEL_ABNORMAL_YELLOW) {
            textLevel = SIZE_COLOR_YELLOW;
        } else if (level == ColorGradual.BG_LEVEL_EXTREME_ABNORMAL_RED) {
            textLevel = SIZE_COLLOR_RED;
        }

        return textLevel;
    }

    public static int getMemoryIconBgLevel(int percent, boolean hasIgnore) {
        int retLevel = ColorGradual.BG_LEVEL_PERFECT_BLUE;
        // When hasIgnore is false the percentage is never consulted and the level is blue; for
        // example, percent 95 with hasIgnore false still gives blue.
        if (!hasIgnore) {
            return ColorGradual.BG_LEVEL_PERFECT_BLUE;
        }
        // Thresholds are inclusive: 90 and above is red, 60 to 89 is yellow, and below 60 is blue;
        // for example, 60 gives yellow and 59 gives blue.
        if (percent >= 90) {
            retLevel = ColorGradual.BG_LEVEL_EXTREME_ABNORMAL_RED;
        } else if (percent >= 60) {
            retLevel = ColorGradual.BG_LEVEL_ABNORMAL_YELLOW;
        } else {
            retLevel = ColorGradual.BG_LEVEL_PERFECT_BLUE;
        }

        return retLevel;
    }

    public static int getMemoryIconBgLevel(int percent) {
        // The flag is whether MemoryLastCleanHelper reports a cleaned size above zero, so the
        // color bands only apply once that size is positive.
        return getMemoryIconBgLevel(percent, MemoryLastCleanHelper.getInst()
                .getCurrentCleanedSize() > 0);
    }

    // 按CPU状态类型返回图标背景级别
    public static int getCpuIconBgLevel(int cpuStatus) {
        int retLevel = ColorGradual.BG_LEVEL_PERFECT_BLUE;

        // Only the listed status codes change the color; every other code, including 14 which
        // getCpuItemText handles on its own, yields blue.
        switch (cpuStatus) {
            case 7:
            case 8:
            case 16:
            case 20:
                retLevel = ColorGradual.BG_LEVEL_EXTREME_ABNORMAL_RED;
                break;
            case 10:
            case 12:
            case 19:
                retLevel = ColorGradual.BG_LEVEL_ABNORMAL_YELLOW;
                break;
            default:
                retLevel = ColorGradual.BG_LEVEL_PERFECT_BLUE;
                break;
        }
        return retLevel;
    }

    public String getCpuItemText(Context context, int temp, int status, boolean tempCali) {
        String retString = "";
        // 14 表示正在降温
        if (status == 14) {
            // A temperature of zero or below counts as unknown, and in every branch it selects a
            // plain string resource with no number in it.
            if (temp > 0) {
                retString = fortmatString(context, R.string.boost_cpu_item_cooling,
                        WeatherUtils.getTemperatureString(temp, false));
            } else {
                retString = context.getResources().getString(
                        R.string.boost_cpu_no_temp_normal);
            }
        } else {
            // Every other status is routed by its color level, so the text always agrees with the
            // icon color from getCpuIconBgLevel.
            int level = getCpuIconBgLevel(status);
            if (level == ColorGradual.BG_LEVEL_EXTREME_ABNORMAL_RED) {

                if (temp > 0) {
                    // Red and yellow rows pass the converted temperature through
                    // getColorHtmlString, so the number appears bold, enlarged and in the level's
                    // color, followed by a degree sign; with no temperature, yellow rows use the
                    // same string resource as red rows.
                    retString = getColorHtmlString(
                            context,
                            R.string.boost_cpu_item_content_high,
                            String.valueOf(WeatherUtils.changeTemperatureCToF(temp)), "°",
                            level);
                } else {
                    retString = context.getResources().getString(
                            R.string.boost_cpu_no_temp_high);
                }

            } else if (level == ColorGradual.BG_LEVEL_ABNORMAL_YELLOW) {

                if (temp > 0) {
                    retString = getColorHtmlString(
                            context,
                            R.string.boost_cpu_item_content_middle,
                            String.valueOf(WeatherUtils.changeTemperatureCToF(temp)), "°",
                            level);
                } else {
                    retString = context.getResources().getString(
                            R.string.boost_cpu_no_temp_high);
                }

            } else {

                if (temp > 0) {
                    // Blue rows use the colored HTML form only when tempCali is true; otherwise
                    // the value comes from WeatherUtils.getTemperatureString with no markup.
                    if (tempCali) {
                        retString = getColorHtmlString(context, R.string.boost_cpu_item_content,
                                String.valueOf(WeatherUtils.changeTemperatureCToF(temp)), "°",
                                level);
                    } else {
                        retString = fortmatString(context, R.string.boost_cpu_item_content,
                                WeatherUtils.getTemperatureString(temp, false));
                    }

                } else {
                    retString = context.getResources().getString(
                            R.string.boost_cpu_no_temp_normal);
                }

            }
        }
        return retString;

    }

    /**
     * If String.format throws, for instance because the resource's placeholders don't match args,
     * the raw resource text is returned instead of an exception.
     */
    public String fortmatString(Context context, int resId, Object... args) {
        String retString = null;
        try {
            retString = String.format(context.getResources().getString(resId), args);
        } catch (Exception e) {
            retString = context.getResources().getString(resId);
        }
        return retString;
    }

    public String getColorHtmlString(Context context, int restId, String datas, String unit,
            int level) {
        String colorString = "";
        try {
            // The first %s takes the value and the second takes the unit; for example, datas "98"
            // and unit "°" at the yellow level give 98 inside bold, big and a font tag colored
            // SIZE_COLOR_YELLOW, followed by the degree sign.
            String curText = "<b><big><font color='" + getTextColorByLevel(level) + "'>%s</font></big></b>%s";
            colorString = String.format(curText, datas, unit);
        } catch (Exception e) {
        }
        // If building the markup failed, colorString stays empty and the resource is formatted
        // with an empty argument.
        return fortmatString(context, restId, colorString);
    }

    public static ResultHelper.BoostResultForOutside getBoostResultForOutside(Context context) {
        ResultHelper.BoostResultForOutside object = new ResultHelper.BoostResultForOutside();
        float[] temper = CpuUiUtils.getCpuTemperature(true);
        // Only a two-element result is read, and its second element is rounded half up; for
        // example, 41.6 becomes (int) 42.1 = 42. Otherwise mTempCurrent keeps its default value.
        if (temper != null && temper.length == 2) {
            object.mTempCurrent = (int) (temper[1] + 0.5f);
        }
        object.mIsTempAbnormal = CpuUiUtils.isCpuTemperatureAbnoraml(temper);
        // Package names from abnormal CPU entries come first, then those from the frequent-start
        // list. Entries with a null or empty name are skipped, and a package present in both lists
        // is added twice.
        List<String> laggingList = new ArrayList<String>();
        List<CpuAbnormalTotalModel> cpuList = AbnormalDetectionUtils.BoostMainInterface.getAbnormalCPUList();
        if (cpuList != null && cpuList.size() > 0) {
            for (CpuAbnormalTotalModel model : cpuList) {
                if (model != null && model.getAbnoramlApp() != null) {
                    if (!TextUtils.isEmpty(model.getAbnoramlApp().pkgName)) {
                        laggingList.add(model.getAbnoramlApp().pkgName);
                    }
                }
            }
        }

        AbnormalDetectionDataManager instance = AbnormalDetectionDataManager
                .getInstance();
        List<FreqStartApp> frequentRunApp = instance.getFreqstartList(false);
        if (frequentRunApp != null && frequentRunApp.size() > 0) {
            for (FreqStartApp app : frequentRunApp) {
                if (app != null && !TextUtils.isEmpty(app.pkgName)) {
                    laggingList.add(app.pkgName);
                }
            }
        }

        object.mLaggingList = laggingList;
        return object;
    }
}
