package com.alterel.util;

/**
 * A node of a size tree that the native scan builds; the native side reads and links the nodes.
 */
public class NativeNode {
	protected long mSize;

	public NativeNode(long size) {
		mSize = size;
	}
}
