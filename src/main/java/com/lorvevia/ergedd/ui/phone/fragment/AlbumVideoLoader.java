/*
 * Fills an album with its videos from the local database as an RxJava mapping step. The album
 * passed in is changed in place and returned, so the same instance flows on down the stream.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.LocalDatabaseHelper;
import com.lorvevia.ergedd.data.Video;

import io.reactivex.functions.Function;

import java.sql.SQLException;
import java.util.List;

public class AlbumVideoLoader implements Function<Album, Album> {
    private final ProfileAlbumCacheFragment fragment;

    public AlbumVideoLoader(ProfileAlbumCacheFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Album apply(Album album) throws SQLException {
        return loadVideos(album);
    }

    private Album loadVideos(Album album) throws SQLException {
        // Only videos whose albumId equals this album's id are fetched, newest update_at first. A
        // SQLException leaves apply, and RxJava turns it into an error on the stream.
        List<Video> videos = LocalDatabaseHelper.getHelper().getVideosDao().queryBuilder().orderBy("update_at", false).where().in("albumId", Integer.valueOf(album.getId())).query();
        album.setVideos(videos);
        return album;
    }
}
