package app.check;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/** Loads drawables the way AppCompat views do, vector and themed ones included. */
public final class SelectionPage {
    private SelectionPage() {
    }

    public static Drawable loadDrawable(Context context, int resId) {
        return resId != 0 ? AppCompatResources.getDrawable(context, resId) : null;
    }
}
