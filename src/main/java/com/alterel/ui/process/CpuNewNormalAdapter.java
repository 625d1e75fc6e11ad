/*
 * Feeds an expandable list in which each group bundles CpuNormalModel rows under a header showing
 * up to four app icons, a bold title and a count line. setData appends one group per non-empty
 * call and refreshes the view. The title text depends on the mIsCpuTempHigh flag as read at bind
 * time. Group and child rows are inflated once and reused through view holders, and every returned
 * row is tagged, through JunkWrapLayout, with its display name, group position and child position.
 */
package com.alterel.ui.process;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.func.cache.BitmapLoader;
import com.alterel.func.cache.LabelNameUtil;
import com.alterel.ui.common.UIUtils;
import com.alterel.ui.junk.JunkWrapLayout;
import com.alterel.ui.widget.IconView;
import com.alterel.ui.widget.PinnedHeaderExpandableListView;
import com.ixvatra.security.util.HtmlUtil;
import com.speed.booster.cn.R;

import java.util.ArrayList;
import java.util.List;

public class CpuNewNormalAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpandableListView.PinnedHeaderAdapter{

    /**
     * One entry per successful setData call; nothing here removes groups.
     */
    private List<CpuNormalGroupModel> mData;
    private Context mContext;
    private boolean mIsCpuTempHigh = false;

    /**
     * icons holds at most four package names taken from the front of childs, for the header icon
     * strip.
     */
    class CpuNormalGroupModel{
        ArrayList<String> icons;
        List<CpuNormalListAdapter.CpuNormalModel> childs;
    }

    class GroupViewHolder{
        IconView iconView;
        TextView titletv;
        TextView descTv1;
        TextView descTv2;
        View contentView;
        View arrowView;
        View lineView;
    }
    class ChildViewHolder{
        ImageView appIcon;
        ImageView dividerView;
        TextView appNameTv;
    }

    public CpuNewNormalAdapter(Context context){
        mContext = context;
        mData = new ArrayList<CpuNormalGroupModel>();
    }

    /**
     * Does not call notifyDataSetChanged, so the new title shows only when group rows are next
     * rebound.
     */
    public void setCpuTempHigh(boolean isCpuTempHigh){
        mIsCpuTempHigh = isCpuTempHigh;
    }

    /**
     * Null or empty input is ignored. Example: six models give one group with all six as children,
     * and icons holding the first four package names, since the loop stops once four are
     * collected. The icon list is cloned (a shallow ArrayList copy) before the working list is
     * cleared, so the group keeps its own list.
     */
    public void setData(List<CpuNormalListAdapter.CpuNormalModel> normalModels){
        if(normalModels == null || normalModels.isEmpty()){
            return;
        }
        CpuNormalGroupModel model= new CpuNormalGroupModel();
        model.childs = normalModels;
        ArrayList<String> icons = new ArrayList<String>();
        for(CpuNormalListAdapter.CpuNormalModel m:normalModels){
            if(icons.size()>=4) break;
            icons.add(m.pkgName);
        }
        model.icons = (ArrayList<String>) icons.clone();
        icons.clear();
        mData.add(model);
        notifyDataSetChanged();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Positions past the end report zero children; childs is never null here because setData
        // only stores non-empty lists.
        if(groupPosition<mData.size()){
            List<CpuNormalListAdapter.CpuNormalModel> childs = mData.get(groupPosition).childs;
            return childs.size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if(groupPosition<mData.size()){
            return mData.get(groupPosition);
        }
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null for an out-of-range group or child index instead of throwing; getChildView
        // then skips binding.
        if(groupPosition<mData.size()){
            CpuNormalGroupModel group = mData.get(groupPosition);
            if(group==null) return null;
            if(group.childs.size()<=childPosition) return null;
            return group.childs.get(childPosition);
        }
        return null;
    }

    @Override
    public int getGroupCount() {
        return mData.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        GroupViewHolder Holder;

        // The inflated layout's root must be a JunkWrapLayout, since the view is cast to it before
        // returning; the holder is kept as the tag so recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cpu_normal_list_item_group, null);
            Holder = new GroupViewHolder();
            Holder.iconView = (IconView)convertView.findViewById(R.id.cpu_normal_group_icon);
            Holder.titletv = (TextView)convertView.findViewById(R.id.cpu_normal_group_title);
            Holder.descTv1 = (TextView)convertView.findViewById(R.id.cpu_normal_group_desc1);
            Holder.descTv2 = (TextView)convertView.findViewById(R.id.cpu_normal_group_desc2);

            Holder.contentView = convertView.findViewById(R.id.cpu_normal_group_content);
            Holder.arrowView = convertView.findViewById(R.id.cpu_normal_group_arrow);
            Holder.lineView = convertView.findViewById(R.id.cpu_normal_group_line);

            convertView.setTag(Holder);
        } else {
            Holder = (GroupViewHolder) convertView.getTag();
        }

        // The arrow and line show only while the group is expanded; both branches set visibility
        // because a recycled row carries its previous state.
        if (!isExpanded) {
            Holder.arrowView.setVisibility(View.INVISIBLE);
            Holder.lineView.setVisibility(View.INVISIBLE);
        } else {
            Holder.arrowView.setVisibility(View.VISIBLE);
            Holder.lineView.setVisibility(View.VISIBLE);
        }

        CpuNormalGroupModel model = (CpuNormalGroupModel)getGroup(groupPosition);
        if(model!=null){
            if(model.icons!=null){
                Holder.iconView.setPackages2(model.icons);
            }

            // Both titles go through HtmlUtil.fmtB and Html.fromHtml; the text of this view is
            // later read back as the row's item name.
            if(mIsCpuTempHigh){
                String desc1 = mContext.getResources().getString(R.string.cpu_normal_process_title);
                String desc1str = HtmlUtil.fmtB(desc1);
                Holder.descTv1.setText(Html.fromHtml(desc1str));
            }else{
                String desc1 = mContext.getResources().getString(R.string.cpu_normal_process_normal_title);
                String desc1str = HtmlUtil.fmtB(desc1);
                Holder.descTv1.setText(Html.fromHtml(desc1str));
            }

            String desc2 = mContext.getResources().getString(R.string.cpu_normal_process_desc1);
            // The count format receives the number of children as a string, for example "6" for
            // six models.
            Holder.descTv2.setText(String.format(desc2,String.valueOf(model.childs.size())));
        }
        
        // A child position of -1 marks this row as a group header, while child rows pass their
        // real index.
        JunkWrapLayout layout = (JunkWrapLayout) convertView;
        layout.setItemName(String.valueOf(Holder.descTv1.getText()));
        layout.setGroupPosition(groupPosition);
        layout.setChildPosition(-1);
        convertView = layout;
        return convertView;
    }

    /**
     * The pinned-header hooks are empty, getIsHaveHeader returns false and getPinnedHeaderState
     * returns 0 for every group.
     */
    @Override
    public void configurePinnedHeader(View header, int position) {

    }

    @Override
    public void configureheaderBtn(View headerView, float offsetX, float offsetY) {

    }

    @Override
    public boolean getIsHaveHeader(int position) {
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder Holder;

        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cpu_normal_list_item_child, null);
            Holder = new ChildViewHolder();

            Holder.appIcon = (ImageView)convertView.findViewById(R.id.cpu_normal_child_icon);
            Holder.appNameTv = (TextView)convertView.findViewById(R.id.cpu_normal_child_label);
            Holder.dividerView = (ImageView)convertView.findViewById(R.id.cpu_normal_child_divider);
            convertView.setTag(Holder);
        } else {
            Holder = (ChildViewHolder) convertView.getTag();
        }
        // Visibility is reset first because a recycled row may have had its divider hidden; only
        // the first child of a group hides it.
        Holder.dividerView.setVisibility(View.VISIBLE);
        if(childPosition==0){
            Holder.dividerView.setVisibility(View.INVISIBLE);
        }else{
            Holder.dividerView.setBackgroundResource(R.drawable.junk_item_child_divider);
            UIUtils.fixBackgroundRepeat(Holder.dividerView);
        }
        CpuNormalListAdapter.CpuNormalModel model = (CpuNormalListAdapter.CpuNormalModel)getChild(groupPosition, childPosition);
        // A null model leaves the recycled icon and label showing whatever they held before.
        if(model!=null){
            BitmapLoader.getInstance().loadDrawable(Holder.appIcon, model.pkgName, BitmapLoader.TaskType.INSTALLED_APK);
            Holder.appNameTv.setText(LabelNameUtil.getInstance().getLabelNameOut(model.pkgName, null));
        }

        JunkWrapLayout layout = (JunkWrapLayout) convertView;
        layout.setItemName(String.valueOf(Holder.appNameTv.getText()));
        layout.setGroupPosition(groupPosition);
        layout.setChildPosition(childPosition);
        convertView = layout;
        return convertView;
    }

	@Override
	public int getPinnedHeaderState(int groupPosition,
			int firstVisibleItemPosition) {
		return 0;
	}
}
