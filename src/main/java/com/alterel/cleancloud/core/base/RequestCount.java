/*
 * Decrements the counter with a compare-and-set retry loop but never goes below zero: 3 gives 2, 0
 * returns 0 without writing, and a negative value such as -2 is reset to 0.
 */
package com.alterel.cleancloud.core.base;

import java.util.concurrent.atomic.AtomicInteger;

public class RequestCount extends AtomicInteger {
	public int decrementAndGetIfPositive() {
        int value;
        int newvalue;
        
        for (;;) {
	        value = this.get();
	        if (value > 0) {
	          newvalue = value - 1;
	        }
	        else if (value == 0) {
	        	newvalue = 0;
	        	break;
	        }
	        else {
	        	newvalue = 0;
	        }
	        if (this.compareAndSet(value, newvalue)) {
	           break;
	        }
        }
        
        return newvalue;
    }
}
