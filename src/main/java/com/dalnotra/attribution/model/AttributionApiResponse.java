package com.dalnotra.attribution.model;

/**
 * Envelope of the attribution server's replies: code 200 means success, msg is the error text.
 */
public class AttributionApiResponse<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
