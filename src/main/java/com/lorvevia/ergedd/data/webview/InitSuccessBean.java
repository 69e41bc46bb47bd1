/*
 * Groups the app, OS and user beans in one object. The fields are public and also exposed through
 * getters and setters, so both paths read and write the same references.
 */
package com.lorvevia.ergedd.data.webview;

public class InitSuccessBean {

    public AppBean app;
    public OSBean os;
    public UserBean user;

    public AppBean getApp() {
        return app;
    }

    public void setApp(AppBean app) {
        this.app = app;
    }

    public OSBean getOs() {
        return os;
    }

    public void setOs(OSBean os) {
        this.os = os;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }
}
