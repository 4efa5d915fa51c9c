/*
 * Per-thread bookkeeping for spring animations: registered animations (finished slots nulled and
 * flagged for later compaction), pending start times per animation, and a lazily created frame
 * scheduler.
 */
package app.animation;

import app.messaging.GenericItemBinding;

import swipe.TaggedWrapper;

import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;

public final class AnimationHandler {
    public static final ThreadLocal instance = new ThreadLocal();
    public GenericItemBinding frameScheduler;
    public final SimpleArrayMap startTimes = new SimpleArrayMap();
    public final ArrayList callbacks = new ArrayList();
    public final TaggedWrapper commitRunnable = new TaggedWrapper(22, this);
    public boolean needsCleanup = false;
}
