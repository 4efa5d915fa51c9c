/*
 * Routes popup callbacks back to a ControlBehaviourPage: dismissal clears its selectingBehaviour
 * flag, and a created scene stores the given fadeout in its behaviour settings.
 */
package veldenia.ambi.pages;

import veldenia.ambi.ui.Casa;

public final class PopupDismissListener
        implements SceneCreateCallback,
        OnDismissCallback {

    public final ControlBehaviourPage owner;

    public PopupDismissListener(ControlBehaviourPage owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss() {
        owner.selectingBehaviour = false;
    }

    @Override
    public void onSceneCreated(int fadeout, Casa casa) {
        owner.behaviourSettings.fadeout = fadeout;
    }

}
