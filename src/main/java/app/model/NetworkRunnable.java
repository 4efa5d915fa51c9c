/*
 * Runnable that resumes a network's synchronization: kind 0 first sets the owner's syncState to 3,
 * and every other kind only calls continueSynchronize.
 */
package app.model;

import model.Network2;

public final class NetworkRunnable implements Runnable {

    public final Network2 owner;

    public final int kind;

    public NetworkRunnable(Network2 owner, int n) {
        this.kind = n;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                owner.syncState = 3;
                owner.continueSynchronize();
                return;
            }
            default: {
                owner.continueSynchronize();
                return;
            }
        }
    }

}
