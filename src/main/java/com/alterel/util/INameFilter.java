package com.alterel.util;

/**
 * Picks the entries of a directory listing: sub is the entry name inside parent, bFolder tells
 * whether it is a folder.
 */
public interface INameFilter {
	boolean accept(String parent, String sub, boolean bFolder);
}
