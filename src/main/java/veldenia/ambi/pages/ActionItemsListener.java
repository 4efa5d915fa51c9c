package veldenia.ambi.pages;

import java.util.ArrayList;
import java.util.List;

import app.model.ActionParameter;
import types.ControlTypes;
import veldenia.ambi.ui.Casa;

/**
 * Takes the items picked on ControlActionEditPage's selection page into the edited action
 * parameter. As the page seeds the selection, parameter types 0, 2 and 3 hold one item (the first
 * picked, or none), types 4 to 6 the whole collection. mode is the selection mode the page was
 * opened with.
 */
public final class ActionItemsListener implements ItemsListener {
    public final ControlActionEditPage page;
    public final int mode;
    public final ActionParameter parameter;

    public ActionItemsListener(ControlActionEditPage page, int mode, ActionParameter parameter) {
        this.page = page;
        this.mode = mode;
        this.parameter = parameter;
    }

    @Override
    public void onItemsChanged(Casa casa, List list) {
        switch (ControlTypes.typeOf(parameter.kind)) {
            case 0:
            case 2:
            case 3:
                page.action.setProperty(parameter, list == null || list.isEmpty() ? null : list.get(0));
                break;
            default:
                page.action.setProperty(parameter, list == null ? new ArrayList() : new ArrayList(list));
                break;
        }
        page.updateDoneButton();
    }
}
