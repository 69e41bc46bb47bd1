/*
 * Game list response: a count plus a list of entries, each with thumbnail, vip, name, id and url
 * strings. count is held apart from data and is not checked against its size.
 */
package com.lorvevia.ergedd.data.game;

import java.util.List;

public class GameResponseData {


    public int count;
    public List<GameResponseModel> data;


    public static class GameResponseModel {

        public String thumb;
        public String vip;
        public String name;
        public String id;
        public String url;
    }
}
