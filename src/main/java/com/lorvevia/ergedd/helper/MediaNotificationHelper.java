/*
 * Builds and posts an ongoing playback notification whose play/pause, next, previous, mode and
 * close buttons send action intents to AudioService, and moves the calling service into or out of
 * foreground. A lazily created singleton bound to the application context holds the shared state:
 * foreground, the last cover URL, needsCoverRefresh and pendingStop. showNotification builds a
 * base notification (creating a channel on Android O and later), attaches large and small
 * RemoteViews, fills both through fillRemoteViews, posts them under id 12, then starts or stops
 * foreground. Cover art loads asynchronously with Glide and reposts the same notification once it
 * arrives. setPendingStop must be called before showNotification, because showNotification
 * consumes and clears the flag.
 */
package com.lorvevia.ergedd.helper;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.Audio;
import com.lorvevia.ergedd.service.AudioService;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.util.ChannelUtils;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.LogUtil;

public class MediaNotificationHelper {

    /**
     * Created on first use by getInstance; the constructor is public, so other instances with
     * their own state are also possible.
     */
    public static MediaNotificationHelper instance;
    public final NotificationManager notificationManager;
    public final Context context;
    /**
     * Set to true only after startForeground succeeds in showNotification; release and the Glide
     * callback read it to decide whether to cancel or repost.
     */
    public boolean foreground = false;
    /**
     * Last image URL seen by fillRemoteViews, compared against the next audio's image to decide
     * whether a reload is needed; resetCover sets it back to null.
     */
    public String coverUrl = null;
    /**
     * Requests a cover reload on the next fill; only a finished Glide load clears it, and
     * resetCover sets it again.
     */
    public boolean needsCoverRefresh = false;
    /**
     * One-shot request to leave foreground, read by fillRemoteViews and showNotification and
     * cleared at the end of showNotification.
     */
    public boolean pendingStop = false;
    public final String channelId;
    public final String channelName;

    public MediaNotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id is fixed, while the user-visible channel name comes from ChannelUtils for
        // this context.
        channelId = "com.lorvevia.hula";
        channelName = ChannelUtils.getChannel(context);
    }

    /**
     * Synchronized so that concurrent first calls produce a single instance; it uses the
     * application context so the singleton keeps no Activity alive.
     */
    public synchronized static MediaNotificationHelper getInstance() {
        if (instance == null) {
            instance = new MediaNotificationHelper(AppContext.getApplication());
        }
        return instance;
    }

    /**
     * Runs on every build on Android O and later; registering an id that already exists updates
     * the channel rather than adding a second one. A null sound keeps frequent playback updates
     * silent.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void createNotificationChannel() {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        channel.setShowBadge(true);
        channel.setSound(null, null);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Cancels the posted notification only when it had gone foreground, then forces the next show
     * to reload the cover.
     */
    public synchronized void release() {
        if (foreground) {
            cancelNotification();
            foreground = false;
        }
        resetCover();
    }

    /**
     * Android O and later require a channel id on the builder, so it uses the channelId registered
     * in createNotificationChannel.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public Notification.Builder createChannelBuilder() {
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setSmallIcon(R.drawable.push_small)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setTicker(context.getResources().getString(R.string.app_name))
                .setWhen(System.currentTimeMillis());
        return builder;
    }

    /**
     * The pre-O path has no channel importance, so visibility and high priority are set directly
     * on the builder.
     */
    public NotificationCompat.Builder createCompatBuilder() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.push_small)
                .setTicker(context.getResources().getString(R.string.app_name))
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setPriority(Notification.PRIORITY_HIGH)
                .setWhen(System.currentTimeMillis());
        return builder;
    }

    /**
     * Picks the builder by SDK level; for example, on API 26 the channel is created first and then
     * the channel builder is used, while on API 24 the compat builder is used.
     */
    public Notification buildNotification() {
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            notification = createChannelBuilder().build();
        } else {
            notification = createCompatBuilder().build();
        }
        return notification;
    }

    /**
     * Id 12 is the same id used by notify and startForeground, so this removes that exact
     * notification.
     */
    public final synchronized void cancelNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(12);
        }
    }

    /**
     * Clearing the URL while raising the flag ensures the next fillRemoteViews with an image
     * starts a fresh load, even for the same URL.
     */
    public void resetCover() {
        coverUrl = null;
        needsCoverRefresh = true;
    }

    /**
     * Fills one RemoteViews in place with the title, button icons and click intents, and may start
     * an asynchronous cover load that later reposts notification. It is called once for the large
     * layout and once for the small layout.
     */
    public final void fillRemoteViews(final RemoteViews remoteViews, Audio audio, Bitmap coverBitmap, boolean playing, int mode, final Notification notification) {
        // Uptime milliseconds are truncated to int; every PendingIntent below shares this request
        // code and is kept apart by its target class and action string.
        int requestCode = (int) SystemClock.uptimeMillis();
        String title = null;
        if (audio != null) {
            title = audio.getName();
            if (!TextUtils.isEmpty(audio.getImage())) {
                // A reload is flagged when the URL changed or no stop is pending. For example, the
                // same URL with pendingStop true leaves the flag as it was, while a new URL always
                // sets it.
                if (!audio.getImage().equals(coverUrl) || !pendingStop) {
                    needsCoverRefresh = true;
                }
            }
            // Updated whenever audio is non-null, even when its image is empty, so a later audio
            // with a real image counts as changed.
            coverUrl = audio.getImage();
        }

        // Falls back to the app name when there is no audio or the name is empty.
        remoteViews.setTextViewText(R.id.media_notification_title, TextUtils.isEmpty(title) ? DeviceUtils.getAppName(context) : title);

        Intent resumeIntent = new Intent(context, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity to the front instead of stacking a new one on
        // top.
        resumeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent resumePendingIntent = PendingIntent.getActivity(context, requestCode, resumeIntent, PendingIntent.FLAG_IMMUTABLE);
        //播放或者暂停
        Intent actionPlayPauseIntent = new Intent(context, AudioService.class);
        // The icon shows the action a tap will perform: while playing, the pause icon is shown and
        // the intent sends ACTION_PAUSE.
        if (playing) {
            actionPlayPauseIntent.setAction("ACTION_PAUSE");
            remoteViews.setImageViewResource(R.id.media_notification_play_or_pause, R.drawable.icon_notification_pause);
        } else {
            actionPlayPauseIntent.setAction("ACTION_RESUME");
            remoteViews.setImageViewResource(R.id.media_notification_play_or_pause, R.drawable.icon_notification_play);
        }
        PendingIntent pausePendingIntent = PendingIntent.getService(context, requestCode, actionPlayPauseIntent, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.media_notification_play_or_pause, pausePendingIntent);

        //播放下一首
        Intent actionNextIntent = new Intent(context, AudioService.class);
        actionNextIntent.setAction("ACTION_NEXT");
        PendingIntent nextPendingIntent = PendingIntent.getService(context, requestCode, actionNextIntent, PendingIntent.FLAG_IMMUTABLE);

        //播放上一首
        Intent actionPreviousIntent = new Intent(context, AudioService.class);
        actionPreviousIntent.setAction("ACTION_PREV");
        PendingIntent previousPendingIntent = PendingIntent.getService(context, requestCode, actionPreviousIntent, PendingIntent.FLAG_IMMUTABLE);

        //当前播放模式
        switch (mode) {
            case 0:
                remoteViews.setImageViewResource(R.id.media_notification_mode, R.drawable.icon_notification_repeat_circle);
                break;
            case 2:
                remoteViews.setImageViewResource(R.id.media_notification_mode, R.drawable.icon_notification_repeat_random);
                break;
            case 1:
                remoteViews.setImageViewResource(R.id.media_notification_mode, R.drawable.icon_notification_repeat_single);
                break;
            default:
                break;
        }

        Intent actionPlayModeIntent = new Intent(context, AudioService.class);
        actionPlayModeIntent.setAction("ACTION_UPDATE_MODE");
        PendingIntent playModePendingIntent = PendingIntent.getService(context, requestCode, actionPlayModeIntent, PendingIntent.FLAG_IMMUTABLE);


        // The title and image both reopen MainActivity, while the other buttons target
        // AudioService with their own actions.
        remoteViews.setOnClickPendingIntent(R.id.media_notification_mode, playModePendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.media_notification_next, nextPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.media_notification_prev, previousPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.media_notification_title, resumePendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.media_notification_image, resumePendingIntent);
        //停止播放
        Intent actionCloseIntent = new Intent(context, AudioService.class);
        actionCloseIntent.setAction("ACTION_EXIT");
        PendingIntent closePendingIntent = PendingIntent.getService(context, requestCode, actionCloseIntent, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.media_notification_close, closePendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.media_notification_close, closePendingIntent);

        //更新通知栏封面
        if (!TextUtils.isEmpty(coverUrl) && needsCoverRefresh && !pendingStop) {
            try {
                LogUtil.logDebug("cover:", "刷新封面" + coverUrl);
                // Glide decodes into a 90dp square target; onResourceReady runs later, after this
                // method has returned.
                Glide.with(context).asBitmap()
                .load(coverUrl).fitCenter()
                .format(DecodeFormat.PREFER_ARGB_8888).into(new SimpleTarget<Bitmap>(SizeUtils.dp2px(90.0F), SizeUtils.dp2px(90.0F)) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // Cleared here rather than when the load starts, so a failed load leaves
                        // the flag set and the next fill tries again.
                        needsCoverRefresh = false;
                        remoteViews.setImageViewBitmap(R.id.media_notification_image, resource);
                        //刷新状态栏样式
                        if (notification != null && foreground) {
                            notificationManager.notify(12, notification);
                        }
                        LogUtil.logDebug("cover:", "刷新封面成功");
                    }
                });
            } catch (Exception e) {
                // An exception while starting the load is only printed; the notification keeps its
                // previous image.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns silently without a notification manager or current audio. Otherwise it builds,
     * posts, then either enters foreground or, when pendingStop is set, stops foreground with
     * removal. Synchronized with release and cancelNotification so the foreground flag changes
     * consistently.
     */
    public synchronized void showNotification(Service service, Audio currentAudio, Bitmap coverBitmap, boolean playing, int currentMode) {
        if (notificationManager == null) {
            return;
        }
        if (currentAudio == null) {
            return;
        }
        try {
            Notification notification = buildNotification();
            // Attaches both layouts and fills them; cover loading may continue after this returns.
            notification = buildNotificationWithViews(currentAudio, coverBitmap, playing, currentMode, notification);
            // Posted before startForeground, which uses the same id 12, so both refer to a single
            // notification.
            notificationManager.notify(12, notification);
            if (service != null) {
                // When pendingStop is set, stopForeground(true) also removes the notification and
                // foreground becomes false.
                if (pendingStop) {
                    service.stopForeground(true);
                    foreground = false;
                } else {
                    service.startForeground(12, notification);
                    foreground = true;
                }
            }
            // Clearing the flag here makes a stop request apply to exactly one showNotification
            // call.
            pendingStop = false;
            // If not foreground, for example when service is null and foreground had never been
            // set, the notification posted above is cancelled again so none lingers.
            if (!foreground) {
                cancelNotification();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be set before showNotification, because that method acts on it and then resets it.
     */
    public void setPendingStop(boolean stop) {
        pendingStop = stop;
    }

    /**
     * The expanded layout goes into bigContentView and the compact layout into contentView.
     * Assigning flags overwrites any flags from the builder with ONGOING_EVENT alone, so the user
     * cannot swipe the notification away. The content intent uses the fixed request code 3.
     */
    public final Notification buildNotificationWithViews(Audio audio, Bitmap coverArt, boolean playing, int currentMode, Notification notification) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.media_notification_content);
        RemoteViews remoteViewsSmall = new RemoteViews(context.getPackageName(), R.layout.media_notification_content_small);
        Intent resumeIntent = new Intent(context, MainActivity.class);
        resumeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 3, resumeIntent, PendingIntent.FLAG_IMMUTABLE);
        notification.bigContentView = remoteViews;
        notification.contentView = remoteViewsSmall;
        notification.contentIntent = pendingIntent;
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        fillRemoteViews(remoteViews, audio, coverArt, playing, currentMode, notification);
        fillRemoteViews(remoteViewsSmall, audio, coverArt, playing, currentMode, notification);
        return notification;
    }

}
