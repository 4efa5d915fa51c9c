/*
 * Callback with one method, run when a popup is dismissed.
 */
package veldenia.ambi.pages;

public interface OnDismissCallback {

    public void onDismiss();

}
