/*
 * Holds the group of frequently-starting apps as a list of wrappers with bounds-checked access.
 * filter can build a new group that leaves out the checked entries.
 */
package com.alterel.process.abnormaldetection;

import java.util.ArrayList;
import java.util.List;

/**
 * 频启应用
 *
 */
final class AbnormalFreqstartGroup extends AbnormalBaseGroup {
	protected final List<AbnormalFreqstartWrapper> mList =
		new ArrayList<AbnormalFreqstartWrapper>(10);

	public AbnormalFreqstartGroup() {
		super(Type.FREQSTART);
	}

	@Override
	public int size() {
		return mList.size();
	}

	@Override
	public AbnormalFreqstartWrapper get(int position) {
		// Returns null instead of throwing for an index outside the list.
		return (position >= 0 && position < size()) ? mList.get(position) : null;
	}

	@Override
	public boolean remove(Object obj) {
		return mList.remove(obj);
	}

	@Override
	public boolean isLastOne(int position) {
		// For an empty list this matches only position -1.
		return (position == mList.size() -1);
	}

	@Override
	public AbnormalFreqstartGroup filter(boolean clear) {
		AbnormalFreqstartGroup group = new AbnormalFreqstartGroup();
		for(AbnormalFreqstartWrapper wrapper : mList) {
			if(!clear || !wrapper.isChecked) {
				group.mList.add(wrapper);
			}
		}
		return group;
	}

}
