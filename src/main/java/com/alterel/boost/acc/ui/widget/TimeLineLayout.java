/*
 * Shows a scrolling timeline of low-battery-mode events as cards in a ListView, with one
 * placeholder entry kept at the end of mItemList as a bottom spacer. Pages of events arrive
 * through initTimeLine or the onFinish load callback. Both post a message to mHandler, which
 * inserts the events just before the placeholder and refreshes the adapter. addNewItemBySelf
 * builds one event and posts it so the handler puts it at the top or merges it into a leading
 * open/close card. Scrolling to the end requests the next older page. New top cards make visible
 * rows slide down while LBMDataWrapper's animation flag is set.
 */
package com.alterel.boost.acc.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.boost.lowbatterymode.LBMDataWrapper;
import com.alterel.common.Commons;
import com.alterel.common_transition.report.cmlite_lowpowermode_timelineclick;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.dao.LowBatteryModeData;
import com.alterel.func.cache.BitmapLoader;
import com.alterel.func.cache.LabelNameUtil;
import com.alterel.func.process.ProcessModel;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the wrapper's load callback so database pages requested on scroll come back through
 * onFinish.
 */
public class TimeLineLayout extends RelativeLayout implements LBMDataWrapper.ILoadDataCallBack {
    private static final String TAG = "TimeLineLayout";
    private Context mCtx;
    private ListView mTimeLineListView;
    private MyTimeLineAdapter mAdapter;
    private List<LowBatteryModeData> mItemList;
    /**
     * Message codes handled by mHandler: one appends a page of events, the other inserts or merges
     * a single new event at the top.
     */
    private final int REFRESH_TIMELINE_INIT = 1;
    private final int REFRESH_TIMELINE_ADD_CLICK_ITEM = 2;
    /**
     * Cleared by onFinish once a page comes back shorter than COUNT_TIME_LINE_LOAD_MORE, which
     * stops all further page requests.
     */
    private boolean mIfCanLoadMore = true;
    /**
     * Set when a page request is sent and cleared when the resulting REFRESH_TIMELINE_INIT message
     * is handled, so repeated onScroll calls at the bottom send only one request.
     */
    private boolean mIsLoadingMore = false;
    private ProgressBar mTimelineProgressbar;
    //底部留白需要额外加上的最后一项高度
    private int mLastItemHeight = -1;
    private View mLeftLine;

    /**
     * Page size for database loads; also the list size at which adding a top event drops the
     * oldest shown event.
     */
    public static final int COUNT_TIME_LINE_LOAD_MORE = 10;

    /**
     * Duration in milliseconds of the slide-down animation.
     */
    private final long ITEM_TRANS_ANIM = 800;
    /**
     * 列表项的视图类型
     */
    private int TYPE_COUNT = 0;
    /**
     * Each initializer reads and then increments TYPE_COUNT in declaration order, giving the
     * values 0 to 4 and leaving TYPE_COUNT at 5 for getViewTypeCount; a new type must be declared
     * after TYPE_COUNT for this to hold.
     */
    private final int TYPE_ON_OFF_ACHIEVE_AUTO = TYPE_COUNT++;
    private final int TYPE_SELF_CLEAN = TYPE_COUNT++;
    private final int TYPE_FIRST_ON = TYPE_COUNT++;
    private final int TYPE_FIRST_OFF = TYPE_COUNT++;
    private final int TYPE_BOTTOM = TYPE_COUNT++;
    /**
     * Updated on every scroll; the slide animation in getView runs only while this is 0, that is,
     * while the list is at its top.
     */
    private int mCurrentFistVisible = 0;

    /**
     * 时间轴卡片左侧图标
     */
    private final int[] ACHIEVEMENT_ICON_ARRAY = new int[] {
            R.drawable.low_power_timeline_icon_achieve , R.drawable.low_power_timeline_icon_manual
            , R.drawable.low_power_timeline_icon_off , R.drawable.low_power_timeline_icon_on
            , R.drawable.low_power_timeline_icon_power , R.drawable.low_power_timeline_icon_solve
            , R.drawable.low_power_timeline_icon_time
    };

    public TimeLineLayout(Context context) {
        super(context);
        init(context);
    }

    public TimeLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mCtx = context;
        // Inflating with this view as the root attaches the layout's children directly to this
        // RelativeLayout, so findViewById below finds them.
        LayoutInflater.from(mCtx).inflate(R.layout.time_line_layout , TimeLineLayout.this);

        mLeftLine = findViewById(R.id.left_vertical_line);
        mTimeLineListView = (ListView) findViewById(R.id.time_line_listview);
        // Invariant: the last element of mItemList is the placeholder; the handler inserts before
        // it, and both the adapter and showCard treat position size-1 as the bottom row.
        mItemList = new ArrayList<>();
        mItemList.add(new LowBatteryModeData());
        //上面是列表末尾的占位项, 用于显示底部
        mAdapter = new MyTimeLineAdapter();

        mTimeLineListView.setAdapter(mAdapter);
        mTimelineProgressbar = (ProgressBar) findViewById(R.id.timelineProgressbar);
        mTimeLineListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mCurrentFistVisible = firstVisibleItem;
                // Requests a page only when the last row is visible, the list holds more than 10
                // entries, more data may exist and no request is pending. For example, 10 events
                // plus the placeholder is 11 entries, so scrolling to the end triggers a load.
                if (((firstVisibleItem + visibleItemCount) == totalItemCount)
                        && mItemList.size() > 10 && mIfCanLoadMore && !mIsLoadingMore) {
                    mIsLoadingMore = true;
                    mTimelineProgressbar.setVisibility(View.VISIBLE);
                    // Index size-2 is the oldest real event because size-1 is the placeholder; its
                    // op time is the boundary for the next page of COUNT_TIME_LINE_LOAD_MORE rows.
                    LBMDataWrapper.getInst().asynLoadDataBase(TimeLineLayout.this
                            , mItemList.get(mItemList.size() - 2).getOpTime()
                            ,COUNT_TIME_LINE_LOAD_MORE, false);
                }
            }
        });
        addListViewItemClick();
    }

    /**
     * Height in pixels of the newly added top card. It is measured in getView at position 0 and
     * reset to 0 when an animation ends; while it is 0, transAnim does nothing.
     */
    private int mTranOffsetH = 0;

    /**
     * Starts the view one new-card height above its place and slides it down to rest. The offset
     * is relative to the view's own height: a 120px new card over a 60px row gives offset 2.0, so
     * the row starts 120px higher. If the height can't be measured, the offset stays 1.
     */
    private void transAnim(View view, int position) {
        if (mTranOffsetH > 0) {
            int height = view.getMeasuredHeight();
            if (height <= 0) {
                // measure(0, 0) passes UNSPECIFIED for both dimensions, giving the natural size of
                // a view that has not been laid out yet.
                view.measure(0, 0);
                height = view.getMeasuredHeight();
            }
            float offset = 1;
            if (height > 0) {
                offset = (mTranOffsetH * 1.0f) / height;
            }
            TranslateAnimation anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -offset,
                    Animation.RELATIVE_TO_SELF, 0);
            anim.setDuration(ITEM_TRANS_ANIM);
            view.setAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clearing the shared flag stops later getView calls from animating again, and
                    // zeroing the offset turns transAnim off until the next new card.
                    LBMDataWrapper.getInst().setTimeLineItemAnim(false);
                    mTranOffsetH = 0;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            anim.start();
        }
    }

    /**
     * Holds the views of one list row; it is stored as the row's tag so recycled rows skip the
     * findViewById calls.
     */
    class ViewHoder {
        private TextView tv_title, tv_title_vice, tv_title_vice_2, tv_time;
        private LinearLayout appIconLinearLayout;
        private ImageView leftIcon;
        private List<ImageView> autoCleanAppIcons = new ArrayList<>();//最多四个应用图标
        private TextView bottomTv;
        private LinearLayout item_layout;
    }

    /**
     * The last position always gets the spacer, whatever its data. Other rows are dispatched by
     * data type, and types not listed here make no change to the holder in this method.
     */
    private void showCard(LowBatteryModeData lowBatteryModeData, ViewHoder hoder, int position) {
        if (position == mItemList.size() - 1) {
            endItem(hoder);
        } else {
            int type = lowBatteryModeData.getDataType();
            switch (type) {
                case 1:
                case 3:
                case 7:
                case 9:
                    cleanBySelf(lowBatteryModeData, hoder);
                    break;
                case 5:
                case 6:
                    autoClean(lowBatteryModeData, hoder);
                    break;
                case 10:
                    firstTimeOn(lowBatteryModeData, hoder);
                    break;
                case 11:
                    firstTimeOff(lowBatteryModeData, hoder);
                    break;
                case 12:
                    cleanOpen(lowBatteryModeData, hoder);
                    break;
                case 13:
                    cleanClose(lowBatteryModeData, hoder);
                    break;
                case 14:
                    cleanAchievement(lowBatteryModeData, hoder);
                    //记录成就卡片最后显示的时间
                    long currentItemTime = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance().
                            getApplicationContext()).getLowBatteryModeAchivementLastshowTime();
                    // Only moves the stored time forward, so re-binding an older achievement card
                    // while scrolling can't overwrite a newer show time.
                    if (lowBatteryModeData.getOpTime() > currentItemTime) {
                        ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance().
                                getApplicationContext()).setLowBatteryModeAchivementLastshowTime(lowBatteryModeData.getOpTime());
                    }
                    break;
            }
        }
    }

    /**
     * 底部占位项, A/B测试的B组且满足条件时额外加上最后一项的高度.
     */
    private void endItem(ViewHoder hoder)
    {
        // The spacer row hides the card body and left icon and shows only the bottom text view,
        // whose height gives the bottom padding.
        hoder.item_layout.setVisibility(View.GONE);
        hoder.bottomTv.setVisibility(View.VISIBLE);
        hoder.leftIcon.setVisibility(View.GONE);
        boolean isTestB = false;
        if(LBMDataWrapper.getInst().getABTestNotifyGuild()==3)
            isTestB = true;
        RelativeLayout.LayoutParams lp = (LayoutParams) hoder.bottomTv.getLayoutParams();
        // Base height is 20dp. The last item's height is added only when the A/B value is 3,
        // operation 16 is not recorded, and changeLastItmeHigh has set a positive height. At
        // density 2.0 with a 150px last item, that is 40 + 150 = 190px.
        if (isTestB && !LBMDataWrapper.getInst().hasOp(16)&& mLastItemHeight > 0) {
            lp.height = Commons.dip2px(mCtx,20) + mLastItemHeight;
        } else {
            lp.height = Commons.dip2px(mCtx,20);
        }
        hoder.bottomTv.setLayoutParams(lp);
    }

    private void autoClean(LowBatteryModeData lowBatteryModeData, ViewHoder hoder) {
        hoder.tv_title.setVisibility(View.VISIBLE);
        hoder.appIconLinearLayout.setVisibility(View.GONE);
        hoder.tv_title_vice.setVisibility(View.GONE);
        hoder.tv_title_vice_2.setVisibility(View.GONE);
        hoder.tv_time.setVisibility(View.VISIBLE);

        // Type 5 names the apps involved; type 6 shows only the count from the data.
        if (lowBatteryModeData.getDataType() == 5) {
            String pkgStr = lowBatteryModeData.getPkgs();
            if (pkgStr != null) {
                // Each comma-separated package is replaced by its label from LabelNameUtil, and
                // the labels are joined with commas again, with no trailing comma after the last
                // one.
                String[] pkgs = pkgStr.split(",");
                StringBuilder names = new StringBuilder();
                for (int i = 0; i < pkgs.length; i++) {
                    if (i != pkgs.length - 1) {
                        names.append(LabelNameUtil.getInstance().getLabelNameOut(pkgs[i], null)).append(",");
                    } else {
                        names.append(LabelNameUtil.getInstance().getLabelNameOut(pkgs[i], null));

                    }
                }
                // Html.fromHtml renders any markup in the formatted string resource.
                hoder.tv_title.setText(Html.fromHtml(mCtx.getString(R.string.asus_low_battery_mode_fre_start, names)));
            }
        } else {
            hoder.tv_title.setText(Html.fromHtml(mCtx.getString(R.string.asus_time_line_low_battery_mode_auto_clean,
                    lowBatteryModeData.getCount())));
        }
        setTextTime(lowBatteryModeData, hoder);
        hoder.leftIcon.setImageResource(ACHIEVEMENT_ICON_ARRAY[5]);
    }

    private void cleanBySelf(LowBatteryModeData lowBatteryModeData, ViewHoder hoder) {
        hoder.tv_title.setVisibility(View.VISIBLE);
        hoder.appIconLinearLayout.setVisibility(View.VISIBLE);
        hoder.tv_title_vice.setVisibility(View.GONE);
        hoder.tv_title_vice_2.setVisibility(View.GONE);
        hoder.tv_time.setVisibility(View.VISIBLE);
        String pkgStr = lowBatteryModeData.getPkgs();
        int pkgsSize = 0;
        if (pkgStr != null) {
            String[] pkgs = pkgStr.split(",");
            // The count is capped at 4 to match the four icon slots; 6 packages still show 4 in
            // the title.
            pkgsSize = pkgs.length > 4 ? 4 : pkgs.length;
        }

        hoder.tv_title.setText(Html.fromHtml(mCtx.getString(R.string.asus_time_line_low_battery_mode_clean_byself,
                pkgsSize)));
        setTextTime(lowBatteryModeData, hoder);
        loadAppIconToItemMode(lowBatteryModeData, hoder);
        hoder.leftIcon.setImageResource(ACHIEVEMENT_ICON_ARRAY[1]);
    }

    private void firstTimeOff(LowBatteryModeData lowBatteryModeData, ViewHoder hoder) {
        hoder.tv_title.setVisibility(View.VISIBLE);
        hoder.appIconLinearLayout.setVisibility(View.GONE);
        hoder.tv_title_vice.setVisibility(View.VISIBLE);
        hoder.tv_title_vice_2.setVisibility(View.GONE);
        // The first-off card shows a two-line subtitle joined with CRLF and hides the relative
        // time.
        hoder.tv_time.setVisibility(View.GONE);
        hoder.tv_title.setText(Html.fromHtml(mCtx.getString(R.string.asus_time_line_low_battery_mode_off_1)));
        hoder.tv_title_vice.setText(mCtx.getText(R.string.asus_time_line_low_battery_mode_off_2)
                + "\r\n" + mCtx.getText(R.string.asus_time_line_low_battery_mode_off_3));
        hoder.leftIcon.setImageResource(ACHIEVEMENT_ICON_ARRAY[2]);
    }

    private void firstTimeOn(LowBatteryModeData lowBatteryModeData, ViewHoder hoder) {
        hoder.tv_title.setVisibility(View.VISIBLE);
        hoder.appIconLinearLayout.setVisibility(View.GONE);
        hoder.tv_title_vice.setVisibility(View.VISIBLE);
        hoder.tv_title_vice_2.setVisibility(View.GONE);
        hoder.tv_title.setText(mCtx.getString(R.string.asus_time_line_low_battery_mode_open));
        hoder.tv_title_vice.setText(mCtx.getString(R.string.asus_time_line_low_battery_mode_open_first_titlevice));
        hoder.leftIcon.setImageResource(ACHIEVEMENT_ICON_ARRAY[3]);
    }

    private void cleanAchievement(LowBatteryModeData lowBatteryModeData, ViewHoder hoder) {
        hoder.tv_title.setVisibility(View.VISIBLE);
        hoder.appIconLinearLayout.setVisibility(View.GONE);
        hoder.tv_title_vice.setVisibility(View.GONE);
        hoder.tv_title_vice_2.setVisibility(View.GONE);
        hoder.tv_time.setVisibility(View.VISIBLE);
        int achievement = lowBatteryModeData.getCount();
        // A zero or negative count uses a different message without a number.
        if (achievement <= 0) {
            hoder.tv_title.setText(Html.fromHtml(mCtx.getString(R.string.asus_low_battery_mode_make_durable)));
        }else{
            hoder.tv_title.setText(Html.fromHtml(mCtx.getString(R.string.asus_time_line_low_battery_mode_achievement,
                    achievement)));
        }
        setTextTime(lowBatteryModeData, hoder);
        hoder.leftIcon.setImageResource(ACHIEVEMENT_ICON_ARRAY[0]);
    }

    private void cleanOpen(LowBatteryModeData lowBatteryModeData, ViewHoder hoder) {
        hoder.tv_title.setVisibility(View.VISIBLE);
        hoder.appIconLinearLayout.setVisibility(View.GONE);
        hoder.tv_title_vice.setVisibility(View.GONE);
        hoder.tv_title_vice_2.setVisibility(View.GONE);
        hoder.tv_time.setVisibility(View.VISIBLE);
        hoder.tv_title.setText(mCtx.getString(R.string.asus_time_line_low_battery_mode_open));
        setTextTime(lowBatteryModeData, hoder);
        hoder.leftIcon.setImageResource(ACHIEVEMENT_ICON_ARRAY[3]);
    }

    private void cleanClose(LowBatteryModeData lowBatteryModeData, ViewHoder hoder) {
        hoder.tv_title.setVisibility(View.VISIBLE);
        hoder.appIconLinearLayout.setVisibility(View.GONE);
        hoder.tv_title_vice.setVisibility(View.GONE);
        hoder.tv_title_vice_2.setVisibility(View.GONE);
        hoder.tv_time.setVisibility(View.VISIBLE);
        hoder.tv_title.setText(mCtx.getString(R.string.asus_time_line_low_battery_mode_close));
        setTextTime(lowBatteryModeData, hoder);
        hoder.leftIcon.setImageResource(ACHIEVEMENT_ICON_ARRAY[2]);
    }

    /**
     * 加载应用图标到item
     * @param lowBatteryModeData 数据
     * @param hoder 要填充的holder
     */
    private void loadAppIconToItemMode (LowBatteryModeData lowBatteryModeData, ViewHoder hoder) {
        String pkgs = lowBatteryModeData.getPkgs();
        // Fills the first min(4, n) icon slots in order. Remaining slots go INVISIBLE, so they
        // keep their space; with no package string the whole icon row is hidden.
        String[] pkgNameS = pkgs == null ? null : pkgs.split(",");
        if (pkgNameS != null && pkgNameS.length != 0) {
            for (int i = 0; i < hoder.autoCleanAppIcons.size(); i ++) {
                if (i < pkgNameS.length) {
                    hoder.autoCleanAppIcons.get(i).setVisibility(View.VISIBLE);
                    // Loads each icon asynchronously by package name as an installed-app icon.
                    BitmapLoader.getInstance().loadDrawable(hoder.autoCleanAppIcons.get(i)
                            , pkgNameS[i], BitmapLoader.TaskType.INSTALLED_APK);
                } else {
                    hoder.autoCleanAppIcons.get(i).setVisibility(INVISIBLE);
                }
            }
        } else {
            hoder.appIconLinearLayout.setVisibility(GONE);
        }
    }
    /**
     * Add time line data.
     */
    public void initTimeLine(List<LowBatteryModeData> lowBatteryModeDatas) {
        // Posting to mHandler makes the list change on the thread that created this view, the same
        // thread the adapter reads from.
        Message msg = new Message();
        msg.obj = lowBatteryModeDatas;
        msg.what = REFRESH_TIMELINE_INIT;
        mHandler.sendMessage(msg);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == REFRESH_TIMELINE_INIT) {
                mTimelineProgressbar.setVisibility(View.GONE);
                List<LowBatteryModeData> lbmd = (List<LowBatteryModeData>) msg.obj;
                // Inserting at size-1 keeps the placeholder last; the loading flag is cleared only
                // after the page is in place.
                mItemList.addAll(mItemList.size() - 1, lbmd);
                mLeftLine.setVisibility(View.VISIBLE);
                mAdapter.notifyDataSetChanged();
                mIsLoadingMore = false;
            } else if (msg.what == REFRESH_TIMELINE_ADD_CLICK_ITEM) {
                //只显示10条, 所以最后一条被移除
                int tempSize = mItemList.size();
                LowBatteryModeData lbm = (LowBatteryModeData) msg.obj;
                LowBatteryModeData firstdata = null;
                int firstType = -1;
                if (mItemList.size() > 0) {
                    firstdata = mItemList.get(0);
                    firstType = firstdata.getDataType();
                }

                /**
                 * 连续的手动打开关闭操作, 只更新第一条事件, 而不增加新的事件
                 */
                if (firstdata != null
                        && (lbm.getDataType() == 12
                        || lbm.getDataType() == 13)
                        && (firstType == 12
                        || firstType == 13)) {
                    firstdata.setDataType(lbm.getDataType());
                    firstdata.setOpTime(System.currentTimeMillis());
                    LBMDataWrapper.getInst().setTimeLineItemAnim(false);
                    firstdata.setFrom(2);
                    LBMDataWrapper.getInst().updateSaveData(firstdata);
                } else {
                    // The flag must be set before notifyDataSetChanged so the rebinding getView
                    // calls run the slide animation.
                    LBMDataWrapper.getInst().setTimeLineItemAnim(true);
                    mItemList.add(0, lbm);//add new Item
                    lbm.setFrom(4);
                    lbm.setOpTime(System.currentTimeMillis());
                    LBMDataWrapper.getInst().addSaveData(lbm);
                    // tempSize is the size before the insert, so index tempSize-1 is now the
                    // oldest real event and the placeholder stays last. With 9 events plus the
                    // placeholder (10), the insert gives 11 and removing index 9 leaves 10.
                    if (tempSize >= COUNT_TIME_LINE_LOAD_MORE) {
                        mItemList.remove(tempSize - 1);
                    }
                }
                mLeftLine.setVisibility(View.VISIBLE);
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 按操作类型添加一条时间轴事件
     */
    public void addNewItemBySelf(int type) {
        if (mLeftLine.getVisibility() == INVISIBLE) {
            mLeftLine.setVisibility(View.VISIBLE);
        }
        LowBatteryModeData lbm = new LowBatteryModeData();
        // Maps the caller's code to a data type: 1 to open (12), 2 to close (13), 4 to the
        // wrapper's current type with its app list, 8 to achievement (14) with the current count.
        // Any other code leaves the type as constructed.
        switch (type) {
            case 1:
                lbm.setDataType(12);
                break;
            case 2:
                lbm.setDataType(13);
                break;
            case 4:
                lbm.setDataType(LBMDataWrapper.getInst().getCurrDataType());
                StringBuffer sb = new StringBuffer();
                List<ProcessModel> tempPmList = LBMDataWrapper.getInst().getCurrAppData();
                // With no current apps nothing is posted, so no card is added.
                if (tempPmList == null || tempPmList.isEmpty()) {
                    return;
                }
                // Joins package names with commas, the format the card methods split on.
                for (int i = 0; i < tempPmList.size(); i ++) {
                    ProcessModel pm = tempPmList.get(i);
                    sb.append(pm.getPkgName());
                    if (i != tempPmList.size() - 1) {
                        sb.append(",");
                    }
                }
                lbm.setPkgs(sb.toString());
                break;
            case 8:
                lbm.setDataType(14);
                lbm.setCount(LBMDataWrapper.getInst().getAchieve());
                break;
            default:
                break;
        }
        lbm.setOpTime(System.currentTimeMillis());

        Message msg = new Message();
        msg.obj = lbm;
        msg.what = REFRESH_TIMELINE_ADD_CLICK_ITEM;
        mHandler.sendMessage(msg);
    }

    /**
     * Load more time line data from DB
     * keep the last item
     */
    @Override
    public void onFinish(List<LowBatteryModeData> lowBatteryModeDatas) {
        // An empty or null page ends paging and posts an empty list, which hides the progress bar.
        if (lowBatteryModeDatas == null || lowBatteryModeDatas.isEmpty()) {
            mIfCanLoadMore = false;
            lowBatteryModeDatas = new ArrayList<>();
        }
        //如果数据少于10条, 说明没有更多的数据啦
        if (lowBatteryModeDatas.size() < COUNT_TIME_LINE_LOAD_MORE) {
            mIfCanLoadMore = false;
        }
        // Reuses the append message, so a loaded page goes before the placeholder and clears the
        // loading flag.
        Message msg = new Message();
        msg.obj = lowBatteryModeDatas;
        msg.what = REFRESH_TIMELINE_INIT;
        mHandler.sendMessage(msg);
    }

    /**
     * Shows the time since the event as now minus its op time, formatted by
     * formatShortElapsedTime.
     */
    private void setTextTime(LowBatteryModeData lowBatteryModeData, ViewHoder hoder) {
        //所有开关的时间 , 相对于当前时间的时间差

        String tempTime = formatShortElapsedTime(mCtx, System.currentTimeMillis()
                - lowBatteryModeData.getOpTime());
        hoder.tv_time.setText(tempTime);
    }

    private final int SECONDS_PER_MINUTE = 60;
    private final int SECONDS_PER_HOUR = 60 * 60;
    private final int SECONDS_PER_DAY = 24 * 60 * 60;
    private final int MILLIS_PER_MINUTE = 60 * 1000;
    private final int MONTH_DAYS = 30;
    private final int YEAR_MONTHS = 12;
    /**
     * 格式化时间, 年, 月, 天, 小时, 分钟
     */
    public String formatShortElapsedTime(Context context, long millis) {
        // Breaks seconds into days, then remaining hours, then remaining minutes. Months are days
        // / 30 only above 30 days, and years are months / 12 only above 12 months. The largest
        // nonzero unit wins. For example, 45 days gives month 1, 360 days gives month 12, 400 days
        // gives year 1, and under 60 seconds gives the just-now text.
        long secondsLong = millis / 1000;

        int days = 0, hours = 0, minutes = 0, monthes = 0, years = 0;
        if (secondsLong >= SECONDS_PER_DAY) {
            days = (int)(secondsLong / SECONDS_PER_DAY);
            secondsLong -= days * SECONDS_PER_DAY;
        }
        if (secondsLong >= SECONDS_PER_HOUR) {
            hours = (int)(secondsLong/SECONDS_PER_HOUR);
            secondsLong -= hours*SECONDS_PER_HOUR;
        }
        if (secondsLong >= SECONDS_PER_MINUTE) {
            minutes = (int)(secondsLong/SECONDS_PER_MINUTE);
        }
        if (days > MONTH_DAYS) {
            monthes = days / MONTH_DAYS;
        }
        // The comparison is strict, so exactly 12 months is shown as 12 months, not a year.
        if (monthes > YEAR_MONTHS) {
            years = monthes / YEAR_MONTHS;
        }

        return years > 0 ? mCtx.getString(R.string.asus_time_line_low_battery_mode_time_year, years)
                : monthes > 0 ? mCtx.getString(R.string.asus_time_line_low_battery_mode_time_month, monthes)
                : days > 0 ? mCtx.getString(R.string.asus_time_line_low_battery_mode_time_day, days) :
                hours > 0 ? mCtx.getString(R.string.asus_time_line_low_battery_mode_time_hour, hours) :
                minutes < 1 ? mCtx.getString(R.string.asus_time_line_low_battery_mode_time_justnow) :
                mCtx.getString(R.string.asus_time_line_low_battery_mode_time_min, minutes);
    }

    /**
     * Sets the ListView's height in pixels directly through its RelativeLayout params.
     */
    public void changeTimelineHeigth(int height) {
        LayoutParams lp = (LayoutParams) mTimeLineListView.getLayoutParams();
        lp.height = height;
        mTimeLineListView.setLayoutParams(lp);
    }

    /**
     * Adapts mItemList, placeholder included, so getCount is the number of events plus one.
     */
    class MyTimeLineAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItemList.size();
        }

        @Override
        public Object getItem(int i) {
            return mItemList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int position) {
            int type = TYPE_ON_OFF_ACHIEVE_AUTO;
            if (position == mItemList.size() - 1) {
                type = TYPE_BOTTOM;
            } else {
                LowBatteryModeData lowBatteryModeData = mItemList.get(position);
                if (lowBatteryModeData != null) {
                    switch (lowBatteryModeData.getDataType()) {
                        case 1:
                        case 3:
                        case 7:
                        case 9:
                            type = TYPE_SELF_CLEAN;
                            break;
                        case 5:
                        case 6:
                        case 12:
                        case 13:
                        case 14:
                            type = TYPE_ON_OFF_ACHIEVE_AUTO;
                            break;
                        case 10:
                            type = TYPE_FIRST_ON;
                            break;
                        case 11:
                            type = TYPE_FIRST_OFF;
                            break;
                    }
                }
            }
            return type;
        }

        @Override
        public int getViewTypeCount() {
            // ListView requires every getItemViewType value to fall between 0 and this count minus
            // one; the TYPE_ fields produce exactly 0 to 4.
            return TYPE_COUNT;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHoder viewHoder;
            // The four icons are added in slot order, so list index i in autoCleanAppIcons matches
            // the i-th package in loadAppIconToItemMode.
            if (view == null) {
                viewHoder = new ViewHoder();
                view = View.inflate(mCtx, R.layout.time_line_layout_listview_item, null);
                viewHoder.tv_title = (TextView) view.findViewById(R.id.item_tv_title);
                viewHoder.tv_title_vice = (TextView) view.findViewById(R.id.item_tv_title_vice);
                viewHoder.tv_title_vice_2 = (TextView) view.findViewById(R.id.item_tv_title_vice_2);
                viewHoder.tv_time = (TextView) view.findViewById(R.id.item_tv_time);
                viewHoder.appIconLinearLayout = (LinearLayout) view.findViewById(R.id.cleanSelfAppIconLayout);
                viewHoder.leftIcon = (ImageView) view.findViewById(R.id.left_achivement_icon);
                viewHoder.autoCleanAppIcons.add((ImageView) view.findViewById(R.id.auto_clean_icon_1));
                viewHoder.autoCleanAppIcons.add((ImageView) view.findViewById(R.id.auto_clean_icon_2));
                viewHoder.autoCleanAppIcons.add((ImageView) view.findViewById(R.id.auto_clean_icon_3));
                viewHoder.autoCleanAppIcons.add((ImageView) view.findViewById(R.id.auto_clean_icon_4));
                viewHoder.bottomTv = (TextView) view.findViewById(R.id.bottomTextView);
                viewHoder.item_layout = (LinearLayout) view.findViewById(R.id.timelineItemLinearLayout);
                view.setTag(viewHoder);
            } else {
                viewHoder = (ViewHoder) view.getTag();
            }
            LowBatteryModeData tempLM = mItemList.get(position);
            showCard(tempLM, viewHoder, position);
            // Animation runs only when the wrapper's flag is set and the list is at its top, so
            // rows bound after scrolling away don't slide.
            boolean timeLineItemAnim = LBMDataWrapper.getInst().getTimeLineItemAnim();
            if (timeLineItemAnim && mCurrentFistVisible == 0) {
                if (view.getLayoutParams() == null) {
                    AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            AbsListView.LayoutParams.WRAP_CONTENT);
                    //布局参数为空时补上, 以便测量高度
                    view.setLayoutParams(layoutParams);
                }
                //只取一次, 因为一次只加一个card
                if (position == 0) {
                    // Uses the laid-out height when available and falls back to an unspecified
                    // measure for a fresh row.
                    mTranOffsetH = view.getMeasuredHeight();
                    if (mTranOffsetH <= 0) {
                        view.measure(0, 0);
                        mTranOffsetH = view.getMeasuredHeight();
                    }
                }
                // Called for each row bound while the flag is set, so all visible rows slide down
                // by the new card's height together.
                transAnim(view, position);
            }
            return view;
        }
    }

    /**
     * 列表项点击上报
     */
    private void addListViewItemClick() {
        // Reports each row click with a card type: 5 gives 2, 6 gives 1, 7 gives 3, 9 gives 4, 14
        // gives 5, and any other type keeps 1. Concatenating with "" turns a null package string
        // into the text "null".
        mTimeLineListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                LowBatteryModeData lbmd = mItemList.get(i);
                int cardType = 1;
                if (lbmd == null) {
                    new cmlite_lowpowermode_timelineclick().packname("").cardtype(cardType).click(1).report();
                } else {
                    switch (lbmd.getDataType()) {
                        case 5:
                            cardType = 2;
                            break;
                        case 6:
                            cardType = 1;
                            break;
                        case 7:
                            cardType = 3;
                            break;
                        case 9:
                            cardType = 4;
                            break;
                        case 14:
                            cardType = 5;
                            break;
                    }
                    new cmlite_lowpowermode_timelineclick().packname("" + lbmd.getPkgs()).cardtype(cardType).click(1).report();
                }
            }
        });
    }

    /**
     * 记录最后一个Item的高度, 用于底部留白.
     */
    public void changeLastItmeHigh(int height) {
        // Refreshing rebinds the spacer row so endItem can apply the new height.
        mLastItemHeight = height;
        mAdapter.notifyDataSetChanged();
    }
}
