/*
 * After each page load in an AboutPage web view, sets the toolbar title to the loaded page's title
 * and decides whether a leading back label shows. At the starting url, or when no url was given,
 * this follows hasBackButton; on any other url the label always shows.
 */
package veldenia.ambi.pages;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import app.log.DeviceLog;

public final class BackWebViewClient extends WebViewClient {
    public final AboutPage page;
    public final String url;

    public BackWebViewClient(AboutPage aboutPage, String str) {
        super();
        this.page = aboutPage;
        this.url = str;
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String str) {
        super.onPageFinished(webView, str);
        AboutPage aboutPage = this.page;
        // Nothing changes if the web view is gone, back is not allowed, or the page has no toolbar
        // controller.
        if (aboutPage.webView != null && aboutPage.isBackAllowed()) {
            PageActionBar obtainToolbarController = aboutPage.obtainToolbarController();
            if (obtainToolbarController == null) {
                return;
            }
            obtainToolbarController.setTitle(aboutPage.webView.getTitle());
            String str2 = this.url;
            // A null url counts as being on the start page, so only the page's own back-button
            // setting applies.
            if (str2 == null || str2.equals(str)) {
                if (aboutPage.hasBackButton()) {
                    obtainToolbarController.showLeadingText(UiUtils.getString((Casa) aboutPage.requireActivity(), 2131820635), "back", UiUtils.getDrawable(((Casa) aboutPage.requireActivity()).getResources(), 2131231003), aboutPage, aboutPage.isBackAllowed());
                } else {
                    PageActionBar.hideText((TextView) obtainToolbarController.owner.getView().findViewById(2131296313), false);
                }
            } else {
                DeviceLog.debug("set back aurl=" + str + " url=" + str2);
                obtainToolbarController.showLeadingText(UiUtils.getString((Casa) aboutPage.requireActivity(), 2131820635), "back", UiUtils.getDrawable(((Casa) aboutPage.requireActivity()).getResources(), 2131231003), aboutPage, aboutPage.isBackAllowed());
            }
        }
    }
}
