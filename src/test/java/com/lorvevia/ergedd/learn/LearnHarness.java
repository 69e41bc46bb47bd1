package com.lorvevia.ergedd.learn;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.AppHarness;
import com.lorvevia.ergedd.view.record.AudioRecorder;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * What the learning tests share: signing in through the app's SMS code path, a microphone that
 * hears what the test says, and finding the views a list shows.
 */
public abstract class LearnHarness extends AppHarness {

    /**
     * Signs in through the app's SMS login screens with the account helper's steps, the phone
     * number screen started from an activity as the app starts it.
     */
    protected static void logIn(String mobile) {
        org.robolectric.android.controller.ActivityController<Activity> host =
                org.robolectric.Robolectric.buildActivity(Activity.class).setup();
        com.lorvevia.ergedd.ui.phone.activity.PhoneNumberVerifyActivity.start(host.get(), 0);
        org.robolectric.android.controller.ActivityController<com.lorvevia.ergedd.ui.phone.activity.PhoneNumberVerifyActivity> phone =
                org.robolectric.Robolectric.buildActivity(com.lorvevia.ergedd.ui.phone.activity.PhoneNumberVerifyActivity.class,
                        com.lorvevia.ergedd.Login.awaitStarted(com.lorvevia.ergedd.ui.phone.activity.PhoneNumberVerifyActivity.class)).setup();
        com.lorvevia.ergedd.Login.enterNumber(phone.get(), mobile);
        org.robolectric.android.controller.ActivityController<com.lorvevia.ergedd.ui.phone.activity.VerifyCodeActivity> code =
                org.robolectric.Robolectric.buildActivity(com.lorvevia.ergedd.ui.phone.activity.VerifyCodeActivity.class,
                        com.lorvevia.ergedd.Login.awaitStarted(com.lorvevia.ergedd.ui.phone.activity.VerifyCodeActivity.class)).setup();
        com.lorvevia.ergedd.Login.enterCode(code.get(), server.smsCode(mobile));
        waitUntil("the SMS login", () -> com.lorvevia.ergedd.data.User.getCurrent() != null);
        waitUntil("the code screen to close", () -> code.get().isFinishing());
        code.pause().stop().destroy();
        phone.pause().stop().destroy();
        host.pause().stop().destroy();
    }

    /**
     * The microphone the app records from: each recording hears a tone for the given seconds, then
     * silence. Reads are paced like a real microphone, so a recording lasts as long as the recorder
     * runs.
     */
    protected static Microphone microphone(double voicedSeconds) {
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Microphone mic = new Microphone();
        mic.say(voicedSeconds);
        ShadowAudioRecord.setSourceProvider(mic);
        return mic;
    }

    /** 16 kHz 16-bit mono samples: a 440 Hz tone, then silence, per recording. */
    protected static final class Microphone implements ShadowAudioRecord.AudioRecordSourceProvider {
        private volatile int voicedSamples;
        private volatile Take take;
        private final AtomicInteger takes = new AtomicInteger();

        /** What the next recordings hear: a tone of this many seconds (0 for silence). */
        public void say(double seconds) {
            voicedSamples = (int) (seconds * 16000);
        }

        /** Recordings started so far. */
        public int takes() {
            return takes.get();
        }

        /** True once the latest recording has read its whole tone. */
        public boolean spoken() {
            Take t = take;
            return t != null && t.heard.get() >= t.voiced;
        }

        /** True while the app's recorder runs and has not yet read its whole tone (also before its first read). */
        boolean speaking() {
            AudioRecorder recorder = AudioRecorder.getInstance();
            Take t = take;
            return recorder.recording && (t == null || t.record != recorder.audioRecord || t.heard.get() < t.voiced);
        }

        /** Robolectric asks on every read; each recorder the app makes is one take. */
        @Override
        public synchronized ShadowAudioRecord.AudioRecordSource get(android.media.AudioRecord record) {
            Take t = take;
            if (t == null || t.record != record) {
                t = new Take(record, voicedSamples);
                take = t;
                takes.incrementAndGet();
            }
            return t;
        }

        private static final class Take implements ShadowAudioRecord.AudioRecordSource {
            final android.media.AudioRecord record;
            final int voiced;
            final AtomicInteger heard = new AtomicInteger();

            Take(android.media.AudioRecord record, int voiced) {
                this.record = record;
                this.voiced = voiced;
            }

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                int samples = sizeInBytes / 2;
                int start = heard.getAndAdd(samples);
                for (int i = 0; i < samples; i++) {
                    int n = start + i;
                    short v = n < voiced ? (short) (Math.sin(2 * Math.PI * 440 * n / 16000.0) * 0.4 * Short.MAX_VALUE) : 0;
                    audioData[offsetInBytes + 2 * i] = (byte) v;
                    audioData[offsetInBytes + 2 * i + 1] = (byte) (v >> 8);
                }
                try {
                    Thread.sleep(Math.max(1, samples / 16));
                } catch (InterruptedException e) {
                    // The recorder was shut down: a stopped microphone gives nothing more.
                    Thread.currentThread().interrupt();
                    return 0;
                }
                return sizeInBytes;
            }
        }
    }

    /**
     * Lets the app run, its clock moving on except while the child is speaking into the
     * microphone, until it starts the given screen; then starts that screen.
     */
    protected static <T extends Activity> T drive(Class<T> type, Microphone mic) {
        return drive(type, mic, () -> { });
    }

    /** As above, looking on at each step. */
    protected static <T extends Activity> T drive(Class<T> type, Microphone mic, Runnable watch) {
        Object[] found = new Object[1];
        drive(type.getSimpleName() + " started", mic, () -> {
            watch.run();
            Intent next;
            while ((next = nextStarted()) != null) {
                if (type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = launch(type, next).get();
                    return true;
                }
            }
            return false;
        });
        return type.cast(found[0]);
    }

    /** Lets the app run as above until the condition holds. */
    protected static void drive(String what, Microphone mic, java.util.function.BooleanSupplier until) {
        // Frames come due as the clock moves on, instead of each frame moving it (Robolectric's
        // default), so idle() cannot run the clock on through an animation.
        boolean framesPaused = ShadowChoreographer.isPaused();
        ShadowChoreographer.setPaused(true);
        try {
            driveSteps(what, mic, until);
        } finally {
            ShadowChoreographer.setPaused(framesPaused);
            // A frame asked for while paused waits for the clock: let it come.
            idleFor(ShadowChoreographer.getFrameDelay().toMillis());
        }
    }

    private static void driveSteps(String what, Microphone mic, java.util.function.BooleanSupplier until) {
        for (int i = 0; i < 3000; i++) {
            idle();
            if (until.getAsBoolean()) {
                return;
            }
            // The clock stands still from the moment the app starts recording until the child has
            // spoken: the recorder's thread starts and reads in real time.
            if (mic == null || !mic.speaking()) {
                idleFor(100);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Starts the activity of that type the app has asked for, as the system would (others asked for are passed over). */
    protected static <T extends Activity> T follow(Class<T> type) {
        Intent next = nextStarted();
        StringBuilder others = new StringBuilder();
        while (next != null && !type.getName().equals(next.getComponent().getClassName())) {
            others.append(' ').append(next.getComponent().getShortClassName());
            next = nextStarted();
        }
        if (next == null) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got" + others);
        }
        return launch(type, next).get();
    }

    /** Waits for the app to ask for the given activity and starts it. */
    protected static <T extends Activity> T awaitStarted(Class<T> type) {
        Intent[] next = new Intent[1];
        waitUntil(type.getSimpleName() + " started", () -> {
            Intent i = nextStarted();
            while (i != null && !type.getName().equals(i.getComponent().getClassName())) {
                i = nextStarted();
            }
            next[0] = i;
            return i != null;
        });
        return launch(type, next[0]).get();
    }

    /** The view the list shows for the adapter position, laid out. */
    protected static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("no view for position " + position);
        }
        return holder.itemView;
    }

    /** A query parameter of the link a routed screen was opened with. */
    protected static String linkParameter(Intent routed, String name) {
        String raw = routed.getStringExtra(com.alibaba.android.arouter.launcher.ARouter.RAW_URI);
        return raw == null ? null : android.net.Uri.parse(raw).getQueryParameter(name);
    }

    /** What the star views show, for failure messages. */
    protected static String stars(com.airbnb.lottie.LottieAnimationView... views) {
        StringBuilder b = new StringBuilder();
        for (com.airbnb.lottie.LottieAnimationView v : views) {
            b.append(" [vis=").append(v.getVisibility()).append(" shown=").append(v.isShown())
                    .append(" composition=").append(v.getComposition() != null)
                    .append(" animating=").append(v.isAnimating()).append(" progress=").append(v.getProgress()).append(']');
        }
        return b.toString();
    }

    /** The text of the latest toast, or null. */
    protected static String lastToast() {
        idle();
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        String text = ShadowToast.getTextOfLatestToast();
        return text != null ? text : textIn(toast.getView());
    }

    private static String textIn(View view) {
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText().toString();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = textIn(group.getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    /** The view and all its parents are visible in an attached window. */
    protected static boolean shown(View v) {
        return v != null && v.isShown();
    }
}
