/*
 * Clears the signed-in state by setting the stored token to an empty string, calling User.logout
 * and resetting the VIP play count, then notifies EventBus subscribers. logout posts LogoutEvent
 * and RefreshEvent. logoutWithTrack acts only when a user is current; it also clears the grade
 * code, posts ClearStateEvent instead of RefreshEvent and records a tracking event.
 */
package com.lorvevia.ergedd.util;

import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.event.ClearStateEvent;
import com.lorvevia.ergedd.event.LogoutEvent;
import com.lorvevia.ergedd.event.RefreshEvent;
import com.lorvevia.ergedd.helper.UserTokenStore;
import com.lorvevia.track.TrackSdk;

import de.greenrobot.event.EventBus;

public abstract class LogoutUtils {

    public static void logout() {
        UserTokenStore.setUserToken("");
        User.logout();
        Preferences.getInstance(AppContext.getApplication()).resetVipVideoPlayCount();
        EventBus.getDefault().post(new LogoutEvent());
        EventBus.getDefault().post(new RefreshEvent());
    }

    /**
     * 微信登出,清除缓存
     */
    public static void logoutWithTrack() {
        if (User.current == null){
            return;
        }
        // The id and nickname are read before User.logout so the event can still name the user;
        // e.g. id 42 and nickname "Amy" give "42_Amy".
        String uid = User.current.id + "_" + User.current.nick_name;
        UserTokenStore.setUserToken("");
        User.logout();
        Preferences.getInstance(AppContext.getApplication()).resetVipVideoPlayCount();
        Preferences.getInstance(AppContext.getApplication()).setGradeCode("");
        EventBus.getDefault().post(new LogoutEvent());
        EventBus.getDefault().post(new ClearStateEvent());
        TrackSdk.onEvent("login", "logout_click", null, "wexin", null, uid, null);
    }

}
