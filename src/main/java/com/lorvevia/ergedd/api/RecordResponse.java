/*
 * JSON envelope with a status and a record; isSuccess accepts statuses 200 to 299 inclusive, so
 * 204 passes and 300 fails.
 */
package com.lorvevia.ergedd.api;

import java.io.Serializable;

public class RecordResponse<T> implements Serializable {

    int status;
    T record;

    public T getData() {
        return record;
    }

    public boolean isSuccess() {
        return status >= 200 && status <= 299;
    }
}
