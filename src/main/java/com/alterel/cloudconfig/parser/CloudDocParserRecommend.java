/*
 * Parser for recommendation rules in which every supported argument tag found in the text is
 * replaced by the same percent value. create builds that tag map. doParseRecommend reads the push
 * id from field 1, the display text from field 3 (with tag substitution) and an integer threshold
 * from field 4.
 */
package com.alterel.cloudconfig.parser;

import android.text.TextUtils;

import com.alterel.cloudconfig.CloudDocEntryRecommend;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudDocParserRecommend extends CloudDocParserBase {

    /**
     * Stays null when the text contains none of the tags, and getPlainStr then returns the text
     * unchanged.
     */
    private HashMap<String, String> mMap = null;
    private String mRawData = null;

    @Override
    protected String getRawRule() {
        return mRawData;
    }

    @Override
    protected Map<String, String> getARGValue() {
        return mMap;
    }

    public static CloudDocParserRecommend create(String rawRule, int percent) {
        CloudDocParserRecommend parser = new CloudDocParserRecommend();
        parser.mRawData = rawRule;
        boolean bError = false;

        List<String> lsArgs = parser.getSupportedARGTAG();
        if (null != lsArgs && lsArgs.size() > 0) {
            try {
                for (String arg : lsArgs) {
                    if (rawRule.contains(arg)) {
                        // Percent 80 gives "80", so "$*1*$" and "$*3*$" would both become "80".
                        // Built from an int, the value is never empty.
                        String val = "" + percent;
                        if (!TextUtils.isEmpty(val)) {
                            if (null == parser.mMap) {
                                parser.mMap = new HashMap<String, String>();
                            }
                            parser.mMap.put(arg, val);
                        } else {
                            bError = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception during the scan, such as from a null rawRule, makes create return
                // null.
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

    public CloudDocEntryRecommend doParseRecommend() {
        String raw = getRawRule();
        // For example, with percent 80, "r_40004001_x_Free $*1*$ space_70" gives push id 40004001,
        // show text "Free 80 space" and threshold 70.
        String[] ls = raw.split("_");
        if (null == ls || ls.length < getRawMinLength()) {
            return null;
        }

        CloudDocEntryRecommend doc = new CloudDocEntryRecommend();
        try {
            doc.setPushId(Integer.parseInt(ls[1]));
            doc.setShowStr(getPlainStr(ls[3]));
            doc.setThreshold(Integer.parseInt(ls[4]));
        } catch (NumberFormatException e) {
            return null;
        }

        return doc;
    }
}
