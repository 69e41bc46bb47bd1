/*
 * Shows the front camera's live preview in a TextureView using camera2. The constructor picks the
 * first front-facing camera and opens it. stateCallback receives the device, and onOpened starts
 * the preview with a repeating preview request aimed at a Surface over the view's SurfaceTexture.
 * releaseCamera closes the device and session and sets released, so a device that opens after
 * release is closed at once.
 */
package com.lorvevia.ergedd.util;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.view.Surface;
import android.view.TextureView;

import java.util.Arrays;

public class CameraPreviewHelper {

    public TextureView textureView;
    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;
    public CaptureRequest.Builder previewRequestBuilder;
    public CameraManager cameraManager;
    private boolean released;

    public CameraPreviewHelper(Context context, TextureView textureView) {
        this.textureView = textureView;
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

        try {
            String cameraId = null;
            String[] cameraIds = cameraManager.getCameraIdList();
            // Scans ids in the order the system lists them and stops at the first front-facing
            // lens; with no front camera nothing is opened and no callback ever fires.
            for (String id : cameraIds) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    cameraId = id;
                    break;
                }
            }

            if (cameraId != null) {
                // A null handler makes camera2 deliver stateCallback on the calling thread's
                // Looper.
                cameraManager.openCamera(cameraId, stateCallback, null);
            }

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * A field initializer runs before the constructor body, so this callback is already set when
     * the constructor calls openCamera.
     */
    public final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            if (released) {
                camera.close();
                return;
            }
            cameraDevice = camera;
            startPreview();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // On disconnect or error the device is closed and dropped; the preview is not
            // restarted.
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();
            cameraDevice = null;
        }
    };

    public final void startPreview() {
        try {
            // The TextureView's SurfaceTexture must already be available; the buffer takes the
            // view's current measured width and height.
            SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
            surfaceTexture.setDefaultBufferSize(textureView.getMeasuredWidth(), textureView.getMeasuredHeight());
            Surface previewSurface = new Surface(surfaceTexture);

            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewRequestBuilder.addTarget(previewSurface);

            // The session is configured with the single preview surface; once it is configured, a
            // repeating request with no listener keeps frames flowing until the session closes,
            // and a failed configuration is ignored.
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    captureSession = session;
                    try {
                        captureSession.setRepeatingRequest(previewRequestBuilder.build(), null, null);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {}
            }, null);

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    public void releaseCamera() {
        // Set first so an onOpened arriving after this call closes the device instead of starting
        // a preview.
        released = true;
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
    }
}
