/*
 * Runs a temperature upload and returns success as a boolean. It builds the request through
 * TemperatureReportRequest, applies both timeouts, calls executeAndWait, and then returns the
 * result that the callback recorded.
 */
package com.alterel.sdk.cmtempraturereportsdkjar;

import com.alterel.sdk.cmtalker.Request;
import com.alterel.sdk.cmtalker.Response;
import com.alterel.sdk.cmtalker.exception.BaseException;
import com.alterel.sdk.cmtempraturereportsdkjar.model.CmRequestProtoJson;
import com.alterel.sdk.cmtempraturereportsdkjar.model.CmResponseProtoJson;

import java.io.IOException;

public class TemperatureUpload {

    public static boolean newTempUpload(short channelId, String channelKey, short mcc, String languageCode, String cmuuid, String cmversion, CmRequestProtoJson uploadjson, final int connectTimeOutMs, final int readTimeOutMs) {
        // A one-element array lets the anonymous callback write the outcome that this method
        // returns; it starts as false.
        final boolean[] infos = new boolean[1];
        CmRequestProtoJson upjson = uploadjson;
        Request tempUploadReq = TemperatureReportRequest.newTemperatureUpload(channelId, channelKey, mcc, languageCode, cmuuid, cmversion, upjson, new TemperatureReportRequest.CmTemperatureUploadCallback() {
            public void onCompleted(CmResponseProtoJson paramCMTalkerResponse, Response response) {
                // An error that carries an exception is rethrown from inside the callback, so
                // infos[0] is not set on that path.
                if (response.getError() != null) {
                    BaseException exception = response.getError().getException();
                    if (exception != null) {
                        throw exception;
                    }
                }
                int state = 0;
                try {
                    state = response.getConnection().getResponseCode();
                    // Only HTTP 200 counts as success; any other code, such as 201 or 404, yields
                    // false, as does an IOException.
                    if (state == 200) {
                        infos[0] = true;
                    } else {
                        infos[0] = false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    infos[0] = false;
                }
            }
        });
        tempUploadReq.setConnectTimeout(connectTimeOutMs);
        tempUploadReq.setReadTimeout(readTimeOutMs);
        tempUploadReq.executeAndWait();
        // This is read right after executeAndWait, so the result depends on the callback having
        // run by then; otherwise it stays false.
        return infos[0];
    }
}
