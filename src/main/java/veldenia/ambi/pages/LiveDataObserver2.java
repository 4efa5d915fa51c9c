/*
 * Routes LiveData values to an NfcReaderPage according to eventKind. Kind 0 casts the value to
 * TagCredentials and reports found credentials, treating null as missing. Any other kind casts the
 * value to String and passes it to onTextChanged. A value of another type fails the cast.
 */
package veldenia.ambi.pages;

import nfc.reader.TagCredentials;

public final class LiveDataObserver2 implements androidx.lifecycle.Observer {
    public final int eventKind;
    public final NfcReaderPage owner;

    public LiveDataObserver2(NfcReaderPage owner, int eventKind) {
        this.eventKind = eventKind;
        this.owner = owner;
    }

    @Override
    public final void onChanged(Object event) {
        NfcReaderPage page = this.owner;
        switch(this.eventKind) {
            case 0:
                TagCredentials credentials = (TagCredentials)event;
                if (credentials != null) {
                    page.onCredentialsFound();
                } else {
                    page.onCredentialsMissing();
                }
                break;
            default:
                String text = (String)event;
                page.onTextChanged(text);
        }

    }
}
