/*
 * Builds two size-capped HTTP proxy caches for video playback and tidies an older cache folder.
 * Each server is built once, on first access, over its own folder under StorageUtils' cache root.
 * Cleanup first moves database-referenced files out of "video-cache" into "Movies" and rewrites
 * their stored paths. It then deletes the unreferenced files left in "video-cache" that do not end
 * in ".download".
 */
package com.lorvevia.ergedd.ui.phone.player

import com.danikula.videocache.HttpProxyCacheServer
import com.lorvevia.ergedd.AppContext
import com.lorvevia.ergedd.data.LocalDatabaseHelper
import com.lorvevia.ergedd.util.FileUtils
import com.lorvevia.ergedd.util.StorageUtils
import com.lorvevia.ergedd.util.ThreadUtils2
import com.orhanobut.hawk.Hawk
import java.io.File

object ProxyCacheServerUtils {
    /**
     * The L suffix keeps the product in Long: 5 * 1024^3 = 5,368,709,120, which would overflow
     * Int.
     */
    private val videoMaxCacheSize: Long = 5L * 1024 * 1024 * 1024

    private val videoCacheDir by lazy {
        StorageUtils.getCacheDir(AppContext.getApplication(), "Movies")
    }

    val videoServer: HttpProxyCacheServer by lazy {
        HttpProxyCacheServer.Builder(AppContext.getApplication())
                .maxCacheSize(videoMaxCacheSize)
                .cacheDirectory(File(videoCacheDir))
                .build()
    }

    private val happyStudyMaxCacheSize: Long = 2L * 1024 * 1024 * 1024

    private val happyStudyCacheDir by lazy {
        StorageUtils.getCacheDir(AppContext.getApplication(), "video-unautoclear-cache")
    }

    val happyStudyServer: HttpProxyCacheServer by lazy {
        HttpProxyCacheServer.Builder(AppContext.getApplication())
                .maxCacheSize(happyStudyMaxCacheSize)
                .cacheDirectory(File(happyStudyCacheDir))
                .build()
    }

    /**
     * The lock is held only while the task is handed to ThreadUtils2; the deletion runs later on
     * that thread, where its migration step takes the object's lock.
     */
    @Synchronized
    fun clearCacheAsync() {
        ThreadUtils2.execute {
            clearVideoCache()
        }
    }

    private fun clearVideoCache() {
        try {
            // Migrating first moves referenced files out of this folder. A record whose move
            // failed keeps its old path and is spared by the reference check below.
            migrateCachedVideos()
            val cacheDir = StorageUtils.getCacheDir(AppContext.getApplication(), "video-cache")
            val file = File(cacheDir)
            val files = file.listFiles()
            if (files != null && files.isNotEmpty()) {
                // absolutePath normalizes stored paths so they compare equal to the listed files'
                // paths.
                val referencedPaths = LocalDatabaseHelper.getHelper().videosDao.queryForAll()
                        .map { File(it.localPath).absolutePath }.toSet()
                files.forEach { videoFile ->
                    val videoPath = videoFile.absolutePath
                    // Keep files that are still being downloaded or still referenced in the database
                    if (!videoPath.endsWith(".download") && !referencedPaths.contains(videoPath)) {
                        videoFile.delete()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun migrateCachedVideosAsync() {
        ThreadUtils2.execute {
            migrateCachedVideosNow()
        }
    }

    private fun migrateCachedVideosNow() {
        migrateCachedVideos()
    }

    @Synchronized
    fun migrateCachedVideos() {
        // A single try wraps the loop, so an exception on any record stops migration of the
        // records after it.
        try {
            val helper = LocalDatabaseHelper.getHelper()
            val videoDao = helper.videosDao
            videoDao.queryForAll().forEach {
                if (it.localPath.contains("video-cache")) {
                    val waitingForMigrationVideo = File(it.localPath)
                    val newCacheDir = StorageUtils.getCacheDir(AppContext.getApplication(), "Movies")
                    val newCachePath = newCacheDir + File.separator + waitingForMigrationVideo.name
                    FileUtils.moveFile(waitingForMigrationVideo.absolutePath, newCacheDir)
                    // The stored total length is keyed by file path, so it is copied to the new
                    // path; with the 0 default, a missing entry is not copied.
                    val totalLength = Hawk.get(waitingForMigrationVideo.absolutePath, 0L)
                    if (totalLength > 0) {
                        Hawk.put(newCachePath, totalLength)
                    }
                    // The database path is rewritten only if the moved file exists, so the record
                    // is left as it was when the move failed.
                    if (File(newCachePath).exists()) {
                        it.localPath = newCachePath
                        LocalDatabaseHelper.getHelper().videosDao.update(it)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
