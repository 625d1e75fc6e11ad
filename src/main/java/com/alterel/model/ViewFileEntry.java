/*
 * Carries one file's description, size, title, path and source screen, and is serialized as a
 * whole. The five-argument constructor leaves other null, and requestCode stays -1 unless it is
 * assigned.
 */
package com.alterel.model;

import java.io.Serializable;

public class ViewFileEntry implements Serializable {
	public String description;
	public String other;
	public long size;
	public String title;
	public String fromActivity;
	public String realPath;
	/**
	 * Serialized together with the entry, so whatever is stored here must itself be serializable.
	 */
	public Object data;
	public int requestCode = -1;
	
	public ViewFileEntry(String description,long size,String title,String realPath,String fromActivity){
		this.description = description;
		this.size = size;
		this.title = title;
		this.realPath = realPath;
		this.fromActivity = fromActivity;
	}
	
	public ViewFileEntry(String description,String other,long size,String title,String realPath,String fromActivity){
		this.description = description;
		this.size = size;
		this.title = title;
		this.realPath = realPath;
		this.fromActivity = fromActivity;
		this.other = other;
	}
	
}
