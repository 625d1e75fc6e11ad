package com.alterel.model;

/**
 * A row of the junk lock table: the item's id (a sign id) or file path, its type and whether it
 * is locked (status).
 */
public class JunkLockedModel {
	private int id;
	private int type;
	private String filePath;
	private int status;

	public JunkLockedModel(int type) {
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
