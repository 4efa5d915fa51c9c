/*
 * Presents one float parameter of a ControlActionEditPage, or a list held for a Network2, through
 * ListItem's value and item accessors. The constructor used fixes kind. Kind 0 reads and writes
 * the action property named by key, and each write refreshes the page's done button; kind 1
 * returns target as its item list. Every other combination falls back to ListItem's behaviour.
 */
package veldenia.ambi.pages;


import model.Network2;
import app.bluetooth.ListItem;
import app.model.ActionParameter;
import app.model.ControlAction;

import java.util.ArrayList;
import java.util.List;

public final class ValueAdapter extends ListItem {
    public final int kind;
    public Object target;
    public final Comparable key;

    public ValueAdapter(ControlActionEditPage controlActionEditPage, ActionParameter actionParameter) {
        super();
        this.kind = 0;
        this.target = controlActionEditPage;
        this.key = actionParameter;
    }

    @Override
    public float getValue() {
        switch (this.kind) {
            case 0:
                // The stored property is cast to Float and unboxed, so it must be present and a
                // Float for this parameter.
                return (Float) ((ControlActionEditPage) this.target).action.getProperty((ActionParameter) this.key);
            default:
                return super.getValue();
        }
    }

    @Override
    public List getItems() {
        List list;
        switch (this.kind) {
            case 1:
                // A null target yields a new empty list on each call rather than null.
                if (((List) this.target) == null) {
                    list = new ArrayList();
                } else {
                    list = (List) this.target;
                }
                return list;
            default:
                return super.getItems();
        }
    }

    @Override
    public void setValue(float f) {
        switch (this.kind) {
            case 0:
                ControlActionEditPage controlActionEditPage = (ControlActionEditPage) this.target;
                ControlAction controlAction = controlActionEditPage.action;
                Comparable c = this.key;
                controlAction.setProperty((ActionParameter) c, Float.valueOf(f));
                controlActionEditPage.updateDoneButton();
                return;
            default:
                super.setValue(f);
                return;
        }
    }

    /**
     * The network is kept only as key, and the item list starts empty in target.
     */
    public ValueAdapter(Network2 network2) {
        super();
        this.kind = 1;
        this.key = network2;
        this.target = new ArrayList();
    }
}
