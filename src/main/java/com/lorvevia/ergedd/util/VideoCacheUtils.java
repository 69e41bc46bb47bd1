/*
 * Removes downloaded albums from the local database and from disk on a background thread, then
 * posts AlbumsDeletedEvent on the main thread. For each album, every video's row, media file,
 * subtitle files and subtitle rows are removed before the album row itself. Two more helpers
 * delete a single cache file or directory through this package's FileUtils.
 */
package com.lorvevia.ergedd.util;

import android.text.TextUtils;

import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.LocalDatabaseHelper;
import com.lorvevia.ergedd.data.Subtitle;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.event.AlbumsDeletedEvent;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

public abstract class VideoCacheUtils {



    /**
     * synchronized covers only building and subscribing the chain. The deletion runs later on a
     * new thread, after this method has returned.
     */
    public static synchronized void deleteAlbums(final List albums) {
        Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) {
                try {
                    List<Album> albs = albums;
                    for (Album album : albs) {
                        List<Video> videos = album.getVideos();
                        // An album with no videos needs only its own row removed.
                        if (com.blankj.utilcode.util.CollectionUtils.isEmpty(videos)) {
                            LocalDatabaseHelper.getHelper().getAlbumsDao().delete(album);
                            continue;
                        }
                        for (Video video : videos) {
                            LocalDatabaseHelper.getHelper().getVideosDao().delete(video);
                            // A null or empty local path means there is no file to delete; the
                            // video row is deleted either way.
                            if (video.getLocalPath() != null && !video.getLocalPath().isEmpty()) {
                                File mp4File = new File(video.getLocalPath());
                                if (mp4File.exists()) {
                                    mp4File.delete();
                                }
                            }
                            // Subtitles are found by the video's id, and their files are deleted
                            // before the rows that hold their paths.
                            List<Subtitle> subtitleList = LocalDatabaseHelper.getHelper().getSubTitleDAO().queryBuilder()
                                    .where().eq("videoId", video.getId()).query();
                            for (Subtitle subtitle : subtitleList) {
                                String subtitlePath = subtitle.getLocalPath();
                                com.blankj.utilcode.util.FileUtils.delete(subtitlePath);
                            }
                            LocalDatabaseHelper.getHelper().getSubTitleDAO().delete(subtitleList);
                        }
                        LocalDatabaseHelper.getHelper().getAlbumsDao().delete(album);
                    }
                } catch (Exception e) {
                    // Any failure stops the remaining deletions but still reaches onNext, so the
                    // event is posted even after a partial delete.
                    e.printStackTrace();
                }
                // The emitted value is an empty string, and onComplete is never signalled.
                emitter.onNext("");
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver() {
                    @Override
                    public void onNext(Object value) {
                        onAlbumsDeleted((String) value);
                    }

                    public void onAlbumsDeleted(String id) {
                        EventBus.getDefault().post(new AlbumsDeletedEvent());
                    }
                });

    }


    public static synchronized void deleteCacheFile(String cachePath) {
        if (!TextUtils.isEmpty(cachePath)) {
            // Fully qualified to select this package's FileUtils rather than the blankj FileUtils
            // used above.
            com.lorvevia.ergedd.util.FileUtils.deleteFile(cachePath);
        }
    }

    public static synchronized void deleteCacheDir(String cacheDir) {
        if (!TextUtils.isEmpty(cacheDir)) {
            // FileUtils here also resolves to this package's class, since the blankj one is
            // referenced only by its full name.
            FileUtils.deleteDir(cacheDir);
        }
    }

}
