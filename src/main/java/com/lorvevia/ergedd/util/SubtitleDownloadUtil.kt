/*
 * Downloads and tracks subtitle files for videos. saveSubtitles syncs the database with a video's
 * new subtitle list: it deletes stale rows and files, and it clears the local path of subtitles
 * that changed. downLoadSubtitles then reads the stored list and fetches each file through
 * downloadSubtitle, which passes finished tasks to SubtitleDownloadListener. downloadingMap, keyed
 * by subtitle id, is set before a task is enqueued and cleared by the listener. buildFileName
 * gives local file names, so an unchanged URL maps to the same file.
 */
package com.lorvevia.ergedd.util

import android.content.Context
import android.util.SparseArray

import com.lorvevia.ergedd.util.FileUtils
import com.liulishuo.okdownload.DownloadTask
import com.lorvevia.ergedd.AppContext
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.LocalDatabaseHelper
import com.lorvevia.ergedd.data.Subtitle
import com.lorvevia.ergedd.data.Video

import java.io.File
import java.util.Collections

object SubtitleDownloadUtil {
    val tag = "SubtitleDownloadUtil"
    /**
     * Only true entries are added and the listener removes them, so an absent id means no download
     * is running.
     */
    val downloadingMap: SparseArray<Boolean> = SparseArray()
    fun downLoadSubtitles(videoId: Int, listener: ((List<Subtitle>?) -> Unit)?) {
        val subtitles = querySubtitles(videoId)
        if (subtitles == null || subtitles.isEmpty()) {
            listener?.invoke(null)
            return
        }
        subtitles.forEach { subtitle ->
            LogUtil.logWarning(tag, "downLoadSubtitles: $subtitle")
        }
        // Every callback counts, including errors and early returns, so with three subtitles the
        // listener fires once, after the third callback.
        var count = subtitles.size
        subtitles.forEach { subtitle ->
            downloadSubtitle(subtitle) { _, _ ->
                count--
                if (count == 0) {
                    subtitles.forEach { subtitle ->
                        LogUtil.logWarning(tag, "downLoadSubtitles download over: $subtitle")
                    }
                    listener?.invoke(subtitles)
                }
            }
        }
    }

    fun downloadSubtitle(st: Subtitle, callback: ((Subtitle, errMsg: String?) -> Unit)?) {
        val url = st.url
        if (url == null || url.isEmpty()) {
            callback?.invoke(st, AppContext.getApplication().getString(R.string.error_download_subtitle))
            return
        }
        // A second request for the same id while a task runs reports the "downloading" string as
        // an error message and does not start another task.
        val downloading = downloadingMap[st.id, false]
        if (downloading) {
            callback?.invoke(st, AppContext.getApplication().getString(R.string.downloading))
            return
        }
        val newFileName = buildFileName(st.url)
        val oldFileName = FileUtils.getFileName(st.localPath)
        // The file is reused when it exists and its name still matches the URL-derived name;
        // otherwise whatever sits at localPath is deleted before downloading.
        if (newFileName == oldFileName && FileUtils.isFileExists(st.localPath)) {
            LogUtil.logWarning(tag, "downloadSubtitle file exist: $newFileName")
            callback?.invoke(st, null)
            return
        } else {
            val deleteRes = FileUtils.delete(st.localPath)
            LogUtil.logWarning(tag, "downloadSubtitle delete local $deleteRes : ${st.localPath}")
        }
        // The flag is set before enqueueing, so repeated calls for this id are refused until the
        // listener clears it.
        downloadingMap.put(st.id, true)
        val path = getSubtitleDir(AppContext.getApplication())
        val folder = File(path)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        val builder = DownloadTask.Builder(st.url, folder).setFilename(newFileName)
        builder.build().enqueue(SubtitleDownloadListener(st, callback))
    }

    // Local file name: md5 of the URL's file name plus its extension
    fun buildFileName(url: String): String {
        val fullName = url.substring(url.indexOf("/") + 1)
        val ext = FileUtils.getFileExtension(fullName)
        val name = Md5Utils.md5Hex(FileUtils.getFileNameNoExtension(fullName))
        return "$name.$ext"
    }

    fun getSubtitleDir(context: Context): String {
        val sb = StringBuilder()
        sb.append(context.filesDir.toString())
        sb.append(File.separator)
        sb.append("subtitle")
        return sb.toString()
    }

    fun querySubtitles(videoId: Int): List<Subtitle>? {
        val subtitles: List<Subtitle>? = try {
            LocalDatabaseHelper.getHelper().subTitleDAO.queryBuilder().where().eq("videoId", videoId).query()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        subtitles?.let {
            // The list is sorted by Subtitle's own ordering, so downLoadSubtitles and its final
            // listener see subtitles in that order.
            Collections.sort(it)
        }
        return subtitles
    }

    fun saveSubtitles(subtitles: List<Subtitle>?, currentVideo: Video) {
        val localSubtitles = try {
            LocalDatabaseHelper.getHelper().subTitleDAO.queryForEq("videoId", currentVideo.id)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        // Remove stored subtitles that are no longer in the new list
        localSubtitles?.forEach { old ->
            if (subtitles?.any { old.id == it.id } != true) {
                try {
                    val deleteLocalRes = FileUtils.delete(old.localPath)
                    LogUtil.logWarning(tag, "saveSubtitles delete old local $deleteLocalRes : ${old.localPath}")
                    LocalDatabaseHelper.getHelper().subTitleDAO.delete(old)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        subtitles?.forEach { st ->
            if (st.url.isEmpty()) {
                return@forEach
            }
            st.videoId = currentVideo.id
            val newFileName = buildFileName(st.url)

            // oldFileName stays null when no row exists or its file is missing, so the comparison
            // below treats the subtitle as changed.
            var oldFileName: String? = null
            var oldFilePath: String? = null
            try {
                val old = LocalDatabaseHelper.getHelper().subTitleDAO.queryForId(st.id)
                if (old != null) {
                    oldFilePath = old.localPath
                    if (FileUtils.isFileExists(old.localPath)) {
                        oldFileName = FileUtils.getFileName(old.localPath)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The subtitle changed: drop the old file and store the entry without a local path
            if (newFileName != oldFileName) {
                st.videoId = currentVideo.id
                st.localPath = ""
                FileUtils.delete(oldFilePath)
                try {
                    // Only changed subtitles are written. An unchanged one keeps its stored row
                    // and localPath, which downloadSubtitle then reuses.
                    LocalDatabaseHelper.getHelper().subTitleDAO.createOrUpdate(st)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
