package timers;

import veldenia.ambi.pages.ConnectionController;

import java.util.TimerTask;

/**
 * Timer task of the conflict resolver (kind 9): on each run it checks, on the UI thread, whether
 * the resolver's network still has a configuration conflict, and finishes the resolver with
 * success once it has none.
 */
public final class RepeatingTask extends TimerTask implements Runnable {
    public final int kind;
    public final Object target;

    public RepeatingTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        ConnectionController resolver = (ConnectionController) this.target;
        if (resolver.task != this) {
            // A reset resolver no longer polls with this task.
            cancel();
            return;
        }
        resolver.getActivity().runOnUiThread(new PollStep(resolver, this));
    }

    /** The check itself, run on the UI thread so it never races the alert's buttons. */
    static final class PollStep implements Runnable {
        final ConnectionController resolver;
        final RepeatingTask task;

        PollStep(ConnectionController resolver, RepeatingTask task) {
            this.resolver = resolver;
            this.task = task;
        }

        @Override
        public final void run() {
            if (this.resolver.task == this.task && !this.resolver.hasConflict()) {
                this.resolver.finish(true);
            }
        }
    }
}
