/*
 * Adapter for the wizard Gallery. getView builds one card per CMWizardeSubItem, inflating
 * result_wizard_sub_item only when no recycled view is given, and fills its title, detail and
 * button text from the item's CMWizardModel.
 */
package com.alterel.ui.resultpage.item.wizard;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.speed.booster.cn.R;

import java.util.List;

/**
 * Cards of the wizard gallery, each as wide as WizardsItem.galleryItemWidth.
 */
@SuppressWarnings("deprecation")
public class WizardsGalleryAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private final List<CMWizardeSubItem> mItems;

	/**
	 * Cached text views of one card, stored as the view's tag so that a recycled view skips
	 * findViewById.
	 */
	private static class Holder {
		TextView title;
		TextView detail;
		TextView button;
	}

	public WizardsGalleryAdapter(LayoutInflater inflater, List<CMWizardeSubItem> items) {
		mInflater = inflater;
		mItems = items;
	}

	@Override
	public int getCount() {
		// A null list counts as no cards.
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.result_wizard_sub_item, parent, false);
			// A Gallery child needs Gallery.LayoutParams; the fixed width makes each card span
			// WizardsItem.galleryItemWidth whatever its content.
			convertView.setLayoutParams(new Gallery.LayoutParams(WizardsItem.galleryItemWidth,
					Gallery.LayoutParams.WRAP_CONTENT));
			holder = new Holder();
			holder.title = (TextView) convertView.findViewById(R.id.wizard_sub_title);
			holder.detail = (TextView) convertView.findViewById(R.id.wizard_sub_detail);
			holder.button = (TextView) convertView.findViewById(R.id.wizard_sub_button);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		CMWizardModel model = mItems.get(position).getModel();
		holder.title.setText(model.getTitle());
		holder.detail.setText(model.getDetail());
		holder.button.setText(model.getBtnText());
		// The button takes no room when its text is null or empty.
		holder.button.setVisibility(TextUtils.isEmpty(model.getBtnText()) ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
