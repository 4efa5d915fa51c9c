/*
 * Forwards a click to a GatewayDetailPage: action 0 refreshes the gateway with false as the
 * argument, and any other action unpairs.
 */
package veldenia.ambi.pages;

import android.view.View;

public final class PageClickListener implements View.OnClickListener {
    public final int action;
    public final GatewayDetailPage page;

    public PageClickListener(GatewayDetailPage page, int action) {
        this.action = action;
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                this.page.refreshGateway(false);
                return;
            }
            default: {
                this.page.unpair();
                return;
            }
        }
    }
}
