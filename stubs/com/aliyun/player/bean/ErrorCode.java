// Stand-in for the Aliyun player SDK (not served by any registry): why a source could not be played.
package com.aliyun.player.bean;

public enum ErrorCode {
    ERROR_SOURCE_EMPTY,
    ERROR_SOURCE_NOT_FOUND,
    ERROR_NETWORK_UNREACHABLE,
    ERROR_NETWORK_HTTP_STATUS
}
