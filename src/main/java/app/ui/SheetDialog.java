package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * A bottom sheet dialog that hands its behaviour and sheet container to an insets listener
 * (CacheHelper kind 1), which keeps one SheetInsetsCallback attached to the behaviour.
 */
public class SheetDialog extends BottomSheetDialog {
    public BottomSheetBehavior<FrameLayout> behavior;
    public FrameLayout container;
    public SheetInsetsCallback insetsCallback;

    public SheetDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        behavior = getBehavior();
        container = findViewById(com.google.android.material.R.id.design_bottom_sheet);
    }
}
