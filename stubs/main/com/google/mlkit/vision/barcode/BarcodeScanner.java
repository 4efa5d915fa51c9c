/*
 * Stand-in for ML Kit's barcode API (com.google.mlkit:barcode-scanning), written for this project
 * and not ML Kit's code. process() detects the codes in a frame; the task completes with them (an
 * empty list when there are none) or fails once the scanner is closed.
 */
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.util.List;

public interface BarcodeScanner extends Closeable {

    Task<List<Barcode>> process(InputImage image);

    @Override
    void close();
}
