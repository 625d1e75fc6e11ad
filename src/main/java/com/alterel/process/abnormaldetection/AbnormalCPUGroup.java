/*
 * Holds CPU-abnormal entries in a list and gives index access that returns null out of range;
 * filter builds a new group holding the same wrapper objects, optionally without the checked ones.
 */
package com.alterel.process.abnormaldetection;

import java.util.ArrayList;
import java.util.List;

final class AbnormalCPUGroup extends AbnormalBaseGroup {
    protected final List<AbnormalCPUWrapper> mList = new ArrayList<AbnormalCPUWrapper>(10);
    
    public AbnormalCPUGroup() {
        super(AbnormalBaseGroup.Type.CPU);
    }
    
    @Override
    public int size() {
        return mList.size();
    }
    
    @Override
    public AbnormalCPUWrapper get(final int where) {
        // An index below 0 or at size() or beyond yields null instead of an exception.
        final boolean isOK = where >= 0 && where < size();
        return (isOK) ? mList.get(where) : null;
    }
    
    @Override
    public boolean remove(final Object obj) {
        return mList.remove(obj);
    }
    
    @Override
    public boolean isLastOne(final int where) {
        // True only for the index size()-1, the last stored entry.
        return where == (mList.size() - 1);
    }
    
    @Override
    public AbnormalCPUGroup filter(final boolean isIngoreChecked) {
    	// The new group shares the wrapper objects, so changing a flag on one also shows in this
    	// group.
    	final AbnormalCPUGroup filter = new AbnormalCPUGroup();
        for (final AbnormalCPUWrapper target : mList) {
        	// With isIngoreChecked true, entries with isChecked set are left out; with false,
        	// every entry is copied.
        	if (isIngoreChecked && target.isChecked)
        		continue;
        	filter.mList.add(target);
        }
        return filter;
    }
}
