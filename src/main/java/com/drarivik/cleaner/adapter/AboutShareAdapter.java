/*
 * Supplies the rows of a list of share targets. Each row shows a target's icon and app name from
 * the ShareData list passed to the constructor. getView reuses recycled rows through a ViewHolder
 * stored in the view's tag, so each row's views are looked up only once. The WeiXin flag is stored
 * but never read by the shown methods.
 */
package com.drarivik.cleaner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.util.ShareHelper.ShareData;
import com.speed.booster.cn.R;

import java.util.List;

public class AboutShareAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private Context mContext;

	private List<ShareData> mData;

	private boolean mIsWeiXin = false;

	public AboutShareAdapter(Context context, List<ShareData> data,
			boolean isWeiXin) {

		mContext = context;
		mData = data;
		mIsWeiXin = isWeiXin;

		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list is reported as empty, so the list draws no rows rather than failing.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public ShareData getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The row is inflated without a parent, so the list attaches it itself; the holder set
			// as its tag below is what the else branch reads back.
			convertView = mInflater.inflate(R.layout.about_item_layout, null);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ShareData data = getItem(position);
		// Both fields are rebound on every call, because a recycled row still shows the values of
		// whichever position it last held.
		holder.icon.setBackgroundDrawable(data.mIcon);
		holder.text.setText(data.mAppName);

		return convertView;
	}

	private static class ViewHolder {
		public TextView text;
		public ImageView icon;
	}

}
