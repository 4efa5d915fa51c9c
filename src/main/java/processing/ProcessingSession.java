package processing;

import android.os.SystemClock;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One barcode detection run over camera frames. Each frame goes to the detector while no other
 * frame is being detected (frames arriving meanwhile are dropped); the outcome goes to onSuccess
 * or onFailure and then onComplete, on the main thread through worker. Keeps frame and detector
 * latency figures and a frames-per-second count. stop() ends the session for good.
 */
public final class ProcessingSession {

    public final ScopedWorker worker = new ScopedWorker(TaskExecutors.MAIN_THREAD);
    public final BarcodeScanner detector;
    public final Timer timer = new Timer();
    public final OnSuccessListener<List<Barcode>> onSuccess;
    public final OnFailureListener onFailure;
    public final OnCompleteListener<List<Barcode>> onComplete;

    public boolean closed;
    public boolean busy;
    public int frameCount;
    public long latencySum;
    public long minLatency = Long.MAX_VALUE;
    public long detectorLatencySum;
    public long minDetectorLatency = Long.MAX_VALUE;
    public int framesThisSecond;
    public int framesPerSecond;

    public ProcessingSession(OnSuccessListener<List<Barcode>> onSuccess, OnFailureListener onFailure,
                             OnCompleteListener<List<Barcode>> onComplete) {
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
        this.onComplete = onComplete;
        this.detector = BarcodeScanning.getClient();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                synchronized (ProcessingSession.this) {
                    framesPerSecond = framesThisSecond;
                    framesThisSecond = 0;
                }
            }
        }, 0, 1000);
    }

    /**
     * Hands an NV21 frame to the detector. Returns false when the frame was dropped because the
     * session is stopped or still busy with the previous frame.
     */
    public synchronized boolean process(byte[] nv21, int width, int height, int rotation) {
        if (closed || busy) {
            return false;
        }
        busy = true;
        long frameStart = SystemClock.elapsedRealtime();
        InputImage image = InputImage.fromByteArray(nv21, width, height, rotation, InputImage.IMAGE_FORMAT_NV21);
        long detectorStart = SystemClock.elapsedRealtime();
        detector.process(image)
                .addOnSuccessListener(worker, results -> {
                    long end = SystemClock.elapsedRealtime();
                    recordLatency(end - frameStart, end - detectorStart);
                    onSuccess.onSuccess(results);
                })
                .addOnFailureListener(worker, onFailure)
                .addOnCompleteListener(worker, task -> {
                    synchronized (ProcessingSession.this) {
                        busy = false;
                    }
                    onComplete.onComplete(task);
                });
        return true;
    }

    private synchronized void recordLatency(long frameLatency, long detectorLatency) {
        frameCount++;
        framesThisSecond++;
        latencySum += frameLatency;
        minLatency = Math.min(minLatency, frameLatency);
        detectorLatencySum += detectorLatency;
        minDetectorLatency = Math.min(minDetectorLatency, detectorLatency);
    }

    /** Ends the session: no listener runs any more, the figures restart and the detector closes. */
    public synchronized void stop() {
        worker.stopped.set(true);
        closed = true;
        frameCount = 0;
        latencySum = 0L;
        minLatency = Long.MAX_VALUE;
        detectorLatencySum = 0L;
        minDetectorLatency = Long.MAX_VALUE;
        timer.cancel();
        detector.close();
    }
}
