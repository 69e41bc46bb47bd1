package com.lorvevia.ergedd.api;

import java.io.Serializable;

/**
 * Envelope of every ApiClient/ApiClientV2 reply: {"code":int,"message":String,"data":T}.
 */
public class ApiResponse<T> implements Serializable {

    public int code;
    public String message;
    T data;

    public T getData() {
        return data;
    }

    /**
     * The server reports success with code 200.
     */
    public boolean isSuccess() {
        return code == 200;
    }
}
