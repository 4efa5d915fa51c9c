/*
 * Immutable width and height pair with value equality and a WxH text form such as 640x480.
 */
package app.log;

public final class IntSize {
    public final int width;
    public final int height;

    public IntSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public boolean equals(Object obj) {
        if (obj != null) {
            if (this != obj) {
                if (obj instanceof IntSize) {
                    IntSize intSize = (IntSize) obj;
                    if (this.width == intSize.width && this.height == intSize.height) {
                        return true;
                    }
                    return false;
                }
                return false;
            }
            return true;
        }
        return false;
    }

    public int hashCode() {
        // Width is rotated by 16 bits before the XOR so swapped sizes hash apart: 1x2 gives 65538
        // and 2x1 gives 131073.
        return ((this.width >>> 16) | (this.width << 16)) ^ this.height;
    }

    public String toString() {
        return this.width + "x" + this.height;
    }
}
