// Stand-in for the Aliyun player SDK (not served by any registry). No frames or samples are
// decoded; the player runs on a simulated clock (SystemClock.uptimeMillis scaled by the speed) and
// reports to its listeners, on the main thread, as a player would: prepare checks the source (an
// empty URI, a missing or empty file, or an http(s) URL that fails to connect or answers >= 400
// gives onError; anything else is prepared), then loading end, prepared, and with auto-play a
// start; start / pause / stop / seek / speed move the clock; while started the position is
// reported every 500 ms as InfoCode.CurrentPosition and, at the end, completion. The duration
// comes from MediaMetadataRetriever when it knows the source, else it is 10 s; the video size is
// read from the file itself (an MP4's video track header), else it is 0x0. External SRT/WebVTT
// subtitles are read and their cues shown and hidden as the clock passes them.
package com.aliyun.player;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;

import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.UrlSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AliPlayer implements IPlayer {

    private static final long TICK_MS = 500;
    private static final long DEFAULT_DURATION_MS = 10_000;
    private static final Pattern CUE_TIME = Pattern.compile(
            "((?:\\d+:)?\\d{1,2}:\\d{2}[,.]\\d{1,3})\\s*-->\\s*((?:\\d+:)?\\d{1,2}:\\d{2}[,.]\\d{1,3})");

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::onTick;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnLoadingStatusListener onLoadingStatusListener;
    private OnRenderingStartListener onRenderingStartListener;
    private OnStateChangedListener onStateChangedListener;
    private OnSubtitleDisplayListener onSubtitleDisplayListener;

    private UrlSource source;
    private Surface surface;
    private int videoBackgroundColor;
    private boolean autoPlay;
    private int maxAccurateSeekDelta;
    private float speed = 1f;

    private int state = idle;
    private boolean released;
    private int generation;
    private boolean startWhenPrepared;
    private boolean renderingReported;
    private long duration;
    private int videoWidth;
    private int videoHeight;
    /** Position at anchorUptime; while started the position runs on from there. */
    private long anchorPosition;
    private long anchorUptime;
    private final List<SubtitleTrack> subtitles = new ArrayList<>();

    AliPlayer(Context context) {
        this.context = context;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnLoadingStatusListener(OnLoadingStatusListener listener) {
        onLoadingStatusListener = listener;
    }

    public void setOnRenderingStartListener(OnRenderingStartListener listener) {
        onRenderingStartListener = listener;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        onStateChangedListener = listener;
    }

    public void setOnSubtitleDisplayListener(OnSubtitleDisplayListener listener) {
        onSubtitleDisplayListener = listener;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void surfaceChanged() {
        // nothing is rendered, so a new surface size changes nothing
    }

    public void clearScreen() {
        // nothing was drawn
    }

    /**
     * The colour is only stored and nothing in this stub reads it, whereas the Aliyun player
     * paints it behind the video.
     */
    public void setVideoBackgroundColor(int color) {
        videoBackgroundColor = color;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setMaxAccurateSeekDelta(int delta) {
        maxAccurateSeekDelta = delta;
    }

    public int getMaxAccurateSeekDelta() {
        return maxAccurateSeekDelta;
    }

    public void setDataSource(UrlSource source) {
        this.source = source;
    }

    public long getDuration() {
        return duration;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void prepare() {
        if (released) {
            return;
        }
        int myGeneration = ++generation;
        handler.removeCallbacks(tick);
        hideAllCues();
        duration = 0;
        videoWidth = 0;
        videoHeight = 0;
        anchorPosition = 0;
        renderingReported = false;
        startWhenPrepared = false;
        setState(initalized);
        post(() -> {
            if (onLoadingStatusListener != null) {
                onLoadingStatusListener.onLoadingBegin();
            }
        });
        String uri = source != null ? source.getUri() : null;
        new Thread(() -> {
            SourceCheck check = checkSource(uri);
            handler.post(() -> onSourceChecked(myGeneration, check));
        }, "aliplayer-prepare").start();
    }

    private void onSourceChecked(int myGeneration, SourceCheck check) {
        if (released || myGeneration != generation) {
            return;
        }
        if (onLoadingStatusListener != null) {
            onLoadingStatusListener.onLoadingEnd();
        }
        if (check.error != null) {
            setState(error);
            if (onErrorListener != null) {
                onErrorListener.onError(check.error);
            }
            return;
        }
        duration = check.duration > 0 ? check.duration : DEFAULT_DURATION_MS;
        videoWidth = check.width;
        videoHeight = check.height;
        setState(prepared);
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared();
        }
        if ((autoPlay || startWhenPrepared) && state == prepared && myGeneration == generation) {
            start();
        }
    }

    public void start() {
        if (released) {
            return;
        }
        if (state == initalized) {
            startWhenPrepared = true;
            return;
        }
        if (state != prepared && state != paused && state != completion) {
            return;
        }
        if (anchorPosition >= duration) {
            anchorPosition = 0;
        }
        anchorUptime = SystemClock.uptimeMillis();
        setState(started);
        if (!renderingReported) {
            renderingReported = true;
            post(() -> {
                if (onRenderingStartListener != null) {
                    onRenderingStartListener.onRenderingStart();
                }
            });
        }
        scheduleTick(0);
    }

    public void pause() {
        if (state == initalized) {
            startWhenPrepared = false;
            return;
        }
        if (state != started) {
            return;
        }
        anchorPosition = position();
        handler.removeCallbacks(tick);
        setState(paused);
    }

    @Override
    public void stop() {
        generation++;
        handler.removeCallbacks(tick);
        startWhenPrepared = false;
        if (state == started) {
            anchorPosition = position();
        }
        hideAllCues();
        if (state != idle && state != stopped) {
            setState(stopped);
        }
    }

    public void release() {
        stop();
        released = true;
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
        onInfoListener = null;
        onLoadingStatusListener = null;
        onRenderingStartListener = null;
        onStateChangedListener = null;
        onSubtitleDisplayListener = null;
        surface = null;
    }

    public void seekTo(long position) {
        seekTo(position, SeekMode.Inaccurate);
    }

    /**
     * The mode is ignored here, so every seek lands exactly on the clamped position. In the Aliyun
     * player, Inaccurate mode may instead land on a nearby keyframe.
     */
    public void seekTo(long position, SeekMode mode) {
        if (state != prepared && state != started && state != paused && state != completion) {
            return;
        }
        anchorPosition = Math.max(0, Math.min(position, duration));
        anchorUptime = SystemClock.uptimeMillis();
        if (state == completion && anchorPosition < duration) {
            setState(paused);
        }
        if (state == started) {
            scheduleTick(0);
        } else {
            showCues(anchorPosition);
        }
    }

    public void setSpeed(float speed) {
        if (speed <= 0) {
            return;
        }
        if (state == started) {
            anchorPosition = position();
            anchorUptime = SystemClock.uptimeMillis();
            this.speed = speed;
            scheduleTick(0);
        } else {
            this.speed = speed;
        }
    }

    public void addExtSubtitle(String url) {
        new Thread(() -> {
            SubtitleTrack track;
            try {
                track = SubtitleTrack.read(url);
            } catch (IOException e) {
                track = null;
            }
            SubtitleTrack added = track;
            handler.post(() -> {
                if (added == null || released) {
                    return;
                }
                subtitles.add(added);
                if (onSubtitleDisplayListener != null) {
                    onSubtitleDisplayListener.onSubtitleExtAdded(subtitles.size() - 1, url);
                }
            });
        }, "aliplayer-subtitle").start();
    }

    public void selectExtSubtitle(int trackIndex, boolean select) {
        if (trackIndex < 0 || trackIndex >= subtitles.size()) {
            return;
        }
        SubtitleTrack track = subtitles.get(trackIndex);
        if (!select) {
            hideCue(trackIndex, track);
        }
        track.selected = select;
        if (select) {
            showCues(state == started ? position() : anchorPosition);
        }
    }

    private long position() {
        if (state != started) {
            return anchorPosition;
        }
        long elapsed = (long) ((SystemClock.uptimeMillis() - anchorUptime) * speed);
        return Math.min(duration, anchorPosition + elapsed);
    }

    private void scheduleTick(long delay) {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, delay);
    }

    private void onTick() {
        if (state != started) {
            return;
        }
        long position = position();
        if (onInfoListener != null) {
            onInfoListener.onInfo(new InfoBean(InfoCode.CurrentPosition, position));
        }
        showCues(position);
        if (position >= duration) {
            anchorPosition = duration;
            hideAllCues();
            setState(completion);
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion();
            }
            return;
        }
        long next = Math.min(TICK_MS, duration - position);
        for (SubtitleTrack track : subtitles) {
            if (track.selected) {
                long boundary = track.nextBoundaryAfter(position);
                if (boundary > position) {
                    next = Math.min(next, boundary - position);
                }
            }
        }
        scheduleTick(Math.max(1, (long) Math.ceil(next / speed)));
    }

    private void showCues(long position) {
        for (int i = 0; i < subtitles.size(); i++) {
            SubtitleTrack track = subtitles.get(i);
            if (!track.selected) {
                continue;
            }
            int cue = track.cueAt(position);
            if (cue == track.shownCue) {
                continue;
            }
            hideCue(i, track);
            if (cue >= 0) {
                track.shownCue = cue;
                if (onSubtitleDisplayListener != null) {
                    onSubtitleDisplayListener.onSubtitleShow(i, track.starts.get(cue) * 1000, track.texts.get(cue));
                }
            }
        }
    }

    private void hideAllCues() {
        for (int i = 0; i < subtitles.size(); i++) {
            hideCue(i, subtitles.get(i));
        }
    }

    private void hideCue(int index, SubtitleTrack track) {
        if (track.shownCue >= 0) {
            long id = track.starts.get(track.shownCue) * 1000;
            track.shownCue = -1;
            if (onSubtitleDisplayListener != null) {
                onSubtitleDisplayListener.onSubtitleHide(index, id);
            }
        }
    }

    private void setState(int newState) {
        state = newState;
        post(() -> {
            if (onStateChangedListener != null) {
                onStateChangedListener.onStateChanged(newState);
            }
        });
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    private static final class SourceCheck {
        ErrorInfo error;
        long duration;
        int width;
        int height;
    }

    /** Runs off the main thread: can the source be opened, and what do we know of it. */
    private static SourceCheck checkSource(String uri) {
        SourceCheck check = new SourceCheck();
        if (TextUtils.isEmpty(uri)) {
            check.error = new ErrorInfo(ErrorCode.ERROR_SOURCE_EMPTY, "the source has no url", "");
            return check;
        }
        Uri parsed = Uri.parse(uri);
        String scheme = parsed.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            File file = new File(scheme == null ? uri : parsed.getPath());
            if (!file.isFile() || file.length() == 0) {
                check.error = new ErrorInfo(ErrorCode.ERROR_SOURCE_NOT_FOUND, "cannot open file", file.getPath());
                return check;
            }
            readMetadata(check, file.getPath(), false);
            try {
                readVideoSize(check, new FileInputStream(file));
            } catch (IOException ignored) {
                // checked above that the file is there
            }
        } else if ("http".equals(scheme) || "https".equals(scheme)) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(uri).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                int code = connection.getResponseCode();
                if (code >= 400) {
                    check.error = new ErrorInfo(ErrorCode.ERROR_NETWORK_HTTP_STATUS, "server answered " + code, uri);
                    return check;
                }
                readVideoSize(check, connection.getInputStream());
            } catch (IOException e) {
                check.error = new ErrorInfo(ErrorCode.ERROR_NETWORK_UNREACHABLE, String.valueOf(e.getMessage()), uri);
                return check;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            readMetadata(check, uri, true);
        }
        return check;
    }

    private static void readMetadata(SourceCheck check, String source, boolean remote) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (remote) {
                retriever.setDataSource(source, new HashMap<>());
            } else {
                retriever.setDataSource(source);
            }
            check.duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException ignored) {
            // nothing known about the media; defaults apply
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Takes the size from the video track of the MP4's 'moov'. */
    private static void readVideoSize(SourceCheck check, InputStream in) {
        try (InputStream data = in) {
            for (ByteBuffer moov : boxes(ByteBuffer.wrap(data.readAllBytes()), "moov")) {
                readVideoTrack(check, moov);
            }
        } catch (IOException | RuntimeException e) {
            // not an MP4: the size stays unknown
        }
    }

    /** Width and height (16.16 fixed point) end the 'tkhd' of the 'trak' whose 'hdlr' says 'vide'. */
    private static void readVideoTrack(SourceCheck check, ByteBuffer moov) {
        for (ByteBuffer trak : boxes(moov, "trak")) {
            List<ByteBuffer> tkhd = boxes(trak, "tkhd");
            List<ByteBuffer> mdia = boxes(trak, "mdia");
            List<ByteBuffer> hdlr = mdia.isEmpty() ? mdia : boxes(mdia.get(0), "hdlr");
            if (tkhd.isEmpty() || hdlr.isEmpty() || hdlr.get(0).getInt(8) != fourCC("vide")) {
                continue;
            }
            ByteBuffer header = tkhd.get(0);
            check.width = header.getInt(header.limit() - 8) >>> 16;
            check.height = header.getInt(header.limit() - 4) >>> 16;
            return;
        }
    }

    /** The payloads of the boxes of this type directly inside parent. */
    private static List<ByteBuffer> boxes(ByteBuffer parent, String type) {
        List<ByteBuffer> found = new ArrayList<>();
        int at = 0;
        while (at + 8 <= parent.limit()) {
            long size = parent.getInt(at) & 0xffffffffL;
            int header = 8;
            if (size == 1) {
                size = parent.getLong(at + 8);
                header = 16;
            } else if (size == 0) {
                size = parent.limit() - at;
            }
            if (size < header || at + size > parent.limit()) {
                break;
            }
            if (parent.getInt(at + 4) == fourCC(type)) {
                ByteBuffer payload = parent.duplicate();
                payload.limit((int) (at + size)).position(at + header);
                found.add(payload.slice());
            }
            at += (int) size;
        }
        return found;
    }

    private static int fourCC(String type) {
        return ByteBuffer.wrap(type.getBytes(StandardCharsets.US_ASCII)).getInt();
    }

    private static long parse(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** An external SRT or WebVTT subtitle file. */
    private static final class SubtitleTrack {
        final List<Long> starts = new ArrayList<>();
        final List<Long> ends = new ArrayList<>();
        final List<String> texts = new ArrayList<>();
        boolean selected;
        int shownCue = -1;

        static SubtitleTrack read(String url) throws IOException {
            Uri parsed = Uri.parse(url);
            String scheme = parsed.getScheme();
            InputStream in = scheme == null ? new FileInputStream(url)
                    : "file".equals(scheme) ? new FileInputStream(parsed.getPath())
                    : new URL(url).openStream();
            SubtitleTrack track = new SubtitleTrack();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                long start = -1;
                long end = -1;
                StringBuilder text = new StringBuilder();
                for (String line; (line = reader.readLine()) != null; ) {
                    Matcher m = CUE_TIME.matcher(line);
                    if (m.find()) {
                        track.add(start, end, text);
                        start = millis(m.group(1));
                        end = millis(m.group(2));
                        text.setLength(0);
                    } else if (line.trim().isEmpty()) {
                        track.add(start, end, text);
                        start = -1;
                        text.setLength(0);
                    } else if (start >= 0) {
                        if (text.length() > 0) {
                            text.append('\n');
                        }
                        text.append(line.trim());
                    }
                }
                track.add(start, end, text);
            }
            return track;
        }

        private void add(long start, long end, StringBuilder text) {
            if (start >= 0 && end > start && text.length() > 0) {
                starts.add(start);
                ends.add(end);
                texts.add(text.toString());
            }
        }

        private static long millis(String time) {
            String[] parts = time.replace(',', '.').split(":");
            double seconds = Double.parseDouble(parts[parts.length - 1]);
            long minutes = Long.parseLong(parts[parts.length - 2]);
            long hours = parts.length > 2 ? Long.parseLong(parts[0]) : 0;
            return Math.round(((hours * 60 + minutes) * 60 + seconds) * 1000);
        }

        int cueAt(long position) {
            for (int i = 0; i < starts.size(); i++) {
                if (position >= starts.get(i) && position < ends.get(i)) {
                    return i;
                }
            }
            return -1;
        }

        long nextBoundaryAfter(long position) {
            long next = Long.MAX_VALUE;
            for (int i = 0; i < starts.size(); i++) {
                if (starts.get(i) > position) {
                    next = Math.min(next, starts.get(i));
                }
                if (ends.get(i) > position) {
                    next = Math.min(next, ends.get(i));
                }
            }
            return next;
        }
    }
}
