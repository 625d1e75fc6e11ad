package com.alterel.bitmapcache;

/**
 * One decode request for ConvertImageEngine. convertType 0 decodes the file fileName, 1 the bytes
 * imageData; restTime is the pause in ms the engine takes after it.
 */
public class PictureInfo {
	public int viewId = -1;
	public String id;
	public ImageLoader.ImageCallback callback;
	public int convertType = -1;
	public String fileName;
	public byte[] imageData;
	public int restTime = 20;
}
