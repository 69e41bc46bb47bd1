/*
 * Finishes one subtitle download started by SubtitleDownloadUtil.downloadSubtitle. On success, the
 * subtitle gets the file's absolute path and is saved to the database. For any other end cause,
 * the partial file is deleted. In both cases the optional callback runs once, with a null message
 * on success.
 */
package com.lorvevia.ergedd.util

import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.listener.DownloadListener2
import com.lorvevia.ergedd.data.LocalDatabaseHelper
import com.lorvevia.ergedd.data.Subtitle

class SubtitleDownloadListener(private val subtitle: Subtitle,
                               private val callback: ((Subtitle, errMsg: String?) -> Unit)?) : DownloadListener2() {
    override fun taskStart(task: DownloadTask) {
    }

    override fun taskEnd(task: DownloadTask, cause: EndCause, e: java.lang.Exception?) {
        // The flag is cleared first for every end cause, so a new downloadSubtitle call for this
        // id is not refused as already downloading.
        SubtitleDownloadUtil.downloadingMap.remove(subtitle.id)
        if (cause === EndCause.COMPLETED) {
            if (task.file != null) {
                LogUtil.logWarning(SubtitleDownloadUtil.tag, "downloadSubtitle complete : " + task.file?.absolutePath)
            }
            subtitle.localPath = task.file?.absolutePath ?: ""
            try {
                LocalDatabaseHelper.getHelper().subTitleDAO.createOrUpdate(subtitle)
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
            // The callback fires even when the database write failed.
            callback?.invoke(subtitle, null)
        } else {
            if (task.file != null && task.file!!.exists()) {
                task.file!!.delete()
            }
            val errorMessage = if (e != null) e.message else ""
            callback?.invoke(subtitle, errorMessage)
            LogUtil.logInfo(SubtitleDownloadUtil.tag, "downloadSubtitle errors case:${cause} errorMessage : $errorMessage")
        }
    }
}
