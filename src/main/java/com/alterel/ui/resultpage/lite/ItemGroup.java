/*
 * Holds the rows of one result page section in the order they were added. It also keeps a group
 * type, a description and a drawable, each read and written through a pair of same-named methods.
 * Rows are read by index or by posid, added one at a time or in bulk, and removed one at a time.
 */
package com.alterel.ui.resultpage.lite;

import android.graphics.drawable.Drawable;

import com.alterel.ui.resultpage.item.BottomItem;

import java.util.ArrayList;
import java.util.List;

public class ItemGroup {
	

    public static final int GROUP_TYPE_DEFAULT = 0;
	public final static int GROUP_TYPE_WIZARD = 1;
    public static final int GROUP_TYPE_MANUAL_CLEAN = 2;
    public static final int GROUP_TYPE_MANUAL_ACCELERATED = 3;
    public static final int GROUP_TYPE_ACCELERATED_RESULT = 4;
    public static final int GROUP_TYPE_MAIN_BOOST = 5;
    public static final int GROUP_TYPE_MAIN_JUNK = 6;
    public static final int GROUP_TYPE_MAIN_SHARE = 7;
    public static final int GROUP_TYPE_MAIN_ADVICE = 8;
    public static final int GROUP_TYPE_FORCE_BOOST = 9;
	
	List<BottomItem> mChildren = new ArrayList<BottomItem>();
	
	private int type;
	private String des;
	private Drawable drawable;
	
	public BottomItem getChild(int whichChild){
		// An index at or past the end returns null, but a negative index still reaches List.get
		// and throws.
		if (whichChild >= mChildren.size()) return null;
		return mChildren.get(whichChild);
	}
	
	/**
	 * @return the mChildren
	 */
	public List<BottomItem> getAll() {
		return mChildren;
	}
	
	public int getChildrenCount() {
	    return mChildren == null ? 0 : mChildren.size();
	}
	
	public void addChild(BottomItem item) {
		if (item != null) {
			// Null items are dropped, so the item factories that return null can be passed
			// straight in.
			mChildren.add(item);
		}
	}
	
	public boolean remove(BottomItem item) {
	    return mChildren != null ? mChildren.remove(item) : false;
	}
	
	public boolean addChild(List<BottomItem> items) {
		// Unlike the single-item form, the list itself must be non-null, and any null entries in
		// it are kept.
		return mChildren.addAll(items);
	}
	
	public void type(int type){
		this.type = type;
	}
	
	public int type(){
		return type;
	}
	
	public boolean isEmpty() {
		return mChildren == null || mChildren.isEmpty();
	}
	
	public BottomItem getItemByPosid(long posid) {
		if (mChildren == null || mChildren.isEmpty()) return null;
		for (BottomItem baseItem : mChildren) {
			// Returns the first match, so when posids repeat, the later items are never found
			// here.
			if (baseItem.posid == posid) {
				return baseItem;
			}
		}
		return null;
	}

	public void des(String mDescription) {
		des = mDescription;
	}
	
	public String des() {
		return des;
	}
	
	public Drawable drawable() {
		return drawable;
	}

	public void drawable(Drawable drawable) {
		this.drawable = drawable;
	}
}
