package app.ui;

import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.window.InsetsHolder;

/**
 * Keeps a bottom sheet clear of the status bar when it is drawn edge to edge: while the sheet's
 * top lies under the status bar it gets that much top padding, and the status bar icons follow
 * the sheet (dark on the sheet, the window's own setting otherwise).
 */
public class SheetInsetsCallback extends BottomSheetBehavior.BottomSheetCallback {
    private final View sheet;
    private final InsetsHolder insets;
    private final int initialPaddingTop;
    private Window window;
    private boolean lightStatusBar;

    public SheetInsetsCallback(View sheet, InsetsHolder insets) {
        this.sheet = sheet;
        this.insets = insets;
        this.initialPaddingTop = sheet != null ? sheet.getPaddingTop() : 0;
    }

    /** Remembers the window whose status bar follows the sheet, with its current icon style. */
    public final void attach(Window window) {
        if (window == this.window) {
            return;
        }
        this.window = window;
        if (window != null) {
            lightStatusBar = WindowCompat.getInsetsController(window, window.getDecorView()).isAppearanceLightStatusBars();
        }
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        place(bottomSheet);
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        place(bottomSheet);
    }

    private void place(View bottomSheet) {
        View target = sheet != null ? sheet : bottomSheet;
        int statusBar = insets != null ? insets.getTop() : 0;
        boolean underStatusBar = bottomSheet.getTop() < statusBar;
        int padding = underStatusBar ? initialPaddingTop + statusBar - bottomSheet.getTop() : initialPaddingTop;
        if (target.getPaddingTop() != padding) {
            target.setPadding(target.getPaddingLeft(), padding, target.getPaddingRight(), target.getPaddingBottom());
        }
        Window w = window;
        if (w != null) {
            WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(w, w.getDecorView());
            controller.setAppearanceLightStatusBars(underStatusBar || lightStatusBar);
        }
    }
}
