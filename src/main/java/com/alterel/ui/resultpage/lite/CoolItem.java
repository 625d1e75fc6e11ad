/*
 * Shows a phone temperature row in the normal layout with a boost icon, in one of two modes chosen
 * by isEffet. In effect mode, tem is the drop achieved and nowTem is the current reading. The
 * title shows the drop, the summary shows the before and after readings, and the button is hidden.
 * Otherwise the button is shown and the text depends on whether nowTem reaches MAX_TEM. Each
 * factory sets posid and the mode, and returns null when the reading it needs is 0.
 */
package com.alterel.ui.resultpage.lite;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alterel.util.WeatherUtils;
import com.ixvatra.security.MoSecurityApplication;
import com.speed.booster.cn.R;

public class CoolItem extends LiteBaseItem {

    public final static int MAX_TEM = 46;

    private float tem = 0;
    private float nowTem = 0;

    @Override
    public void initView(LayoutInflater inflater) {

        mViewHolder.mCmViewAnimator.setDisplayedChild(1);
        showBoostIcon();
        showBtGreen();

        // Current reading with the unit sign. When WeatherUtils.iTempF() is true, the value is cut
        // to an int and converted; otherwise the float is appended as it is, so 40 gives "40.0".
        String now = (WeatherUtils.iTempF() ? WeatherUtils.changeTemperatureCToF((int) nowTem) : nowTem) + WeatherUtils.getCurrentTempSign();
        if (isEffet) {
            String title = MoSecurityApplication.getInstance().getResources().getString(R.string.result_page_cool_effect_title);
            // For Fahrenheit the converted zero is subtracted, so the title shows a change on that
            // scale instead of an absolute reading.
            String loadTemp = (WeatherUtils.iTempF() ? WeatherUtils.changeTemperatureCToF((int) tem) - WeatherUtils.changeTemperatureCToF(0) : tem) + WeatherUtils.getCurrentTempSign();
            mViewHolder.mNormalTitlteView.setText(safeFormat(title, title, loadTemp));
            String summery = MoSecurityApplication.getInstance().getResources().getString(R.string.result_page_cool_effect_summery);
            // The drop's converted difference plus the converted current reading, giving the
            // Fahrenheit reading before cooling; it is computed even when Celsius is shown.
            int ftemp = WeatherUtils.changeTemperatureCToF((int) tem) - WeatherUtils.changeTemperatureCToF(0) + WeatherUtils.changeTemperatureCToF((int) nowTem);
            // The reading before cooling is the drop plus the current reading, so tem 5 and nowTem
            // 40 give "45.0" in Celsius.
            String before = (WeatherUtils.iTempF() ? ftemp : (tem + nowTem)) + WeatherUtils.getCurrentTempSign();
            mViewHolder.mNormalContentView.setText(safeFormat(summery, summery, before, now));
            mViewHolder.mNormalButton.setVisibility(View.GONE);
            ResultIcon mIcon = new ResultIcon(MoSecurityApplication.getInstance(), 2, R.drawable.cm_boost_result_cpu_temp_ico_phone, now);
            mViewHolder.mBoostIcon.removeAllViews();
            mViewHolder.mBoostIcon.addView(mIcon, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            mViewHolder.mNormalButton.setVisibility(View.VISIBLE);
            mViewHolder.mNormalButton.setText(R.string.result_page_cool_bt);
            // At 46 or above the error texts are chosen, so 46 gives the error title and 45.9
            // gives the normal one.
            if (nowTem >= MAX_TEM) {
                mViewHolder.mNormalTitlteView.setText(R.string.result_page_cool_error_title);
                mViewHolder.mNormalContentView.setText(R.string.result_page_cool_error_summery);
            } else {
                mViewHolder.mNormalTitlteView.setText(R.string.result_page_cool_normal_title);
                mViewHolder.mNormalContentView.setText(R.string.result_page_cool_normal_summery);
            }
            ResultIcon mIcon = new ResultIcon(MoSecurityApplication.getInstance(), 3, R.drawable.cm_boost_result_cpu_temp_ico_phone, now);
            mViewHolder.mBoostIcon.removeAllViews();
            mViewHolder.mBoostIcon.addView(mIcon, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public static CoolItem createCoolEffectItem(float tem, float nowTem) {
        // A zero drop yields no item, and ItemGroup.addChild skips null, so the row is simply left
        // out.
        if (tem == 0) {
            return null;
        }
        final CoolItem item = new CoolItem();
        item.posid = 2106;
        item.tem = tem;
        item.nowTem = nowTem;
        item.isEffet = true;
        return item;
    }

    public static CoolItem createCoolItem(float nowTem) {
        if (nowTem == 0) {
            return null;
        }
        final CoolItem item = new CoolItem();
        item.posid = 2025;
        item.nowTem = nowTem;
        item.isEffet = false;
        return item;
    }

    public static CoolItem createCoolJunkItem(float nowTem) {
        if (nowTem == 0) {
            return null;
        }
        final CoolItem item = new CoolItem();
        item.posid = 1006;
        item.nowTem = nowTem;
        item.isEffet = false;
        return item;
    }

    public static CoolItem createCoolProcessItem(float nowTem) {
        if (nowTem == 0) {
            return null;
        }
        final CoolItem item = new CoolItem();
        item.posid = 3025;
        item.nowTem = nowTem;
        item.isEffet = false;
        return item;
    }
}
