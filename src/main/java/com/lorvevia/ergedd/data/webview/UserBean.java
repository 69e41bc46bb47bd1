package com.lorvevia.ergedd.data.webview;

/**
 * User part of InitSuccessBean; nothing reads its fields.
 */
public class UserBean {
}
