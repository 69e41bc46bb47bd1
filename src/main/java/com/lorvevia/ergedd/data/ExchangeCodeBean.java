/*
 * Holds an exchange code with its numeric id and three time values, start_at, end_at and
 * expire_at, all kept as raw strings. Getters and setters pass values through unchanged. This
 * class neither parses those times nor compares them, so any validity check is left to callers.
 */
package com.lorvevia.ergedd.data;

public class ExchangeCodeBean {

    private String code;
    private String end_at;
    private String expire_at;
    private int id;
    private String start_at;

    public String getCode() {
        return code;
    }

    public String getEnd_at() {
        return end_at;
    }

    public String getExpire_at() {
        return expire_at;
    }

    public int getId() {
        return id;
    }

    public String getStart_at() {
        return start_at;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEnd_at(String end_at) {
        this.end_at = end_at;
    }

    public void setExpire_at(String expire_at) {
        this.expire_at = expire_at;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStart_at(String start_at) {
        this.start_at = start_at;
    }

}
