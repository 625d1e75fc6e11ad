/*
 * Keeps a size in the NativeNode base and declares two native methods returning NativeNode.
 */
package com.alterel.util;

public class NativeSizeNode extends NativeNode {
	public NativeSizeNode(long size) {
    	super(size);
    }

	public native NativeNode c();

	public native NativeNode d();

}
