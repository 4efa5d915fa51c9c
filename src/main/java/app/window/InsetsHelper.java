package app.window;

import android.view.View;
import android.view.WindowInsets;

/** Puts an InsetsListener on a view as its window-insets listener, and asks for insets again. */
public final class InsetsHelper {
    private InsetsHelper() {
    }

    /** A null listener removes the one in place. */
    public static void setListener(View view, final InsetsListener listener) {
        if (listener == null) {
            view.setOnApplyWindowInsetsListener(null);
            return;
        }
        view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                InsetsHolder result = listener.onApplyWindowInsets(v, InsetsHolder.createForAttachedView(v, insets));
                WindowInsets out = result == null ? null : result.getWindowInsets();
                return out != null ? out : WindowInsets.CONSUMED;
            }
        });
    }

    /**
     * Pads a page's root by the system bars so its content is not drawn under them: the sides
     * always, the bottom too when bottom is set. The padding the view had is kept under them.
     */
    public static void apply(View view, final boolean bottom) {
        final int left = view.getPaddingLeft();
        final int top = view.getPaddingTop();
        final int right = view.getPaddingRight();
        final int end = view.getPaddingBottom();
        view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                androidx.core.graphics.Insets bars = androidx.core.view.WindowInsetsCompat.toWindowInsetsCompat(insets, v)
                        .getInsets(androidx.core.view.WindowInsetsCompat.Type.systemBars());
                v.setPadding(left + bars.left, top, right + bars.right, end + (bottom ? bars.bottom : 0));
                return insets;
            }
        });
        requestApplyInsets(view);
    }

    public static void requestApplyInsets(View view) {
        view.requestApplyInsets();
    }
}
