package com.alterel.scanengin;

/** Asked by a long scan between steps: true means stop now. */
public interface IScanTaskController {
	boolean checkStop();
}
