/*
 * Choreographer frame callback that advances every registered spring animation by the time since
 * its last frame. On the first frame it only records the time. Animations whose start time is
 * still ahead are skipped. When an animation reaches rest or a pending start, it is snapped to its
 * target, its slot is nulled, and its end listeners run. After the pass, null slots are compacted,
 * and another frame is posted while any animation remains.
 */
package app.animation;

import android.os.SystemClock;
import android.view.Choreographer;

import app.messaging.GenericItemBinding;

import swipe.TaggedWrapper;

import app.values.FloatPair;

import java.util.ArrayList;

import androidx.collection.SimpleArrayMap;

public final class SpringFrameCallback implements Choreographer.FrameCallback {
    public final GenericItemBinding owner;

    public SpringFrameCallback(GenericItemBinding genericItemBinding) {
        this.owner = genericItemBinding;
    }

    @Override // android.view.Choreographer.FrameCallback
    public final void doFrame(long frameTimeNanos) {
        // The handler is reached through the owner's wrapper value. The getClass calls only force
        // a null check.
        TaggedWrapper taggedWrapper = (TaggedWrapper) this.owner.wrapper;
        taggedWrapper.getClass();
        // This reading is the frame time used for deltas and lastUpdateTime. The second reading is
        // used only to compare against start times.
        long uptimeMillis = SystemClock.uptimeMillis();
        AnimationHandler animationHandler = (AnimationHandler) taggedWrapper.value;
        animationHandler.getClass();
        long uptimeMillis2 = SystemClock.uptimeMillis();
        int index = 0;
        // The loop indexes by position and re-reads size on each pass, because finished entries
        // are nulled in place during the loop, never removed.
        while (true) {
            ArrayList arrayList = animationHandler.callbacks;
            if (index >= arrayList.size()) {
                break;
            }
            DynamicAnimation dynamicAnimation = (DynamicAnimation) arrayList.get(index);
            if (dynamicAnimation != null) {
                SimpleArrayMap simpleArrayMap = animationHandler.startTimes;
                Long l4 = (Long) simpleArrayMap.getOrDefault(dynamicAnimation, null);
                boolean finished = true;
                // An animation whose start time is not yet in the past is left untouched this
                // frame. Once its time has passed, its entry is dropped and it steps normally.
                if (l4 == null || l4.longValue() < uptimeMillis2) {
                    if (l4 != null) {
                        simpleArrayMap.remove(dynamicAnimation);
                    }
                    long lastUpdateTime = dynamicAnimation.lastUpdateTime;
                    // A zero lastUpdateTime means there is no previous frame. The value is applied
                    // as is, and stepping starts on the next frame.
                    if (lastUpdateTime == 0) {
                        dynamicAnimation.lastUpdateTime = uptimeMillis;
                        dynamicAnimation.applyValue(dynamicAnimation.value);
                    } else {
                        long deltaT = uptimeMillis - lastUpdateTime;
                        dynamicAnimation.lastUpdateTime = uptimeMillis;
                        boolean atRest = false;
                        // A pending start jumps straight to the final position with zero velocity.
                        // finished stays true, so the animation ends on this same frame.
                        if (dynamicAnimation.startPending) {
                            float pendingTarget = dynamicAnimation.pendingTarget;
                            if (pendingTarget != Float.MAX_VALUE) {
                                dynamicAnimation.spring.finalPosition = pendingTarget;
                                dynamicAnimation.pendingTarget = Float.MAX_VALUE;
                            }
                            dynamicAnimation.value = (float) dynamicAnimation.spring.finalPosition;
                            dynamicAnimation.velocity = 0.0f;
                            dynamicAnimation.startPending = false;
                        } else {
                            if (dynamicAnimation.pendingTarget != Float.MAX_VALUE) {
                                SpringForce springForce = dynamicAnimation.spring;
                                double value = dynamicAnimation.value;
                                float startVelocity = dynamicAnimation.velocity;
                                // A target change in mid-flight is split across the interval. The
                                // spring runs half of deltaT toward the old target, then half
                                // toward the new one. For a 17 ms frame, each half is 8 ms, so 1
                                // ms is dropped by integer division.
                                long halfDeltaT = deltaT / 2;
                                FloatPair computeState = springForce.computeState(value, startVelocity, halfDeltaT);
                                SpringForce springForce2 = dynamicAnimation.spring;
                                springForce2.finalPosition = dynamicAnimation.pendingTarget;
                                dynamicAnimation.pendingTarget = Float.MAX_VALUE;
                                // The first result's fields are read as arguments before this call
                                // overwrites the shared output pair.
                                FloatPair computeState2 = springForce2.computeState(computeState.first, computeState.second, halfDeltaT);
                                dynamicAnimation.value = computeState2.first;
                                dynamicAnimation.velocity = computeState2.second;
                            } else {
                                FloatPair computeState3 = dynamicAnimation.spring.computeState(dynamicAnimation.value, dynamicAnimation.velocity, deltaT);
                                dynamicAnimation.value = computeState3.first;
                                dynamicAnimation.velocity = computeState3.second;
                            }
                            // Clamps the value into ±Float.MAX_VALUE.
                            float max = Math.max(dynamicAnimation.value, -Float.MAX_VALUE);
                            dynamicAnimation.value = max;
                            float min = Math.min(max, Float.MAX_VALUE);
                            dynamicAnimation.value = min;
                            float velocity = dynamicAnimation.velocity;
                            SpringForce springForce3 = dynamicAnimation.spring;
                            springForce3.getClass();
                            boolean slowEnough = Math.abs(velocity) < springForce3.velocityThreshold;
                            // Rest requires both tests at once: close enough to the target and
                            // slow enough.
                            if (Math.abs(min - ((float) springForce3.finalPosition)) < springForce3.positionThreshold && slowEnough) {
                                atRest = true;
                            }
                            if (atRest) {
                                dynamicAnimation.value = (float) dynamicAnimation.spring.finalPosition;
                                dynamicAnimation.velocity = 0.0f;
                                finished = true;
                            } else {
                                finished = false;
                            }
                        }
                        // Clamps again so the pending-start path is bounded too.
                        float min2 = Math.min(dynamicAnimation.value, Float.MAX_VALUE);
                        dynamicAnimation.value = min2;
                        dynamicAnimation.value = Math.max(min2, -Float.MAX_VALUE);
                        dynamicAnimation.applyValue(dynamicAnimation.value);
                        if (finished) {
                            dynamicAnimation.active = false;
                            // Removal goes through this thread's handler, which is created here if
                            // missing.
                            ThreadLocal threadLocal = AnimationHandler.instance;
                            if (threadLocal.get() == null) {
                                threadLocal.set(new AnimationHandler());
                            }
                            AnimationHandler animationHandler2 = (AnimationHandler) threadLocal.get();
                            animationHandler2.startTimes.remove(dynamicAnimation);
                            ArrayList arrayList2 = animationHandler2.callbacks;
                            int indexOf = arrayList2.indexOf(dynamicAnimation);
                            if (indexOf >= 0) {
                                // The slot is nulled rather than removed, so the outer loop's
                                // indices stay valid. needsCleanup triggers compaction after the
                                // loop.
                                arrayList2.set(indexOf, null);
                                animationHandler2.needsCleanup = true;
                            }
                            dynamicAnimation.lastUpdateTime = 0L;
                            dynamicAnimation.started = false;
                            // Each non-null end listener receives the snapped final value and
                            // velocity.
                            for (int i = 0; i < dynamicAnimation.endListeners.size(); i++) {
                                ArrayList arrayList3 = dynamicAnimation.endListeners;
                                if (arrayList3.get(i) != null) {
                                    ((DynamicAnimation.OnAnimationEndListener) arrayList3.get(i)).onAnimationEnd(dynamicAnimation, false, dynamicAnimation.value, dynamicAnimation.velocity);
                                }
                            }
                            ArrayList endListeners = dynamicAnimation.endListeners;
                            // Null listener slots are removed back to front, so each removal does
                            // not shift entries not yet visited.
                            for (int j = endListeners.size() - 1; j >= 0; j--) {
                                if (endListeners.get(j) == null) {
                                    endListeners.remove(j);
                                }
                            }
                        }
                    }
                }
            }
            index++;
        }
        if (animationHandler.needsCleanup) {
            ArrayList arrayList4 = animationHandler.callbacks;
            for (int size = arrayList4.size() - 1; size >= 0; size--) {
                if (arrayList4.get(size) == null) {
                    arrayList4.remove(size);
                }
            }
            animationHandler.needsCleanup = false;
        }
        // Another frame is requested only while animations remain. The scheduler is built around
        // commitRunnable on first need.
        if (animationHandler.callbacks.size() > 0) {
            if (animationHandler.frameScheduler == null) {
                animationHandler.frameScheduler = new GenericItemBinding(animationHandler.commitRunnable);
            }
            GenericItemBinding genericItemBinding = animationHandler.frameScheduler;
            SpringFrameCallback springFrameCallback = (SpringFrameCallback) genericItemBinding.frameCallback;
            ((Choreographer) genericItemBinding.choreographer).postFrameCallback(springFrameCallback);
        }
    }
}
