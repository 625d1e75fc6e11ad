package com.alterel.sdk.cmtalker;

import com.alterel.sdk.cmtalker.exception.BaseException;

import org.json.JSONObject;

import java.net.HttpURLConnection;

/** The answer to one Request: its connection, the body text and the error when it failed. */
public class Response {

    public static class RequestError {
        private final BaseException mException;

        RequestError(BaseException exception) {
            mException = exception;
        }

        public BaseException getException() {
            return mException;
        }
    }

    private final HttpURLConnection mConnection;
    private final String mBody;
    private final RequestError mError;

    Response(HttpURLConnection connection, String body, BaseException exception) {
        mConnection = connection;
        mBody = body;
        mError = exception == null ? null : new RequestError(exception);
    }

    /** Null when the request could not be made. */
    public HttpURLConnection getConnection() {
        return mConnection;
    }

    /** Null on success. */
    public RequestError getError() {
        return mError;
    }

    /**
     * The JSON body wrapped in cls, which needs a constructor taking a JSONObject. Null when there
     * is no body or it is not a JSON object.
     */
    public <T> T getGraphObjectAs(Class<T> cls) {
        if (mBody == null || cls == null) {
            return null;
        }
        try {
            return cls.getConstructor(JSONObject.class).newInstance(new JSONObject(mBody));
        } catch (Exception e) {
            return null;
        }
    }
}
