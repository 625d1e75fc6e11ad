/*
 * Does nothing with the HttpResult by default. Subclasses override onHttpResult to handle it.
 */
package com.alterel.kinfoc;

public class KHttpResultListener {

	public void onHttpResult(HttpResult postRes){
		
	}
	
}
