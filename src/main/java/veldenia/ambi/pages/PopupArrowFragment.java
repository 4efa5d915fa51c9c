package veldenia.ambi.pages;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

/**
 * On tablets, holds a page as a popup beside the view it was opened from (contentView), sized by
 * bounds, with an arrow pointing at that view. UI.openPage adds it under the tag "Popup"; the page
 * inside, contentFragment, goes into the popup's container (2131297334), where
 * BaseScreenFragment.hasBackButton looks for it. A tap outside the popup closes it.
 */
public class PopupArrowFragment extends BaseScreenFragment implements View.OnLayoutChangeListener {

    public BaseScreenFragment contentFragment;
    public FrameLayout panel;
    public View arrow;

    /** Everything opened in the popup counts as nested. */
    @Override
    public boolean isNested() {
        return true;
    }

    @Override
    public View createChildView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        Casa casa = (Casa) requireActivity();
        float density = casa.getResources().getDisplayMetrics().density;
        FrameLayout root = new FrameLayout(casa);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.setOnClickListener(this);
        // The arrow is a square turned by 45 degrees, half of it showing beside the panel.
        int arrowSize = (int) (16 * density + 0.5f);
        this.arrow = new View(casa);
        this.arrow.setLayoutParams(new FrameLayout.LayoutParams(arrowSize, arrowSize));
        this.arrow.setBackgroundColor(UiUtils.backgroundColor);
        this.arrow.setRotation(45f);
        root.addView(this.arrow);
        Rect rect = this.bounds;
        int width = rect != null && rect.width() > 0 ? (int) (rect.width() * density + 0.5f) : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = rect != null && rect.height() > 0 ? (int) (rect.height() * density + 0.5f) : ViewGroup.LayoutParams.WRAP_CONTENT;
        this.panel = new FrameLayout(casa);
        this.panel.setId(2131297334);
        this.panel.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        this.panel.setBackgroundColor(UiUtils.backgroundColor);
        this.panel.setElevation(8 * density);
        this.arrow.setElevation(8 * density);
        // Taps inside the panel stay there instead of closing the popup.
        this.panel.setClickable(true);
        root.addView(this.panel);
        root.addOnLayoutChangeListener(this);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        BaseScreenFragment content = this.contentFragment;
        if (content == null || content.isAdded()) {
            return;
        }
        FragmentManager manager = ((Casa) requireActivity()).getSupportFragmentManager();
        FragmentTransaction transaction = UiUtils.beginTransaction(manager);
        transaction.setReorderingAllowed(true);
        transaction.add(2131297334, content);
        transaction.commit();
    }

    /** A tap outside the panel closes the popup with the page inside it. */
    @Override
    public void onClick(View view) {
        if (view == getView() && isAdded()) {
            ((Casa) requireActivity()).getSupportFragmentManager().popBackStack("Popup", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Places the panel beside the anchor view: to its right where the panel fits, else to its
     * left, centred on the anchor vertically and kept inside the window; the arrow sits between.
     */
    @Override
    public void onLayoutChange(View root, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        View anchor = this.contentView;
        FrameLayout panel = this.panel;
        if (anchor == null || panel == null || panel.getWidth() == 0) {
            return;
        }
        Rect anchorRect = new Rect();
        Rect rootRect = new Rect();
        if (!anchor.getGlobalVisibleRect(anchorRect) || !root.getGlobalVisibleRect(rootRect)) {
            return;
        }
        anchorRect.offset(-rootRect.left, -rootRect.top);
        int rootWidth = right - left;
        int rootHeight = bottom - top;
        int half = this.arrow.getWidth() / 2;
        boolean toRight = anchorRect.right + half + panel.getWidth() <= rootWidth || anchorRect.left - half - panel.getWidth() < 0;
        float x = toRight ? anchorRect.right + half : anchorRect.left - half - panel.getWidth();
        float y = anchorRect.centerY() - panel.getHeight() / 2f;
        y = Math.max(0, Math.min(y, rootHeight - panel.getHeight()));
        panel.setX(x);
        panel.setY(y);
        this.arrow.setX(toRight ? x - half : x + panel.getWidth() - half);
        this.arrow.setY(anchorRect.centerY() - half);
    }
}
