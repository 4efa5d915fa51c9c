package app.tasks;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import app.log.DeviceLog;
import processing.ProcessingSession;
import veldenia.ambi.vision.GraphicOverlay;

import java.io.IOException;
import java.util.ArrayDeque;

/**
 * The camera of a scan page: start() opens the back camera and shows its preview in a surface;
 * the newest preview frame waits in frameQueue and a frame thread hands it to session, the
 * ProcessingSession in use (swapped under lock). stop() closes the camera, release() also ends the
 * session.
 */
public final class FrameProcessor {

    public final Object lock = new Object();
    public final ArrayDeque<byte[]> frameQueue = new ArrayDeque<>();
    public ProcessingSession session;

    public final Activity activity;
    public final GraphicOverlay overlay;
    public Camera camera;
    public int previewWidth;
    public int previewHeight;
    public int rotation;
    private Thread frameThread;
    private boolean running;

    public FrameProcessor(Activity activity, GraphicOverlay overlay) {
        this.activity = activity;
        this.overlay = overlay;
    }

    public synchronized void start(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        int cameraId = findBackCamera();
        if (cameraId < 0) {
            throw new IOException("No back camera");
        }
        Camera opened;
        try {
            opened = Camera.open(cameraId);
        } catch (RuntimeException e) {
            throw new IOException("Could not open camera " + cameraId, e);
        }
        Camera.Parameters parameters = opened.getParameters();
        Camera.Size size = parameters.getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        parameters.setPreviewFormat(ImageFormat.NV21);
        opened.setParameters(parameters);
        rotation = frameRotation(cameraId);
        opened.setDisplayOrientation(rotation);
        // The detector reports boxes in the upright frame, which is turned for 90 and 270 degrees.
        if (rotation == 90 || rotation == 270) {
            overlay.setImageSourceInfo(previewHeight, previewWidth);
        } else {
            overlay.setImageSourceInfo(previewWidth, previewHeight);
        }
        int bufferSize = previewWidth * previewHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8 + 1;
        opened.setPreviewCallbackWithBuffer(this::onPreviewFrame);
        opened.addCallbackBuffer(new byte[bufferSize]);
        opened.addCallbackBuffer(new byte[bufferSize]);
        try {
            opened.setPreviewDisplay(holder);
            opened.startPreview();
        } catch (IOException | RuntimeException e) {
            opened.release();
            throw e;
        }
        camera = opened;
        running = true;
        frameThread = new Thread(this::runFrames, "FrameProcessor");
        frameThread.start();
    }

    /** Keeps only the newest frame; the buffer goes back to the camera once it is copied. */
    private void onPreviewFrame(byte[] data, Camera source) {
        synchronized (lock) {
            frameQueue.clear();
            frameQueue.add(data.clone());
            lock.notifyAll();
        }
        source.addCallbackBuffer(data);
    }

    private void runFrames() {
        while (true) {
            byte[] frame;
            ProcessingSession current;
            synchronized (lock) {
                while (running && frameQueue.isEmpty()) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (!running) {
                    return;
                }
                frame = frameQueue.poll();
                current = session;
            }
            if (current != null) {
                try {
                    current.process(frame, previewWidth, previewHeight, rotation);
                } catch (RuntimeException e) {
                    DeviceLog.error("Frame processing failed", e);
                }
            }
        }
    }

    public synchronized void stop() {
        synchronized (lock) {
            running = false;
            frameQueue.clear();
            lock.notifyAll();
        }
        if (frameThread != null) {
            try {
                frameThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            frameThread = null;
        }
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallbackWithBuffer(null);
            try {
                camera.setPreviewDisplay(null);
            } catch (IOException e) {
                DeviceLog.error("Could not clear the camera preview", e);
            }
            camera.release();
            camera = null;
        }
    }

    public void release() {
        // The frame thread is joined before the lock is taken, as it may be waiting for the lock.
        stop();
        synchronized (lock) {
            if (session != null) {
                session.stop();
                session = null;
            }
        }
    }

    private static int findBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return -1;
    }

    /** The turn from the camera's sensor to the display, in degrees. */
    private int frameRotation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
