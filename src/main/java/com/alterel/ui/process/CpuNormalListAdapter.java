/*
 * Feeds a flat list of CpuNormalModel rows, each showing an app icon, a label and, outside
 * recent-data mode, the over-percent figure. updateListData appends to the held list and
 * refreshes. sortByOverPecent orders a caller-supplied list by overPercent, highest first, and
 * does nothing in recent-data mode. setIsRecentData therefore changes both sorting and row layout,
 * so it needs to be set before sorting and binding.
 */
package com.alterel.ui.process;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.func.cache.BitmapLoader;
import com.alterel.func.cache.LabelNameUtil;
import com.speed.booster.cn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Cpu正常的数据的数据列表
 */

public class CpuNormalListAdapter extends BaseAdapter {
    
    private Context mContext;
    private List<CpuNormalModel> mNormalList = null;
    private boolean mIsRecentData = false;


    class ViewHolder {
        View contentView;
        ImageView iconImg;
        TextView nameTv;
        TextView cpuusageTv;
    }
    
    /**
     * Adds overPercent, shown as a percentage and used for sorting, and a hasClicked flag that is
     * not read in this adapter.
     */
    public static class CpuNormalModel extends CpuCheckUtils.CpuData{
        public int overPercent;
        public boolean hasClicked;
    }

    public CpuNormalListAdapter(Context context) {
        mContext = context;
        mNormalList = new ArrayList<CpuNormalModel>();
    }

    /**
     * Appends rather than replaces, so repeated calls pile up rows; null or empty input triggers
     * no refresh.
     */
    public void updateListData(List<CpuNormalModel> normalList) {
        if (null != normalList && !normalList.isEmpty()) {
            mNormalList.addAll(normalList);
            notifyDataSetChanged();
        }
    }

    /**
     * Sorts the list passed in, not mNormalList. Example: overPercent 30 against 50 gives s = -20,
     * so compare returns 1 and the 50 row goes first; a null entry compares as equal to anything.
     */
    public void sortByOverPecent(List<CpuNormalModel> normalList){
        if(null == normalList || normalList.isEmpty()) return;
        if(mIsRecentData) return;
        Comparator<CpuNormalModel> com = new Comparator<CpuNormalModel>(){
            @Override
            public int compare(CpuNormalModel lhs, CpuNormalModel rhs) {
                int ret = 0;
                if(lhs==null||rhs==null) return ret;
                
                int s = lhs.overPercent - rhs.overPercent;
                if(s<0){
                    ret = 1;
                }else if(s>0){
                    ret = -1;
                }
                return ret;
            }
        }; 
        Collections.sort(normalList,com);
    }
    
    public void setIsRecentData(boolean isRecentData){
        mIsRecentData = isRecentData;
    }
    
    @Override
    public int getCount() {
        return mNormalList.size();
    }

    @Override
    public CpuNormalModel getItem(int position) {
        CpuNormalModel model = null;
        // Out-of-range positions return null, which getView treats as nothing to bind.
        if(position>=0&&position<mNormalList.size()){
            model = mNormalList.get(position);
        }
        return model;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder Holder;

        if (null == convertView) {
            Holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cpu_normal_list_row_item, null);
            Holder.contentView = convertView.findViewById(R.id.childLayout);
            Holder.iconImg = (ImageView)convertView.findViewById(R.id.cpu_normal_row_icon_img);
            Holder.nameTv = (TextView)convertView.findViewById(R.id.cpu_normal_row_name_tv);
            Holder.cpuusageTv = (TextView)convertView.findViewById(R.id.cpu_normal_row_cpuusage_tv);

            convertView.setTag(Holder);
        } else {
            Holder = (ViewHolder)convertView.getTag();
        }

        CpuNormalModel model = getItem(position);

        if(model!=null){
            String pckageName = null;

            // Recent-data rows hide the usage text and take the group background; other rows fill
            // the usage text from overPercent, so 45 becomes "45%" inserted into the format
            // string.
            if(mIsRecentData){
                pckageName = model.pkgName;
                
                Holder.cpuusageTv.setVisibility(View.GONE);
                Holder.contentView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_group_bg));
            }else{
                pckageName = model.pkgName;

                String text1 = model.overPercent + "%";

                String text2 = mContext.getString(R.string.cpu_normal_item_detail_abnormal_desc);
                text2 = String.format(text2,text1);
                Holder.cpuusageTv.setText(Html.fromHtml(text2));
            }
            // The icon load is skipped for a null or empty package name, leaving a recycled row's
            // old icon in place.
            if (!TextUtils.isEmpty(pckageName)) {
                BitmapLoader.getInstance().loadDrawable(Holder.iconImg, pckageName, BitmapLoader.TaskType.INSTALLED_APK);
            }
            // One fixed package name gets its label from a string resource instead of the
            // looked-up app label.
            if(!TextUtils.isEmpty(pckageName) && pckageName.equals("com.xiaomi.gamecenter")){
                Holder.nameTv.setText(R.string.cpu_xiaomi_game_center);
            }else{
                Holder.nameTv.setText(LabelNameUtil.getInstance().getLabelNameOut(pckageName, null));
            }
        }
        return convertView;
    }

}
