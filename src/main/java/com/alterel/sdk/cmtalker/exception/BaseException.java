package com.alterel.sdk.cmtalker.exception;

/** A failed request. Unchecked, so a response callback may throw it on to the caller. */
public class BaseException extends RuntimeException {

    public BaseException(Throwable cause) {
        super(cause);
    }
}
