/*
 * Shows the splash screen, makes startup wait for the user agreement, and runs the startup work
 * before handing control to skipSplash. onCreate records the install time and binds views. If the
 * "key_user_agreement" preference is set it calls startInit directly; otherwise it shows
 * UserAgreementDialog, whose onAgree initialises the SDKs and then calls startInit, while
 * onDisagree finishes the activity. init runs the startup calls, then either opens RestActivity
 * during sleep hours or calls skipSplash unless skipBlocked is set. The static
 * AppConfig.introSoundStarted flag keeps the intro sound from starting twice; skipSplash and
 * onDisagree clear it.
 */
package com.lorvevia.ergedd.ui.phone.splash.activity;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.igexin.sdk.PushManager;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.data.LocalDatabaseHelper;
import com.lorvevia.ergedd.event.RestEvent;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.activity.RestActivity;
import com.lorvevia.ergedd.util.ConfigUtils;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.FormatUtils;
import com.lorvevia.ergedd.util.StorageUtils;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.UserAgreementDialog;
import com.lorvevia.track.TrackSdk;
import com.dalnotra.attribution.AttributionManger;
import com.dalnotra.attribution.AttributionSdk;
import com.brironix.ergedd.util.SdkInitializer;

public class BaseSplashActivity extends UIBaseActivity implements UserAgreementDialog.AgreementListener {
    public final String TAG = "BaseSplashActivity";
    public final String adLocation = "splash.ad";
    @BindView(R.id.img_phone_splash_bg)
    ImageView splashImg;
    public UserAgreementDialog agreementDialog;
    public SoundPool soundPool = null;
    public int soundId;
    /**
     * Holds the id that SoundPool.play returns once the sample has loaded; it stays 0 until then,
     * and releaseSoundPool uses that to decide whether a stream needs stopping.
     */
    private int streamId = 0;
    /**
     * Keeps init from starting RestActivity more than once for this activity instance; it is
     * cleared after the first start.
     */
    public boolean firstLaunch = true;
    public String pageName = "splash";
    /**
     * True between onResume and onPause.
     */
    public boolean resumed = false;
    /**
     * When true, init returns without calling skipSplash. onCreate resets it to false before
     * calling startInit on the already-agreed path.
     */
    public boolean skipBlocked = false;

    @OnClick(R.id.splash_skip)
    public void clickSkipBtn() {
        skipSplash();
    }

    @Override
    public void onDisagree() {
        // The flag is static and outlives this activity, so it is cleared here to let a later
        // splash play the intro sound again.
        AppConfig.introSoundStarted = false;
        // Skips finish if the activity was destroyed before the dialog reported back.
        if (!isDestroyed()) {
            finish();
        }
    }

    @Override
    public void onAgree() {
        // 用户同意隐私政策后,开始初始化并且处理逻辑
        SdkInitializer.initIfAgreed(AppContext.getApplication(), true);
        // Attribution with TYPE_NEW runs only on this agreement path; the already-agreed path in
        // onCreate calls startInit without it.
        AttributionSdk.getAttributionManger().attribute(AttributionManger.TYPE_NEW);

        TrackSdk.onEvent("app", "privacyagreement", "agree");
        // startInit is reached from here and from onCreate, and each call repeats all of init.
        startInit();
    }

    public final void startInit() {
        init();
    }

    public final void init() {
        ConfigUtils.INSTANCE.fetchConfigs();
        TrackSdk.onEvent("app", "device.type", DeviceUtils.isLargeScreen(this) ? "pad" : "phone");
        LocalDatabaseHelper.getHelper().fixDataBase();
        StorageUtils.clearInvalidCache(getApplication());
        initCacheSettings();
        setupPush();
        checkStorageSpace();
        // During sleep hours the rest screen opens and skipSplash is not called here. Navigation
        // can still go on through onEventMainThread when a RestEvent arrives.
        if (Utility.isSleepModeOn(mActivity) && Utility.isSleepHour(mActivity)) {
            if (firstLaunch) {
                RestActivity.start(mActivity, 2);
                firstLaunch = false;
            }
        } else {
            // If Utility.d0 returns true, the whole process exits with status -1 before any
            // navigation.
            if (Utility.d0(mActivity)) {
                System.exit(-1);
            }
            if (!skipBlocked) {
                skipSplash();
            }
        }

    }

    public final void showAgreementDialog() {
        agreementDialog = new UserAgreementDialog(mActivity);
        // Registering this activity as the listener is what routes the user's choice to onAgree or
        // onDisagree.
        agreementDialog.setListener(this);
        agreementDialog.showDialog();
    }

    public final void checkStorageSpace() {
        // The threshold is 150 * 1024 * 1024 = 157,286,400 bytes free in the movies directory. At
        // or below it a centred toast warns the user, and startup continues.
        if (StorageUtils.getDefaultAvailableSpace(mActivity, Environment.DIRECTORY_MOVIES) <= 150 * 1024 * 1024) {
            //150M
            ToastUtil.showNonEmptyCenterToast("快没存储空间了，请清理 SD 卡或者内存。");
        }
    }

    private void releaseSoundPool() {
        // Stops playback only if play has already returned a positive stream id, then releases the
        // pool and drops the listener and the reference.
        if (streamId > 0)
            soundPool.stop(streamId);
        soundPool.release();
        soundPool.setOnLoadCompleteListener(null);
        soundPool = null;
    }

    public final void playIntroSound() {
        // Returns at once when the sound has already started, for example when the splash is
        // recreated before skipSplash or onDisagree clears the flag.
        if (AppConfig.introSoundStarted) {
            return;
        }
        try {
            // The flag is set before the pool is created, so an exception below still leaves it
            // set and playback is not retried.
            AppConfig.introSoundStarted = true;
            // The pool allows one stream on the music stream. The sample loads asynchronously, so
            // playback starts in the load listener, not here.
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            soundId = soundPool.load(getApplicationContext(), R.raw.introduce, 1);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // Plays at full left and right volume with priority 0, no loop and normal rate
                    // 1; the returned id is kept so the stream can be stopped later.
                    streamId = soundPool.play(soundId, 1, 1, 0, 0, 1);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initInstallTime();
        // Binding has to follow setContentView so the image and the skip button exist, and has to
        // precede setLogoImage, which uses splashImg.
        ButterKnife.bind(this);
        setLogoImage();
        // A stored agreement skips the dialog and starts init at once; otherwise init waits for
        // onAgree.
        if (Preferences.getInstance(this).getBooleanPreference("key_user_agreement")) {
            skipBlocked = false;
            startInit();
        } else {
            showAgreementDialog();
        }
        //进入应用播放开机音效
        if (Preferences.getInstance(this).isEnableSplashSound()) {
            playIntroSound();
        }
    }

    @Override
    public void onDestroy() {
        if (soundPool != null) {
            // Release is delayed 2000 ms on the main looper so the intro sound can keep playing
            // after the splash closes. The posted runnable holds this activity until it runs.
            new Handler(Looper.getMainLooper()).postDelayed(this::releaseSoundPool, 2000);
        }
        super.onDestroy();
    }

    /**
     * Handles RestEvent by calling skipSplash, the same as the skip button.
     */
    public void onEventMainThread(RestEvent event) {
        skipSplash();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * Here it only resets the intro-sound flag; subclasses override it to navigate onward.
     */
    public void skipSplash() {
        AppConfig.introSoundStarted = false;
    }

    public final void initInstallTime() {
        // The install date is written only when none is stored, so it keeps the first launch's
        // date.
        if (TextUtils.isEmpty(Preferences.getInstance(this).getInstallTime())) {
            Preferences.getInstance(this).setInstallTime(FormatUtils.getCurrentDate());
        }
    }

    public final void initCacheSettings() {
        // -1 means no first-use time is stored yet. The block runs once, records the time in epoch
        // milliseconds and chooses the download location.
        if (Preferences.getInstance(AppContext.getApplication()).getUseFirstTime() == -1) {
            Preferences.getInstance(AppContext.getApplication()).setUseFirstTime(System.currentTimeMillis());
            if (StorageUtils.hasMultipleStorageCached()) {
                long sdcard = StorageUtils.getStorageAvailableSpace(this, "video-cache", true);
                long lcard = StorageUtils.getStorageAvailableSpace(this, "video-cache", false);
                // The SD card is chosen only when internal space is under 524,288,000 bytes (500
                // MiB) and card space is over it. For example, 300 MiB internal with a 2 GiB card
                // gives true, while 600 MiB internal gives false whatever the card holds.
                if (lcard < 500 * 1024 * 1024 && sdcard > 500 * 1024 * 1024) {
                    Preferences.getInstance(AppContext.getApplication()).setDownloadToSdcard(true);
                } else {
                    Preferences.getInstance(AppContext.getApplication()).setDownloadToSdcard(false);
                }
            } else {
                Preferences.getInstance(AppContext.getApplication()).setDownloadToSdcard(false);
            }
        }
    }


    public void setupPush() {
        // When push is disabled, push is turned off, any exception is ignored, and initialisation
        // is skipped; otherwise the push SDK is initialised and turned on with the application
        // context.
        if (!Preferences.getInstance(mActivity).isOpenPush()) {
            try {
                PushManager.getInstance().turnOffPush(mActivity);
            } catch (Exception e) {

            }
            return;
        }
        PushManager.getInstance().initialize(mActivity.getApplicationContext());
        PushManager.getInstance().turnOnPush(mActivity.getApplicationContext());
    }

    public final void setLogoImage() {
        splashImg.setImageResource(R.drawable.splash_logo);
    }
}
