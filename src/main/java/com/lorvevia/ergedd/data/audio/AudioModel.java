/*
 * Holds an audio item as the rest of the app uses it in memory, with no persistence annotations.
 * Identity is the numeric id alone: equals and hashCode both use only id, so collections treat two
 * instances with the same id as one item. Besides the fields it shares with AudioDownloadInfo, it
 * carries download_type, grade, ignore_copyrights and fromDownload, which the download table does
 * not store.
 */
package com.lorvevia.ergedd.data.audio;

public class AudioModel {
    private int id;//id
    private String name;//名称
    private String image;//播放封面
    private String singer;//演唱歌手
    private String resource;  // 音频资源文件
    private String copyright_name;// 版权所属方 名称
    private String lrc_file_url;    // 歌词文件地址
    private int status;//状态
    private int authorize;// 是否授权收费
    private int copyright_type;
    private int age_type;  // 是否属于年龄段
    private int play_count;//播放总次数
    private float duration;        //播放时间长度
    /**
     * The field starts at 0 until setDownload_type is called, so a fresh instance matches neither
     * DOWNLOAD_TYPE_NORMAL nor DOWNLOAD_TYPE_DISABLE.
     */
    private int download_type;//是否可以下载 1-可以下载   2-禁止下载
    /**
     * Among the shown code, only AudioDownloadInfo.getAudioModel sets this to true.
     */
    private boolean fromDownload = false;  //是否来自于下载列表
    private String ignore_copyrights;   // 版权方
    private int grade;//年龄段
    public static final int DOWNLOAD_TYPE_NORMAL = 1;
    public static final int DOWNLOAD_TYPE_DISABLE = 2;

    public AudioModel() {
    }

    /**
     * Leaves download_type, grade, ignore_copyrights and fromDownload at their defaults (0, 0,
     * null, false).
     */
    public AudioModel(int id, String name, String image, String resource,
                      int play_count, int age_type, int copyright_type, String copyright_name, String singer,
                      int authorize, int status, String lrc_file_url, float duration) {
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
        this.lrc_file_url = lrc_file_url;
        this.duration = duration;
    }

    /**
     * Compares ids only. For example, two models with id 5 but different names or resources are
     * equal. A null argument or a non-AudioModel fails the instanceof check and returns false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AudioModel) {
            AudioModel model = (AudioModel) obj;
            if (model != null && model.id == this.id) {
                return true;
            }
        }
        return false;
    }

    public int getAgeType() {
        return age_type;
    }

    public int getAuthorize() {
        return authorize;
    }

    public String getCopyrightName() {
        return copyright_name;
    }

    public int getCopyrightType() {
        return copyright_type;
    }

    public int getDownload_type() {
        return download_type;
    }

    public float getDuration() {
        return duration;
    }

    public int getGrade() {
        return grade;
    }

    public int getId() {
        return id;
    }

    public String getIgnore_copyrights() {

        return ignore_copyrights;
    }

    public String getImage() {
        return image;
    }

    public String getLrc_file_url() {
        return lrc_file_url;
    }

    public String getName() {
        return name;
    }

    public int getPlayCount() {
        return play_count;
    }

    public String getResource() {
        return resource;
    }

    public String getSinger() {
        return singer;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returning id keeps hashCode consistent with equals, so HashSet or HashMap lookups find an
     * entry by id regardless of the other fields.
     */
    @Override
    public int hashCode() {
        return id;
    }

    public boolean isFromDownload() {
        return fromDownload;
    }

    public void setAgeType(int age_type) {
        this.age_type = age_type;
    }

    public void setAuthorize(int authorize) {
        this.authorize = authorize;
    }

    public void setCopyrightName(String copyright_name) {
        this.copyright_name = copyright_name;
    }

    public void setCopyrightType(int copyright_type) {
        this.copyright_type = copyright_type;
    }

    public void setDownload_type(int download_type) {
        this.download_type = download_type;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    /**
     * Marks whether this instance was rebuilt from a stored download rather than received as a
     * remote item.
     */
    public void setFromDownload(boolean fromDownload) {
        this.fromDownload = fromDownload;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIgnore_copyrights(String ignore_copyrights) {
        this.ignore_copyrights = ignore_copyrights;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLrc_file_url(String lrc_file_url) {
        this.lrc_file_url = lrc_file_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlayCount(int play_count) {
        this.play_count = play_count;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
