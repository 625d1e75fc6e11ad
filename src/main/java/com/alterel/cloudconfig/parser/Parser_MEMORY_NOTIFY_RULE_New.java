/*
 * Parser for memory notification rules that fills tags by position: argument i fills tag
 * "$*(i+1)*$" wherever that tag appears in the text. Tags missing from the text need no argument.
 * A present tag whose argument is missing, empty or not a String makes create return null.
 */
package com.alterel.cloudconfig.parser;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Parser_MEMORY_NOTIFY_RULE_New extends CloudDocParserBase {

	private String mRawRule = null;
	private HashMap<String, String> mMap = null;

	public static Parser_MEMORY_NOTIFY_RULE_New create(String rawRule, Object... obj) {
		Parser_MEMORY_NOTIFY_RULE_New parser = new Parser_MEMORY_NOTIFY_RULE_New();

		boolean bError = false;

		parser.mRawRule = rawRule;
		// The map always exists, and stays empty when no tag appears.
		parser.mMap = new HashMap<String, String>();

		List<String> lsArgs = parser.getSupportedARGTAG();
		if (null != lsArgs && lsArgs.size() > 0) {
				try {
					for (int index = 0; index < lsArgs.size(); ++index) {
					if (rawRule.contains(lsArgs.get(index))) {

						// For example, for text containing only "$*2*$", the arguments ("a","b")
						// give {"$*2*$" -> "b"}. Passing only ("a") throws an index error, which
						// the catch turns into null.
						String val = (String) obj[index];
						if (!TextUtils.isEmpty(val)) {

							parser.mMap.put(lsArgs.get(index), val);

						} else {
								bError = true;
							break;
						}
					}

				}
			} catch (Exception e) {
				bError = true;
			}
		} else {
				bError = true;
			}

		if (bError) {
			parser = null;
		}

		return parser;
	}

	private Parser_MEMORY_NOTIFY_RULE_New() {
	}

	@Override
	protected String getRawRule() {
		return mRawRule;
	}

	@Override
	protected Map<String, String> getARGValue() {
		return mMap;
	}
}
