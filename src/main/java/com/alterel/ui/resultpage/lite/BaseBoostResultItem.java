/*
 * Renders a boost result row from four values set in the constructor: a title, an icon drawable, a
 * summary and button text. getView inflates its own layout with a private holder cached in the
 * view tag, and reuses that holder when the passed view qualifies. It then writes the fields into
 * the holder on each call. The percent circle and the four-icon strip are hidden on every bind,
 * the divider is hidden for the last item, and a tap on the button is forwarded to the row.
 */
package com.alterel.ui.resultpage.lite;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.ui.resultpage.item.BottomItem;
import com.alterel.ui.resultpage.item.FourIconView;
import com.alterel.ui.resultpage.item.SpecialPercentCircleView;
import com.speed.booster.cn.R;

public class BaseBoostResultItem extends BottomItem {

	/**
	 * Starts true, unlike LiteBaseItem where it starts false; nothing in this class reads it.
	 */
	protected boolean isEffet = true;
	private static class NormalVH {
		ImageView mNormalIconView;
		SpecialPercentCircleView mNormalPercentCircleView;
		TextView mNormalTitlteView;
		TextView mNormalContentView;
		TextView mNormalButton;
		FourIconView mNormalIcons;
		View mLine;
	}
	
	public boolean isShowStar = false;
	public String mUrl;
	public CharSequence mTitle;
	public Drawable mIcon;
	public CharSequence mSummary;
	public CharSequence mButtonText;

	public BaseBoostResultItem() {

	}

	public BaseBoostResultItem(CharSequence title, Drawable icon, CharSequence summary, CharSequence btText) {
		this.mTitle = title;
		this.mIcon = icon;
		this.mSummary = summary;
		this.mButtonText = btText;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {

		NormalVH holder = null;
		// A new layout and holder are built when there is no view to reuse or when checkViewHolder
		// returns true for this view and holder class; otherwise the holder stored in the tag is
		// reused.
		if (convertView == null || checkViewHolder(convertView, NormalVH.class)) {
			holder = new NormalVH();
			convertView = inflater.inflate(R.layout.result_view_boost_group_item, null);
			holder.mNormalIconView = (ImageView) convertView.findViewById(R.id.result_view_item_nromal_icon);
			holder.mNormalPercentCircleView = (SpecialPercentCircleView) convertView.findViewById(R.id.result_view_item_nromal_icon_percent);
			holder.mNormalTitlteView = (TextView) convertView.findViewById(R.id.result_view_item_nromal_title);
			holder.mNormalContentView = (TextView) convertView.findViewById(R.id.result_view_item_nromal_content);
			holder.mNormalButton = (TextView) convertView.findViewById(R.id.result_view_item_nromal_button);
			holder.mNormalIcons = (FourIconView) convertView.findViewById(R.id.icons);
			holder.mLine = convertView.findViewById(R.id.result_group_line);
			convertView.setTag(holder);
		} else {
			holder = (NormalVH) convertView.getTag();
		}
		// Every field is bound again on each call, because a reused view may still show another
		// item's values.
		holder.mNormalIconView.setBackgroundDrawable(mIcon);
		holder.mNormalPercentCircleView.setVisibility(View.GONE);
		holder.mNormalTitlteView.setText(mTitle);
		holder.mNormalContentView.setText(mSummary);
		holder.mNormalButton.setText(mButtonText);
		holder.mNormalIcons.setVisibility(View.GONE);
		initChildClick(convertView, holder.mNormalButton);
		// The divider may be missing from the layout, so it is only toggled when findViewById
		// found it.
		if (holder.mLine != null) {
			if (isLast) {
				holder.mLine.setVisibility(View.GONE);
			} else {
				holder.mLine.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}


	private void initChildClick(final View parent, View child) {

		child.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the LiteBaseItem version, this only forwards the tap to the row and does
				// not call click() first.
				parent.performClick();
			}
		});
	}

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("ONE-ICON: ").append("\n");
		sb.append("  + posid   = ").append(posid).append("\n");
		sb.append("  + title   = ").append(mTitle).append("\n");
		sb.append("  + summory = ").append(mSummary).append("\n");

		return sb.toString();
	}

}
