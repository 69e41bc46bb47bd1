package com.lorvevia.ergedd.data.webview;

/**
 * OS part of InitSuccessBean; nothing reads its fields.
 */
public class OSBean {
}
