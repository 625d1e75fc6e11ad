package com.ixvatra.security.update.lzma;

import java.io.IOException;

public class LzmaException extends IOException {

	public LzmaException() {
	}
	
	/** 
	 * Constructs an {@code IOException} with the specified detail 
	 * message. 
	 * 
	 * @param msg 
	 *            The detail message (which is saved for later retrieval by 
	 *            the {@link #getMessage()} method) 
	 */
	public LzmaException(String msg) {
		super(msg);
	}
}
