package veldenia.ambi.pages;

import android.widget.Toast;

import app.ui2.HostActivity;

import veldenia.ambi.ui.Casa;

/**
 * kind 0 goes back in the fragment stack, and any other kind shows text as a short toast.
 */
public final class PageNavigationTask implements Runnable {
    public final int kind;
    public final CasaListPage page;
    public final String text;

    public PageNavigationTask(GatewayBasePage gatewayBasePage) {
        this.kind = 0;
        this.page = gatewayBasePage;
        this.text = "GatewayListPage";
    }

    public PageNavigationTask(CasaListPage casaListPage, String str) {
        this.kind = 1;
        this.page = casaListPage;
        this.text = str;
    }

    @Override
    public final void run() {
        String text = this.text;
        androidx.fragment.app.w_2 page = this.page;
        switch (this.kind) {
            case 0: {
                HostActivity host = (Casa) page.q1();
                androidx.fragment.app.O_2 supportFragments = host.getSupportFragments();
                // First tries the named "GatewayListPage" entry, then calls again with null when
                // that returns false.
                if (!supportFragments.R(-1, 1, text)) {
                    supportFragments.R(-1, 1, null);
                }
                return;
            }
            default:
                Toast.makeText((Casa) page.q1(), text, 0).show();
                return;
        }
    }
}
