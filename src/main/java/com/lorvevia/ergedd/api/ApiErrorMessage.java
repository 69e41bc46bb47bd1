package com.lorvevia.ergedd.api;

/**
 * A failed request as the listeners hand it on: code is the HTTP status or the envelope's code
 * (0 when there was no reply), message is the text to show.
 */
public class ApiErrorMessage {

    private final int code;
    private final String message;

    public ApiErrorMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
