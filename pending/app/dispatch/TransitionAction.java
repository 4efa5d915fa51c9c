/*
 * Acts on transition callbacks for a target, with behaviour fixed by the constructor: the
 * no-argument form sets mode 1 to track a group, and the one-argument form sets mode 0 to chain to
 * a follow-up. Every end callback removes this listener from the ending transition, so it reacts
 * once per transition.
 */
package app.dispatch;

// Mode 0 runs the next transition when one ends; mode 1 tracks the transitions of a group.
public final class TransitionAction extends TransitionListenerBase {
    public BooleanCallback target;
    public final int mode;

    public TransitionAction() {
        super();
        this.mode = 1;
    }

    public TransitionAction(BooleanCallback t) {
        super();
        this.mode = 0;
        this.target = t;
    }

    @Override
    public void onTransitionStart(BooleanCallback transition) {
        switch (this.mode) {
            case 1: {
                TransitionGroup group = (TransitionGroup) this.target;
                // The started flag means only the first transition to begin in a group calls
                // start.
                if (!group.started) {
                    group.start();
                    group.started = true;
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    public final void onTransitionEnd(final BooleanCallback transition) {
        switch(this.mode) {
            case 0:
                this.target.runAnimators();
                transition.removeListener(this);
                break;
            default:
                final TransitionGroup hierarchyScene = (TransitionGroup)this.target;
                // Each ending transition counts down. For example, with pendingCount 2 the second
                // end reaches 0, which clears started and calls end.
                hierarchyScene.pendingCount--;
                if (hierarchyScene.pendingCount == 0) {
                    hierarchyScene.started = false;
                    hierarchyScene.end();
                }

                transition.removeListener(this);
        }
    }
}
