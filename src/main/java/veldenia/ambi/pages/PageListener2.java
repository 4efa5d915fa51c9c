/*
 * Callbacks telling a listener when a unit's page is shown or hidden.
 */
package veldenia.ambi.pages;

import app.model.Unit;

public interface PageListener2 {
    public void onPageShown(Unit unit);
    public void onPageHidden(Unit unit);
}
