package com.alterel.util;

/**
 * Lets the caller of a long file walk stop it: the walk asks isStop() between entries.
 */
public interface IProgressCtrl {
	boolean isStop();
}
