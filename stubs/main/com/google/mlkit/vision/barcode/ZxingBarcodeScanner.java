/*
 * Stand-in for ML Kit's barcode API (com.google.mlkit:barcode-scanning), written for this project
 * and not ML Kit's code: ML Kit's detector is native code that Robolectric can't load, so the
 * frames are decoded by zxing instead. Each frame's luminance (the Y plane of the NV21 data) is
 * turned upright and read on the scanner's own thread by a MultiFormatReader limited to the
 * formats ML Kit reads; every code found completes the task as a Barcode with its text, format
 * and result points.
 */
package com.google.mlkit.vision.barcode;

import android.graphics.Point;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

final class ZxingBarcodeScanner implements BarcodeScanner {

    /** zxing's formats and the ML Kit format each one is reported as. */
    private static final Map<BarcodeFormat, Integer> FORMATS = new EnumMap<>(BarcodeFormat.class);

    static {
        FORMATS.put(BarcodeFormat.CODE_128, Barcode.FORMAT_CODE_128);
        FORMATS.put(BarcodeFormat.CODE_39, Barcode.FORMAT_CODE_39);
        FORMATS.put(BarcodeFormat.CODE_93, Barcode.FORMAT_CODE_93);
        FORMATS.put(BarcodeFormat.CODABAR, Barcode.FORMAT_CODABAR);
        FORMATS.put(BarcodeFormat.DATA_MATRIX, Barcode.FORMAT_DATA_MATRIX);
        FORMATS.put(BarcodeFormat.EAN_13, Barcode.FORMAT_EAN_13);
        FORMATS.put(BarcodeFormat.EAN_8, Barcode.FORMAT_EAN_8);
        FORMATS.put(BarcodeFormat.ITF, Barcode.FORMAT_ITF);
        FORMATS.put(BarcodeFormat.QR_CODE, Barcode.FORMAT_QR_CODE);
        FORMATS.put(BarcodeFormat.UPC_A, Barcode.FORMAT_UPC_A);
        FORMATS.put(BarcodeFormat.UPC_E, Barcode.FORMAT_UPC_E);
        FORMATS.put(BarcodeFormat.PDF_417, Barcode.FORMAT_PDF417);
        FORMATS.put(BarcodeFormat.AZTEC, Barcode.FORMAT_AZTEC);
    }

    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private final MultiFormatReader reader = new MultiFormatReader();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "BarcodeScanner");
        thread.setDaemon(true);
        return thread;
    });
    private volatile boolean closed;

    ZxingBarcodeScanner() {
        hints.put(DecodeHintType.POSSIBLE_FORMATS, new ArrayList<>(FORMATS.keySet()));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    @Override
    public Task<List<Barcode>> process(InputImage image) {
        TaskCompletionSource<List<Barcode>> source = new TaskCompletionSource<>();
        if (closed) {
            source.setException(new IllegalStateException("This detector is already closed!"));
            return source.getTask();
        }
        try {
            worker.execute(() -> {
                try {
                    source.setResult(detect(image));
                } catch (RuntimeException e) {
                    source.setException(e);
                }
            });
        } catch (RejectedExecutionException e) {
            source.setException(new IllegalStateException("This detector is already closed!", e));
        }
        return source.getTask();
    }

    @Override
    public void close() {
        closed = true;
        worker.shutdown();
    }

    private List<Barcode> detect(InputImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        byte[] luminance = new byte[width * height];
        image.getByteBuffer().get(luminance);
        int rotation = image.getRotationDegrees();
        byte[] upright = rotate(luminance, width, height, rotation);
        if (rotation == 90 || rotation == 270) {
            int swap = width;
            width = height;
            height = swap;
        }
        // zxing reads one-dimensional codes along rows only; ML Kit reads them at any angle, so a
        // frame without codes is read once more turned a quarter, and the points are turned back.
        Result[] results = decode(upright, width, height);
        boolean turned = results.length == 0;
        if (turned) {
            results = decode(rotate(upright, width, height, 90), height, width);
        }
        List<Barcode> barcodes = new ArrayList<>(results.length);
        for (Result result : results) {
            Integer format = FORMATS.get(result.getBarcodeFormat());
            barcodes.add(new Barcode(result.getText(), format != null ? format : Barcode.FORMAT_UNKNOWN,
                    cornerPoints(result.getResultPoints(), turned ? height : 0)));
        }
        return barcodes;
    }

    private Result[] decode(byte[] plane, int width, int height) {
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new PlanarYUVLuminanceSource(plane, width, height, 0, 0, width, height, false)));
        try {
            return new GenericMultipleBarcodeReader(reader).decodeMultiple(bitmap, hints);
        } catch (NotFoundException e) {
            return new Result[0];
        } finally {
            reader.reset();
        }
    }

    /**
     * The result points as corner points; uprightHeight > 0 when they were found in the frame
     * turned a quarter clockwise and are turned back into the upright frame of that height.
     */
    private static Point[] cornerPoints(ResultPoint[] resultPoints, int uprightHeight) {
        if (resultPoints == null) {
            return null;
        }
        List<Point> points = new ArrayList<>(resultPoints.length);
        for (ResultPoint resultPoint : resultPoints) {
            if (resultPoint == null) {
                continue;
            }
            int x = Math.round(resultPoint.getX());
            int y = Math.round(resultPoint.getY());
            points.add(uprightHeight > 0 ? new Point(y, uprightHeight - 1 - x) : new Point(x, y));
        }
        return points.toArray(new Point[0]);
    }

    /** Turns a width x height plane rotation degrees clockwise. */
    private static byte[] rotate(byte[] plane, int width, int height, int rotation) {
        if (rotation == 0) {
            return plane;
        }
        byte[] turned = new byte[plane.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                byte value = plane[y * width + x];
                switch (rotation) {
                    case 90:
                        turned[x * height + (height - 1 - y)] = value;
                        break;
                    case 180:
                        turned[(height - 1 - y) * width + (width - 1 - x)] = value;
                        break;
                    default:
                        turned[(width - 1 - x) * height + y] = value;
                        break;
                }
            }
        }
        return turned;
    }
}
