/*
 * Shows a full-screen popup with a title and a list of checkbox options, each carrying an integer
 * id chosen by the caller. Callers build it with the constructor, then call setTitle, addOption
 * for each row and setCallback, and show it through the PopupWindow methods. The adapter reads the
 * shared mOptions list; tapping a checkbox writes the new state into that row and reports its id
 * and state through IOnCheckCallback. The back key or a tap on the root layout dismisses the
 * popup.
 */
package com.alterel.settings;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.util.DimenUtils;
import com.alterel.util.PhonePadUtils;
import com.ixvatra.security.MoSecurityApplication;
import com.speed.booster.cn.R;

import java.util.ArrayList;
import java.util.List;

public class SettingMultiOptionDlg extends PopupWindow {

    private View mLayout               = null;
    /**
     * Listener told about each checkbox tap; it may stay null, in which case taps only update the
     * stored state.
     */
    private IOnCheckCallback mCB       = null;

    public interface IOnCheckCallback {
        public void onCheckStatusChanged(int id,boolean checked);
    }
    /**
     * Row model; mChecked holds the state that getView copies onto a recycled CheckBox, so choices
     * survive scrolling.
     */
    private static class OptionItem{
        int mID;
        String mName;
        String mInfo;
        boolean mChecked;

        public OptionItem(String ct,String info,int id,boolean checked){
            mName = ct;
            mInfo = info;
            mID = id;
            mChecked = checked;
        }
    }

    private List<OptionItem> mOptions = new ArrayList<OptionItem>();
    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated with the application context and reused when convertView is given;
            // every field is rebound below because a recycled view still shows its previous row.
            if(convertView == null) {
                convertView = LayoutInflater.from(MoSecurityApplication.getInstance()).inflate(R.layout.setting_multi_option_item,null);
            }
            final OptionItem item = mOptions.get(position);
            CheckBox cb = (CheckBox)convertView.findViewById(R.id.option_btn);
            TextView tvTitle = (TextView)convertView.findViewById(R.id.option_btn_title);
            tvTitle.setText(item.mName);
            TextView tvInfo = (TextView)convertView.findViewById(R.id.option_btn_info);
            tvInfo.setText(item.mInfo);
            cb.setChecked(item.mChecked);
            // A new listener is set on every bind so that the captured item matches the row a
            // recycled view now shows.
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox)v;
                    item.mChecked = cb.isChecked();
                    if(mCB != null){
                        mCB.onCheckStatusChanged(item.mID,item.mChecked);
                    }
                }
            });
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return mOptions.get(position);
        }

        @Override
        public int getCount() {
            return mOptions.size();
        }
    };

    public SettingMultiOptionDlg(Activity activity) {
        super(
                // Inflate layout
                android.view.LayoutInflater.from(
                        MoSecurityApplication.getInstance().getApplicationContext()).inflate(
                        R.layout.setting_multi_option_layout, null), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mLayout = super.getContentView();
        LinearLayout lineLayout = (LinearLayout)mLayout.findViewById(R.id.setting_muloption);
        // Width is the screen width times a ratio chosen from the activity's requested
        // orientation, truncated to int: 1080 px at a ratio of 0.85 gives 918 px. Height wraps the
        // content and the panel is centered.
        int screenWidth = DimenUtils.getScreenWidth();
        float widthRatio = PhonePadUtils.getInstance().getDialogWidthRatio(activity.getRequestedOrientation());

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(screenWidth * widthRatio), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        lineLayout.setLayoutParams(layoutParams);

        // Focusable so the popup receives the back key handled in initView.
        this.setFocusable(true);
        initView();
    }

    public void setCallback(IOnCheckCallback cb){
        mCB = cb;
    }

    public void setTitle(String title){
        TextView titleView = (TextView)mLayout.findViewById(R.id.option_title);
        titleView.setText(title);
    }

    /**
     * Rows keep insertion order and ids are not checked, so two rows added with the same id report
     * the same id; notifyDataSetChanged refreshes a list that is already showing.
     */
    public void addOption(String ct,String info,int id,boolean checked){
        mOptions.add(new OptionItem(ct,info, id,checked));
        mAdapter.notifyDataSetChanged();
    }

    private void initView(){
        // The content view must be focusable in touch mode for its key listener to receive the
        // back key.
        mLayout.setFocusableInTouchMode(true);
        mLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean bReturn = false;
                // Acting only on ACTION_DOWN keeps a single back press from being handled twice.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dismiss();
                    bReturn = true;
                }
                return bReturn;
            }
        });

        //设置事件监听
        mLayout.findViewById(R.id.root_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that reaches the full-screen root layout closes the popup.
                int nId = v.getId();
                if (R.id.root_layout == nId) {
                    dismiss();
                }
            }
        });

        // The adapter is attached once here; later addOption calls refresh it through
        // notifyDataSetChanged.
        ListView listView = (ListView)mLayout.findViewById(R.id.option_cg);
        listView.setAdapter(mAdapter);
    }
}
