/*
 * Text callback in which the mode picks the target: mode 0 renames an EditPage's root cell as the
 * text changes, and other modes set a Photo label and notify its network. The page must be an
 * EditPage or a PhotoViewModel to match.
 */
package veldenia.ambi.pages;


import model.Network2;
import java.util.Objects;

import app.model.Photo;

public final class TextChangeListener
    implements app.recyclerview.TextChangeListener
{
    public final int mode;
    public final BaseScreenFragment page;


    public TextChangeListener(BaseScreenFragment page, int mode) {
        this.mode = mode;
        this.page = page;
    }

    @Override
    public void onTextValue(String value) {
        switch (this.mode) {
            case 0: {
                EditPage editPage = (EditPage)this.page;
                // The edited cell is renamed as the text changes; with no cell, the text is dropped.
                if (editPage.getRootCell() != null) editPage.getRootCell().setName(value);
                return;
            }
            default: {
                Photo photo = ((PhotoViewModel)this.page).project;
                String label = photo.label;
                // Objects.equals accepts null on either side. An unchanged label returns silently;
                // a change stores the label, then calls notifyChanged and dispatches code 5 with
                // the photo.
                if (!Objects.equals(value, label)) {
                    photo.label = value;
                    Network2 network = photo.network;
                    network.notifyChanged();
                    network.dispatchToListeners(5, photo);
                }
                return;
            }
        }
    }
}
