package app.tasks;

import veldenia.ambi.pages.FirmwareUpgradePage;

/**
 * Hands a result on to a page on the UI thread; kind picks the page (2: the firmware upgrade page,
 * whose fixture refresh starts once the cloud's init data is in, or which fails without it).
 */
public final class UiCallbackRunnable implements Runnable {
    public final Object target;
    public final boolean ok;
    public final int kind;

    public UiCallbackRunnable(Object target, boolean ok, int kind) {
        this.target = target;
        this.ok = ok;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            default: {
                FirmwareUpgradePage page = (FirmwareUpgradePage) target;
                if (ok) {
                    page.refreshNextFixture();
                } else {
                    page.onUpgradeFailed();
                }
            }
        }
    }
}
