/*
 * Immutable error value pairing a numeric code with a message. PkxNativeManager uses code 1000 for
 * a failed native list.
 */
package com.galvotor;

/** An error code with its message, handed to load listeners and ad callbacks. */
public class CarpError {
    private final int errorCode;
    private final String errorMessage;

    public CarpError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
