package listeners;

import android.view.View;

import veldenia.ambi.pages.FixtureControlView;

/**
 * Kind 2: waits for the first layout pass in which a FixtureControlView's slider has a width, then
 * shows the row's level on it (progress and value text, without animation) and unregisters, so
 * this runs once. A progress set before the slider was measured is drawn again at its real size.
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int kind;
    public final Object owner;

    public LayoutChangeListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (this.kind) {
            case 2: {
                // A pass without width carries no size yet; the next pass calls back again.
                if (view.getWidth() <= 0) {
                    return;
                }
                view.removeOnLayoutChangeListener(this);
                ((FixtureControlView) this.owner).updateValueText(false);
                return;
            }
            default:
                throw new IllegalStateException("no layout change listener of kind " + this.kind);
        }
    }
}
