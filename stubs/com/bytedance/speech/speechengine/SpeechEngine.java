// Stand-in for the ByteDance speech engine SDK (not served by any registry). Nothing is recorded,
// recognised or synthesised here: the engine keeps its options and running state and sends the
// messages an engine would, on the main thread. Directives: 1000 start, 1100 finish talking (ASR),
// 1500 pause playback (TTS), 2001 stop (synchronous). Messages: 1001 started, 1002 stopped,
// 1003 error (JSON), 1204 final ASR result (JSON; nothing is recognised from sound here: its text
// is what say() was last given for the next talk, else empty), 1401 TTS playback started,
// 1402 TTS playback finished. A TTS run "speaks" tts_text for 80 ms a
// character (at least 500 ms). An ASR start without the RECORD_AUDIO permission answers -700.
package com.bytedance.speech.speechengine;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

public class SpeechEngine {

    public interface SpeechListener {
        void onSpeechMessage(int type, byte[] data, int len);
    }

    private static final int DIRECTIVE_START = 1000;
    private static final int DIRECTIVE_FINISH_TALKING = 1100;
    private static final int DIRECTIVE_PAUSE_PLAYER = 1500;
    private static final int DIRECTIVE_SYNC_STOP = 2001;
    private static final int MESSAGE_STARTED = 1001;
    private static final int MESSAGE_STOPPED = 1002;
    private static final int MESSAGE_ERROR = 1003;
    private static final int MESSAGE_ASR_FINAL_RESULT = 1204;
    private static final int MESSAGE_PLAYBACK_START = 1401;
    private static final int MESSAGE_PLAYBACK_FINISH = 1402;
    private static final int ERROR_NOT_CREATED = -1;
    private static final int ERROR_NO_RECORD_PERMISSION = -700;
    private static final long MILLIS_PER_CHARACTER = 80;

    private static final Queue<String> spoken = new ArrayDeque<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> options = new HashMap<>();
    private Context context;
    private SpeechListener listener;
    private boolean created;
    private boolean initialised;
    private boolean running;
    private int run;

    SpeechEngine() {
    }

    /** What the child says in the next talk: the text that talk's final ASR result carries. */
    public static synchronized void say(String text) {
        spoken.add(text);
    }

    private static synchronized String heard() {
        String text = spoken.poll();
        return text != null ? text : "";
    }

    public long createEngine() {
        created = true;
        return 1;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setOptionString(String key, String value) {
        options.put(key, value);
    }

    public void setOptionInt(String key, int value) {
        options.put(key, value);
    }

    public void setOptionBoolean(String key, boolean value) {
        options.put(key, value);
    }

    public int initEngine() {
        if (!created || context == null) {
            return ERROR_NOT_CREATED;
        }
        initialised = true;
        return 0;
    }

    public void setListener(SpeechListener listener) {
        this.listener = listener;
    }

    public int sendDirective(int directive, String data) {
        if (!initialised) {
            return ERROR_NOT_CREATED;
        }
        switch (directive) {
            case DIRECTIVE_START:
                return start();
            case DIRECTIVE_FINISH_TALKING:
                if (running && isAsr()) {
                    send(MESSAGE_ASR_FINAL_RESULT, asrResult(heard()));
                    stopRun();
                }
                return 0;
            case DIRECTIVE_PAUSE_PLAYER:
                if (running && !isAsr()) {
                    run++;
                }
                return 0;
            case DIRECTIVE_SYNC_STOP:
                stopRun();
                return 0;
            default:
                return 0;
        }
    }

    public void destroyEngine() {
        run++;
        running = false;
        initialised = false;
        created = false;
        listener = null;
    }

    private int start() {
        if (running) {
            stopRun();
        }
        if (isAsr() && context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            return ERROR_NO_RECORD_PERMISSION;
        }
        int myRun = ++run;
        running = true;
        send(MESSAGE_STARTED, "{}");
        if (!isAsr()) {
            Object text = options.get("tts_text");
            if (!(text instanceof String) || TextUtils.isEmpty((String) text)) {
                send(MESSAGE_ERROR, "{\"err_code\":\"4001\",\"err_msg\":\"no text to speak\"}");
                stopRun();
                return 0;
            }
            long millis = Math.max(500, ((String) text).length() * MILLIS_PER_CHARACTER);
            send(MESSAGE_PLAYBACK_START, "{}");
            handler.postDelayed(() -> {
                if (run == myRun && running) {
                    send(MESSAGE_PLAYBACK_FINISH, "{}");
                    stopRun();
                }
            }, millis);
        }
        return 0;
    }

    private static String asrResult(String text) {
        try {
            return new JSONObject().put("result", new JSONArray().put(new JSONObject().put("text", text))).toString();
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends the current run (if any) and reports the engine stopped. */
    private void stopRun() {
        if (!running) {
            return;
        }
        running = false;
        run++;
        send(MESSAGE_STOPPED, "{}");
    }

    private boolean isAsr() {
        return "asr".equals(options.get("engine_name"));
    }

    private void send(int type, String data) {
        handler.post(() -> deliver(type, data));
    }

    private void deliver(int type, String data) {
        SpeechListener current = listener;
        if (current != null) {
            byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
            current.onSpeechMessage(type, bytes, bytes.length);
        }
    }
}
