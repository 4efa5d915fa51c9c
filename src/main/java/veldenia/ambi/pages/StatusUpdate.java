package veldenia.ambi.pages;

import android.view.View;

/**
 * A step of a status indicator, posted on its view; kind picks it (2: the indicator fades out,
 * then the callback runs, which hides it, and its opacity is restored for the next showing).
 */
public final class StatusUpdate implements Runnable {
    public final View view;
    public final int kind;
    public final Runnable callback;

    public StatusUpdate(View view, int kind, Runnable callback) {
        this.view = view;
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            default:
                view.animate().alpha(0.0f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        callback.run();
                        view.setAlpha(1.0f);
                    }
                });
        }
    }
}
