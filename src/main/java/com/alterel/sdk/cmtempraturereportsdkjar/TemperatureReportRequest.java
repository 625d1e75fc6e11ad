/*
 * Builds a POST request for a temperature report upload under the "bsu" query. Channel, uuid,
 * version, language and mcc fields and the JSON payload go into a Bundle as fixed-size bytes or
 * numbers. The caller's callback is wrapped so that it gets the response parsed as
 * CmResponseProtoJson along with the raw response.
 */
package com.alterel.sdk.cmtempraturereportsdkjar;

import android.os.Bundle;

import com.alterel.sdk.cmtalker.HttpMethod;
import com.alterel.sdk.cmtalker.ProtocalType;
import com.alterel.sdk.cmtalker.Request;
import com.alterel.sdk.cmtalker.Response;
import com.alterel.sdk.cmtempraturereportsdkjar.model.CmRequestProtoJson;
import com.alterel.sdk.cmtempraturereportsdkjar.model.CmResponseProtoJson;

public class TemperatureReportRequest extends Request {

    public static final String QUERY = "bsu";

    public static Request newTemperatureUpload(short channelId, String channelKey, short mcc, String languageCode, String cmuuid, String cmversion, CmRequestProtoJson protoJson, final CmTemperatureUploadCallback callback) {
        // The wrapper parses the response before handing it on; with a null callback the response
        // is dropped.
        Callback wrapper = new Callback() {
            public void onCompleted(Response response) {
                if (callback != null) {
                    callback.onCompleted(response.getGraphObjectAs(CmResponseProtoJson.class), response);
                }
            }
        };

        Bundle arg = new Bundle();
        arg.putByte("verType", (byte) 1);
        arg.putShort("channelId", channelId);
        arg.putString("channelKey", channelKey);

        // The uuid is fixed at 24 bytes: longer strings are cut off, and shorter ones are
        // zero-padded, so a 10-byte uuid leaves bytes 10 to 23 as 0.
        byte[] uuidBytes = new byte[24];
        System.arraycopy(cmuuid.getBytes(), 0, uuidBytes, 0, cmuuid.getBytes().length > 24 ? 24 : cmuuid.getBytes().length);
        arg.putByteArray("uuid", uuidBytes);
        // cmversion must be a decimal integer string, or parseInt throws before any request is
        // built.
        arg.putInt("version", Integer.parseInt(cmversion));

        // The language field is 6 bytes with unused trailing bytes left as 0x1A, not 0; "en" gives
        // 'e', 'n', then four 0x1A bytes.
        byte[] lanBytes = new byte[6];
        for (int i = 0; i < lanBytes.length; i++) {
            lanBytes[i] = 0x1A;
        }
        System.arraycopy(languageCode.getBytes(), 0, lanBytes, 0, languageCode.getBytes().length > 6 ? 6 : languageCode.getBytes().length);
        arg.putByteArray("languageCode", lanBytes);
        arg.putShort("mcc", mcc);
        arg.putByteArray("ProtoJson", protoJson.getInnerJSONObject().toString().getBytes());
        return new Request(QUERY, arg, HttpMethod.POST, wrapper, ProtocalType.PostInStrings);
    }

    public static interface CmTemperatureUploadCallback {
        public abstract void onCompleted(CmResponseProtoJson paramCMTalkerResponse, Response paramResponse);
    }
}
