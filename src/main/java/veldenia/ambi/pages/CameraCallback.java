package veldenia.ambi.pages;

import android.graphics.Rect;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.ArrayList;
import java.util.List;

import app.dispatch2.ActionTask;
import app.log.DeviceLog;
import scan.ScanEvent;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.vision.GraphicOverlay;

/**
 * The listeners of a CameraPage's ProcessingSession (kind 0, the only kind so far): a detected
 * frame outlines its codes on the page's overlay and the first code with text goes to the page as
 * a ScanEvent (DispatchConsumer kind 0); a failed detection shows the scan-failed toast
 * (ActionTask for the page); each finished detection redraws the overlay.
 */
public final class CameraCallback implements OnSuccessListener<List<Barcode>>, OnFailureListener, OnCompleteListener<List<Barcode>> {

    public final int kind;
    public final Object target;

    public CameraCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onSuccess(List<Barcode> barcodes) {
        CameraPage page = (CameraPage) target;
        List<Rect> boxes = new ArrayList<>();
        String value = null;
        for (Barcode barcode : barcodes) {
            if (barcode.getBoundingBox() != null) {
                boxes.add(barcode.getBoundingBox());
            }
            if (value == null && barcode.getRawValue() != null && !barcode.getRawValue().isEmpty()) {
                value = barcode.getRawValue();
            }
        }
        if (page.binding != null) {
            ((GraphicOverlay) page.binding.q).setBoxes(boxes);
        }
        if (value != null) {
            new DispatchConsumer(0, page).accept(new ScanEvent(value));
        }
    }

    @Override
    public void onFailure(Exception e) {
        CameraPage page = (CameraPage) target;
        DeviceLog.error("Barcode detection failed", e);
        if (page.getActivity() != null) {
            ((Casa) page.requireActivity()).runOnUiThread(new ActionTask(page));
        }
    }

    @Override
    public void onComplete(Task<List<Barcode>> task) {
        CameraPage page = (CameraPage) target;
        if (page.binding != null) {
            ((GraphicOverlay) page.binding.q).postInvalidate();
        }
    }
}
