/*
 * Runs each login flow by sending a credential to the user service: a weixin code, a phone with
 * SMS code, or a one-tap uid and token with a signed time. Each flow sends every success to
 * finishLogin and every failure to trackLoginFailure, tagged with a login type string used in
 * tracking events. The UserResp variants first go through finishLoginResp, which stores the JWT,
 * syncs age and grade with Preferences and caches owned albums before finishing. finishLogin sets
 * the current User, uploads pending study time and records, notifies the caller, and posts
 * VisibilityEvent and UserChangedEvent on EventBus. checkPreLogin and sendSmsCode report through
 * LoginCallback instead of ApiCallback.
 */
package com.lorvevia.ergedd.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.g.gysdk.GYManager;
import com.g.gysdk.GYResponse;
import com.g.gysdk.GyCallBack;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.OwnAlbumBean;
import com.lorvevia.ergedd.data.TimeReportResp;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.data.UserResp;
import com.lorvevia.ergedd.event.UserChangedEvent;
import com.lorvevia.ergedd.event.VisibilityEvent;
import com.lorvevia.ergedd.helper.UserTokenStore;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.track.TrackSdk;
import com.dalnotra.attribution.AttributionSdk;
import com.brironix.ergedd.api.Api;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public abstract class LoginUtils {
    /**
     * Entry point for replies that wrap a User together with a JWT; finishLoginResp handles both
     * the normal case and a reply whose user is null.
     */
    public static void handleUserResp(UserResp userResp, ApiCallback callback, String loginType) {
        finishLoginResp(userResp, callback, loginType);
    }

    /**
     * =================================================处理登录事件监听===================================================
     */
    public static void handleLoginError(ApiCallback callback, ApiErrorMessage message, String loginType) {
        // Delegates to trackLoginFailure, which notifies the callback before tracking; message may
        // be null, and it is then tracked as "unknown".
        trackLoginFailure(callback, message, loginType);
    }

    /**
     * Completes a login for a bare User with no separate token, so unlike handleUserResp nothing
     * is written to UserTokenStore or Preferences first.
     */
    public static void loginWithUser(User user, ApiCallback callback, String loginType) {
        finishLogin(user, callback, loginType);
    }

    /**
     * =================================================微信登录===================================================
     */
    public static void loginWeixinToken(String code, ApiCallback callback) {
        // Both outcomes are tagged "weixin", the same type loginWeixinCode uses, so tracking
        // counts them together.
        Api.getUserService().bindWechat(code).enqueue(new BaseApiListener<User>() {
            @Override
            public void onApiSuccess(User data) {
                loginWithUser(data, callback, "weixin");
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                handleLoginError(callback, errorMessage, "weixin");
            }
        });
    }

    /**
     * Reports the current time in whole seconds since the epoch; success and failure are both
     * ignored, and the try only catches exceptions raised while building or enqueuing the call,
     * not the later asynchronous failure.
     */
    public static void reportActiveTime() {
        try {
            long timestamp = System.currentTimeMillis() / 1000;
            Api.getUserService().setActive(timestamp).enqueue(new BaseApiListener<Void>() {
                @Override
                public void onApiSuccess(Void data) {
                }

                @Override
                public void onApiFailure(ApiErrorMessage errorMessage) {
                    //此接口调取失败不做提示
                    errorMessage.getMessage();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //===============================================一键登录========================================================

    public static void checkPreLogin(LoginCallback callback) {
        //一键登录预取号
        if (!Utility.isSimReady()) {
            if (callback != null) {
                callback.onFailed("sim card not ready!");
            }
            return;
        }
        if (!Utility.isMobileDataEnabled()) {
            if (callback != null) {
                callback.onFailed("mobile net error!");
            }
            return;
        }
        // The checks run in order: SIM ready, then mobile data, then the cached pre-login result.
        // The first failing check reports its own message and returns, so a fresh pre-login is
        // requested only when the cache is not valid. The callback may be null at every step.
        if (GYManager.getInstance().isPreLoginResultValid()) {
            //预取号成功，缓存仍可用，不用再调取
            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            //未取到号码或号码已超过缓存时间，再次调用预取号接口
            GYManager.getInstance().ePreLogin(5000, new GyCallBack() {
                @Override
                public void onSuccess(GYResponse gyResponse) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                // The SDK reply's message is passed on unchanged as the failure reason.
                @Override
                public void onFailed(GYResponse gyResponse) {
                    if (callback != null) {
                        callback.onFailed(gyResponse.getMsg());
                    }
                }
            });
        }
    }

    /**
     * Loads the user from getMe, makes it the current User and posts UserChangedEvent, then copies
     * plan_code (only when non-empty), age and owned albums into Preferences before calling back;
     * a failure only reaches the callback and leaves stored state untouched.
     */
    public static void fetchUserInfo(final ApiCallback callback) {
        Api.getUserService().getMe().enqueue(new BaseApiListener<User>() {
            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                if (callback != null) {
                    callback.onFailure(errorMessage);
                }
            }

            @Override
            public void onApiSuccess(User resp) {
                LogUtil.logWarning("UserInfo", resp.toString());
                User.setCurrent(resp);
                EventBus.getDefault().post(new UserChangedEvent());
                String planCode = resp.plan_code;
                if (!TextUtils.isEmpty(planCode)) {
                    Preferences.getInstance(AppContext.getApplication()).setGradeCode(planCode);
                }
                int age = resp.age;
                // Age is stored whatever its value, unlike plan_code, which is skipped when empty.
                Preferences.getInstance(AppContext.getApplication()).setBabyAge(age);

                List<OwnAlbumBean> ownAlbums = resp.own_albums;
                // A null or empty album list stores an empty list, so albums cached earlier are
                // replaced rather than kept.
                if (ownAlbums != null && ownAlbums.size() > 0) {
                    Preferences.getInstance(AppContext.getApplication()).setOwnAlbums(ownAlbums);
                } else {
                    Preferences.getInstance(AppContext.getApplication()).setOwnAlbums(new ArrayList<OwnAlbumBean>());
                }

                if (callback != null) {
                    callback.onSuccess(resp);
                }
            }
        });
    }

    /**
     * 发送验证码
     *
     * @param context
     * @param phone
     * @param codeType
     */
    public static void sendSmsCode(final Activity context, String phone, int codeType, final LoginCallback callback) {
        // codeType 0 maps to "1" and any other value maps to "2".
        String type = codeType == 0 ? "1" : "2";

        long time = System.currentTimeMillis() / 1000;
        // The sign is the MD5 hex of the phone followed by the seconds value, and that same time
        // is sent; e.g. phone "123" at time 1000 hashes the string "1231000".
        String sign = Md5Utils.md5Hex(phone + time);
        Api.getUserService().sendSmsCode(type, phone, time, sign)
                .enqueue(new BaseApiListener<Void>() {
                    @Override
                    public void onApiFailure(ApiErrorMessage errorMessage) {
                        String reason = errorMessage != null ? errorMessage.getMessage() : "unknown";
                        if (callback != null) {
                            callback.onFailed(reason);
                        }
                        // Tracking runs after the callback, with the reason shortened by
                        // TrackParams.truncate.
                        TrackSdk.onEvent("login", "sms", "fail", "phone_0_reason{name:" + TrackParams.instance.truncate(reason) + "}", TrackParams.instance.getLocationName());
                        // The toast shows the server message when one exists and the
                        // verify_code_fail string otherwise, so context is read only in the null
                        // case.
                        ToastUtil.showNonEmptyCenterToast(errorMessage != null ? errorMessage.getMessage() : context.getString(R.string.verify_code_fail));
                    }

                    @Override
                    public void onApiSuccess(Void resp) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        TrackSdk.onEvent("login", "sms", "success", "phone_0", TrackParams.instance.getLocationName());
                    }
                });
    }

    /**
     * 手机+验证码登录
     *
     * @param gyuid
     * @param token
     * @param time
     */
    public static void loginByPhoneCode(String gyuid, String token, Long time, ApiCallback callback) {
        // The sign is the MD5 hex of gyuid, token and time joined in that order; a null time
        // becomes the text "null" in the hashed string.
        String sign = Md5Utils.md5Hex(gyuid + token + time);
        // The reply is a bare User, so it goes through loginWithUser and no JWT is stored.
        Api.getUserService().bindGetuiAuthSign(gyuid, token, time, sign).enqueue(new BaseApiListener<User>() {
            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                handleLoginError(callback, errorMessage, "phone_1");
            }

            @Override
            public void onApiSuccess(User resp) {
                loginWithUser(resp, callback, "phone_1");
            }
        });
    }

    /**
     * Uses the same signing as loginByPhoneCode but calls postGetuiAuthToken, whose UserResp reply
     * goes through finishLoginResp so the JWT and profile data are stored.
     */
    public static void loginByPhoneCodeResp(String gyuid, String token, Long time, ApiCallback callback) {
        String sign = Md5Utils.md5Hex(gyuid + token + time);
        Api.getUserService().postGetuiAuthToken(gyuid, token, time, sign).enqueue(new BaseApiListener<UserResp>() {
            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                handleLoginError(callback, errorMessage, "phone_1");
            }

            @Override
            public void onApiSuccess(UserResp resp) {
                handleUserResp(resp, callback, "phone_1");
            }
        });
    }

    /**
     * 微信登录
     *
     * @param context
     */
    public static void loginWeixinCode(final Context context, String code, ApiCallback callback) {
        // context is not used by the request and may be null, which loginWeixinSimple relies on.
        Api.getUserService().postWechatToken(code).enqueue(new BaseApiListener<UserResp>() {
            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                handleLoginError(callback, errorMessage, "weixin");
            }

            @Override
            public void onApiSuccess(UserResp resp) {
                handleUserResp(resp, callback, "weixin");
            }
        });
    }

    public static void loginWeixinSimple(String code, ApiCallback callback) {
        loginWeixinCode(null, code, callback);
    }


    /**
     * The callback is notified before tracking. errorMessage may be null, as finishLoginResp
     * passes when a reply has no user; the callback then receives null and the tracked reason is
     * "unknown". The event detail has the form type + "_reason{name:...}".
     */
    public static void trackLoginFailure(ApiCallback callback, ApiErrorMessage errorMessage, String type) {
        if (callback != null) {
            callback.onFailure(errorMessage);
        }
        String reason = errorMessage != null ? errorMessage.getMessage() : "unknown";
        TrackSdk.onEvent("login", "login_click", "fail", type + "_reason{name:" + TrackParams.instance.truncate(reason) + "}", TrackParams.instance.getLocationName());
        // VisibilityEvent(false) pairs with VisibilityEvent(true) in finishLogin, so subscribers
        // hear the outcome of every login attempt.
        EventBus.getDefault().post(new VisibilityEvent(false));
    }

    /**
     * user must be non-null, because its id is read right away.
     */
    public static void finishLogin(User user, ApiCallback callback, String type) {
        // The current user is set first because the success handler in reportStudyTime writes into
        // User.getCurrent().
        User.setCurrent(user);
        TrackSdk.setUserId(user.id);

        reportStudyTime();
        uploadStudyRecords();

        if (callback != null) {
            callback.onSuccess(user);
        }
        // The success event carries the user id and is sent only after the caller's callback has
        // run.
        TrackSdk.onEvent("login", "login_click", "success", type, TrackParams.instance.getLocationName(), user.id, null);

        AttributionSdk.getAttributionManger().trackOnce("register_callback");

        // UserChangedEvent is posted last, after all stored state for the new user is in place.
        EventBus.getDefault().post(new VisibilityEvent(true));
        EventBus.getDefault().post(new UserChangedEvent());
    }

    /**
     * userResp itself must be non-null; only the user it wraps may be null.
     */
    public static void finishLoginResp(UserResp userResp, ApiCallback callback, String type) {
        User user = userResp.getUser();
        if (user != null) {
            // The JWT is copied onto the user and into UserTokenStore before the later requests in
            // this method are enqueued.
            user.jwt_token = userResp.getJwt_token();
            UserTokenStore.setUserToken(userResp.getJwt_token());

            // The stored age and grade are either pushed to the server or filled in from this
            // user; syncLocalUser decides which.
            syncLocalUser(user.age, user.plan_code);

            List<OwnAlbumBean> ownAlbums = user.own_albums;

            if (ownAlbums != null && ownAlbums.size() > 0) {
                Preferences.getInstance(AppContext.getApplication()).setOwnAlbums(ownAlbums);
            } else {
                Preferences.getInstance(AppContext.getApplication()).setOwnAlbums(new ArrayList<>());
            }
        }
        // reportActiveTime runs whether or not the reply held a user.
        reportActiveTime();
        if (user != null) {
            finishLogin(user, callback, type);
        } else {
            // A reply without a user counts as a failure with a null error message, which is
            // tracked as "unknown".
            handleLoginError(callback, null, type);
        }
    }

    /**
     * 手机+密码登录
     *
     * @param phone
     * @param code
     * @param callback
     */
    public static void loginByPassword(String phone, String code, ApiCallback callback) {
        // The sign is the MD5 of phone + code + seconds, using the same time value that is
        // sent.
        long time = System.currentTimeMillis() / 1000;
        String sign = Md5Utils.md5Hex(phone + code + time);
        // The bare User reply goes through loginWithUser under type "phone_0".
        Api.getUserService().bindMobile(phone, code, time, sign).enqueue(new BaseApiListener<User>() {
            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                handleLoginError(callback, errorMessage, "phone_0");
            }

            @Override
            public void onApiSuccess(User resp) {
                loginWithUser(resp, callback, "phone_0");
            }
        });
    }

    /**
     * Uses the same signing as loginByPassword (phone + code + seconds) against createSmsToken;
     * its UserResp reply goes through finishLoginResp.
     */
    public static void loginByPasswordResp(String phone, String code, ApiCallback callback) {
        long time = System.currentTimeMillis() / 1000;
        String sign = Md5Utils.md5Hex(phone + code + time);
        Api.getUserService().createSmsToken(phone, code, time, sign).enqueue(new BaseApiListener<UserResp>() {
            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                handleLoginError(callback, errorMessage, "phone_0");
            }

            @Override
            public void onApiSuccess(UserResp resp) {
                handleUserResp(resp, callback, "phone_0");
            }
        });
    }

    //==========================================云端学习记录=====================================================================

    public static void uploadStudyRecords() {
        // Uploads the whole local learning list as one JSON body, and only when the list is
        // non-empty; both outcomes are ignored and the list is not cleared here.
        List videoLearningDBList = Utility.getVideoLearningList();
        if (videoLearningDBList != null && videoLearningDBList.size() > 0) {
            Api.getVideoService().postVideoPlayLog(GsonHelper.toJson2(videoLearningDBList)).enqueue(new BaseApiListener<Void>() {
                @Override
                public void onApiSuccess(Void data) {
                }

                @Override
                public void onApiFailure(ApiErrorMessage errorMessage) {

                }
            });
        }
    }

    /**
     * Sends the total duration (totalDuration) before today's (todayDuration), both as decimal strings, and only when
     * either is positive.
     */
    public static void reportStudyTime() {
        long todayDuration = Preferences.getInstance(AppContext.getApplication()).getTodayStudyDuration();
        long totalDuration = Preferences.getInstance(AppContext.getApplication()).getTotalStudyDuration();
        if (todayDuration > 0 || totalDuration > 0) {
            Api.getUserService().postPlayReport("3", totalDuration + "", todayDuration + "", "0").enqueue(new BaseApiListener<TimeReportResp>() {
                @Override
                public void onApiSuccess(TimeReportResp data) {
                    // Runs asynchronously and writes into whatever User.getCurrent() returns at
                    // that time; finishLogin sets the user before calling this method.
                    User.getCurrent().today_study_hours_text = data.getToday_study_hours_text();
                    User.getCurrent().study_hours_text = data.getStudy_hours_text();
                }

                @Override
                public void onApiFailure(ApiErrorMessage errorMessage) {

                }
            });
            // Both durations are reset as soon as the request is enqueued, whatever its outcome;
            // e.g. today 120 and total 3600 are sent once, and both counters then restart.
            Preferences.getInstance(AppContext.getApplication()).resetStudyDurations();
        }
    }

    public static void syncLocalUser(int age, String grade) {
        //上报本地用户信息
        String userGrade = Preferences.getInstance(AppContext.getApplication()).getGradeCode();
        int userAge = Preferences.getInstance(AppContext.getApplication()).getBabyAge();
        String gradeLevelId = Preferences.getInstance(AppContext.getApplication()).getGradeLevelId();
        // When a grade and an age are both stored locally (an age of -1 means unset), the local
        // values are pushed to the server and the arguments are ignored. Otherwise a non-empty
        // grade argument overwrites the stored grade, and the age argument is saved only if the
        // stored age is negative and the argument positive. E.g. with an empty stored grade, a
        // stored age of -1 and arguments 4 and "g1", both are saved locally and nothing is sent.
        if (!TextUtils.isEmpty(userGrade) && userAge != -1) {
            bindUserPlan(userAge, userGrade, gradeLevelId, new BaseApiListener<User>() {
                @Override
                public void onApiSuccess(User data) {
                }

                @Override
                public void onApiFailure(ApiErrorMessage errorMessage) {

                }
            });
        } else {
            if (!TextUtils.isEmpty(grade)) {
                Preferences.getInstance(AppContext.getApplication()).setGradeCode(grade);
            }
            if (userAge < 0 && age > 0) {
                Preferences.getInstance(AppContext.getApplication()).setBabyAge(age);
            }
        }
    }

    /**
     * Sends age as a decimal string and the second field as an empty string; listener receives the
     * server's User reply.
     */
    public static void bindUserPlan(int age, String plan, String gradeId, BaseApiListener<User> listener) {
        Api.getUserService().updatePlanInfo("" + age, "", plan, gradeId).enqueue(listener);
    }

    /**
     * Call sites here use the raw type, so onSuccess receives a User; onFailure may receive null.
     */
    public interface ApiCallback<T> {
        void onFailure(ApiErrorMessage errorMessage);

        void onSuccess(T resp);
    }

    /**
     * Used by the pre-login checks and by SMS sending, which report only a text reason on failure.
     */
    public interface LoginCallback {
        void onSuccess();

        void onFailed(String msg);
    }
}
