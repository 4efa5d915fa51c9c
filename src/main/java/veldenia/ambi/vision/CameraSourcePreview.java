package veldenia.ambi.vision;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import app.log.DeviceLog;
import app.tasks.FrameProcessor;

import java.io.IOException;

/**
 * Shows the camera preview of processor in a surface that fills the view. start() starts the
 * camera once a start was requested and the surface exists; until then the surface's creation
 * starts it.
 */
public class CameraSourcePreview extends ViewGroup {

    public final SurfaceView surfaceView;
    public GraphicOverlay overlay;
    public FrameProcessor processor;
    public boolean startRequested;
    public boolean surfaceAvailable;

    public CameraSourcePreview(Context context) {
        this(context, null);
    }

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceAvailable = true;
                try {
                    start();
                } catch (IOException e) {
                    DeviceLog.error("Could not start camera source.", e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // The preview size is chosen when the camera starts; a resized surface keeps it.
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceAvailable = false;
            }
        });
        addView(surfaceView);
    }

    public void start() throws IOException {
        if (startRequested && surfaceAvailable && processor != null) {
            processor.start(surfaceView.getHolder());
            startRequested = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }
}
