/*
 * Records a short voice clip, uploads it with an optional word and album and video ids as a
 * multipart form to the read-score API, and reports the result as a JSON string through
 * ResultCallback. startScoring parses params, then checks or requests record permission;
 * startRecording stops earlier recorder activity, starts a 10-second CountDownTimer and begins
 * recording. The recorder's success callback hands the file path to upload, whose response reaches
 * handleScore. Null activity, permission denial, a missing file, API failure or a null bean each
 * report "{}". The recording flag and timer are shared by startRecording, onTimeout and the
 * recorder callbacks.
 */
package com.lorvevia.ergedd.helper;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.ReadScoreBean;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.permission.utils.IPermissionListener;
import com.lorvevia.ergedd.util.permission.utils.PermissionManager2;
import com.lorvevia.ergedd.view.dialog.PermissionDialog;
import com.lorvevia.ergedd.view.record.AudioRecorder;
import com.brironix.ergedd.api.Api;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceScorer {

    public interface ResultCallback {
        void onResult(String result);
    }

    public interface PermissionDeniedCallback {
        void onPermissionDenied(Activity activity, boolean never);
    }

    public final ResultCallback callback;
    public final Gson gson = new Gson();
    /**
     * Limits recording to 10 seconds; cancelTimer stops it and clears the reference.
     */
    public CountDownTimer timer;
    /**
     * True from startRecording until onTimeout or the recorder's onStart callback clears it;
     * onTimeout does nothing once it is false.
     */
    public boolean recording = false;
    /**
     * Set by parseParams and read by upload, so parseParams must run before the upload of the same
     * attempt.
     */
    public String word = "";
    public int albumId = 0;
    public int videoId = 0;

    // ====== 权限工具 ======
    public static boolean isRecordPermissionGranted(Context ctx) {
        // A null context counts as not granted.
        if (ctx == null) return false;
        return PermissionManager2.getInstance().hasRecordPermission(ctx);
    }

    public static void requestRecordPermission(
            final Activity activity,
            final Runnable onGranted,
            final PermissionDeniedCallback callback) {
        // Without an activity no request can be made, so the denial callback receives a null
        // activity with never false.
        if (activity == null) {
            if (callback != null) {
                callback.onPermissionDenied(null, false);
            }
            return;
        }

        // When permission is already held, onGranted runs synchronously on the calling thread.
        if (PermissionManager2.getInstance().hasRecordPermission(activity)) {
            if (onGranted != null) onGranted.run();
            return;
        }

        // Otherwise the outcome arrives asynchronously through the listener; a failure is always
        // reported with never false.
        PermissionManager2.getInstance().startRequestPermission(activity, PermissionManager2.record_perms, new IPermissionListener() {
            @Override
            public void requestOtherPerSuccess() {
                if (onGranted != null) onGranted.run();
            }

            @Override
            public void requestOtherPerFailure() {
                if (callback != null) {
                    callback.onPermissionDenied(activity, false);
                }
            }
        });
    }

    public static void showPermissionDialog(final Activity activity, boolean never) {
        // Checked again inside the Runnable, because the activity can finish before runOnUiThread
        // executes it.
        if (activity == null || activity.isFinishing()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                PermissionDialog permissionDialog = new PermissionDialog(activity, false);
                permissionDialog.setCallback(new PermissionDialog.PermissionCallback() {
                    @Override
                    public void onConfirm() {
                        // Confirming opens the app's system settings page; cancelling does
                        // nothing.
                        Utility.openAppSettings(activity);
                    }

                    @Override
                    public void cancel() {

                    }
                });
                permissionDialog.show();
            }
        });
    }

    // ====== 核心 ======
    public VoiceScorer(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Clearing the field after cancel lets repeated calls and later null checks treat the timer as
     * gone.
     */
    public final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Stops any recording, releases the recorder and stops playback before starting, so only one
     * capture is active; the old timer is cancelled before a new one replaces it.
     */
    public final void startRecording() {
        // 停掉可能存在的录音/播放
        AudioRecorder.getInstance().stopRecording();
        AudioRecorder.getInstance().release();
        AudioRecorder.getInstance().stopPlayback();
        cancelTimer();
        recording = true;

        // A 10000 ms total with 100 ms ticks; ticks are ignored and only onFinish matters, calling
        // onTimeout.
        timer = new CountDownTimer(10000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                onTimeout();
            }
        };
        timer.start();

        // In onStart, the recording flag is cleared, the timer cancelled and "{}" reported at
        // once; onSuccess passes the saved file path to upload.
        AudioRecorder.getInstance().startRecording2(new AudioRecorder.RecordCallback() {
            @Override
            public void onStart() {
                recording = false;
                cancelTimer();
                if (callback != null) {
                    callback.onResult("{}");
                }
            }

            @Override
            public void onSuccess(String filePath) {
                upload(filePath);
            }
        });
    }

    /**
     * Backslashes are doubled first so the backslashes added for quotes are not doubled again; for
     * example, a'b\ becomes a\'b\\. Null returns an empty string.
     */
    public static String escapeString(String value) {
        if (value == null) {
            return "";
        }
        value = value.replace("\\", "\\\\");
        value = value.replace("'", "\\'");
        return value;
    }

    /**
     * Resets to word "" and both ids 1 before parsing. Present keys override them, and optInt
     * yields 0 for a value that is not a number. Invalid JSON keeps the defaults. For example,
     * {"word":"cat","album_id":5} gives cat, 5 and 1.
     */
    public final void parseParams(String params) {
        word = "";
        albumId = 1;
        videoId = 1;
        if (params == null || TextUtils.isEmpty(params)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            if (json.has("word")) {
                word = json.optString("word", "");
            }
            if (json.has("album_id")) {
                albumId = json.optInt("album_id", 0);
            }
            if (json.has("video_id")) {
                videoId = json.optInt("video_id", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null activity reports "{}" right away; otherwise recording starts now or after permission
     * is granted.
     */
    public void startScoring(final Activity activity, String params) {
        if (activity == null) {
            if (callback != null) callback.onResult("{}");
            return;
        }
        parseParams(params);

        if (isRecordPermissionGranted(activity)) {
            startRecording();
        } else {
            requestRecordPermission(
                activity,
                new Runnable() {
                    @Override
                    public void run() {
                        startRecording();
                    }
                },
                new PermissionDeniedCallback() {
                    @Override
                    public void onPermissionDenied(Activity denyActivity, boolean isLetter) {
                        showPermissionDialog(denyActivity, isLetter);
                        if (callback != null) callback.onResult("{}");
                    }
                }
            );
        }
    }

    /**
     * Stops the recorder after the 10-second limit only if recording is still flagged, so a later
     * timer firing cannot stop a newer capture.
     */
    public void onTimeout() {
        if (!recording) return;
        cancelTimer();
        AudioRecorder.getInstance().stopRecording();
        recording = false;
    }

    /**
     * A missing file reports "{}". The form always has the audio part as octet-stream; text is
     * added only for a non-empty word and each id only when it is above 0, so ids parsed as 0 are
     * left out.
     */
    public final void upload(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            if (callback != null) callback.onResult("{}");
            return;
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("audio", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
        if (!TextUtils.isEmpty(word)) {
            builder.addFormDataPart("text", word);
        }
        if (albumId > 0) {
            builder.addFormDataPart("album_id", String.valueOf(albumId));
        }
        if (videoId > 0) {
            builder.addFormDataPart("video_id", String.valueOf(videoId));
        }
        MultipartBody requestBody = builder.build();
        // The call is enqueued asynchronously; success goes to handleScore and any API failure
        // reports "{}".
        Api.getReadService().postWordTextScore(requestBody).enqueue(new BaseApiListener<ReadScoreBean>() {
            @Override
            public void onApiSuccess(ReadScoreBean bean) {
                handleScore(bean);
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                if (callback != null) callback.onResult("{}");
            }
        });
    }

    /**
     * With no callback the result is dropped; otherwise the bean is serialized by Gson, or "{}" is
     * sent when it is null.
     */
    private void handleScore(ReadScoreBean bean) {
        if (callback == null) {
            return;
        }
        if (bean != null) {
            callback.onResult(gson.toJson(bean));
        } else {
            callback.onResult("{}");
        }
    }
}
