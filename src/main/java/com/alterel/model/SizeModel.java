/*
 * Pairs a raw size with its display number and unit strings, stored exactly as passed.
 */
package com.alterel.model;

public class SizeModel {

	/**数值*/
	public long size;
	
	/**数值字符串*/
	public String sizeStr;
	
	/**单位字符串*/
	public String unitStr;
	
	public SizeModel(long size,String sizeStr,String unitStr){
		this.size = size;
		this.sizeStr = sizeStr;
		this.unitStr = unitStr;
	}
}
