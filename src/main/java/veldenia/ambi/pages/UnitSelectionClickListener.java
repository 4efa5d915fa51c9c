/*
 * Click handler that applies one action, chosen by mode, to each Unit of each Photo in
 * owner.scene. Mode 0 adds every unit to owner.gallery, mode 1 removes every unit, and any other
 * mode adds a unit when gallery.primary, cast to Scene, has it as a member and removes it
 * otherwise. A unit listed under several photos is handled once per photo.
 */
package veldenia.ambi.pages;


import app.model.Scene;
import android.view.View;

import app.model.Photo;
import app.model.Unit;

import java.util.ArrayList;
import java.util.Iterator;

public final class UnitSelectionClickListener implements View.OnClickListener {

    /**
     * 0 adds, 1 removes, any other value makes the choice per unit from membership in
     * gallery.primary.
     */
    public final int mode;

    public final GalleryPage2 owner;

    public UnitSelectionClickListener(GalleryPage2 owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                Iterator iterator = owner.scene.getPhotos().iterator();
                while (iterator.hasNext()) {
                    for (Unit unit : (ArrayList<Unit>) ((Photo) iterator.next()).getUnits()) {
                        owner.gallery.addUnit(unit);
                    }
                }
                return;
            }
            case 1: {
                Iterator iterator = owner.scene.getPhotos().iterator();
                while (iterator.hasNext()) {
                    for (Unit unit : (ArrayList<Unit>) ((Photo) iterator.next()).getUnits()) {
                        owner.gallery.removeUnit(unit);
                    }
                }
                return;
            }
            default: {
                Iterator iterator = owner.scene.getPhotos().iterator();
                while (iterator.hasNext()) {
                    for (Unit unit : (ArrayList<Unit>) ((Photo) iterator.next()).getUnits()) {
                        // Each unit is tested on its own, so units of one photo can end up split
                        // between added and removed.
                        if (((Scene) owner.gallery.primary).hasMember(unit)) {
                            owner.gallery.addUnit(unit);
                        } else {
                            owner.gallery.removeUnit(unit);
                        }
                    }
                }
            }
        }
    }
}
