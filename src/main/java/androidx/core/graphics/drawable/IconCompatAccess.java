package androidx.core.graphics.drawable;

/** Reads an IconCompat's package-private object: the bitmap of a bitmap icon. */
public final class IconCompatAccess {
    private IconCompatAccess() {
    }

    public static Object obj1(IconCompat icon) {
        return icon.mObj1;
    }
}
