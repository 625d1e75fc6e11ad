package com.alterel.ui.process;

import android.text.TextUtils;

import com.alterel.autostarts.core.FreqStartApp;
import com.alterel.func.process.CpuAbnormalTotalModel;
import com.alterel.process.abnormaldetection.AbnormalDetectionDataManager;
import com.alterel.process.abnormaldetection.AbnormalDetectionUtils;
import com.alterel.process.abnormaldetection.AbnormalDetetionCpuRecommend;
import com.alterel.ui.resultpage.item.BottomItem;
import com.alterel.ui.resultpage.lite.CoolItem;
import com.alterel.ui.resultpage.lite.ResultView;
import com.alterel.ui.resultpage.lite.SlowItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the result pages of the CPU cooler and of the abnormal-app screen.
 */
public class CpuResultPageUtils {
    private final float mCooledTemp;
    private final float mCurrentTemp;

    /**
     * @param cooledTemp  degrees the cooling took off, 0 when nothing was cooled
     * @param currentTemp the temperature now, 0 when unknown
     */
    public CpuResultPageUtils(float cooledTemp, float currentTemp) {
        mCooledTemp = cooledTemp;
        mCurrentTemp = currentTemp;
    }

    /**
     * The cooling effect when the check found something to cool (see CpuUiUtils.analyzeCpuTemp),
     * then the apps still slowing the phone, which lead to the abnormal-app screen. While
     * charging the phone warms up anyway, so the current temperature is not offered for cooling.
     */
    public List<BottomItem> getCpuNormalItemLists(ResultView resultView, int resultIndex, boolean isCharging) {
        List<BottomItem> items = new ArrayList<BottomItem>();
        if (CpuUiUtils.isHasCpuCheckout(resultIndex)) {
            add(items, CoolItem.createCoolEffectItem(mCooledTemp, mCurrentTemp));
        } else if (!isCharging && CpuUiUtils.isCpuTemperatureAbnoraml(CpuUiUtils.getCpuTemperature(true))) {
            add(items, CoolItem.createCoolItem(mCurrentTemp));
        }
        add(items, SlowItem.createSlowItem(getLaggingList()));
        return items;
    }

    /**
     * After the abnormal apps were handled: the CPU cooler when the temperature is high, and
     * the apps the recommendation still names (those that should go rather than be stopped).
     */
    public List<BottomItem> getAbnormalDetectItemList(boolean guideAutostart, AbnormalDetetionCpuRecommend cpuRecommendList) {
        List<BottomItem> items = new ArrayList<BottomItem>();
        if (CpuUiUtils.isCpuTemperatureAbnoraml(CpuUiUtils.getCpuTemperature(true))) {
            add(items, CoolItem.createCoolItem(mCurrentTemp));
        }
        List<String> lagging = guideAutostart ? getLaggingList() : new ArrayList<String>();
        if (cpuRecommendList != null) {
            for (AbnormalDetetionCpuRecommend.CpuResultRecommendModel model : cpuRecommendList.getRecommendResult()) {
                if (model != null && model.appModel != null && model.appModel.getAbnoramlApp() != null
                        && !lagging.contains(model.appModel.getAbnoramlApp().pkgName)) {
                    lagging.add(model.appModel.getAbnoramlApp().pkgName);
                }
            }
        }
        add(items, SlowItem.createSlowEffectItem(lagging));
        return items;
    }

    /** Packages still found abnormal: CPU first, then frequent starters. */
    private static List<String> getLaggingList() {
        List<String> list = new ArrayList<String>();
        List<CpuAbnormalTotalModel> cpu = AbnormalDetectionUtils.BoostMainInterface.getAbnormalCPUList();
        if (cpu != null) {
            for (CpuAbnormalTotalModel model : cpu) {
                if (model != null && model.getAbnoramlApp() != null && !TextUtils.isEmpty(model.getAbnoramlApp().pkgName)
                        && !list.contains(model.getAbnoramlApp().pkgName)) {
                    list.add(model.getAbnoramlApp().pkgName);
                }
            }
        }
        List<FreqStartApp> freq = AbnormalDetectionDataManager.getInstance().getFreqstartList(false);
        if (freq != null) {
            for (FreqStartApp app : freq) {
                if (app != null && !TextUtils.isEmpty(app.pkgName) && !list.contains(app.pkgName)) {
                    list.add(app.pkgName);
                }
            }
        }
        return list;
    }

    private static void add(List<BottomItem> items, BottomItem item) {
        if (item != null) {
            items.add(item);
        }
    }
}
