package com.lorvevia.ergedd.data.chat;

/**
 * Error payload of the speech engine; err_code is a string such as "4000".
 */
public class ChatErrorModel {
    public String err_code;
}
