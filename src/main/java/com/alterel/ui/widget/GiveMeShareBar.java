/*
 * Row of share buttons filled from ShareHelper's list of share targets, built on
 * SimpleLinearLayout through its getView, initViews and getParams overrides. initViews clears
 * share info, fetches the list, binds one button per entry and then runs initExtra and initText.
 * Those two, like startShare, do nothing here and can be overridden.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.util.DimenUtils;
import com.alterel.util.ShareHelper;
import com.speed.booster.cn.R;

import java.util.ArrayList;
import java.util.List;

public class GiveMeShareBar extends SimpleLinearLayout {
    
    TextView mRankText ;
    TextView mShareTips ;
    
    public GiveMeShareBar(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public GiveMeShareBar(Context context, Bundle params) {
        super(context, params);
    }
    
    public GiveMeShareBar(Context context) {
        super(context);
    }
    
    
    @Override
    ViewGroup getView() {
        // Inflates into this view itself, so the returned group is this bar.
        final ViewGroup aty = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.share_bar_layout, this);
        return aty ;
    }
    
    @Override
    void initViews() {
        mRankText = (TextView)findId(R.id.clean_result_rank);
        ShareHelper.cleanShareInfo();
        final List<ShareHelper.ShareData> list = ShareHelper.getAllShareData();
        
        // Two entries or fewer use the second tips view.
        if (list.size() <= 2) {
            mShareTips = (TextView) findId(R.id.share_tips2);
        } else {
            mShareTips = (TextView)findId(R.id.share_tips);
        }
        final List<Integer> rids = new ArrayList<Integer>();
        rids.add(R.id.share_button1);
        rids.add(R.id.share_button2);
        rids.add(R.id.share_button3);
        // A fourth slot exists only when getIsChinese is true, so with five entries at most three
        // or four buttons get bound.
        if (ShareHelper.getIsChinese()) {
        	rids.add(R.id.share_button4);
        }
        for (int i = 0; i < list.size() && i < rids.size(); i ++) {
            final ShareHelper.ShareData shareData = list.get(i);
            final int rid = rids.get(i);
            // Each matched button gets the entry's icon, becomes visible and clickable, and passes
            // the entry's type to startShare on click.
            final AlphaImageView shareBtn = (AlphaImageView)findId(rid);
            if(shareBtn != null){
                shareBtn.setImageResource(shareData.mIconId);
                shareBtn.setEnablePressed(true);
                shareBtn.setPerformAlpha(160, 255);
                shareBtn.setClickable(true);
                shareBtn.setVisibility(View.VISIBLE);
                shareBtn.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startShare(shareData.mType);
                        }
                    }
                );  
            }    
        }
        initExtra() ;
        initText() ;
    }
    
    void initText() {
        return ;
    }
    
    void initExtra() {
        return ;
    }
    
    void startShare(int type) {
    }
    
    @Override
    public void onDestroy() {
        
    }
    
    @Override
    public RelativeLayout.LayoutParams getParams() {
        // Full width, 85 dp tall, a 20 dp top margin, centered horizontally.
        RelativeLayout.LayoutParams rtnLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dp2px(85));
        rtnLp.topMargin = DimenUtils.dp2px(20);
        rtnLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return rtnLp;
    }
    
}
