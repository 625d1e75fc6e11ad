/*
 * Plain data holder for one feedback entry: title, content, icon, id, drawable resource id, target
 * package and class name, and a weight; it has no behaviour beyond getters and setters.
 */
package com.drarivik.cleaner.bean;

import android.graphics.drawable.Drawable;

public class FeedbackItem {
	private String mTitle;
	private String mContent;
	private Drawable mIcon;
	private int mId;
	private int mDrawableId;
	private String mPackageName;
	private String mClassName;
	private int mWeight;
	
	public FeedbackItem(){
		// Defaults are chosen so that getters never return null except getIcon: the strings start
		// empty, the drawable id starts at -1 and the weight at 0.
		mId = 0;
		mTitle = "";
		mDrawableId = -1;
		mContent = "";
		mPackageName = "";
		mClassName = "";
		mWeight = 0;
	}

	/**
	 * @return the weight
	 */
	public int getWeight() {
		return mWeight;
	}

	/**
	 * @param weight the weight to set
	 */
	public void setWeight(int weight) {
		this.mWeight = weight;
	}

	/**
	 * @return the packageName
	 */
	public String getPackageName() {
		return mPackageName;
	}
	
	/**
	 * @param pkgName the packageName to set
	 */
	public void setPackageName(String pkgName) {
		mPackageName = pkgName;
	}

	public String getContent(){
		return mContent;
	}
	
	public void setContent(String content){
		mContent = content;
	}
	
	public Drawable getIcon(){
		return mIcon;
	}
	
	public void setIcon(Drawable icon){
		mIcon = icon;
	}
	
	public int getId(){
		return mId;
	}
	
	public void setId(int id){
		mId = id;
	}
	
	public String getTitle(){
		return mTitle;
	}
	
	public void setTitle(String title){
		mTitle = title;
	}
	
	public int getDrawableId(){
		return mDrawableId;
	}
	
	public void setDrawableId(int drawableId){
		mDrawableId = drawableId;
	}
	
	public void setClassName(String className){
		mClassName = className;
	}
	
	public String getClassName() {
		return mClassName;
	}
}
