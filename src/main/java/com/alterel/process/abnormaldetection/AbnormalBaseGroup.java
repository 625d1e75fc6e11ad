/*
 * Base for the abnormal app groups, holding a Type that can never be null and declaring size,
 * indexed access, removal, a last-index test and a filter that each subclass supplies.
 */
package com.alterel.process.abnormaldetection;

abstract class AbnormalBaseGroup {
    protected static enum Type {
        FREQSTART, CPU
    }
    
    protected final Type mType;
    public AbnormalBaseGroup(final Type type) {
        // A null type is rejected here so that subclasses can always rely on mType.
        if (null == type)
            throw new IllegalArgumentException();
        
        this.mType = type;
    }

    abstract public int size();
    abstract public Object get(final int index);
    abstract public boolean remove(final Object remove);
    abstract public boolean isLastOne(final int index);
    abstract public AbnormalBaseGroup filter(final boolean isIngoreChecked);
}
