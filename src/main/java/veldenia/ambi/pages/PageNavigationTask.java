/*
 * Runnable with two modes chosen by its constructor. The GatewayBasePage form pops the back stack
 * up to and including the "GatewayListPage" entry, and clears the whole stack if that entry is
 * absent. The other form shows its text as a short toast from the page's activity.
 */
package veldenia.ambi.pages;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import android.widget.Toast;

import app.ui2.HostActivity;

import veldenia.ambi.ui.Casa;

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
        Fragment page = this.page;
        switch (this.kind) {
            case 0: {
                HostActivity host = (Casa) page.requireActivity();
                FragmentManager supportFragments = host.getSupportFragmentManager();
                // Flag 1 is POP_BACK_STACK_INCLUSIVE, which also removes the named entry.
                // popBackStackImmediate returns false when no entry has that name, and the
                // null-name call then pops every entry.
                if (!supportFragments.popBackStackImmediate(text, 1)) {
                    supportFragments.popBackStackImmediate(null, 1);
                }
                return;
            }
            default:
                Toast.makeText((Casa) page.requireActivity(), text, Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
