/*
 * Handles account login for the app: the one-key phone, SMS-code and WeChat flows each send a
 * request to the server and send the result into a shared success path or a shared failure path.
 * The success path makes the returned user current, reports stored watch time, uploads pending
 * local records, notifies the caller, logs a tracking event and posts LoginResultEvent and
 * UserChangedEvent on the EventBus. The UserResp variants run handleLoginResponse first, which
 * saves the JWT and merges the server profile into stored age, level, plan code, baby id and owned
 * albums. preLoginCheck and sendVerifyCode are setup steps that report through PreLoginCallback,
 * and fetchUserInfo refreshes the current user outside the login flow.
 */
package com.lorvevia.ergedd.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.g.gysdk.GYManager;
import com.g.gysdk.GYResponse;
import com.g.gysdk.GyCallBack;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvevia.ergedd.AppContextHolder;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.BabyResultBean;
import com.lorvevia.ergedd.data.OwnAlbumBean;
import com.lorvevia.ergedd.data.TimeReportResp;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.data.UserResp;
import com.lorvevia.track.TrackSdk;
import com.dalnotra.attribution.AttributionSdk;
import com.brironix.ergedd.api.Api;

import events.LoginResultEvent;
import com.lorvevia.ergedd.event.UserChangedEvent;
import auth.JwtStore;
import stats.StatsHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members; it is abstract and is used through its static methods.
 */
public abstract class LoginUtil {

    /**
     * Result sink for the login calls; onSuccess receives the User that was made current, and
     * onFailure may receive null when there is no server error.
     */
    public interface LoginCallback {
        void onSuccess(Object result);

        void onFailure(ApiErrorMessage errorMessage);
    }

    /**
     * Result sink for steps that return no user, such as the pre-login check and the SMS request;
     * failures come as plain message text.
     */
    public interface PreLoginCallback {
        void onSuccess2();

        void onFailure(String message);
    }

    /**
     * Entry point for flows that get a bare User back with no token; it skips the JWT save and the
     * profile merge done in handleLoginResponse.
     */
    public static void notifyLoginSuccess(User user, LoginCallback callback, String str) {
        finishUserLogin(user, callback, str);
    }

    /**
     * 处理登录成功公共工作
     */
    public static void finishUserLogin(User user, LoginCallback callback, String str) {
        // Must run before reportStudyTime, because that request's success handler writes the
        // study-hour texts into User.getCurrent().
        User.setCurrent(user);
        TrackSdk.setUserId(user.id);

        // Both uploads are only queued here, so the caller's onSuccess below runs before either of
        // them finishes.
        reportStudyTime();

        uploadPendingRecords();

        if (null != callback) {
            callback.onSuccess(user);
        }

        // The str argument is the channel label ("phone_0", "phone_1" or "weixin") that the login
        // methods below pass in for tracking.
        TrackSdk.onEvent("login", "login_click", "success", str,
                StatsHelper.INSTANCE.getTrackExtra(), user.id, null);
        AttributionSdk.getAttributionManger().trackOnce("register_callback");

        // The success event goes out before UserChangedEvent, so a subscriber to both sees the
        // login result first.
        EventBus.getDefault().post(new LoginResultEvent(true));
        EventBus.getDefault().post(new UserChangedEvent());

    }

    /**
     * 处理登录成功返回的数据
     */
    public static void handleLoginResponse(UserResp userResp, LoginCallback callback, String str) {
        User user = userResp.getUser();

        // A null user skips the token and profile work, yet syncServerTime still runs before the
        // failure is reported with a null error.
        if (null != user) {
            // The token goes onto the User object and also into JwtStore, so it is kept apart from
            // the in-memory user.
            user.jwt_token = userResp.getJwt_token();
            JwtStore.save(userResp.getJwt_token());

            int age = user.age;
            String planCode = user.plan_code;
            String level = user.level;

            // Runs before finishUserLogin, so the stored age, level and baby id are up to date
            // when login listeners react.
            syncUserState(age, level, planCode);

            List<OwnAlbumBean> ownAlbumArr = user.own_albums;
            // A null or empty album list replaces the stored albums with an empty list, so albums
            // from an earlier account are not kept.
            if (ownAlbumArr != null && ownAlbumArr.size() > 0) {
                Preferences.getInstance(AppContextHolder.getContext()).setOwnAlbums(ownAlbumArr);
            } else {
                Preferences.getInstance(AppContextHolder.getContext()).setOwnAlbums(new ArrayList<>());
            }
        }

        syncServerTime();

        if (null == user) {
            reportLoginFailure(callback, null, str);
            return;
        }

        finishUserLogin(user, callback, str);
    }

    /**
     * 处理登录失败公共工作
     */
    public static void reportLoginFailure(LoginCallback callback, ApiErrorMessage errorMessage, String str) {
        // The caller is told first; the tracking event and the EventBus post come after it,
        // whether or not a callback was given.
        if (null != callback) {
            callback.onFailure(errorMessage);
        }

        // With a null error, as when handleLoginResponse gets no user, the reason logged is
        // "unknown".
        String errmsg = "unknown";
        if (errorMessage != null) {
            errmsg = errorMessage.getMessage();
        }

        TrackSdk.onEvent("login", "login_click", "fail", str + "_reason{name:" + StatsHelper.INSTANCE.formatReason(errmsg) + "}", StatsHelper.INSTANCE.getTrackExtra());

        EventBus.getDefault().post(new LoginResultEvent(false));
    }

    /**
     * 用户信息同步接口
     */
    public static void fetchUserInfo(LoginCallback callback) {
        // Refreshes the profile of a user who is already logged in; it does not save a token and
        // posts no LoginResultEvent.
        Api.getApi().getUserInfo().enqueue(new BaseApiListener<User>() {
            @Override
            public void onApiSuccess(User user) {
                Logger.debug("UserInfo", user.toString());
                // The user becomes current and UserChangedEvent is posted before the preferences
                // below are written, so listeners may read the old stored values.
                User.setCurrent(user);
                EventBus.getDefault().post(new UserChangedEvent());

                String planCode = user.plan_code;
                // Empty plan code and level from the server never overwrite stored values, while
                // age is always written, even when it is 0.
                if (!TextUtils.isEmpty(planCode)) {
                    Preferences.getInstance(AppContextHolder.getContext()).setPlanCode(planCode);
                }
                String level = user.level;
                if (!TextUtils.isEmpty(level)) {
                    Preferences.getInstance(AppContextHolder.getContext()).setLevel(level);
                }
                int age = user.age;
                Preferences.getInstance(AppContextHolder.getContext()).setAge(age);
                updateBabyIdByAgeLevel(age, level);

                List<OwnAlbumBean> ownAlbumArr = user.own_albums;
                if (ownAlbumArr != null && ownAlbumArr.size() > 0) {
                    Preferences.getInstance(AppContextHolder.getContext()).setOwnAlbums(ownAlbumArr);
                } else {
                    Preferences.getInstance(AppContextHolder.getContext()).setOwnAlbums(new ArrayList<>());
                }

                if (null != callback) {
                    callback.onSuccess(user);
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                if (callback != null) {
                    callback.onFailure(errorMessage);
                }
            }
        });
    }

    /**
     * 同步用户状态
     */
    public static void syncUserState(int age, String level, String planCode) {
        // Reads the stored plan code into phone; these stored values decide which branch runs.
        String phone = Preferences.getInstance(AppContextHolder.getContext()).getPlanCode();
        int babyId = Preferences.getInstance(AppContextHolder.getContext()).getAge();
        String babyLevel = Preferences.getInstance(AppContextHolder.getContext()).getLevel();

        // When plan code, level and age are all stored (age other than -1), the stored values win
        // and the arguments are ignored; the baby user fetch result is then discarded.
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(babyLevel) && babyId != -1) {
            updateBabyIdByAgeLevel(babyId, babyLevel);
            fetchBabyUser(babyId, babyLevel, phone, new BaseApiListener<User>() {
                @Override
                public void onApiSuccess(User user) {

                }

                @Override
                public void onApiFailure(ApiErrorMessage errorMessage) {
                }
            });


        } else {
            // Otherwise the baby id comes from the incoming values and only the missing stored
            // fields are filled. For example, with stored age 3, empty stored level and incoming
            // level "L1" with age 5, only the level is written, because 3 is not below zero.
            updateBabyIdByAgeLevel(age, level);

            if (TextUtils.isEmpty(phone) && !TextUtils.isEmpty(planCode)) {
                Preferences.getInstance(AppContextHolder.getContext()).setPlanCode(planCode);
            }
            if (TextUtils.isEmpty(babyLevel) && !TextUtils.isEmpty(level)) {
                Preferences.getInstance(AppContextHolder.getContext()).setLevel(level);
            }
            // A stored age of -1 counts as missing in both checks, but only an incoming age above
            // 0 is saved.
            if (babyId < 0 && age > 0) {
                Preferences.getInstance(AppContextHolder.getContext()).setAge(age);
            }
        }
    }

    /**
     * 根据年龄和等级更新用户的babyid
     */
    public static void updateBabyIdByAgeLevel(int age, String level) {
        // The map is a JSON list of entries with age, level and id, read from remote config; an
        // empty or absent value leaves the baby id unchanged.
        String strAgeLevelMap = ConfigUtils.INSTANCE.getString("v4_new_user_path_age_level_map", "");
        if (!TextUtils.isEmpty(strAgeLevelMap)) {
            try {
                List<BabyResultBean> ageLevelMap = new Gson().fromJson(strAgeLevelMap, new TypeToken<List<BabyResultBean>>() {
                }.getType());

                if (ageLevelMap == null || ageLevelMap.isEmpty()) return;

                // The loop does not stop at a match, so when several entries match, the last one
                // sets the baby id.
                for (int i = 0; i < ageLevelMap.size(); i++) {
                    BabyResultBean babyResultBean = ageLevelMap.get(i);

                    int animatAge;
                    String animatAgeStr = babyResultBean.getAge();
                    // An age that is not numeric counts as 0, so such an entry matches a call with
                    // age 0.
                    try {
                        animatAge = Integer.parseInt(animatAgeStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                        animatAge = 0;
                    }
                    String animatLevel = babyResultBean.getLevel();

                    // A null level throws here, and the outer catch then ends the scan without
                    // changing the baby id.
                    if (age == animatAge && level.equals(animatLevel)) {
                        int babyId = babyResultBean.getId();
                        Preferences.getInstance(AppContextHolder.getContext()).setBabyId(babyId);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 查询指定用户的信息
     */
    public static void fetchBabyUser(int babyId, String level, String phone, BaseApiListener apiListener) {
        // The int is turned into a decimal string and sent in the request's age slot.
        String age = "" + babyId;
        Api.getApi().getBabyUser(age, level, phone).enqueue(apiListener);
    }

    /**
     * 登录成功后，将本地保存的记录上传至服务端
     */
    public static void uploadPendingRecords() {
        // Records are sent as one JSON string, and the result is ignored; nothing here removes
        // them from local storage.
        List records = AppUtils.getPendingRecords();
        if (null != records && records.size() > 0) {
            Api.getRecordApi().uploadRecords(JsonUtil.toJson(records)).enqueue(new BaseApiListener<Void>() {
                @Override
                public void onApiSuccess(Void model) {
                }

                @Override
                public void onApiFailure(ApiErrorMessage errorMessage) {
                }
            });
        }
    }

    /**
     * 上报服务器当前保存的观看时长
     */
    public static void reportStudyTime() {
        long todayTime = Preferences.getInstance(AppContextHolder.getContext()).getTodayWatchTime();
        long totalTime = Preferences.getInstance(AppContextHolder.getContext()).getTotalWatchTime();

        // Nothing is sent when both counters are zero or negative. For example, today 0 and total
        // 120 sends total "120" and today "0".
        if (todayTime <= 0 && totalTime <= 0) {
            return;
        }

        // The two constant arguments "3" and "0" are sent on every call as they stand.
        Api.getApi().reportStudyTime("3", "" + totalTime, "" + todayTime, "0").enqueue(new BaseApiListener<TimeReportResp>() {
                    @Override
                    public void onApiSuccess(TimeReportResp model) {
                        User.getCurrent().today_study_hours_text = model.getToday_study_hours_text();
                        User.getCurrent().study_hours_text = model.getStudy_hours_text();
                    }

                    @Override
                    public void onApiFailure(ApiErrorMessage errorMessage) {
                    }
                });

        // The counters are cleared right after the request is queued, before any response arrives,
        // whatever the outcome.
        Preferences.getInstance(AppContextHolder.getContext()).clearWatchTime();
    }

    // 以下是登录逻辑/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 预登陆检测
     */
    public static void preLoginCheck(PreLoginCallback callback) {
        // Checks run in order: SIM readiness, then mobile data, then a cached pre-login result.
        // Any failure stops the chain with a fixed message.
        if (!AppUtils.isSimReady()) {
            if (callback != null) {
                callback.onFailure("sim card not ready!");
            }

            return;
        }

        if (!AppUtils.isMobileNetAvailable()) {
            if (callback != null) {
                callback.onFailure("mobile net error!");
            }

            return;
        }

        // A still-valid cached pre-login result succeeds at once without a new SDK call.
        if (GYManager.getInstance().isPreLoginResultValid()) {
            if (callback != null) {
                callback.onSuccess2();
            }
            return;
        }

        // Only when no valid result is cached does the SDK pre-login run; a failure passes on the
        // SDK's own message.
        GYManager.getInstance().ePreLogin(5000, new GyCallBack() {
            @Override
            public void onSuccess(GYResponse gyResponse) {
                if (callback != null) {
                    callback.onSuccess2();
                }
            }

            @Override
            public void onFailed(GYResponse gyResponse) {
                if (callback != null) {
                    callback.onFailure(gyResponse.getMsg());
                }
            }
        });
    }

    /**
     * 登录发送验证码
     */
    public static void sendVerifyCode(Activity activity, String phone, int type, PreLoginCallback callback) {
        // Type 0 sends header type "1"; any other value sends "2".
        String headType = "2";
        if (type == 0) {
            headType = "1";
        }

        // The timestamp is in whole seconds, and the signature covers the phone number followed by
        // that same value, so both must match what is sent.
        long timestamp = System.currentTimeMillis() / 1000;
        String sign = SignUtil.sign(phone + timestamp);
        Api.getApi().sendVerifyCode(headType, phone, timestamp, sign).enqueue(new BaseApiListener<Void>() {
            @Override
            public void onApiSuccess(Void model) {
                if (callback != null) {
                    callback.onSuccess2();
                }

                TrackSdk.onEvent("login", "sms", "success", "phone_0", StatsHelper.INSTANCE.getTrackExtra());
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                String reason = "unknown";
                if (errorMessage != null) {
                    reason = errorMessage.getMessage();
                }

                // The callback gets the server message or "unknown", while the toast below falls
                // back to a localized string when there is no error object.
                if (callback != null) {
                    callback.onFailure(reason);
                }

                TrackSdk.onEvent("login", "sms", "fail", "phone_0_reason{name:" + StatsHelper.INSTANCE.formatReason(reason) + "}", StatsHelper.INSTANCE.getTrackExtra());

                String msg;
                if (errorMessage != null) {
                    msg = errorMessage.getMessage();
                } else {
                    msg = activity.getString(R.string.verify_code_fail);
                }

                ToastUtil.show(msg);
            }
        });
    }

    /**
     * 通过手机号一键登录
     */
    public static void loginPhoneOneKeyUser(String token, String accessCode, Long screen, LoginCallback callback) {
        // A null screen joins the signed string as "null", while the request passes the Long
        // itself.
        String sign = SignUtil.sign(token + accessCode + screen);
        Api.getApi().loginByOneKey(token, accessCode, screen, sign).enqueue(new BaseApiListener<User>() {
            @Override
            public void onApiSuccess(User user) {
                notifyLoginSuccess(user, callback, "phone_1");
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                reportLoginFailure(callback, errorMessage, "phone_1");
            }
        });
    }

    /**
     * Same request as loginPhoneOneKeyUser, but the response includes a token, so it goes through
     * handleLoginResponse.
     */
    public static void loginPhoneOneKeyResp(String token, String accessCode, Long screen, LoginCallback callback) {
        String sign = SignUtil.sign(token + accessCode + screen);
        Api.getApi().loginByOneKeyWithToken(token, accessCode, screen, sign).enqueue(new BaseApiListener<UserResp>() {
            @Override
            public void onApiSuccess(UserResp model) {
                handleLoginResponse(model, callback, "phone_1");
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                reportLoginFailure(callback, errorMessage, "phone_1");
            }
        });
    }

    /**
     * 登录和账号验证码
     */
    public static void loginPhoneCodeUser(String phone, String verifyCode, LoginCallback callback) {
        // The signature covers phone, code and a seconds timestamp joined with no separators, in
        // that order.
        long timestamp = System.currentTimeMillis() / 1000;
        String sign = SignUtil.sign(phone + verifyCode + timestamp);
        Api.getApi().loginByPhoneCode(phone, verifyCode, timestamp, sign).enqueue(new BaseApiListener<User>() {
            @Override
            public void onApiSuccess(User user) {
                notifyLoginSuccess(user, callback, "phone_0");
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                reportLoginFailure(callback, errorMessage, "phone_0");
            }
        });
    }

    /**
     * Token-returning version of the SMS-code login, which goes through handleLoginResponse.
     */
    public static void loginPhoneCodeResp(String phone, String verifyCode, LoginCallback callback) {
        long timestamp = System.currentTimeMillis() / 1000;
        String sign = SignUtil.sign(phone + verifyCode + timestamp);
        Api.getApi().loginByPhoneCodeWithToken(phone, verifyCode, timestamp, sign).enqueue(new BaseApiListener<UserResp>() {
            @Override
            public void onApiSuccess(UserResp model) {
                handleLoginResponse(model, callback, "phone_0");
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                reportLoginFailure(callback, errorMessage, "phone_0");
            }
        });
    }

    /**
     * 微信登录
     */
    public static void loginWeixinUser(String code, LoginCallback callback) {
        // The WeChat code is sent unsigned, unlike the phone flows.
        Api.getApi().loginByWeixin(code).enqueue(new BaseApiListener<User>() {
            @Override
            public void onApiSuccess(User user) {
                notifyLoginSuccess(user, callback, "weixin");
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                reportLoginFailure(callback, errorMessage, "weixin");
            }
        });
    }

    /**
     * The context argument is not used, which is why loginWeixin can pass null.
     */
    public static void loginWeixinResp(Context context, String code, LoginCallback callback) {
        Api.getApi().loginByWeixinWithToken(code).enqueue(new BaseApiListener<UserResp>() {
            @Override
            public void onApiSuccess(UserResp model) {
                handleLoginResponse(model, callback, "weixin");
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                reportLoginFailure(callback, errorMessage, "weixin");
            }
        });
    }

    /**
     * Short form of the token-returning WeChat login.
     */
    public static void loginWeixin(String code, LoginCallback callback) {
        loginWeixinResp(null, code, callback);
    }

    /**
     * Sends the device clock in seconds; the result is ignored, and errors thrown while building
     * or queuing the call are caught and printed.
     */
    public static void syncServerTime() {
        try {
            Api.getApi().syncTime(System.currentTimeMillis() / 1000).enqueue(new BaseApiListener<Void>() {
                @Override
                public void onApiSuccess(Void aVoid) {
                }

                @Override
                public void onApiFailure(ApiErrorMessage errorMessage) {
                    errorMessage.getMessage();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
