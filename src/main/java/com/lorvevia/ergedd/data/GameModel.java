/*
 * Stores a downloaded game's metadata as an ORMLite table row keyed by a string id, and looks up
 * finished downloads. getDownloadInfo queries through the shared LocalDatabaseHelper DAO and drops
 * rows whose local folder is empty or has no index.html. It stamps the surviving row's update time
 * and writes it back. The path helpers wrap a stored folder path as a file URL to its index.html,
 * so game_local_path holds a bare folder path. LocalDatabaseHelper.init must run first, because
 * getHelper returns null until then.
 */
package com.lorvevia.ergedd.data;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameModel {
    public static final int SOURCE_DOWNLOAD = 0;
    public static final String PATH_PREFIX = "file:///";
    public static final String PATH_SUFFIX = "/index.html";

    /**
     * Returns the row with this id and is_finished true, or null. It also returns null when the
     * query throws, when nothing matches, when the row's path is empty, or when path +
     * "/index.html" is not on disk. A row with an empty path is deleted. A row whose file is
     * missing stays in the table but is not returned.
     */
    public static GameModel getDownloadInfo(String id) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("is_finished", true);
        LocalDatabaseHelper dbHelper = LocalDatabaseHelper.getHelper();
        List<GameModel> zipDownloadInfos = null;
        boolean updateModel = false;
        GameModel model = null;
        try {
            // queryForFieldValues matches every entry of params at once. Any exception is
            // swallowed, so a query failure reads the same as "not found".
            zipDownloadInfos = dbHelper.getGameDAO().queryForFieldValues(params);
        } catch (Exception e) {

        }
        if (zipDownloadInfos != null && zipDownloadInfos.size() > 0) {
            // Only the first match is used. Since id is the table's id column, at most one row can
            // match.
            model = zipDownloadInfos.get(0);
            if (model != null) {
                if (TextUtils.isEmpty(model.getGame_local_path())) {
                    // This delete is outside any try, so a database error here escapes as the
                    // RuntimeException that RuntimeExceptionDao throws in place of SQLException.
                    dbHelper.getGameDAO().delete(model);
                    model = null;
                } else {
                    // Checks for the entry page inside the folder, which is stricter than
                    // isExist's check of the folder alone.
                    File file = new File(model.getGame_local_path() + PATH_SUFFIX);
                    if (!file.exists()) {
                        model = null;
                    }
                }
            }
        }
        if (model != null) {
            // Each successful lookup records the current epoch milliseconds. The write below
            // ignores errors, so the caller still gets the model if saving fails.
            model.setUpdateTime(System.currentTimeMillis());
            updateModel = true;
        }
        if (updateModel) {
            try {
                dbHelper.getGameDAO().createOrUpdate(model);
            } catch (Exception ee) {

            }
        }
        return model;
    }

    /**
     * Static form of getGameLocalPath() for a raw folder path that is not yet stored in a model.
     */
    public static String getGameLocalPath(String path) {
        return PATH_PREFIX + path + PATH_SUFFIX;
    }

    /**
     * Primary key of the game table, matching the String key type of the GameModel DAO.
     */
    @DatabaseField(id = true, unique = true)
    private String id;
    @DatabaseField
    private int age_type;
    @DatabaseField
    private int game_count;
    @DatabaseField
    private String definition;
    @DatabaseField
    private float duration;
    @DatabaseField
    private String name;
    @DatabaseField
    private String reportType;
    @DatabaseField
    private String image;
    @DatabaseField
    String image_url;
    @DatabaseField
    private String icon_url;
    @DatabaseField
    private int authorize;
    @DatabaseField
    private int copyright_type;
    @DatabaseField
    private String copyright_name;
    @DatabaseField
    private int copyright_sensitive = 0;
    @DatabaseField
    private String publisher_name;
    @DatabaseField
    private String version;
    @DatabaseField
    private String type;
    @DatabaseField
    private String tag;
    /**
     * getDownloadInfo only returns rows where this is true.
     */
    @DatabaseField
    private boolean is_finished;
    @DatabaseField
    private int source;
    @DatabaseField
    private String game_local_path;
    @DatabaseField
    private long game_file_size;
    @DatabaseField
    private String resource;
    @DatabaseField
    private String round_icon;
    @DatabaseField
    private String orientation;
    @DatabaseField
    private String creator;
    @DatabaseField
    private String description;
    @DatabaseField
    private long game_download_size;
    /**
     * Epoch milliseconds, written by getDownloadInfo on each successful lookup.
     */
    @DatabaseField
    private long updateTime;
    @DatabaseField
    private int local_play_count;

    public int getAge_type() {
        return age_type;
    }

    public int getAuthorize() {
        return authorize;
    }

    public String getCopyright_name() {
        return copyright_name;
    }

    public int getCopyright_sensitive() {
        return copyright_sensitive;
    }

    public int getCopyright_type() {
        return copyright_type;
    }

    public String getCreator() {
        return creator;
    }

    public String getDefinition() {
        return definition;
    }

    public String getDescription() {
        return description;
    }

    public float getDuration() {
        return duration;
    }

    public String getGameLocalPath() {
        return PATH_PREFIX + game_local_path + PATH_SUFFIX;
    }

    public int getGame_count() {
        return game_count;
    }

    public long getGame_download_size() {
        return game_download_size;
    }

    public long getGame_file_size() {
        return game_file_size;
    }

    public String getGame_local_path() {
        return game_local_path;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getImage_url() {
        return image_url;
    }

    public int getLocal_play_count() {
        return local_play_count;
    }

    public String getName() {
        return name;
    }

    public String getOrientation() {
        return orientation;
    }

    public String getPublisher_name() {
        return publisher_name;
    }

    public String getReportType() {
        return reportType;
    }

    public String getResource() {
        return resource;
    }

    public String getRound_icon() {
        return round_icon;
    }

    public int getSource() {
        return source;
    }

    public String getTag() {
        return tag;
    }

    public String getType() {
        return type;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getVersion() {
        return version;
    }

    /**
     * True only when the path is non-empty and the folder exists. Unlike getDownloadInfo, it does
     * not check for index.html.
     */
    public boolean isExist() {
        if (TextUtils.isEmpty(game_local_path)) {
            return false;
        }
        File file = new File(game_local_path);
        return file.exists();
    }

    public boolean isIs_finished() {
        return is_finished;
    }

    public void setAge_type(int age_type) {
        this.age_type = age_type;
    }

    public void setAuthorize(int authorize) {
        this.authorize = authorize;
    }

    public void setCopyright_name(String copyright_name) {
        this.copyright_name = copyright_name;
    }

    public void setCopyright_sensitive(int copyright_sensitive) {
        this.copyright_sensitive = copyright_sensitive;
    }

    public void setCopyright_type(int copyright_type) {
        this.copyright_type = copyright_type;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setGame_count(int game_count) {
        this.game_count = game_count;
    }

    public void setGame_download_size(long game_download_size) {
        this.game_download_size = game_download_size;
    }

    public void setGame_file_size(long game_file_size) {
        this.game_file_size = game_file_size;
    }

    public void setGame_local_path(String game_local_path) {
        this.game_local_path = game_local_path;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setIs_finished(boolean is_finished) {
        this.is_finished = is_finished;
    }

    public void setLocal_play_count(int local_play_count) {
        this.local_play_count = local_play_count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public void setPublisher_name(String publisher_name) {
        this.publisher_name = publisher_name;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public void setRound_icon(String round_icon) {
        this.round_icon = round_icon;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
