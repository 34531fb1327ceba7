package com.androidnetworking.error;

/**
 * Part of the Fast Android Networking replacement (see AndroidNetworking): a failed request, with
 * the HTTP status as its error code (0 when no response came, e.g. no connection or cancelled).
 */
public class ANError extends Exception {

    private final int errorCode;

    public ANError(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
