/*
 * Callback that receives a single DateTimeSchedule result from its caller.
 */
package veldenia.ambi.pages;

import app.model.DateTimeSchedule;

public interface ItemCallback {
    void onResult(DateTimeSchedule obj);
}
