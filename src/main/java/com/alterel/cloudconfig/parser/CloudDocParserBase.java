/*
 * Turns an underscore-separated rule text into a CloudDocEntry. Subclasses supply the raw text and
 * a map from argument tags to replacement values. doParse ignores field 0, reads id and object as
 * integers from fields 1 and 2, and passes the text fields 3 to 5 through getPlainStr, which
 * replaces each mapped tag found in them. Too few fields or a non-numeric id or object yields
 * null.
 */
package com.alterel.cloudconfig.parser;

import android.text.TextUtils;

import com.alterel.cloudconfig.CloudDocEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class CloudDocParserBase {
    /**
     * Legacy single-argument tag, filled by Parser_MEMORY_ALERT_TID.
     */
    public final static String OLD_ARG_TAG1 = "%1$s";

    public static final int MAX_ARG_TAG_COUNT = 5;

    public static final int RAW_RULE_TEXT_MIN_LENGTH = 4;

    // Configure every argument tag type that support in this parser
    private List<String> lsArgTags = null;
    /**
     * Builds the tags "$*1*$" through "$*5*$" once and caches them. A tag's list index is the
     * position of the argument that fills it.
     */
    public List<String> getSupportedARGTAG() {
        if (lsArgTags == null) {
            lsArgTags = new ArrayList<>();
            for (int idx = 1; idx <= MAX_ARG_TAG_COUNT; ++idx) {
                lsArgTags.add("$*" + idx + "*$");
            }
        }
        return lsArgTags;
    }

    protected int getRawMinLength() {
        return RAW_RULE_TEXT_MIN_LENGTH;
    }

    // Get the raw rule text.
    protected abstract String getRawRule();

    // Get the mapping arguments and values.
    protected abstract Map<String,String> getARGValue();

    public CloudDocEntry doParse() {
        String raw = getRawRule();
        // For example, "r_12_3_Used $*1*$_Alert" splits into five fields: id 12, object 3, show
        // text "Used $*1*$" and title "Alert".
        String[] ls = raw.split("_");
        // Fewer than four fields, so fewer than the mandatory text field, gives no entry.
        if (null == ls || ls.length < getRawMinLength()) {
            return null;
        }

        CloudDocEntry doc = new CloudDocEntry();
        try {
            doc.setId(Integer.parseInt(ls[1]));
            doc.setObj(Integer.parseInt(ls[2]));
            doc.setRawStr(raw);
            doc.setShowStr(getPlainStr(ls[3]));
            // The title (field 4) and the tick text (field 5) are optional and set only when
            // present.
            if (5 <= ls.length) {
                doc.setTitleStr(getPlainStr(ls[4]));
            }
            if (6 <= ls.length) {
                doc.setTickStr(getPlainStr(ls[5]));
            }
        } catch (NumberFormatException e) {
            return null;
        }

        return doc;
    }

    /**
     * With the map {"$*1*$" -> "80%"}, "Used $*1*$" becomes "Used 80%".
     */
    protected String getPlainStr(String inRawStr) {
        String str = inRawStr;

        Map<String,String> mapArgValue = getARGValue();
        // With no map, the text is returned as is, including any tags in it.
        if (mapArgValue == null || mapArgValue.isEmpty()) {
            return str;
        }

        for (String argTag : mapArgValue.keySet()) {
            if (str.contains(argTag)) {
                String value = mapArgValue.get(argTag);
                if (!TextUtils.isEmpty(value)) {
                    str = str.replace(argTag, value);
                } else {
                    // A tag that appears in the text but has an empty value makes the whole field
                    // null. doParse still returns an entry holding that null.
                    return null;
                }
            }
        }

        return str;
    }
}
