package callbacks;

import android.graphics.RectF;

import app.model.Photo;
import app.model.Subscription;
import app.model.Unit;
import veldenia.ambi.pages.PageListener2;
import veldenia.ambi.pages.PhotoViewModel;

/**
 * The result of the unit picker that PhotoViewModel's "add" button opens (kind 17): the unit
 * picked when the picker is done becomes a new control of the shown photo, placed at the rect
 * (normalized image coordinates) the page proposed.
 */
public final class ResultCallback implements PageListener2 {
    public final int kind;
    public final Object owner;
    public final Object value;

    public ResultCallback(int kind, Object owner, Object value, boolean flag) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    /** A unit taken out of the picker's selection: nothing was placed for it yet. */
    @Override
    public void onPageShown(Unit unit) {
    }

    @Override
    public void onPageHidden(Unit unit) {
        PhotoViewModel page = (PhotoViewModel) this.owner;
        Photo photo = page.project;
        // Done with nothing picked adds no control.
        if (unit == null || photo == null) {
            return;
        }
        Subscription control = new Subscription(photo.network);
        control.owner = photo;
        control.target = unit;
        control.bounds = new RectF((RectF) this.value);
        synchronized (photo.controls) {
            photo.controls.add(control);
        }
        // Code 15 is the listeners' onSubscribed (Subscription.setBounds sends 16, unsubscribe 17).
        photo.network.dispatchToListeners(15, control);
        photo.network.notifyChanged();
    }
}
