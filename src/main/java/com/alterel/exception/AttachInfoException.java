/*
 * Runtime exception that carries an extra text attachment besides its message, either given
 * directly as a string or read line by line from a file during construction. The file-based
 * constructors call ReadAttachFile after super, and getAttachInfo returns whatever text was
 * collected.
 */
package com.alterel.exception;

import com.cmcm.dmc.sdk.base.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;

public class AttachInfoException extends RuntimeException {

	private String   mAttachInfo    = "";
	private static final long serialVersionUID = 1945355163434843403L;
	
	public AttachInfoException(final File fAttach, String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
		ReadAttachFile(fAttach);
	}
	
	public AttachInfoException(final File fAttach, String detailMessage)
	{
		super(detailMessage);
		ReadAttachFile(fAttach);
	}

	public AttachInfoException(final String info, String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
		mAttachInfo = info;
	}
	public AttachInfoException(final String info, String detailMessage)
	{
		super(detailMessage);
		mAttachInfo = info;
	}
	
	private void ReadAttachFile(final File fAttach)
	{		
		FileInputStream fins = null;
		BufferedReader reader = null;
		try {
			fins = new FileInputStream(fAttach);
			
			reader = new BufferedReader(new FileReader(fAttach));
			// Each line is appended with a trailing newline; any read error is swallowed, so the
			// attachment keeps the lines read before the failure, or stays empty.
			for (;;) {
				String xLine = reader.readLine();
				if (xLine == null)
					break;
				mAttachInfo += xLine + "\n";
			}
			
		}
		catch (Exception ex) {
			
		}
		finally {
			Utils.closeIgnoringException(fins);
			Utils.closeIgnoringException(reader);
		}
	}
	
	public String getAttachInfo() {
		return mAttachInfo;
	}	
}
