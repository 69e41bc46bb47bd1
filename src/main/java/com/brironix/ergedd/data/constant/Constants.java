package com.brironix.ergedd.data.constant;

/**
 * Request paths built at the call site.
 */
public final class Constants {

    /**
     * Game detail, relative to ApiClient's base URL; %s is the game id.
     */
    public static final String GAME_DETAIL = "v3/games/%s";
}
