package com.bytedance.bpea.entry.api.ve

import com.bytedance.bpea.basics.Cert
import com.bytedance.bpea.entry.common.EntryHandler

/**
 * Reports camera open and close events for a [Cert].
 */
abstract class CameraEventReporter {
    companion object {
        /**
         * Reports that the camera was opened.
         */
        @JvmStatic
        fun reportCameraOpen(cert: Cert) {
            // The scene id string alone tells open from close; the cert is passed on unchanged.
            EntryHandler.handle(cert = cert, sceneId = "camera_open")
        }

        /**
         * Reports that the camera is being closed.
         */
        @JvmStatic
        fun reportCameraClose(cert: Cert) {
            EntryHandler.handle(cert = cert, sceneId = "camera_close")
        }
    }
}
