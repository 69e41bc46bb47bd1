/*
 * Pairs numeric error codes with user-facing Chinese messages. ApiBaseListener uses SERVE_ERROR's
 * message as its default failure text.
 */
package com.dalnotra.attribution.constant;

public class ErrorConstant {

    public interface ErrorCode {
        //服务器出错
        int SERVE_ERROR = 1001;
        //归因接口返回错误
        int ATTRIBUTE_INVALID = 2001;
    }

    public interface ErrorMessage {
        //服务器出错
        String SERVE_ERROR = "后台服务出错";
        //归因接口返回错误
        String ATTRIBUTE_INVALID = "归因无效";
    }
}
