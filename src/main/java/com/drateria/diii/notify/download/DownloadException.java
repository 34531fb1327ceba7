package com.drateria.diii.notify.download;

/**
 * An exception that also holds a status code.
 */
class DownloadException extends Exception {
    /** The associated status code */
    public int statusCode;

    /**
     * Constructor
     * 
     * @param statusCode the status code
     * @param message an explanation of the exception
     */
    public DownloadException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    /**
     * Constructor
     * 
     * @param statusCode the status code
     * @param message an explanation of the exception
     * @param throwable a Throwable that caused this exception
     */
    public DownloadException(int statusCode, String message, Throwable throwable) {
        // Keeps the cause so the original stack trace is preserved.
        super(message, throwable);
        this.statusCode = statusCode;
    }
}
