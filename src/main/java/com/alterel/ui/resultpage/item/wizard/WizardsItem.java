/*
 * Shows a list of CMWizardeSubItem models as a horizontal gallery inside a LiteBaseItem row.
 * initView first switches the row to its wizard layout and sets the gallery's spacing and padding.
 * It then binds one shared adapter and restores the last selected position from index. A selection
 * change updates index and calls the model's _show. A click calls the base click() and then the
 * model's onClick with the tapped view, and _report passes this item's posid to each model.
 */
package com.alterel.ui.resultpage.item.wizard;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.alterel.ui.resultpage.lite.LiteBaseItem;
import com.alterel.util.DimenUtils;

import java.util.ArrayList;
import java.util.List;

public class WizardsItem extends LiteBaseItem {
	private List<CMWizardeSubItem> mModels = new ArrayList<CMWizardeSubItem>();
	private WizardsGalleryAdapter mAdapter;
	public int index = 0;
	
	public static final int galleryMarginLeft = DimenUtils.dp2pxScaleW(50);
	public static final int gallerySpace = DimenUtils.dp2pxScaleW(4);
	public static final int galleryPaddint = DimenUtils.dp2pxScaleW(12);
	/**
	 * Width left for one gallery page: the window width minus the left margin and one spacing gap
	 * on each side. For example, if the two conversions give 150 and 12 on a 1080 window, the
	 * width is 1080 - 150 - 2 * 12 = 906.
	 */
	public static final int galleryItemWidth = DimenUtils.getWindowWidth() - galleryMarginLeft - gallerySpace * 2;

	public WizardsItem(int posId, List<CMWizardeSubItem> models) {
		this.mModels = models;
		this.posid = posId;
	}

	@Override
	public void initView(LayoutInflater inflater) {
		// Must run first, because it inflates the wizard stub when needed and sets mWizardGallery
		// and mWizardParent, which the following lines read.
		setWizardLayout();
		updateGalleryLayout(mViewHolder);
		// The adapter is built once per item and reused when the row is bound again, so it keeps
		// the models list it was first given.
		if(mAdapter == null) {
			mAdapter = new WizardsGalleryAdapter(inflater, mModels);
		}
		mViewHolder.mWizardGallery.setAdapter(mAdapter);
		// Restores the position recorded by changeIndex, so a row that is bound again shows the
		// page selected last.
		mViewHolder.mWizardGallery.setSelection(index);
		mViewHolder.mWizardGallery.setOnItemClickListener(new DoAction());
		mViewHolder.mWizardGallery.setOnItemSelectedListener(new SelectedListener());
	}
	
	private class SelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			changeIndex(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}
	
	private class DoAction implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Ignores clicks on a null or empty list and on positions past its end.
			if(mModels != null && !mModels.isEmpty() && position < mModels.size()) {
				click();
				mModels.get(position).onClick(view);
			}
		}
		
	}
	
	private void changeIndex(int position) {
		index = position;
		if(mModels != null && !mModels.isEmpty() && index < mModels.size()) {
			mModels.get(position)._show();
		}
	}
	
	private void updateGalleryLayout(ViewHolder mViewHolder) {
		mViewHolder.mWizardParent.setPadding(0, 0, 0, galleryPaddint);
		mViewHolder.mWizardGallery.setSpacing(gallerySpace);
	}
	
    public void _report() {
    	for(CMWizardeSubItem subItem : mModels) {
    		subItem._report(posid);
    	}
    }

}
