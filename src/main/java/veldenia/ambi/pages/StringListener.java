/*
 * Callback that receives one string result through onResult.
 */
package veldenia.ambi.pages;

public interface StringListener {
    void onResult(String text);
}
