/*
 * Receives a cloud request result for a site edit fragment and posts a SiteAlertRunnable carrying
 * the status to the activity's UI thread; kind 0 passes 0 to it, and any other kind passes 1.
 */
package veldenia.ambi.pages;

import veldenia.ambi.ui.Casa;

import app.cloud.network.ResultCallback;

public final class IndexedCallback implements ResultCallback {
    
    public final int kind;
    public final SiteEditFragment owner;

    public IndexedCallback(SiteEditFragment fragment, int kind) {
        this.kind = kind;
        owner = fragment;
    }

    @Override
    public final void onResult(int status, Object object) {
        SiteEditFragment fragment = owner;
        switch(kind) {
            case 0: {
                ((Casa) fragment.requireActivity()).runOnUiThread(new SiteAlertRunnable(fragment, status, 0));
                break;
            }
            default: {
                ((Casa) fragment.requireActivity()).runOnUiThread(new SiteAlertRunnable(fragment, status, 1));
                break;
            }
        }
    }
}
