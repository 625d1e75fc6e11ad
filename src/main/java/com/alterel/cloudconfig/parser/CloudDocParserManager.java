/*
 * Singleton that looks up localized notification rule text in the cloud config section
 * "task_notify_msg" and builds the matching parser for a push id. getRawRule first tries a key
 * built from the rule id and a full language value. That value is language plus country on CN
 * builds and the UrlParamBuilder language parameter otherwise. It then falls back to the bare
 * language. getParser chooses a parser class by id, while getRecommendParser always builds a
 * recommendation parser. Missing text or an unknown id yields null.
 */
package com.alterel.cloudconfig.parser;

import android.content.Context;
import android.text.TextUtils;

import com.alterel.cloudconfig.CloudCfgDataWrapper;
import com.alterel.cloudconfig.CloudDocEntry;
import com.alterel.common.UrlParamBuilder;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.settings.LanguageCountry;
import com.garvelin.check.ConflictCommons;
import com.ixvatra.security.MoSecurityApplication;

public class CloudDocParserManager {

    /**
     * volatile, so the double-checked lock in getInst publishes a fully built instance.
     */
    private static volatile CloudDocParserManager ms_inst = null;

    private Context mCtx = null;

    public final static int MEMORY_ALERT_TID = 1;

    public final static int MEMORY_ALERT_2_TID = 2;

    public final static int MEMORY_NOTIFY_RULE_38501001 = 38501001;
    public final static int MEMORY_NOTIFY_RULE_38502001 = 38502001;
    public final static int MEMORY_NOTIFY_RULE_38503001 = 38503001;
    public final static int MEMORY_NOTIFY_RULE_40101001 = 40101001;

    // recommemd rule
    public final static int RECOMMEMD_RULE_40004001 = 40004001;

    public static CloudDocParserManager getInst() {
        if (null != ms_inst) {
            return ms_inst;
        }

        synchronized (CloudDocParserManager.class) {
            if (null == ms_inst) {
                CloudDocParserManager inst = new CloudDocParserManager();
                // The context is set before ms_inst is assigned, so no thread sees the instance
                // with a null context.
                inst.mCtx = MoSecurityApplication.getInstance().getApplicationContext();
                ms_inst = inst;
            }
            return ms_inst;
        }
    }

    /**
     * The percent fills every supported tag that appears in the rule text.
     */
    public CloudDocParserRecommend getRecommendParser(int pushId, int percent) {
        String rawRule = getRawRule("task_notify_msg", pushId);
        if (TextUtils.isEmpty(rawRule)) {
            return null;
        }
        return CloudDocParserRecommend.create(rawRule, percent);
    }

    public CloudDocParserBase getParser(int pushId, Object... obj) {
        String rawRule = getRawRule("task_notify_msg",pushId);
        if (TextUtils.isEmpty(rawRule)) {
            return null;
        }

        switch (pushId) {
            case MEMORY_ALERT_TID: {
                // Exactly two arguments are treated as strings (total first, width second) and
                // each gets "%" appended. For example, ("70","30") becomes create(raw, "70%",
                // "30%"). That parser reads only its first argument. Any other argument count is
                // passed through unchanged.
                if(obj == null || obj.length != 2){
                    return Parser_MEMORY_ALERT_TID.create(rawRule, obj);

                } else {
                    String width = (String) obj[1];
                    width += "%";
                    String total = (String) obj[0];
                    total += "%";
                    return Parser_MEMORY_ALERT_TID.create(rawRule, total, width);
                }

            }

            case MEMORY_ALERT_2_TID:
                return Parser_MEMORY_ALERT_TID.create(rawRule, obj);

            // These ids share one parser, which fills the tags by argument position.
            case MEMORY_NOTIFY_RULE_38501001:
            case MEMORY_NOTIFY_RULE_38502001:
            case MEMORY_NOTIFY_RULE_38503001:
            case MEMORY_NOTIFY_RULE_40101001:
                return Parser_MEMORY_NOTIFY_RULE_New.create(rawRule, obj);

        }
        return null;
    }

    private String getRawRule(String section, int ruleId) {
		String rawRule = "";

		LanguageCountry languageCountry = ServiceConfigManager.getInstanse(mCtx).getLanguageSelected(mCtx);
		String language = languageCountry.getLanguageWithCountry();
		// Non-CN builds replace language-with-country with the language parameter used in URLs.
		if (!ConflictCommons.isCNVersion()) {
			language = UrlParamBuilder.getCMLanguageParam(mCtx);
		}

		String key = CloudDocEntry.getKey(ruleId, language);
		rawRule = CloudCfgDataWrapper.getCloudCfgStringValue(section, key, "");

		// The fallback uses the language without country. Empty text from both lookups becomes
		// null, and callers test with TextUtils.isEmpty, which covers both cases.
		if(TextUtils.isEmpty(rawRule)) {
			language = languageCountry.getLanguage();
			key = CloudDocEntry.getKey(ruleId, language);
			rawRule = CloudCfgDataWrapper.getCloudCfgStringValue(section, key, "");
			rawRule = TextUtils.isEmpty(rawRule) ? null : rawRule;
		}
		return rawRule;
	}

}
