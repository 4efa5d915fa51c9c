package res;

import veldenia.ambi.R;

/** The attribute arrays of the app's own views, as views read them with obtainStyledAttributes. */
public final class Styleables {
    /** 0 statusIcon, 1 statusText. */
    public static final int[] STATUS_INDICATOR_VIEW = R.styleable.StatusIndicatorView;

    private Styleables() {
    }
}
