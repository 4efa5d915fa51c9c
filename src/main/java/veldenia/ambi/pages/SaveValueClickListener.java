/*
 * Dialog button handler that names a circadian profile from the text field. When isNew is false,
 * the name goes on a copy of the given profile, or on a fresh profile for the page's scene if none
 * was given, and that profile is added to the scene. When isNew is true, the given profile is
 * renamed in place. The page's profiles are then refreshed in every case that has a profile.
 */
package veldenia.ambi.pages;

import android.content.DialogInterface;

import veldenia.ambi.util.UiUtils;
import app.model.CircadianProfile;
import app.model.ControlPointGraph;

import com.google.android.material.textfield.TextInputEditText;

public final class SaveValueClickListener implements DialogInterface.OnClickListener {
    public final boolean isNew;
    public final CircadianProfile original;
    public final CircadianProfilePage page;
    public final TextInputEditText nameField;

    public SaveValueClickListener(CircadianProfilePage wlanPage, TextInputEditText textInputEditText, boolean z, CircadianProfile i) {
        this.page = wlanPage;
        this.nameField = textInputEditText;
        this.isNew = z;
        this.original = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        CircadianProfilePage page = this.page;
        page.getClass();
        boolean change;
        String strQ0 = UiUtils.getText(nameField);
        if (this.isNew) {
            change = false;
        } else {
            change = true;
        }
        CircadianProfile profile = this.original;
        if (change) {
            // A copy of the original profile is stored as a new one
            if (profile != null) {
                // The copy gets its own graph through copyTo. Its copied id and rev are then
                // overwritten with 0 and 1, so only the owner, name and graph carry over.
                CircadianProfile copy = new CircadianProfile(profile.owner);
                copy.id = profile.id;
                copy.rev = profile.rev;
                copy.name = profile.name;
                ControlPointGraph spl = profile.graph;
                spl.getClass();
                ControlPointGraph graphCopy = new ControlPointGraph();
                spl.copyTo(graphCopy);
                copy.graph = graphCopy;
                copy.id = 0;
                copy.rev = 1;
                profile = copy;
            } else {
                profile = new CircadianProfile(page.profileScene);
            }
        }
        // The profile is null here only when isNew is true and no original was given. In that case
        // nothing is renamed or refreshed.
        if (profile != null) {
            profile.name = strQ0;
            if (change) {
                page.profileScene.addCircadianProfile(profile);
            }
            page.refreshProfiles();
        }
    }
}
