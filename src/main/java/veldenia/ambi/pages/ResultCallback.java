/*
 * Callback that receives a Controller as the result of an operation.
 */
package veldenia.ambi.pages;

import app.model.Controller;

public interface ResultCallback {
    void onResult(Controller controller);
}
