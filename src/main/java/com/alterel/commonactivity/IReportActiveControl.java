package com.alterel.commonactivity;

import android.os.Bundle;

/**
 * Screens report themselves active on start unless manual mode is set; in manual mode only the
 * reportActive calls report.
 */
public interface IReportActiveControl {
	void manualReport(boolean manual);

	void reportActive();

	void reportActive(Bundle ext);
}
