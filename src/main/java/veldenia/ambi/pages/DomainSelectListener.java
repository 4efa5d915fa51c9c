/*
 * Dialog handler that makes the given message id the domain's shown one, and saves the domain only
 * when that id differs from the stored value.
 */
package veldenia.ambi.pages;

import android.content.DialogInterface;

import veldenia.ambi.model.Domain;

public final class DomainSelectListener
    implements DialogInterface.OnClickListener
{
    public final long motdId;
    public final UI ui;


    public DomainSelectListener(UI ui, long motdId) {
        this.ui = ui;
        this.motdId = motdId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Domain domain = this.ui.domain;
        long current = domain.shownMotd;
        long newValue = this.motdId;
        // Equal ids skip the save: with shownMotd 7 and motdId 7 the domain is left untouched.
        if (newValue != current) {
            domain.shownMotd = newValue;
            domain.save();
        }
    }
}
