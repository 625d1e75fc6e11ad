/*
 * Represents one row in a junk-cleaning list: either a category header (type 0) or an entry
 * carrying a payload, which is a CacheInfo, an SD card rubbish result, an APK model or a process
 * model, plus an optional list of CacheInfo children. The check, size and count queries each pick
 * their source from type and from which fields are non-null. Type-1 rows generally work over
 * childList, and other rows use the first non-null payload in a fixed order. That order, and
 * whether cacheInfo is consulted, differ between methods. handleItemCheck flips selection by
 * writing back the negation of the current state, isGroupLockandRemoveUnCheckChild prunes
 * unchecked children in place, and compareTo orders rows by getFileSize.
 */
package com.alterel.functionfragment;

import com.alterel.func.process.ProcessModel;
import com.alterel.model.APKModel;
import com.alterel.ui.space.newitem.IDataTypeInterface;
import com.drarivik.cleaner.bean.CacheInfo;
import com.drarivik.cleaner.bean.SDcardRubbishResult;

import java.util.Iterator;
import java.util.List;

public class JunkModel implements Comparable<JunkModel>, IDataTypeInterface{
	// 如果是0，就是当前存放的CategoryType， 如果是1，就是存放的CaCheInfo
	private int type;
	private int categoryType;
	private int categoryCount;
	private boolean isHidden = false;
	
	private boolean isCategoryHidden = false;
	private CacheInfo cacheInfo;
    private SDcardRubbishResult sdcardRubbishResult ;
    private ProcessModel processModel ;
    private APKModel apkModel ;
    /**
     * Children of a type-1 row, possibly null or empty; setChildList stores the caller's list
     * reference, and isGroupLockandRemoveUnCheckChild and removeChild change that same list in
     * place.
     */
    private List<CacheInfo> childList;
    private String advice = null;
    public String getAdviceStr(){
    	return advice;
    }
    private String adviceContent = null;
    
    /**
     * For a type-1 row, true only when there is at least one child and every child is checked, so
     * an empty or null list gives false; other rows report the first non-null of
     * sdcardRubbishResult, apkModel, processModel, and cacheInfo is never consulted here.
     */
    public boolean isStdGroupCheck(){
        boolean result = false;
        
        if(type == 1){
            if(childList != null && childList.size() > 0){
                for(CacheInfo child : childList){
                    if(!child.isCheck()){
                        return result;
                    }
                }
                
                return true;
            }
        }else{
            if(sdcardRubbishResult != null){
                return sdcardRubbishResult.isCheck();
            }else if(apkModel != null){
                return apkModel.isChecked();
            } else if (processModel != null) {
                return processModel.isChecked();
            }
        }
        
        return result;
    }
    
    /**
     * Reads only the row's own payload, tried in the order cacheInfo, sdcardRubbishResult,
     * apkModel, processModel; type and childList are ignored, and a row with no payload reads as
     * unchecked.
     */
    public boolean isGroupCheck(){
        
        if(cacheInfo != null){
            return cacheInfo.isCheck();
        }else if(sdcardRubbishResult != null){
            return sdcardRubbishResult.isCheck();
        }else if(apkModel != null){
            return apkModel.isChecked();
        } else if (processModel != null) {
            return processModel.isChecked();
        }
        
        return false;
    }
    
    /**
     * Unlike isStdGroupCheck, a type-1 row needs just one checked child; a non-null cacheInfo
     * decides the answer before type is looked at, so a row holding both cacheInfo and children
     * reports cacheInfo alone.
     */
    public boolean hasItemChecked(){
        
        if(cacheInfo != null){
            return cacheInfo.isCheck();
        }else{
            if(type == 1){
                if(childList != null && childList.size() > 0){
                    for(CacheInfo child : childList){
                        if(child.isCheck()){
                            return true;
                        }
                    }
                }
            }else{
                if(sdcardRubbishResult != null){
                    return sdcardRubbishResult.isCheck();
                }else if(apkModel != null){
                    return apkModel.isChecked();
                } else if (processModel != null) {
                    return processModel.isChecked();
                }
            }
        }
        
        return false;
    }
    
    /**
     * Returns true when nothing in the row is checked, and for a type-1 row also strips every
     * unchecked child from childList as a side effect. Example: children [A checked, B unchecked,
     * C unchecked] leave childList as [A] and return false; if all are unchecked the list ends
     * empty and the result is true.
     */
    public boolean isGroupLockandRemoveUnCheckChild(){
        boolean isGroupLock = true;
        
        if(type == 1){
            if(childList != null && childList.size() > 0){
                // An explicit Iterator is required so that iter.remove can drop items during the
                // walk; removing through a for-each loop would throw
                // ConcurrentModificationException.
                Iterator<CacheInfo> iter = childList.iterator();
                while (iter.hasNext()) {
                    // This local shadows the cacheInfo field, which this branch never reads.
                    CacheInfo cacheInfo = iter.next();
				
                    if(cacheInfo.isCheck()){
                        if(isGroupLock){
                            isGroupLock = false;
                        }
                    }else{
                        iter.remove();
                    }
                }
            }
        }else{
            if(cacheInfo != null){
                if(cacheInfo.isCheck()){
                    isGroupLock = false;
                }
            }else if(sdcardRubbishResult != null){
                if(sdcardRubbishResult.isCheck()){
                    isGroupLock = false;
                }
            }else if(apkModel != null){
                if(apkModel.isChecked()){
                    isGroupLock = false;
                }
            } else if (processModel != null) {
                if (processModel.isChecked()) {
                    isGroupLock = false;
                }
            }
        }
        
        return isGroupLock;
    }
    
    /**
     * Toggles the row by reading isGroupCheck and passing that state on, since the overload writes
     * its negation.
     */
    public void handleItemCheck(){
        boolean isCheck = this.isGroupCheck();
        this.handleItemCheck(isCheck);
    } 
    
    /**
     * Every target is set to the opposite of isCheck. Type-1 rows write to all children and to
     * cacheInfo; other rows write to the first non-null of sdcardRubbishResult, apkModel,
     * processModel, and use cacheInfo only as the last fallback.
     */
    public void handleItemCheck(boolean isCheck){
        if(type == 1){
            if(childList != null && childList.size() > 0){
                for(CacheInfo info : childList){
                    info.setCheck( !isCheck );
                }
            }
            // cacheInfo is dereferenced here without a null test, so a type-1 row must have
            // cacheInfo set before this is called.
            cacheInfo.setCheck( !isCheck );
        }else{
            if(sdcardRubbishResult != null){
                sdcardRubbishResult.setCheck(!isCheck);
            }else if(apkModel != null){
                apkModel.setChecked( !isCheck );
            }else if(processModel != null){
                processModel.setChecked(!isCheck);
                // Process rows also get their user-check flag set to the same value.
                processModel.setUserCheck(!isCheck);
            }else{
            if(this.cacheInfo != null){
                cacheInfo.setCheck(!isCheck);
                }
            }
        }
    }
    
    /**
     * Sums the sizes of entries whose check state equals isCheck; category rows (type 0) give 0.
     * For any other type a non-empty childList wins over every payload. Example: children of 100
     * checked and 50 unchecked give 100 for true and 50 for false.
     */
    public long getItemSizeForCheck(boolean isCheck){
        long size = 0;
        
        if(type == 0){
            size = 0;
        }else {
            if (childList != null && childList.size() > 0) {
                for (CacheInfo info : childList) {
                    if (info.isCheck() == isCheck) {
                        size += info.getSize();
                    }
                }
            } else {
                if (cacheInfo != null) {
                    if (cacheInfo.isCheck() == isCheck) {
                        size += cacheInfo.getSize();
                    }
                } else if (sdcardRubbishResult != null) {
                    if (sdcardRubbishResult.isCheck() == isCheck) {
                        size += sdcardRubbishResult.getSize();
                    }
                } else if (apkModel != null) {
                    if (apkModel.isChecked() == isCheck) {
                        size += apkModel.getSize();
                    }
                } else if (processModel != null) {
                    if (processModel.isChecked() == isCheck) {
                        // Process rows contribute their memory value as their size.
                        size += processModel.getMemory();
                    }
                }
            }
        }
        
        return size;
    }
    
    /**
     * Uses the same source selection as getItemSizeForCheck, so a count and its matching size
     * describe the same entries; a row without children counts at most 1.
     */
    public long getItemNumForCheck(boolean isCheck) {
        long num = 0;

        if (type == 0) {
            num = 0;
        } else {
            if (childList != null && childList.size() > 0) {
                for (CacheInfo info : childList) {
                    if (info.isCheck() == isCheck) {
                        num++;
                    }
                }
            } else {
                // This fallback checks cacheInfo first, as the size method does.
                if (cacheInfo != null) {
                    if (cacheInfo.isCheck() == isCheck) {
                        num++;
                    }
                } else if (sdcardRubbishResult != null) {
                    if (sdcardRubbishResult.isCheck() == isCheck) {
                        num++;
                    }
                } else if (apkModel != null) {
                    if (apkModel.isChecked() == isCheck) {
                        num++;
                    }
                } else if (processModel != null) {
                    if (processModel.isChecked() == isCheck) {
                        num ++;
                    }
                }
            }
        }
        
        return num;
    }
    
    /**
     * Removes and returns the child at childPosition, or returns null when the list is null or the
     * position is at or past its end; only the upper bound is tested, so the position must not be
     * negative.
     */
    public CacheInfo removeChild( int childPosition )
    {
        CacheInfo info = null;
        
        if( childList != null && childPosition < childList.size() )
        {
            info = childList.remove( childPosition );
        }
        
        return info;
    }
    
    /**
     * Applies the same bounds rule as removeChild but leaves the list unchanged.
     */
    public Object getChild( int childPosition )
    {
        Object value = null;
        
        if( childList != null && childPosition < childList.size() )
        {
            value = childList.get( childPosition );
        }
        return value;
    }
    
    /**
     * Type-1 rows total every child whatever its check state and ignore cacheInfo; every other
     * type, category rows included, takes the first non-null payload, so a header from
     * createCategoryModel, which has none, gives 0.
     */
    public long getFileSize(){
        long size = 0; 
        
        if(type == 1){
            if(childList != null && childList.size() > 0){
                for(CacheInfo info : childList){
                    size += info.getSize();
                }
            }
        }else{
            if(cacheInfo != null){
                size = cacheInfo.getSize(); 
            }else if(sdcardRubbishResult != null){
                  size = sdcardRubbishResult.getSize(); 
            }else if(apkModel != null){
                size = apkModel.getSize();
            } else if (processModel != null) {
                size = processModel.getMemory();
            }
        }
        
        return size;
    }
    
	public int getChildSize(){
		
		return childList != null ? childList.size() : 0;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCategoryType() {
		return categoryType;
	}

	public void setCategoryType(int categoryType) {
		this.categoryType = categoryType;
	}

	public void setCategoryCount(int count) {
		this.categoryCount = count;
	}

	public boolean isHidden() {
		return isHidden;
	}

	public void setHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}
	
    public CacheInfo getCacheInfo() {
        return cacheInfo;
    }

    public void setCacheInfo(CacheInfo cacheInfo) {
        this.cacheInfo = cacheInfo;
    }

	public SDcardRubbishResult getSdcardRubbishResult() {
		return sdcardRubbishResult;
	}
	
	public ProcessModel getProcessModel() {
	    return processModel;
	}
	
	public void setProcessModel(ProcessModel model) {
	    processModel = model;
	}

	public void setSdcardRubbishResult(SDcardRubbishResult sdcardRubbishResult) {
        this.sdcardRubbishResult = sdcardRubbishResult;
	}

    public APKModel getApkModel() {
        return apkModel;
    }

    public void setApkModel( APKModel apkModel ) {
        this.apkModel = apkModel;
    }
    
    public List<CacheInfo> getChildList(){
        return childList;
    }

    public void setChildList(List<CacheInfo> childListSet) {
        this.childList = childListSet;
    }

	public boolean isCategoryHidden() {
		return isCategoryHidden;
	}

	public void setCategoryHidden(boolean isCategoryHidden) {
		this.isCategoryHidden = isCategoryHidden;
	}

	/**
	 * Builds a type-0 header with no payload or children, so its size and count queries return 0
	 * and its check queries return false.
	 */
	public static JunkModel createCategoryModel(int categoryTypeCache, int categoryCount) {
		JunkModel model = new JunkModel();
		model.setType(0);
		model.setCategoryType(categoryTypeCache);
		model.setCategoryCount(categoryCount);
		return model ;
	}

	/**
	 * Orders rows by getFileSize descending, so sorting puts the largest first: sizes 300 and 200
	 * give -1 for the 300 row. A null argument compares as equal instead of throwing.
	 */
	@Override
	public int compareTo(JunkModel another) {
	    int ret = 0;
	    
	    if(another != null){
    	    if(this.getFileSize() > another.getFileSize()){
    	        ret = -1;
    	    }else if(this.getFileSize() < another.getFileSize()){
    	        ret = 1;
    	    }else{
    	        ret = 0;
    	    }
	    }
		
		return ret;
	}
	
	

}
