package com.lorvevia.ergedd.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import androidx.core.content.FileProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.PhoneUtils;
import com.brironix.ergedd.api.ApiClientV2;
import com.brironix.ergedd.api.service.StudyApi;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener2;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.PayConfig;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.data.LocalDatabaseHelper;
import com.lorvevia.ergedd.data.OwnAlbumBean;
import com.lorvevia.ergedd.data.PlanDataBean;
import com.lorvevia.ergedd.data.SubmitWordCard;
import com.lorvevia.ergedd.data.TripeSpeed;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.download.DownloadQueue;
import com.lorvevia.ergedd.router.UrlRouter;
import com.lorvevia.ergedd.ui.phone.VipWebActivity;
import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Shared helpers called from most screens. Several purposes are reached under more than one name;
 * each purpose has one implementation and the other names call it.
 */
public abstract class Utility {

    /** Seven days of zero study time, shown while no study statistics can be loaded. */
    public static final String DEFAULT_STUDY_DATA = "[{\"value\":0,\"is_today\":false},{\"value\":0,\"is_today\":false},"
            + "{\"value\":0,\"is_today\":false},{\"value\":0,\"is_today\":false},{\"value\":0,\"is_today\":false},"
            + "{\"value\":0,\"is_today\":false},{\"value\":0,\"is_today\":true}]";
    public static final String DEFAULT_STUDY_DURATION_JSON = DEFAULT_STUDY_DATA;

    /** Colours of the first word of a level title, taken in turn by position. */
    public static final int[] LEVEL_COLORS = {R.color.color_00CB64, R.color.color_00B4FF, R.color.color_FF8834, R.color.color_FF7350};
    public static final int[] colorResIds = LEVEL_COLORS;

    /** The VIP and album purchase page opened in VipWebActivity, on the pay pages' host. */
    public static final String VIP_PAGE_URL = System.getProperty("ergedd.server", "https://pay.app.example") + "/vip";

    /** Taps closer together than this are dropped. */
    public static final long CLICK_INTERVAL = 500L;
    public static long lastClickTime = 0L;

    public static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

    /**
     * Parts of speech in a dictionary translation, as regular expressions.
     */
    public static final List<String> DICTIONARY_POS = Arrays.asList("\\bn\\.", "\\bv\\.", "\\bvt\\.", "\\bvi\\.",
            "\\badj\\.", "\\badv\\.", "\\bprep\\.", "\\bconj\\.", "\\bpron\\.", "\\bnum\\.", "\\bart\\.", "\\bint\\.",
            "\\baux\\.", "\\babbr\\.");

    // ============================== start ==============================

    /**
     * Reads the pay app ids from the downloaded app configs.
     */
    public static void init(Context context) {
        PayConfig.initAppIds((Application) context.getApplicationContext());
    }

    /**
     * A new viewing session starts from the splash screen, so the rest timer starts from zero.
     */
    public static void resetPlayTimer() {
        PlayTimer.getInstance().reset();
    }

    /**
     * True when this copy does not run under the app's own package name, in which case the splash
     * screen ends the process.
     */
    public static boolean d0(Activity activity) {
        return !"com.lorvevia.hula".equals(activity.getPackageName());
    }

    // ============================== login ==============================

    public static boolean isLoggedIn() {
        return User.getCurrent() != null;
    }

    public static boolean isLogin() {
        return isLoggedIn();
    }

    public static boolean isUserLoggedIn() {
        return isLoggedIn();
    }

    /**
     * Login cannot be started from a screen that is finishing or gone.
     */
    public static boolean isLoginUnavailable(Activity activity) {
        return isActivityUnavailable(activity);
    }

    // ============================== dimensions ==============================

    public static int dp2px(int dp) {
        return DisplayUtils.dpToPx(dp);
    }

    public static int dpToPx(int dp) {
        return dp2px(dp);
    }

    public static int dipToPx(int dp) {
        return dp2px(dp);
    }

    public static int dp(int dp) {
        return dp2px(dp);
    }

    public static int toPx(int dp) {
        return dp2px(dp);
    }

    /**
     * Converts a subtitle overlay size, given in dp, to pixels of the given context.
     */
    public static int convertHeight(Context context, int dp) {
        return DisplayUtils.dpToPx(context, dp);
    }

    public static int getScreenHeight() {
        return DisplayUtils.getDefaultScreenHeight();
    }

    // ============================== typefaces ==============================

    /**
     * The app's typeface, bold or regular. The app bundles no font file, so these are the system
     * faces.
     */
    public static Typeface getTypeface(Context context, boolean bold) {
        return bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
    }

    public static Typeface getTypeface(Context context) {
        return getTypeface(context, true);
    }

    public static Typeface getAppTypeface(Context context) {
        return getTypeface(context, true);
    }

    public static Typeface getBoldTypeface(Context context) {
        return getTypeface(context, true);
    }

    public static Typeface getCustomTypeface(Context context) {
        return getTypeface(context, true);
    }

    public static Typeface getFont(Context context) {
        return getTypeface(context, true);
    }

    public static Typeface getFontTypeface(Context context) {
        return getTypeface(context, true);
    }

    public static Typeface getSelectedTypeface(Context context) {
        return getTypeface(context, true);
    }

    public static Typeface getRegularTypeface(Context context) {
        return getTypeface(context, false);
    }

    public static Typeface getUnselectedTypeface(Context context) {
        return getTypeface(context, false);
    }

    public static Typeface getFontXiT(Context context) {
        return getTypeface(context, false);
    }

    // ============================== click guards ==============================

    /**
     * True when this tap follows the previous one within CLICK_INTERVAL; the tap is then to be
     * dropped.
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isFastClick(Context context) {
        return isFastClick();
    }

    public static boolean isFastDoubleClick() {
        return isFastClick();
    }

    public static boolean isFastDoubleClick(Context context) {
        return isFastClick();
    }

    /**
     * Makes the tapped view ignore further taps for CLICK_INTERVAL.
     */
    public static void preventRepeatClick(final View view) {
        if (view == null || !view.isClickable()) {
            return;
        }
        view.setClickable(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setClickable(true);
            }
        }, CLICK_INTERVAL);
    }

    public static void preventDoubleClick(View view) {
        preventRepeatClick(view);
    }

    public static void preventFastClick(View view) {
        preventRepeatClick(view);
    }

    public static void preventRepeatedClick(View view) {
        preventRepeatClick(view);
    }

    public static void debounceClick(View view) {
        preventRepeatClick(view);
    }

    public static void fastClick(View view) {
        preventRepeatClick(view);
    }

    public static void guardClick(View view) {
        preventRepeatClick(view);
    }

    public static void guardPageClick(View view) {
        preventRepeatClick(view);
    }

    public static void handleClick(View view) {
        preventRepeatClick(view);
    }

    public static void handleClickedView(View view) {
        preventRepeatClick(view);
    }

    public static void handleKeyClick(View view) {
        preventRepeatClick(view);
    }

    public static void handleViewClick(View view) {
        preventRepeatClick(view);
    }

    public static void onViewClick(View view) {
        preventRepeatClick(view);
    }

    public static void onViewClicked(View view) {
        preventRepeatClick(view);
    }

    public static void onItemViewClick(View view) {
        preventRepeatClick(view);
    }

    public static void onBackButtonClick(View view) {
        preventRepeatClick(view);
    }

    public static void onDialogButtonClick(View view) {
        preventRepeatClick(view);
    }

    public static void beforeButtonClick(View view) {
        preventRepeatClick(view);
    }

    public static void beforeViewClick(View view) {
        preventRepeatClick(view);
    }

    public static void trackClick(View view) {
        preventRepeatClick(view);
    }

    public static void trackViewClick(View view) {
        preventRepeatClick(view);
    }

    // ============================== network ==============================

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils2.isNetworkAvailable(context);
    }

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(AppContext.getApplication());
    }

    public static boolean isNetworkUnavailable(Context context) {
        return !isNetworkAvailable(context);
    }

    public static boolean isNetworkError(Context context) {
        return !isNetworkAvailable(context);
    }

    public static boolean isWifiConnected(Context context) {
        return NetworkUtils2.isWifiConnected(context);
    }

    public static boolean isMobileConnected(Context context) {
        return NetworkUtils2.isMobileNetwork(context);
    }

    /**
     * On Wi-Fi a video plays without the network and Wi-Fi-only checks.
     */
    public static boolean canPlayDirectly(Context context) {
        return isWifiConnected(context);
    }

    /**
     * One-key login needs mobile data switched on.
     */
    public static boolean isMobileDataEnabled() {
        return NetworkUtils.getMobileDataEnabled();
    }

    public static boolean isSimReady() {
        return PhoneUtils.isSimCardReady();
    }

    /**
     * Queued downloads may run on Wi-Fi, or on any network when Wi-Fi-only is off.
     */
    public static boolean isDownloadAllowed(Context context) {
        return isWifiConnected(context) || !Preferences.getInstance(context).isWifiOnly();
    }

    public static boolean isTsDownloading() {
        return DownloadQueue.getInstance().getCurrentTask() != null;
    }

    // ============================== VIP and purchases ==============================

    /**
     * True when the album is among the user's own albums and has not expired. expire_at is in
     * seconds; 0 never expires.
     */
    public static boolean isAlbumPurchased(int albumId) {
        if (!isLoggedIn()) {
            return false;
        }
        List ownAlbums = Preferences.getInstance(AppContext.getApplication()).getOwnAlbums();
        if (ownAlbums == null) {
            return false;
        }
        long now = User.getCurrent().getServiceTime();
        for (Object item : ownAlbums) {
            OwnAlbumBean album = (OwnAlbumBean) item;
            if (album != null && album.getAlbum_id() == albumId
                    && (album.getExpire_at() == 0 || album.getExpire_at() * 1000 > now)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An album the user owns plays without the trial limit.
     */
    public static boolean isFreeAlbum(int albumId) {
        return isAlbumPurchased(albumId);
    }

    public static boolean isAlbumFree(int albumId) {
        return isFreeAlbum(albumId);
    }

    /**
     * Opens the VIP purchase page. Track labels: page, event and source; albumId is empty for a
     * membership and an album id for an album purchase.
     */
    public static void openVipPage(Context context, String albumId, String pageName, String eventName, String from) {
        if (context == null) {
            return;
        }
        VipWebActivity.setTrackInfo(eventName, pageName, from);
        ARouter.getInstance().build("/home/vipwebView")
                .withString("url", VIP_PAGE_URL)
                .withString("source", "payment")
                .withString("PARAM_ALBUM_ID", albumId)
                .navigation(context);
    }

    public static void openPayPage(Context context, String albumId, String pageName, String eventName, String from) {
        openVipPage(context, albumId, pageName, eventName, from);
    }

    public static void openPurchasePage(Context context, String albumId, String pageName, String eventName, String from) {
        openVipPage(context, albumId, pageName, eventName, from);
    }

    public static void openVipPurchase(Context context, String albumId, String pageName, String eventName, String from) {
        openVipPage(context, albumId, pageName, eventName, from);
    }

    public static void startPayPage(Context context, String albumId, String pageName, String eventName, String from) {
        openVipPage(context, albumId, pageName, eventName, from);
    }

    public static void startPurchase(Context context, String albumId, String pageName, String eventName, String from) {
        openVipPage(context, albumId, pageName, eventName, from);
    }

    public static void startVipPage(Context context, String albumId, String pageName, String eventName, String from) {
        openVipPage(context, albumId, pageName, eventName, from);
    }

    public static void openPageByTag(Context context, String albumId, String pageName, String eventName, String from) {
        openVipPage(context, albumId, pageName, eventName, from);
    }

    /**
     * VIP content: a user who is not VIP is sent to the VIP page and the action is blocked.
     */
    public static boolean shouldBlockForVip(Context context) {
        if (User.isVip()) {
            return false;
        }
        openVipPage(context, "", "child.mode", "lesson", "child.mode");
        return true;
    }

    /**
     * Player functions (speed, follow reading, subtitle source, precision learning) are for VIP
     * users.
     */
    public static boolean shouldBlockClick(Context context) {
        if (User.isVip()) {
            return false;
        }
        openVipPage(context, "", "video", "function", "video");
        return true;
    }

    public static boolean shouldBlockItemClick(Context context) {
        return shouldBlockClick(context);
    }

    public static boolean shouldBlockToggleClick(Context context) {
        return shouldBlockClick(context);
    }

    /**
     * AI explanation is open to VIP and AI VIP users.
     */
    public static boolean shouldBlockAiClick(Context context) {
        if (User.getCurrent() != null && User.getCurrent().is_ai_vip) {
            return false;
        }
        return shouldBlockClick(context);
    }

    /**
     * Phonics links are VIP content.
     */
    public static boolean isOpenBlocked(Context context) {
        return shouldBlockForVip(context);
    }

    /**
     * Large screens pay by scanning a QR code instead of paying in the app.
     */
    public static boolean isScanPayMode() {
        return DeviceUtils.isLargeScreen(AppContext.getApplication());
    }

    /**
     * The in-player pay entry is hidden where payment goes through the QR code page.
     */
    public static boolean isPayHidden() {
        return isScanPayMode();
    }

    /**
     * The VIP page in scan-pay mode shows the QR code instead of a web page.
     */
    public static boolean shouldSkipLoad() {
        return isScanPayMode();
    }

    public static String getConfigString(String key) {
        return ConfigUtils.INSTANCE.getStringConfig(key, "");
    }

    /**
     * The listening test and practice entries are shown only when the config enables them.
     */
    public static boolean isPracticeHidden() {
        return !"1".equals(ConfigUtils.INSTANCE.getStringConfig("v2_listen_word_test_enable", "0"));
    }

    /**
     * A logged-in user's history comes from the server as history albums; otherwise from the local
     * albums.
     */
    public static boolean isHistoryAlbumMode() {
        return isLoggedIn();
    }

    // ============================== rest and sleep ==============================

    /**
     * Sleep mode as set in the settings (VIP users only, see Preferences.isSleepControl).
     */
    public static boolean isSleepModeOn(Context context) {
        return Preferences.getInstance(context).isSleepControl();
    }

    public static boolean isRestReminderOn(Context context) {
        return isSleepModeOn(context);
    }

    /**
     * True between the sleep time and the wake-up time (milliseconds since local midnight), unless
     * a parent already unlocked this sleep period (endSleepMode).
     */
    public static boolean isSleepHour(Context context) {
        Preferences preferences = Preferences.getInstance(context);
        long sleep = preferences.getSleepTime();
        long getup = preferences.getGetupTime();
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long midnight = calendar.getTimeInMillis();
        long timeOfDay = now - midnight;
        long periodStart;
        if (sleep > getup) {
            if (timeOfDay >= sleep) {
                periodStart = midnight + sleep;
            } else if (timeOfDay < getup) {
                periodStart = midnight - 24 * 60 * 60 * 1000L + sleep;
            } else {
                return false;
            }
        } else if (timeOfDay >= sleep && timeOfDay < getup) {
            periodStart = midnight + sleep;
        } else {
            return false;
        }
        return preferences.getLastSleepCheck() < periodStart;
    }

    public static boolean isSleepTime(Context context) {
        return isSleepHour(context);
    }

    public static boolean isRestTimeReached(Context context) {
        return isSleepHour(context);
    }

    /**
     * A parent unlocked the sleep screen: the rest of this sleep period is allowed.
     */
    public static void endSleepMode(Context context) {
        Preferences.getInstance(context).setLastSleepCheck(System.currentTimeMillis());
    }

    /**
     * True once the play time since the last rest reaches the rest interval from the settings (0
     * turns it off).
     */
    public static boolean isPlayTimeUp() {
        long restDuration = Preferences.getInstance(AppContext.getApplication()).getRestDuration();
        return restDuration > 0 && PlayTimer.getInstance().getElapsedTime() >= restDuration;
    }

    public static boolean isStudyLimitReached() {
        return isPlayTimeUp();
    }

    public static boolean isSleepTime() {
        return isPlayTimeUp();
    }

    /**
     * In sleep hours or after the play time is used up, shows the rest notice; dismissing it runs
     * the listener (the callers close their screen).
     */
    public static void showDialogIfNeeded(Activity activity, DialogInterface.OnDismissListener listener) {
        if (isActivityUnavailable(activity)) {
            return;
        }
        boolean sleep = isSleepModeOn(activity) && isSleepHour(activity);
        if (!sleep && !isPlayTimeUp()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(sleep ? R.string.util_rest_sleep_message : R.string.util_rest_play_message)
                .setPositiveButton(R.string.util_rest_ok, null)
                .setCancelable(false)
                .create();
        dialog.setOnDismissListener(listener);
        dialog.show();
    }

    public static void checkAndShowDialog(Activity activity, DialogInterface.OnDismissListener listener) {
        showDialogIfNeeded(activity, listener);
    }

    public static void showAlertDialog(Activity activity, DialogInterface.OnDismissListener listener) {
        showDialogIfNeeded(activity, listener);
    }

    public static void showBlockingDialog(Activity activity, DialogInterface.OnDismissListener listener) {
        showDialogIfNeeded(activity, listener);
    }

    public static void showDismissDialog(Activity activity, DialogInterface.OnDismissListener listener) {
        showDialogIfNeeded(activity, listener);
    }

    // ============================== formatting ==============================

    /**
     * Player time from seconds: "mm:ss", or "H:mm:ss" from one hour.
     */
    public static String formatSeconds(int seconds) {
        return FormatUtils.formatDuration(seconds * 1000);
    }

    public static String formatDuration(int seconds) {
        return formatSeconds(seconds);
    }

    public static String formatTime(int seconds) {
        return formatSeconds(seconds);
    }

    /**
     * Time of day from milliseconds since midnight, rounded up to the minute: 86,399,999 gives
     * "24:00".
     */
    public static String formatTime(long timeOfDay) {
        long minutes = (timeOfDay + 59999) / 60000;
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * Study time from seconds: hours and minutes, or minutes alone under an hour.
     */
    public static String formatStudyTime(long seconds) {
        Context context = AppContext.getApplication();
        long minutes = seconds / 60;
        if (minutes >= 60) {
            return minutes / 60 + context.getString(R.string.hour) + minutes % 60 + context.getString(R.string.min);
        }
        return minutes + context.getString(R.string.min);
    }

    public static String formatDuration(long seconds) {
        return formatStudyTime(seconds);
    }

    public static String formatTitle(String text) {
        return FormatUtils.trimToEmpty(text);
    }

    public static String formatNickName(String name) {
        return formatTitle(name);
    }

    /**
     * True when the text holds Chinese characters (the translation line of a subtitle).
     */
    public static boolean containsChinese(String text) {
        return !TextUtils.isEmpty(text) && CHINESE.matcher(text).find();
    }

    public static List<String> getDictionaryPos() {
        return DICTIONARY_POS;
    }

    // ============================== player ==============================

    /**
     * Playback speeds, slowest first; the last one is the normal speed.
     */
    public static List<TripeSpeed> getTripeSpeedList() {
        List<TripeSpeed> list = new ArrayList<>();
        float[] values = {0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f};
        for (int i = 0; i < values.length; i++) {
            list.add(new TripeSpeed(i, String.valueOf(values[i]), values[i]));
        }
        return list;
    }

    public static List<TripeSpeed> getSpeedList() {
        return getTripeSpeedList();
    }

    /**
     * A video continues from where it was left.
     */
    public static boolean isResumePlayEnabled() {
        return true;
    }

    // ============================== animations ==============================

    /**
     * Moves back and forth along x (direction 1) or y (any other) by distanceDp, repeating
     * without end.
     */
    public static Animation createAnimation(int direction, long duration, int distanceDp) {
        float distance = dp2px(distanceDp);
        TranslateAnimation animation = direction == 1
                ? new TranslateAnimation(0, distance, 0, 0)
                : new TranslateAnimation(0, 0, 0, distance);
        animation.setDuration(duration);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        return animation;
    }

    /**
     * A single short nudge out and back.
     */
    public static Animation createAnimation(int direction, long duration) {
        Animation animation = createAnimation(direction, duration / 2, 5);
        animation.setRepeatCount(1);
        return animation;
    }

    public static Animation createVerticalAnimation(int distanceDp, long duration) {
        return createAnimation(2, duration, distanceDp);
    }

    /**
     * A short press pulse on the view.
     */
    public static void animateView(View view) {
        if (view == null) {
            return;
        }
        ScaleAnimation animation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(150);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(1);
        view.startAnimation(animation);
    }

    public static void startViewAnimation(View view) {
        animateView(view);
    }

    /**
     * Stops any animation on the view and shows it.
     */
    public static void resetView(View view) {
        if (view == null) {
            return;
        }
        view.clearAnimation();
        view.setVisibility(View.VISIBLE);
    }

    // ============================== screens ==============================

    public static boolean isActivityUnavailable(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isActivityDestroyed(Activity activity) {
        return isActivityUnavailable(activity);
    }

    /**
     * A dialog on top of the screen takes its window focus.
     */
    public static boolean hasActiveDialog(Activity activity) {
        return isActivityUnavailable(activity) || !activity.hasWindowFocus();
    }

    public static boolean shouldSkipPrompt(Activity activity) {
        return hasActiveDialog(activity);
    }

    public static void setupDialog(Dialog dialog) {
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public static void hideKeyboard(View view) {
        if (view != null) {
            KeyboardUtils.hideSoftInput(view);
        }
    }

    public static void openAppSettings(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openAppPermissionSettings(Context context) {
        openAppSettings(context);
    }

    public static void openPermissionSettings(Context context) {
        openAppSettings(context);
    }

    /**
     * The listening word test is the word practice screen.
     */
    public static void openListenTest() {
        UrlRouter.openUrl("hlerge://hula.com/home/practice");
    }

    public static void startListenTest() {
        openListenTest();
    }

    public static void startListenWordTest() {
        openListenTest();
    }

    public static void openWebPage(Context context, String url, String title) {
        UrlRouter.openUrlWithTitle(url, title);
    }

    public static String getPersonalInfoListUrl() {
        Map<String, String> params = new HashMap<>();
        params.put("channel", ChannelUtils.getChannel());
        params.put("version", DeviceUtils.getVersionName());
        return appendUrlParams(AppConfig.collectionListUrl, params);
    }

    /**
     * Adds the parameters, URL-encoded, to the query of the URL.
     */
    public static String appendUrlParams(String url, Map<String, String> params) {
        if (TextUtils.isEmpty(url) || params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            try {
                query.append(URLEncoder.encode(entry.getKey(), "utf-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return UrlRouter.appendQuery(url, query.toString());
    }

    public static String buildUrl(String url, Map<String, String> params) {
        return appendUrlParams(url, params);
    }

    // ============================== files and images ==============================

    /**
     * Downloads the APK, remembers its path under the URL (Hawk) and starts its installation.
     */
    public static void downloadApk(Context context, final String url, String fileName) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final Context app = context.getApplicationContext();
        String name = TextUtils.isEmpty(fileName) ? StorageUtils.createDownloadFileName(url) + ".apk" : fileName;
        DownloadTask task = new DownloadTask.Builder(url, new File(StorageUtils.getCacheDir(app, "apk")))
                .setFilename(name)
                .build();
        task.enqueue(new DownloadListener2() {
            @Override
            public void taskStart(DownloadTask task) {
            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception realCause) {
                if (cause == EndCause.COMPLETED && task.getFile() != null) {
                    String path = task.getFile().getAbsolutePath();
                    Hawk.put(url, path);
                    installApk(app, path);
                }
            }
        });
    }

    /**
     * Opens the system installer for the APK, shared through the app's file provider.
     */
    public static void installApk(Context context, String path) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        com.blankj.utilcode.util.AppUtils.installApp(uri);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        return ImageUtils.drawable2Bitmap(drawable);
    }

    public static Bitmap viewToBitmap(View view) {
        return ImageUtils.view2Bitmap(view);
    }

    /**
     * A resource URI as Fresco loads it.
     */
    public static String getResourceUri(Context context, int resId) {
        return "res://" + context.getPackageName() + "/" + resId;
    }

    public static String getDrawableUri(Context context, int resId) {
        return getResourceUri(context, resId);
    }

    public static int getDefaultAvatar() {
        return R.drawable.vip_head_default;
    }

    public static int getAvatarPlaceholder() {
        return getDefaultAvatar();
    }

    // ============================== data ==============================

    public static String getDeviceTag(Context context) {
        return DeviceUtils.getOrCreateDeviceId(context);
    }

    public static String getDebugInfo() {
        Context context = AppContext.getApplication();
        User user = User.getCurrent();
        return "device: " + DeviceUtils.getOrCreateDeviceId(context)
                + "\nchannel: " + ChannelUtils.getChannel()
                + "\nversion: " + DeviceUtils.getVersionName()
                + "\nuser: " + (user != null ? user.id : "");
    }

    /**
     * The local play records (videoReport rows) to upload.
     */
    public static List getVideoLearningList() {
        try {
            return LocalDatabaseHelper.getHelper().getVideoInfoDAO().queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
            return Collections.emptyList();
        }
    }

    public static int parseId(String id) {
        return FormatUtils.parseIntSafe(id);
    }

    public static int toGameId(String id) {
        return parseId(id);
    }

    /**
     * The plan with the given code, else the default plan, as its code and title; null when
     * neither exists.
     */
    public static Map<String, String> findPlan(List<PlanDataBean> plans, String code) {
        PlanDataBean found = null;
        for (PlanDataBean plan : plans) {
            if (plan == null) {
                continue;
            }
            if (!TextUtils.isEmpty(code) && code.equals(plan.code)) {
                found = plan;
                break;
            }
            if (found == null && plan.is_default) {
                found = plan;
            }
        }
        if (found == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        map.put("code", found.code);
        map.put("title", found.title);
        return map;
    }

    /**
     * Adds the word card seen in a video to the user's word cards.
     */
    public static void saveCardRecord(int cardId, int videoId, int albumId) {
        if (!isLoggedIn()) {
            return;
        }
        SubmitWordCard card = new SubmitWordCard();
        card.setId(cardId);
        card.setVideo_id(videoId);
        card.setAlbum_id(albumId);
        List<SubmitWordCard> cards = new ArrayList<>();
        cards.add(card);
        ApiClientV2.createService(StudyApi.class).postMyWordCards(GsonHelper.toJson2(cards))
                .enqueue(new BaseApiListener<String>() {
                    @Override
                    public void onApiSuccess(String data) {
                    }

                    @Override
                    public void onApiFailure(ApiErrorMessage errorMessage) {
                    }
                });
    }

    public static void reportWordCardShow(int wordId, int videoId, int albumId) {
        saveCardRecord(wordId, videoId, albumId);
    }
}
