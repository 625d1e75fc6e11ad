package com.alterel.sdk.cmtempraturereportsdkjar.model;

import org.json.JSONObject;

/** The JSON object of a temperature report upload. */
public class CmRequestProtoJson {
    private final JSONObject mJson;

    public CmRequestProtoJson(JSONObject json) {
        mJson = json == null ? new JSONObject() : json;
    }

    public JSONObject getInnerJSONObject() {
        return mJson;
    }
}
