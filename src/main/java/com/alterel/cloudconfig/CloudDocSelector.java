package com.alterel.cloudconfig;

import com.alterel.cloudconfig.parser.CloudDocParserBase;
import com.alterel.cloudconfig.parser.CloudDocParserManager;

/**
 * Picks the cloud text for a notification, or null when the cloud has none for the language.
 */
public class CloudDocSelector {
	private static final CloudDocSelector sInst = new CloudDocSelector();

	public static CloudDocSelector getInst() {
		return sInst;
	}

	/** The memory alert rule with its %1$s filled with the used memory, e.g. "85%". */
	public CloudDocEntry getNotifyEntryOfOverMemoryThreshold(int percentage) {
		CloudDocParserBase parser = CloudDocParserManager.getInst().getParser(
				CloudDocParserManager.MEMORY_ALERT_TID, percentage + "%");
		return parser == null ? null : parser.doParse();
	}
}
