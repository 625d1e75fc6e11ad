/*
 * Shared definitions: a stop-check interface for scan tasks and integer result codes returned by
 * waits.
 */
package com.alterel.cleancloud;

public class CleanCloudDef {
	public static interface IScanTaskCtrl {
		public boolean checkStop();
	}
	
	public static class WaitResultType {
		public static final int WAIT_FAILED = -1;
		public static final int WAIT_SUCCESSED = 0; // success
		public static final int WAIT_TIMEOUT = 1;   // Timeout return
		public static final int WAIT_COMPLETE = 3; // success
	}
}
