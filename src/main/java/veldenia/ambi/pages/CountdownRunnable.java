package veldenia.ambi.pages;

import veldenia.ambi.ui.Casa;

/**
 * Runnable posted for a UnpairPage. kind selects the action: 0 goes through the host's v(), 1
 * handles the pairing timeout, and any other value is a progress tick.
 */
public final class CountdownRunnable implements Runnable {
    public final int kind;
    public final UnpairPage owner;

    public CountdownRunnable(UnpairPage owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        UnpairPage pending = this.owner;
        int step = this.kind;
        switch (step) {
            case 0:
                Casa freeDialog = (Casa) pending.requireActivity();
                freeDialog.getSupportFragmentManager().popBackStack();
                break;
            case 1:
                boolean isPaired = pending.device.isProvisioned();
                if (!isPaired) {
                    // Pairing is cancelled only if it has not completed. onTimeout runs in both
                    // cases.
                    pending.domain.cancelPairing(pending.device);
                }
                pending.onTimeout();
                break;
            default:
                // Progress runs for at most 15 seconds
                long now = System.currentTimeMillis();
                long elapsed = now - pending.timerStart;
                // Progress is in milliseconds, capped at 15000. An elapsed time of 16200 ms shows
                // 15000 and stops the timer.
                long progress = Math.min(15000L, elapsed);
                if (progress >= 15000L) {
                    pending.stopTimer();
                }
                int target = (int) progress;
                pending.progressBar.setProgress(target);
                // Checked on every tick, so onUnpaired runs on each tick while the device stays
                // unpaired.
                boolean paired = pending.device.isProvisioned();
                if (!paired) {
                    pending.onUnpaired();
                }
                break;
        }
    }
}
