package com.bridalor.aiii;

/**
 * Exception for invalid parameters
 */
public class RxInvalidRequestParams extends NullPointerException {

    /**
     * Extends NullPointerException, so a catch for that type also catches these validation errors.
     */
    public RxInvalidRequestParams(String error) {
        super(error);
    }
}
