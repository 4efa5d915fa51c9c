/*
 * Single-method callback that receives a Fixture as its result.
 */
package veldenia.ambi.pages;

import app.model.Fixture;

public interface PageCallback2 {
    void onResult(Fixture fixture);
}
