/*
 * Backs an expandable, pinned-header ranking list where each group is one batch of ranking items
 * and each child row shows one app's rank, icon, name, handled status, start count and unused-days
 * tip. Callers build it with addGroup, call expandAll on the list view, and call detach when done,
 * which empties every group and drops the context and callback. Group titles and the pinned header
 * share one programmatic layout from the nested Utils class, found by the
 * abnormal_ranking_list_group_tv id. Row clicks go to the ICallback set by setCallback.
 */
package com.alterel.process.abnormaldetection.rankinglist;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterel.func.cache.BitmapLoader;
import com.alterel.process.abnormaldetection.AbnormalDetectionUtils;
import com.alterel.ui.widget.PinnedHeaderExpandableListView;
import com.alterel.util.DimenUtils;
import com.speed.booster.cn.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * (unified)异常自启排行榜数据适配器
 *   功能依赖:
 *     1.依赖自定义 {@link com.alterel.ui.widget.PinnedHeaderExpandableListView.PinnedHeaderAdapter} 接口实现设计
 *     2.依赖于各个TAB的 {@link com.alterel.process.abnormaldetection.rankinglist.AbnormalRankingActivity} 实现监听
 */
final class AbnormalRankingAdapter extends BaseExpandableListAdapter
                                   implements PinnedHeaderExpandableListView.PinnedHeaderAdapter {
    /**
     * Holds one group per accepted addGroup call, in call order; a group's index here is its group
     * position in the list.
     */
    private final List<AbnormalRankingGroup> mGroupList   = new ArrayList<AbnormalRankingGroup>();
    private																Context          mContext     ;
    private																boolean          mRootSurface ;
    /**
     * Receives row clicks; while it is null (never set, or after detach) clicks do nothing.
     */
    private																ICallback        mCallback    ;
    
    public AbnormalRankingAdapter(Context context) {
        mContext = context ;
    }
    
    public void setCallback (ICallback callback) {
        mCallback = callback ;
    }
    
    public void setRootSurface( boolean rootSurface ) {
        mRootSurface = rootSurface ;
    }
    
    /* package */public void addGroup( List<IAbnormalRankingData> dataList ) {
        // A null or empty list adds no group, but a list holding only nulls still adds an empty
        // group, which shows a title with no rows. Items keep the caller's order: the adapter
        // never sorts, so the rank numbers shown follow the list order.
        if( dataList == null || dataList.isEmpty() ) {
            return ;
        }
        AbnormalRankingGroup group = new AbnormalRankingGroup();
        for( IAbnormalRankingData data : dataList ) {
            if( data == null ) {
                continue ;
            }
            group.addData(data);
        }
        mGroupList.add(group);
    }
    
    /* package */public void expandAll( ExpandableListView listView ) {
        if( listView == null ) {
            return ;
        }
        // Expands positions 0 to getGroupCount()-1, so it only covers groups added before the
        // call.
        final int groupCount = getGroupCount();
        for( int i = 0; i < groupCount; ++ i ) {
            listView.expandGroup(i);
        }
    }
    
    /* package */public void detach() {
        // Clears each group's own list before dropping the groups, so anyone still holding a group
        // reference sees it empty. Afterwards every count reads zero; mContext is null, so no view
        // may be bound after this.
        for( AbnormalRankingGroup group : mGroupList ) {
            group.clear();
        }
        mGroupList.clear();
        mContext  = null ;
        mCallback = null ;
    }
    
    /**
     * Any negative group position hides the header, group 0 shows it, and every later group
     * reports the pushed-up state, so only the first group's header is treated as fully shown.
     */
    @Override
    public int getPinnedHeaderState( int groupPosition, int childPosition ) {
        // 0: 隐藏, 1: 显示, 2: 被推上
        return (groupPosition < 0) ? 0
             : (groupPosition > 0) ? 2
             : 1 ;
    }
    
    /**
     * Expects a header built by Utils.createPinnedHeaderView, since it looks up the shared title
     * id and would get null from any other layout.
     */
    @Override
    public void configurePinnedHeader( View headerView, int groupPosition ) {
        final TextView tv = (TextView) headerView.findViewById(R.id.abnormal_ranking_list_group_tv);
        tv.setText(getGroupDesc(groupPosition));
        tv.setCompoundDrawablesWithIntrinsicBounds( mContext.getResources().getDrawable(R.drawable.result_ico_top_rate), null, null, null);
    }
    
    @Override
    public void configureheaderBtn( View headerView, float x, float y ) {
        //不需要
    }
    
    @Override
    public boolean getIsHaveHeader (int groupPosition) {
        return true ;
    }
    
    @Override
    public int getGroupCount() {
        return mGroupList.size();
    }

    @Override
    public int getChildrenCount( int groupPosition ) {
        // Out-of-range positions resolve to a null group and so report zero children instead of
        // throwing.
        final AbnormalRankingGroup group = getGroup(groupPosition);
        return (group == null) ? 0 : group.size();
    }

    @Override
    public AbnormalRankingGroup getGroup( int groupPosition ) {
        // Bounds-checked so callers get null rather than an IndexOutOfBoundsException for bad
        // positions.
        return (groupPosition < 0 || groupPosition >= getGroupCount()) ? null : mGroupList.get(groupPosition);
    }

    @Override
    public IAbnormalRankingData getChild( int groupPosition, int childPosition ) {
        final AbnormalRankingGroup group = getGroup(groupPosition);
        return (group == null) ? null : group.getData(childPosition);
    }

    @Override
    public long getGroupId( int groupPosition ) {
        return groupPosition;
    }

    @Override
    public long getChildId( int groupPosition, int childPosition ) {
        // Builds a flat index across all groups by adding the sizes of the groups before this one.
        // Example: with groups of 4 and 3 items, child 2 of group 1 gets 4 + 2 = 6. Ids shift when
        // groups change, which matches hasStableIds returning false.
        int offset = 0 ;
        for(int i = 0; i < groupPosition; ++ i) {
            offset += getChildrenCount(i);
        }
        return offset + childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false ;
    }

    @Override
    public View getGroupView( int groupPosition, boolean isExpanded, View convertView, ViewGroup parent ) {
        final GroupViewHolder holder ;
        // A new group view comes from Utils.createGroupView, not XML; the holder caches its title
        // view so recycled views skip the lookup. The title and icon are set on every bind because
        // a recycled view may belong to another group.
        if( convertView == null ) {
            convertView = Utils.createGroupView(mContext) ;
            holder      = new GroupViewHolder();
            holder.titleTv = (TextView) convertView.findViewById(R.id.abnormal_ranking_list_group_tv);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.titleTv.setText(getGroupDesc(groupPosition));
        holder.titleTv.setCompoundDrawablesWithIntrinsicBounds( mContext.getResources().getDrawable(R.drawable.result_ico_top_rate), null, null, null);
        return convertView ;
    }
    
    @Override
    public View getChildView( int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent ) {
        // Returning null for a bad group or child position gives the list no row view for that
        // slot.
        final AbnormalRankingGroup group = getGroup(groupPosition);
        if( (group == null) ) {
            return null ;
        }
        final IAbnormalRankingData data = group.getData(childPosition);
        if( (data == null) ) {
            return null ;
        }
        final ChildViewHolder holder ;
        if( convertView == null ) {
            convertView = LayoutInflater.from(mContext).inflate( R.layout.abnormal_ranking_list_child_layout, null);
            holder = new ChildViewHolder() ;
            holder.cornerTv        = (TextView) convertView.findViewById(R.id.cornerTv) ;
            holder.iconIv          = (ImageView) convertView.findViewById(R.id.iconIv) ;
            holder.titleTv         = (TextView) convertView.findViewById(R.id.titleTv) ;
            holder.subtitleTv      = (TextView) convertView.findViewById(R.id.subtitleTv) ;
            holder.usedtimeTv         = (TextView) convertView.findViewById(R.id.usedtimeTv) ;
            convertView.setTag(holder);
        } else {
            holder =(ChildViewHolder)convertView.getTag() ;
        }
        // Positions 0, 1 and 2 get the red flag and the rest gray; the number shown is one-based,
        // so position 0 reads 1.
        holder.cornerTv.setBackgroundResource( (childPosition < 3) ? R.drawable.boost_tag_ranking_flag_red : R.drawable.boost_tag_ranking_flag_gray );
        holder.cornerTv.setText( String.valueOf(childPosition + 1) );
        BitmapLoader.getInstance().loadDrawable( holder.iconIv, data.getPkgName(), BitmapLoader.TaskType.INSTALLED_APK);
        holder.titleTv.setText(data.getAppName());
        // Only the two handled statuses get a prefix; DEFAULT and UNHANDLED add nothing in front
        // of the count text.
        final String preHandleDesc;
        if( data.getStatus() == IAbnormalRankingData.Status.HANDLED_STOPPKG ) {
            preHandleDesc = mContext.getString(R.string.boost_tag_abnormal_ranking_tag_stop) ;
        } else if( data.getStatus() == IAbnormalRankingData.Status.HANDLED_UNINSTALL ) {
            preHandleDesc =  mContext.getString(R.string.boost_tag_abnormal_ranking_tag_uninstall) ;
        }else {
            preHandleDesc = "" ;
        }
        // The count is wrapped in a red HTML color tag before formatting, and the prefix and
        // sentence are joined first so Html.fromHtml parses the whole string at once.
        final String handleDesc =  mContext.getString( R.string.boost_tag_abnormal_ranking_act_list_item_desc,
                AbnormalDetectionUtils.DescHelper.wrapHtmlRedColorTag(String.valueOf(data.getTotal())));
    	String allDesc = preHandleDesc + handleDesc;
        holder.subtitleTv.setText(Html.fromHtml(allDesc));
        
        // The larger threshold is checked first so it wins. Example: 40 unused days shows the
        // 30-day tip, 10 days the 7-day tip, 3 days hides the view. The GONE branch is needed
        // because a recycled row may still show a tip from a previous item.
        if(data.getUnunsedDays()>=AbnormalRankingDataImpl.UNUSED_DAYS_LEVEL_2){
        	holder.usedtimeTv.setVisibility(View.VISIBLE) ;
        	holder.usedtimeTv.setText(mContext.getText(R.string.boost_tag_abnormal_ranking_tip_unuseddays_2)) ;
        }else if(data.getUnunsedDays()>=AbnormalRankingDataImpl.UNUSED_DAYS_LEVEL_1){
        	holder.usedtimeTv.setVisibility(View.VISIBLE) ;
        	holder.usedtimeTv.setText(mContext.getText(R.string.boost_tag_abnormal_ranking_tip_unuseddays_1)) ;
        }else {
        	holder.usedtimeTv.setVisibility(View.GONE) ;
        }
        
        // A fresh listener is set on each bind so it captures this row's data; reusing the old one
        // would report the item previously shown in a recycled view.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                if( mCallback != null ) {
                    // 点击回调到 activity 中
                    mCallback.onItemClick(data);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable through the list; clicks go through the row's own listener set
        // in getChildView.
        return false;
    }

    private CharSequence getGroupDesc( int groupPosition ) {
        final AbnormalRankingGroup group = getGroup(groupPosition);
        if( group == null ) {
            return null ;
        }
        // Sums getTotal() over every item in the group; an empty group gives 0.
        int totalHandles = 0;
        Iterator<IAbnormalRankingData> itor = group.iterator();
        if( itor != null ) {
            while( itor.hasNext() ) {
                final IAbnormalRankingData data = itor.next();
                totalHandles += data.getTotal() ;
            }
        }
        // The day count is the group's window length in whole days, which AbnormalRankingGroup
        // fixes to the statistics period at construction. Example: a 7-day period gives 7 days in
        // millis divided by DAY_IN_MILLIS = 7. The sum is colored #DB4236 before the format string
        // is parsed as HTML.
        return Html.fromHtml(mContext.getString(R.string.boost_tag_abnormal_ranking_act_list_group_r1,
                AbnormalDetectionUtils.DescHelper.wrapHtmlColorTag("#DB4236",String.valueOf(totalHandles) ),
                (group.getLastMillis() - group.getFirstMillis()) / DateUtils.DAY_IN_MILLIS ));
    }
    
    /**
     * Caches the child row's views in the row's tag so getChildView looks them up only when it
     * inflates a new row.
     */
    private class ChildViewHolder {
        TextView  cornerTv ;
        ImageView iconIv ;
        TextView  titleTv ;
        TextView  subtitleTv ;
        TextView  usedtimeTv ;
    }
    
    private class GroupViewHolder {
        TextView titleTv ;
    }

    public static interface ICallback {
        void onItemClick( IAbnormalRankingData data );
    }
    
    /**
     * Builds the group title and pinned header in code. The only difference between them is the
     * background color, so both work with the same title-id lookup.
     */
    public static final class Utils {
        /**
         * Returns the variant with a white background, for use as the pinned header passed to
         * configurePinnedHeader.
         */
        public static LinearLayout createPinnedHeaderView( Context context ) {
            if( context == null ) {
                return null ;
            }
            return createGroupView(context, true);
        }
        
        private static LinearLayout createGroupView( Context context ) {
            if( context == null ) {
                return null ;
            }
            return createGroupView(context, false);
        }
        
        /**
         * 创建 GroupView
         * @param context
         * @param isTop 是否为悬停头部
         * @return
         */
        private static LinearLayout createGroupView( Context context, boolean isTop ) {
            // Layout is a vertical LinearLayout 40dp tall with 16dp side padding: a 0.5dp divider
            // on top, then a single-line title filling the rest. isTop picks white for the pinned
            // header, light gray for in-list group rows.
            if( context == null ) {
                return null ;
            }
            // 布局容器
            final LinearLayout root = new LinearLayout( context );
            // 布局参数
            final AbsListView.LayoutParams rlp = new AbsListView.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, 
                                                                               DimenUtils.dp2px(40) );
            root.setLayoutParams(rlp);
            // 填充区
            final int pdHorizontal = DimenUtils.dp2px(16) ;
            root.setPadding( pdHorizontal, 0, pdHorizontal, 0);
            // 设置背景色方案一
            root.setBackgroundColor(isTop ? 0xffffffff : Color.parseColor("#ffededed")) ;
            
            root.setOrientation(LinearLayout.VERTICAL);
            // 顶部分割线
            final View splitLineTv = new View( context );
            // 分割线布局参数
            final LinearLayout.LayoutParams splitLineLp = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                         DimenUtils.dp2px(0.5f) );
            splitLineTv.setLayoutParams(splitLineLp);
            splitLineTv.setBackgroundColor(0x28263238);
            root.addView(splitLineTv);
            
            // 分割处理tv
            final TextView tv = new TextView(context);
            // This id is how configurePinnedHeader and getGroupView find the title, so it must
            // stay in step with those lookups.
            tv.setId(R.id.abnormal_ranking_list_group_tv);
            // 布局参数
            final LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tv.setLayoutParams(tvLp);
            // 基本属性设置
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setCompoundDrawablePadding(DimenUtils.dp2px(5));
            tv.setSingleLine(true);
            tv.setTextColor(Color.parseColor("#96999B"));
            // With no unit given, setTextSize treats 14 as scaled pixels.
            tv.setTextSize(14);
            root.addView(tv);

            return root ;
        }
    }
}
