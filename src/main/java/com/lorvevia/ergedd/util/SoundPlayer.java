/*
 * Preloads a fixed set of raw sound resources into one shared SoundPool and plays them by resource
 * id. init must run before play, stop or release do anything. soundIdMap translates resource ids
 * to pool sound ids, and streamId remembers the last started stream so the next play, stop or
 * release can cut it off. The random pickers return resource ids, not pool ids, so callers pass
 * their result to play.
 */
package com.lorvevia.ergedd.util;

import android.media.SoundPool;
import android.util.SparseIntArray;

import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.R;

import java.util.Random;

public abstract class SoundPlayer {

    /**
     * Keyed by raw resource id. Entries survive release and are overwritten when init loads again.
     */
    public static SparseIntArray soundIdMap = new SparseIntArray();
    public static SoundPool soundPool;
    /**
     * Zero until the first play; pausing or stopping an id that is not playing has no effect.
     */
    public static int streamId;

    /**
     * loadSounds loads every entry of these three arrays, so the random pickers only return
     * resources that it also loads.
     */
    public static final int[] courseReadSounds = { R.raw.course_read_complete_01, R.raw.course_read_complete_02, R.raw.course_read_complete_03 };
    public static final int[] courseAllCompleteSounds = { R.raw.course_all_complete_01, R.raw.course_all_complete_02, R.raw.course_all_complete_03, R.raw.course_all_complete_04 };
    public static final int[] praiseSounds = { R.raw.great, R.raw.perfect, R.raw.wonderful, R.raw.amazing, R.raw.cool };

    public static SoundPool loadSounds() {
        SoundPool localSoundPool = null;
        try {
            // Allows only one simultaneous stream, so a new sound can cut off an older one; play
            // also pauses the old one explicitly.
            localSoundPool = new SoundPool(1, 3, 0);
            // load returns an id at once and decodes in the background, so a play issued right
            // after init may be silent.
            int soundId = localSoundPool.load(AppContext.getApplication(), R.raw.rest, 1);
            soundIdMap.put(R.raw.rest, soundId);
            soundId = localSoundPool.load(AppContext.getApplication(), R.raw.sleep, 1);
            soundIdMap.put(R.raw.sleep, soundId);
            soundId = localSoundPool.load(AppContext.getApplication(),
                    R.raw.course_read, 1);
            soundIdMap.put(R.raw.course_read, soundId);
            soundId = localSoundPool.load(AppContext.getApplication(),
                    R.raw.course_recorder, 1);
            soundIdMap.put(R.raw.course_recorder, soundId);
            soundId = localSoundPool.load(AppContext.getApplication(),
                    R.raw.read_star, 1);
            soundIdMap.put(R.raw.read_star, soundId);
            soundId = localSoundPool.load(AppContext.getApplication(),
                    R.raw.excellent, 1);
            soundIdMap.put(R.raw.excellent, soundId);
            soundId = localSoundPool.load(AppContext.getApplication(),
                    R.raw.goodjob, 1);
            soundIdMap.put(R.raw.goodjob, soundId);
            soundId = localSoundPool.load(AppContext.getApplication(),
                    R.raw.keeptrying, 1);
            soundIdMap.put(R.raw.keeptrying, soundId);
            soundId = localSoundPool.load(AppContext.getApplication(),
                    R.raw.record_start, 1);
            soundIdMap.put(R.raw.record_start, soundId);
            soundId = localSoundPool.load(AppContext.getApplication(),
                    R.raw.record_stop, 1);
            soundIdMap.put(R.raw.record_stop, soundId);
            soundId = localSoundPool.load(AppContext.getApplication(),
                    R.raw.follow_up_read_permission, 1);
            soundIdMap.put(R.raw.follow_up_read_permission, soundId);

            soundId = localSoundPool.load(AppContext.getApplication(),
                    R.raw.open_vip_warn, 1);
            soundIdMap.put(R.raw.open_vip_warn, soundId);

            soundId = localSoundPool.load(AppContext.getApplication(),
                    R.raw.practice_next, 1);
            soundIdMap.put(R.raw.practice_next, soundId);

            soundId = localSoundPool.load(AppContext.getApplication(),
                    R.raw.practice_complete, 1);
            soundIdMap.put(R.raw.practice_complete, soundId);

            soundId = localSoundPool.load(AppContext.getApplication(),
                    R.raw.aichat_phone_start, 1);
            soundIdMap.put(R.raw.aichat_phone_start, soundId);

            soundId = localSoundPool.load(AppContext.getApplication(),
                    R.raw.chat_stop, 1);
            soundIdMap.put(R.raw.chat_stop, soundId);

            soundId = localSoundPool.load(AppContext.getApplication(),
                    R.raw.child_tryagain, 1);
            soundIdMap.put(R.raw.child_tryagain, soundId);

            soundId = localSoundPool.load(AppContext.getApplication(),
                    R.raw.child_goodjob, 1);
            soundIdMap.put(R.raw.child_goodjob, soundId);

            soundId = localSoundPool.load(AppContext.getApplication(),
                    R.raw.child_excellent, 1);
            soundIdMap.put(R.raw.child_excellent, soundId);

            for (int sound : courseReadSounds) {
                soundId = localSoundPool.load(AppContext.getApplication(), sound, 1);
                soundIdMap.put(sound, soundId);
            }

            for (int sound : courseAllCompleteSounds) {
                soundId = localSoundPool.load(AppContext.getApplication(), sound, 1);
                soundIdMap.put(sound, soundId);
            }

            for (int sound : praiseSounds) {
                soundId = localSoundPool.load(AppContext.getApplication(), sound, 1);
                soundIdMap.put(sound, soundId);
            }

            soundId = localSoundPool.load(AppContext.getApplication(), R.raw.wrong, 1);
            soundIdMap.put(R.raw.wrong, soundId);
        } catch (Exception e) {
            // If a load throws, the pool is still returned holding only the sounds loaded so far.
            // If construction throws, null is returned and play stays a no-op.
            e.printStackTrace();
        }

        return localSoundPool;
    }

    /**
     * nextInt(length) yields 0 to length-1, so each entry has an equal chance; with this
     * four-entry array, each sound has one chance in four.
     */
    public static int randomCourseAllCompleteSound() {
        Random random = new Random();
        int index = random.nextInt(courseAllCompleteSounds.length);
        return courseAllCompleteSounds[index];
    }

    public static int randomCourseReadSound() {
        Random random = new Random();
        int index = random.nextInt(courseReadSounds.length);
        return courseReadSounds[index];
    }

    public static int randomPraiseSound() {
        Random random = new Random();
        int index = random.nextInt(praiseSounds.length);
        return praiseSounds[index];
    }


    /**
     * The pool is assigned only after every load call has been issued.
     */
    public static void init() {
        soundPool  = loadSounds();
    }

    public static void play(int soundResId) {
        try {
            // Before init, or after release, there is no pool and the call does nothing.
            if(soundPool == null) {
                return;
            }

            // Pausing the previous stream first keeps sounds from overlapping.
            soundPool.pause(streamId);
            Integer soundId = soundIdMap.get(soundResId);
            if (soundId != null) {
                // Plays at equal full volume on both sides, priority 0, no loop and normal rate.
                // The returned stream id replaces the previous one.
                streamId = soundPool.play(soundId, 1.0F, 1.0F, 0, 0, 1.0F);
            }
        }
        catch (Exception e) {
            return;
        }
    }

    public static void release() {
        try {
            if (soundPool != null) {
                // Stops the last stream before releasing the pool. The field is then cleared, so
                // play calls become no-ops until init runs again.
                soundPool.stop(streamId);
                soundPool.release();
                soundPool = null;
            }
        }
        catch (Exception e) {
            // Even if stopping fails, the pool is still released and cleared.
            if (soundPool != null) {
                soundPool.release();
                soundPool = null;
            }
        }
    }

    public static void stop() {
        try {
            if(soundPool == null) {
                return;
            }

            // Pausing and then stopping ends the last stream, but the pool stays loaded, so play
            // works again afterwards.
            soundPool.pause(streamId);
            soundPool.stop(streamId);
        }
        catch (Exception e) {
            return;
        }
    }
}
