package app.ui.listeners;

import app.recyclerview.TextChangeListener;

/**
 * Stores the text entered in the dialog as the SceneTypeDialog's name.
 */
public final class ItemTextListener implements TextChangeListener {
    public final SceneTypeDialog owner;

    public ItemTextListener(SceneTypeDialog controller) {
        owner = controller;
    }

    /**
     * This runs on each text change, so name holds the latest text, limited to 18 characters by
     * the dialog's filter.
     */
    @Override
    public final void onTextValue(String text) {
        // update SceneTypeDialog name variable
        owner.name = text;
    }
}
