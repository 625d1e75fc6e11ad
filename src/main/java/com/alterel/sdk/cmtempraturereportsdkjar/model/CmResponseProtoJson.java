package com.alterel.sdk.cmtempraturereportsdkjar.model;

import org.json.JSONObject;

/** The JSON object of a temperature report answer. */
public class CmResponseProtoJson {
    private final JSONObject mJson;

    public CmResponseProtoJson(JSONObject json) {
        mJson = json == null ? new JSONObject() : json;
    }

    public JSONObject getInnerJSONObject() {
        return mJson;
    }
}
