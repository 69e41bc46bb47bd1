/*
 * Keeps one audio playlist state (the audio list, index, position, duration, name and id) in a
 * static field backed by Preferences as JSON. getCurrent reads the saved JSON on first use.
 * setCurrent replaces the field and writes it back, so setter changes on the returned object
 * persist only once that object is passed to setCurrent.
 */
package com.lorvevia.ergedd.data;

import android.text.TextUtils;

import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.data.audio.AudioModel;
import com.lorvevia.ergedd.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

public class AudioPlayerState {
    List<AudioModel> audios = new ArrayList<>();
    long currentPlayPosition;
    int index;
    String playListName;
    int playlistId;
    long songDuration;
    private static AudioPlayerState current = null;

    public static AudioPlayerState getCurrent() {
        if (current == null) {
            try {
                String state = Preferences.getInstance(AppContext.getApplication()).getAudioPlayerState();
                if (!TextUtils.isEmpty(state)) {
                    current = GsonHelper.fromJson2(state, AudioPlayerState.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A state with no audios or with playlist id 0 counts as none and yields null. It stays
        // cached, so later calls return null without rereading Preferences. An empty saved string,
        // by contrast, leaves current null, and it is read again on each call.
        if (current == null || current.getAudios() == null || current.getAudios().size() == 0 || current.getPlaylistId() == 0) {
            return null;
        } else {
            return current;
        }
    }

    public static void setCurrent(AudioPlayerState current) {
        AudioPlayerState.current = current;
        // Passing null clears the cached state and hands null to toJson2 for storage.
        Preferences.getInstance(AppContext.getApplication()).setAudioPlayerState(GsonHelper.toJson2(current));
    }

    public List<AudioModel> getAudios() {
        return audios;
    }

    public long getCurrentPlayPosition() {
        return currentPlayPosition;
    }

    public int getIndex() {
        return index;
    }

    public String getPlayListName() {
        return playListName;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public long getSongDuration() {
        return songDuration;
    }

    public void setAudios(List<AudioModel> audios) {
        this.audios = audios;
    }

    public void setCurrentPlayPosition(long currentPlayPosition) {
        this.currentPlayPosition = currentPlayPosition;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPlayListName(String playListName) {
        this.playListName = playListName;
    }

    public void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }

    public void setSongDuration(long songDuration) {
        this.songDuration = songDuration;
    }
}
