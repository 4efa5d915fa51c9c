/*
 * Stand-in for ML Kit's barcode API (com.google.mlkit:vision-common), written for this project
 * and not ML Kit's code: ML Kit's scanner needs Android native code that Robolectric can't load.
 * It keeps what the app calls (fromByteArray over an NV21 camera frame) and the accessors the
 * stand-in scanner reads the frame through.
 */
package com.google.mlkit.vision.common;

import java.nio.ByteBuffer;

public final class InputImage {

    public static final int IMAGE_FORMAT_NV21 = 17;

    private final ByteBuffer buffer;
    private final int width;
    private final int height;
    private final int rotationDegrees;
    private final int format;

    private InputImage(ByteBuffer buffer, int width, int height, int rotationDegrees, int format) {
        this.buffer = buffer;
        this.width = width;
        this.height = height;
        this.rotationDegrees = rotationDegrees;
        this.format = format;
    }

    /**
     * A camera frame of width x height pixels that must be turned rotationDegrees clockwise to
     * stand upright; detected codes are reported in the upright frame.
     */
    public static InputImage fromByteArray(byte[] byteArray, int width, int height, int rotationDegrees, int format) {
        if (format != IMAGE_FORMAT_NV21) {
            throw new IllegalArgumentException("Unsupported image format: " + format);
        }
        if (rotationDegrees != 0 && rotationDegrees != 90 && rotationDegrees != 180 && rotationDegrees != 270) {
            throw new IllegalArgumentException("Invalid rotation: " + rotationDegrees);
        }
        if (width <= 0 || height <= 0 || byteArray == null || byteArray.length < width * height) {
            throw new IllegalArgumentException("Image data does not hold a " + width + "x" + height + " frame");
        }
        return new InputImage(ByteBuffer.wrap(byteArray).asReadOnlyBuffer(), width, height, rotationDegrees, format);
    }

    public ByteBuffer getByteBuffer() {
        return buffer.duplicate();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }

    public int getFormat() {
        return format;
    }
}
