/*
 * Stores one audio item's metadata together with its local download state (file path, finished
 * flag, sizes, source, update time) as a row of the ORMLite table AudioDownloadInfo.
 * createAudioDownloadInfo copies an AudioModel into a new row with no local path and not finished.
 * Callers then fill in the path, sizes and flag through the setters. getAudioModel turns a stored
 * row back into an AudioModel marked as coming from the download list, and isExist checks the
 * stored path against the file system. ORMLite builds loaded rows through the no-argument
 * constructor and fills the annotated fields directly.
 */
package com.lorvevia.ergedd.data.audio;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;

@DatabaseTable(tableName = "AudioDownloadInfo")
public class AudioDownloadInfo {
    /**
     * Values for the source field. No method in this class assigns them, and an int field defaults
     * to 0, so a row whose source was never set reads as SOURCE_DOWNLOAD.
     */
    public static final int SOURCE_DOWNLOAD = 0;
    public static final int SOURCE_CACHE = 1;
    public static final int SOURCE_TEMP = 2;
    /**
     * The primary key is supplied by the caller rather than generated. The factory takes it from
     * AudioModel.getId, so the unique constraint allows at most one row per audio id.
     */
    @DatabaseField(id = true, index = true, unique = true)
    private int id;                // 电台Id
    @DatabaseField
    private String name;
    @DatabaseField
    private String image;
    @DatabaseField
    private String resource;        // 电台地址
    @DatabaseField
    private int play_count;
    @DatabaseField
    private int age_type;
    @DatabaseField
    private int copyright_type;
    @DatabaseField
    private String copyright_name;
    @DatabaseField
    private String singer;
    @DatabaseField
    private int authorize;
    @DatabaseField
    private int status;
    /**
     * Stays null after createAudioDownloadInfo until setAudio_local_path is called; isExist treats
     * null or empty as not present. ORMLite names the column after the field by default, so
     * renaming this field changes the stored column.
     */
    @DatabaseField
    private String audio_loacal_path;
    @DatabaseField
    private boolean is_finished;
    @DatabaseField
    private long audio_file_szie;
    @DatabaseField
    private long updateTime;  // 记录更新时间
    @DatabaseField
    private String lrc_file_url;       //歌词文件地址

    @DatabaseField
    private long audio_download_size;

    @DatabaseField
    private int source; // 音频来源 下载 缓存 临时

    @DatabaseField
    private float duration;        // 持续时间

    public AudioDownloadInfo() {
    }

    /**
     * Stamps updateTime with the current wall-clock milliseconds. audio_file_szie,
     * audio_download_size and source are not parameters, so they start at 0.
     */
    public AudioDownloadInfo(int id, String name, String image,
                             String resource, int play_count, int age_type,
                             int copyright_type, String copyright_name, String singer,
                             int authorize, int status, String audio_loacal_path, boolean is_finished, String lrc_file_url, float duration) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.resource = resource;
        this.play_count = play_count;
        this.age_type = age_type;
        this.copyright_type = copyright_type;
        this.copyright_name = copyright_name;
        this.singer = singer;
        this.authorize = authorize;
        this.status = status;
        this.audio_loacal_path = audio_loacal_path;
        this.is_finished = is_finished;
        this.lrc_file_url = lrc_file_url;
        this.updateTime = System.currentTimeMillis();
        this.duration = duration;
    }

    /**
     * Returns null for a null model instead of throwing. Only the thirteen fields that both
     * classes share are copied; download_type, grade, ignore_copyrights and fromDownload are
     * dropped. The local path starts as null and is_finished as false.
     */
    public static AudioDownloadInfo createAudioDownloadInfo(AudioModel audioModel) {
        if (audioModel == null) return null;
        int id = audioModel.getId();
        String name = audioModel.getName();
        int age_type = audioModel.getAgeType();
        int authorize = audioModel.getAuthorize();
        String copyright_name = audioModel.getCopyrightName();
        int copyright_type = audioModel.getCopyrightType();
        String image = audioModel.getImage();
        int play_count = audioModel.getPlayCount();
        String resource = audioModel.getResource();
        String singer = audioModel.getSinger();
        int status = audioModel.getStatus();
        String lrc_file_url = audioModel.getLrc_file_url();
        float duration = audioModel.getDuration();
        return new AudioDownloadInfo(id, name, image, resource, play_count, age_type,
                copyright_type, copyright_name, singer, authorize, status, null, false, lrc_file_url, duration);
    }

    public int getAge_type() {
        return age_type;
    }

    /**
     * Each call builds a new AudioModel, so changes made to the result are not written back to
     * this row. Fields this table does not store come back as defaults: download_type is 0, which
     * matches neither DOWNLOAD_TYPE_NORMAL (1) nor DOWNLOAD_TYPE_DISABLE (2), and grade and
     * ignore_copyrights are 0 and null.
     */
    public AudioModel getAudioModel() {
        AudioModel audioModel = new AudioModel(id, name, image, resource, play_count, age_type,
                copyright_type, copyright_name, singer, authorize, status, lrc_file_url, duration);
        audioModel.setFromDownload(true);
        return audioModel;
    }

    public long getAudio_download_size() {
        return audio_download_size;
    }

    public long getAudio_file_szie() {
        return audio_file_szie;
    }

    public String getAudio_local_path() {
        return audio_loacal_path;
    }

    public int getAuthorize() {
        return authorize;
    }

    public String getCopyright_name() {
        return copyright_name;
    }

    public int getCopyright_type() {
        return copyright_type;
    }

    public float getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public int getPlay_count() {
        return play_count;
    }

    public String getResource() {
        return resource;
    }

    public String getSinger() {
        return singer;
    }

    public int getSource() {
        return source;
    }

    public int getStatus() {
        return status;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Only checks that a file exists at the stored path; it ignores is_finished. A partly written
     * file therefore also returns true, while a null or empty path returns false without touching
     * the disk.
     */
    public boolean isExist() {
        if (TextUtils.isEmpty(audio_loacal_path)) {
            return false;
        } else {
            File file = new File(audio_loacal_path);
            return file.exists();
        }
    }

    public boolean is_finished() {
        return is_finished;
    }

    public void setAge_type(int age_type) {
        this.age_type = age_type;
    }

    public void setAudio_download_size(long audio_download_size) {
        this.audio_download_size = audio_download_size;
    }

    public void setAudio_file_szie(long audio_file_szie) {
        this.audio_file_szie = audio_file_szie;
    }

    /**
     * Writes the audio_loacal_path field, which is the column that isExist and getAudio_local_path
     * read.
     */
    public void setAudio_local_path(String audio_local_path) {
        this.audio_loacal_path = audio_local_path;
    }

    public void setAuthorize(int authorize) {
        this.authorize = authorize;
    }

    public void setCopyright_name(String copyright_name) {
        this.copyright_name = copyright_name;
    }

    public void setCopyright_type(int copyright_type) {
        this.copyright_type = copyright_type;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIs_finished(boolean is_finished) {
        this.is_finished = is_finished;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlay_count(int play_count) {
        this.play_count = play_count;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Outside the constructor, this setter is the only place updateTime changes. Callers that
     * modify a row must refresh it themselves if ordering by update time matters.
     */
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
