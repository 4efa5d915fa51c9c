package veldenia.ambi.pages;

/**
 * Callback that receives a single text value.
 */
public interface StringListener {
    void onText(String text);
}
