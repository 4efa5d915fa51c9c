/*
 * Forwards two kinds of choices made on LampPage to a DALI gateway, then asks the page to redraw
 * what changed. An option choice becomes a control priority. A changed item list becomes the
 * gateway's control scope.
 */
package veldenia.ambi.pages;

import app.dali.DaliGateway;
import app.model.ControlPriority;
import app.model.ParameterOption;
import app.model.RegularScene;
import veldenia.ambi.ui.Casa;

import java.util.List;

public final class ItemSelectionListener implements ItemsListener, OptionSelectionListener {
    public final LampPage page;
    public final DaliGateway selection;

    public ItemSelectionListener(LampPage page, DaliGateway daliGateway) {
        this.page = page;
        this.selection = daliGateway;
    }

    @Override
    public void onOptionSelected(ParameterOption parameterOption) {
        // option.data must hold an Integer, because the cast fails for any other type.
        ControlPriority controlPriority = ControlPriority.fromValue((Integer) parameterOption.data);
        this.selection.setControlPriority(controlPriority);
        this.page.updateControlPriority();
    }

    @Override
    public void onItemsChanged(Casa casa, List list) {
        // A null list is ignored, and an empty list clears the scope to null. For [A, B] the scope
        // becomes A and B is unused.
        if (list != null) {
            this.selection.setControlScope(list.isEmpty() ? null : (RegularScene) list.get(0));
            this.page.updateGatewayScene();
        }
    }
}
