package com.alterel.bitmapcache;

/** A long that a method can add to for its caller. */
public class LongValue {
	public long value = 0;
}
