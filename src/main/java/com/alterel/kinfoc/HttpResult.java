package com.alterel.kinfoc;

/**
 * Outcome of one post: the HTTP status (-1 when no answer came) and the bytes sent.
 */
public class HttpResult {

	public int responseCode = -1;

	public long flow = 0;

}
