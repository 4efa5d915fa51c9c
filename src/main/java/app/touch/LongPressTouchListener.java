/*
 * Touch listener that posts repeatTask on the main thread when a press starts and removes it when
 * the press ends. Move events change nothing. Any other action resets direction to 1, removes a
 * pending task and calls the controller's onRelease. It always returns false, leaving each event
 * to other handlers.
 */
package app.touch;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import app.ui.BackRunnable;

public final class LongPressTouchListener implements View.OnTouchListener {
    public final PressController controller;
    public float direction;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final BackRunnable repeatTask = new BackRunnable(7, this);
    public final int repeatInterval = 200;
    public final int startDelay = 0;

    public LongPressTouchListener(PressController pressController) {
        this.direction = 1.0f;
        this.controller = pressController;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        Handler handler = this.handler;
        BackRunnable backRunnable = this.repeatTask;
        if (action != 0) {
            if (action != 2) {
                this.direction = 1.0f;
                handler.removeCallbacks(backRunnable);
                this.controller.onRelease();
                return false;
            }
            return false;
        }
        // With startDelay 0 the task runs on a later main-loop pass, not inside this call.
        handler.postDelayed(backRunnable, this.startDelay);
        return false;
    }
}
