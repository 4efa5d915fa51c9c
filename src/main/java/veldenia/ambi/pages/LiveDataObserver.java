/*
 * Watches live data for FaceplateListPage2, with kind choosing the reaction. Kind 0 refreshes the
 * list only if the page is visible. Every other kind refreshes the faceplate holder against the
 * hosting activity.
 */
package veldenia.ambi.pages;

import androidx.lifecycle.Observer;

import faceplate.FaceplateKey;
import faceplate.TagInfo;
import veldenia.ambi.ui.Casa;

import java.util.List;

public final class LiveDataObserver implements Observer {
    public final int kind;
    public final FaceplateListPage2 owner;

    public LiveDataObserver(FaceplateListPage2 owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onChanged(Object o) {
        FaceplateListPage2 self = owner;
        switch (kind) {
            case 0: {
                // The casts only fix the value type each kind expects; a value of the wrong type
                // throws ClassCastException.
                List sites = (List) o;
                self.refreshIfVisible();
                return;
            }
            case 1: {
                TagInfo tags = (TagInfo) o;
                // requireActivity throws if the page is detached when the value arrives.
                self.faceplateHolder.refresh((Casa) self.requireActivity());
                return;
            }
            default: {
                FaceplateKey faceplateKey = (FaceplateKey) o;
                self.faceplateHolder.refresh((Casa) self.requireActivity());
                return;
            }
        }
    }
}
