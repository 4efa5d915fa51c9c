/*
 * Callbacks through which a Wire reports its opening and each incoming telegram.
 */
package app.foreign;

import veldenia.ambi.pages.PayloadHolder;

public interface WireListener {

    void onOpened(Wire caller);

    void onMessage(PayloadHolder telegram, Wire caller);
}
