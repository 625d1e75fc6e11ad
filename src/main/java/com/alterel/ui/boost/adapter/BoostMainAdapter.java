/*
 * List adapter for the boost main screen that lets each BaseBoostItem build its own row and
 * attaches a click handler to every row. View types are the items' type codes, numbered by a
 * static counter, so a row is only recycled for an item of the same type. A click opens the screen
 * that matches the item's type and reports that type back to the hosting BoostMainActivity. When
 * the context is that activity, its isClickValid gates the click first.
 */
package com.alterel.ui.boost.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alterel.process.abnormaldetection.AbnormalDetectionUtils;
import com.alterel.ui.app.utils.MarketUtils;
import com.alterel.ui.boost.BoostMainActivity;
import com.alterel.ui.gameboost.GameBoostActivity;
import com.alterel.ui.process.CpuNormalActivity;
import com.alterel.ui.process.ProcessManagerActivity;
import com.alterel.util.JumpToCMHelper;

import java.util.List;

public class BoostMainAdapter extends BaseAdapter {

    private Context mContext = null;

    private List<BaseBoostItem> mItemList = null;

    // 不要置空
    private BoostMainActivity mActivity = null;

    /**
     * Incremented once per constant below in declaration order, so LAGGING_ITEM is 1 and
     * ABNORMAL_DETECTION_ITEM is 6; ITEM_SIZE is read after the last increment, so it is 6.
     */
    private static int BASE_ITEM_TYPE = 0;

    public static final int LAGGING_ITEM = ++BASE_ITEM_TYPE;
    public static final int MEMORY_ITEM = ++BASE_ITEM_TYPE;
    public static final int CPU_ITEM = ++BASE_ITEM_TYPE;
    public static final int AUTO_START_ITEM = ++BASE_ITEM_TYPE;
    public static final int GAME_BOOST_ITEM = ++BASE_ITEM_TYPE;
    public static final int ABNORMAL_DETECTION_ITEM = ++BASE_ITEM_TYPE;

    private static final int ITEM_SIZE = BASE_ITEM_TYPE;

    private LayoutInflater mInflater;

    public BoostMainAdapter(Context context, List<BaseBoostItem> list) {
        mContext = context;
        mItemList = list;
        mInflater = LayoutInflater.from(mContext);
        // For any other context mActivity stays null, and clicks then proceed with no validity
        // check and no position report.
        if (mContext != null && mContext instanceof BoostMainActivity) {
            mActivity = (BoostMainActivity) mContext;
        }
    }

    @Override
    public int getCount() {

        return mItemList == null ? 0 : mItemList.size();
    }

    @Override
    public BaseBoostItem getItem(int position) {

        // Positions past the end yield null, and getView then returns convertView unchanged.
        return mItemList != null && mItemList.size() > position ? mItemList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public int getViewTypeCount() {

        // BaseAdapter needs every view type in the range 0 to getViewTypeCount minus 1; codes 1 to
        // 6 plus the fallback 0 make 7.
        return ITEM_SIZE + 1;
    }

    @Override
    public int getItemViewType(int position) {

        if (mItemList != null && mItemList.size() > position) {
            BaseBoostItem item = mItemList.get(position);
            if (item != null)
                return item.type;
        }
        // A missing or null item reports type 0, a code no item constant uses.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BaseBoostItem item = getItem(position);
        if (item == null) {
            return convertView;
        }
        convertView = item.getView(mInflater, convertView);

        MarketUtils.setViewVisibility(convertView, View.VISIBLE);
        // Cancels any animation still attached to a recycled row.
        convertView.clearAnimation();

        // A new listener is set on every bind so it captures the item shown now, not the one the
        // recycled view was created for.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mActivity == null || mActivity.isClickValid()) {
                    if (item.type == CPU_ITEM) {
                        CpuNormalActivity.goToCpuNormalActivity(mContext, 1);
                    } else if (item.type == MEMORY_ITEM) {
                        ProcessManagerActivity.startProcessManagerActivity(mContext, 1, false);
                    } else if (item.type == GAME_BOOST_ITEM) {
                        // For game boost, if JumpToCMHelper finds the app installed it is opened
                        // with the gamebox entry; otherwise the in-app GameBoostActivity starts.
                        if (JumpToCMHelper.isCmInstalled(mContext)) {
                            JumpToCMHelper.openCm("gamebox", mContext);
                        } else {
                            GameBoostActivity.intent(mContext);
                        }
                    } else if (item.type == LAGGING_ITEM) {
                        AbnormalDetectionUtils.BoostMainInterface.jumpToAbnormalDetectionActivity(mContext, 0);
                    }

                    // Types with no branch above, such as AUTO_START_ITEM and
                    // ABNORMAL_DETECTION_ITEM, open nothing here but still report their type.
                    if (mActivity != null) {
                        mActivity.setClickPosition(item.type);
                    }
                }

            }
        });
        return convertView;
    }
}
