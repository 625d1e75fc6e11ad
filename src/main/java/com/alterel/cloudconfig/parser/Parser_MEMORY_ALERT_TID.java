/*
 * Parser for memory alert rules that use the legacy "%1$s" tag, which is filled from the first
 * argument only. Without arguments, create returns a parser with no map, so the text is used
 * unchanged. With arguments, the first one must be a non-empty String or create returns null.
 */
package com.alterel.cloudconfig.parser;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class Parser_MEMORY_ALERT_TID extends CloudDocParserBase {

    private Parser_MEMORY_ALERT_TID() {
    }

    private HashMap<String, String> mMap = null;
    private String mArgTag1 = null;
    private String mRawRule = null;

    @Override
    protected String getRawRule() {
        return mRawRule;
    }

    @Override
    protected Map<String, String> getARGValue() {
        return mMap;
    }

    public static Parser_MEMORY_ALERT_TID create(String rawRule, Object... obj) {
        Parser_MEMORY_ALERT_TID parser = new Parser_MEMORY_ALERT_TID();

        parser.mRawRule = rawRule;
        // Without arguments the parser is returned with no argument map.
        if (null == obj || obj.length <= 0) {
            return parser;
        }

        try {
            // A first argument that is not a String throws ClassCastException, which the catch
            // turns into a null result.
            parser.mArgTag1 = (String) obj[0];
            if (TextUtils.isEmpty(parser.mArgTag1)) {
                return null;
            }

            if (!parser.createARValueMap()) {
                return null;
            }
            return parser;

        } catch (Exception e) {

        }

        return null;
    }

    private boolean createARValueMap() {

        // The map is created even when the text has no tag. An empty map makes getPlainStr return
        // the text unchanged.
        mMap = new HashMap<String, String>();
        if (mRawRule.contains(OLD_ARG_TAG1)) {
            if (TextUtils.isEmpty(mArgTag1)) {
                return false;
            }
            mMap.put(OLD_ARG_TAG1, mArgTag1);
        }

        return true;
    }
}
