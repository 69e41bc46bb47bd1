/*
 * Shared error code and message constants for a server-side failure.
 */
package com.lorvevia.track.constant;

public class ErrorConstant {

    public interface ErrorCode {
        int SERVE_ERROR = 1001;
    }

    public interface ErrorMessage {
        String SERVE_ERROR = "后台服务出错";
    }
}
