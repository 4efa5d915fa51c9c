/*
 * Batches work behind a 3-second deadline and posts model events to the UI thread. schedule moves
 * the deadline to now plus 3 seconds and posts one delayed action only while none is pending, so a
 * burst of calls leads to a single onFlush. flushIfDue runs onFlush once the deadline has passed
 * and otherwise posts again for the remaining time. The timer and handler are static and shared by
 * all instances; the first instance creates and starts the timer.
 */
package app.model;

import android.os.Handler;

import app.bluetooth.ListItem;
import app.log.MultiModeRunnable;
import app.notification.style.DelayedAction;
import app.thread.TimerThread;
import veldenia.ambi.model.EventDispatcher;
import veldenia.ambi.pages.DimmerView;

import java.util.ArrayList;

// posts model events to the UI and calls onFlush() at most every 3 seconds after schedule()
public abstract class ThrottledUpdater extends ListItem {

    public static TimerThread timer;

    public static Handler handler;

    /**
     * True from the first schedule until flushIfDue calls onFlush; while set, schedule only moves
     * the deadline.
     */
    public boolean pending;

    public long deadline;

    public final EventDispatcher dispatcher;

    /**
     * Set when schedule is called before the shared handler exists; no deadline is set in that
     * case.
     */
    public boolean dirty;

    public ThrottledUpdater(EventDispatcher dispatcher) {
        if (timer == null) {
            timer = new TimerThread(1, this);
            timer.start();
        }
        this.dispatcher = dispatcher;
    }

    public final void dispatchEvent(SwitchListener event) {
        if (dispatcher != null) {
            dispatcher.enqueue(event, null, -1L);
        }
    }

    public final void flushIfDue() {
        long now = System.currentTimeMillis();
        if (now >= deadline) {
            pending = false;
            onFlush();
        } else {
            // If schedule is called at 0 ms and again at 2000 ms, the deadline is 5000 ms, so a
            // check at 3000 ms posts again for 2000 ms.
            handler.postDelayed(new DelayedAction(25, this), deadline - now);
        }
    }

    public final void dispatchToListeners(int event, Object data) {
        if (dispatcher != null && !dispatcher.activity.isFinishingOrDestroyed()) {
            DimmerView dimmerView = dispatcher.activity.ui.occhioPage;
            // Events go out only when no dimmer page is shown or the page has a levelListener.
            if (dimmerView == null || dimmerView.levelListener != null) {
                ArrayList list;
                synchronized (dispatcher.listeners) {
                    list = new ArrayList(dispatcher.listeners);
                }
                // only post when at least one listener accepts the event
                boolean accepted = false;
                for (Object o : list) {
                    ListenerEntry h = (ListenerEntry) o;
                    if (h.listener != null && h.matches(event, data)) {
                        accepted = true;
                        break;
                    }
                }
                if (!accepted) {
                    return;
                }
                MultiModeRunnable act = new MultiModeRunnable(dispatcher, list, data, event);
                synchronized (dispatcher.queue) {
                    dispatcher.queue.add(act);
                    // Past 64 queued actions, the new action stays in the queue but is neither
                    // added to pending nor run.
                    if (dispatcher.queue.size() > 64) {
                        return;
                    }
                    dispatcher.pending.add(act);
                }
                dispatcher.activity.runOnUiThread(act);
            }
        }
    }

    public abstract void onFlush();

    public final void removeListener(SwitchListener l) {
        if (dispatcher != null) {
            synchronized (dispatcher.listeners) {
                // Scans from the end and removes only the last entry registered for that listener,
                // matched by identity.
                for (int n = dispatcher.listeners.size() - 1; n >= 0; --n) {
                    ListenerEntry h = (ListenerEntry) dispatcher.listeners.get(n);
                    if (h.listener == l) {
                        dispatcher.listeners.remove(n);
                        break;
                    }
                }
            }
        }
    }

    public void schedule() {
        if (handler == null) {
            dirty = true;
            return;
        }
        long now = System.currentTimeMillis();
        deadline = now + 3_000;
        if (pending) {
            return;
        }
        pending = true;

        handler.postDelayed(new DelayedAction(25, this), 3_000);
    }
}
