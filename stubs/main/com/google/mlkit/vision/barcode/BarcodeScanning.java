/*
 * Stand-in for ML Kit's barcode API (com.google.mlkit:barcode-scanning), written for this project
 * and not ML Kit's code. getClient() gives a scanner for every format ML Kit reads; the decoding
 * is done by zxing (ZxingBarcodeScanner).
 */
package com.google.mlkit.vision.barcode;

public final class BarcodeScanning {

    private BarcodeScanning() {
    }

    public static BarcodeScanner getClient() {
        return new ZxingBarcodeScanner();
    }
}
