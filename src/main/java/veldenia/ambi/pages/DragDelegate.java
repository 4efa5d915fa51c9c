/*
 * Forwards each drag event to the wrapped listener, but passes the host page's text input layout
 * as the target view instead of the view the event actually arrived on.
 */
package veldenia.ambi.pages;

import android.view.DragEvent;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;

public final class DragDelegate implements View.OnDragListener {
    public final EditPage host;
    public final View.OnDragListener delegate;

    public DragDelegate(EditPage editPageRename, DragHandler dragHandler) {
        this.host = editPageRename;
        this.delegate = dragHandler;
    }

    @Override // android.view.View.OnDragListener
    public final boolean onDrag(View v, DragEvent event) {
        return this.delegate.onDrag((TextInputLayout)this.host.binding.textInputLayout, event);
    }
}
