/*
 * Helpers that give a single coroutine context element the lookup, combine and remove behaviour of
 * a context. Each helper compares keys with Intrinsics.areEqual, and a null key or context fails
 * at checkNotNullParameter.
 */
package app.check;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.CoroutineContext.Element;
import kotlin.coroutines.CoroutineContext.Key;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

public abstract class ContextElementsKt {
    public static Element getElementForKey(Element element, Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Returns the element itself only when its key equals the requested key, otherwise null.
        return !Intrinsics.areEqual(element.getKey(), key) ? null : element;
    }

    public static CoroutineContext plusContext(Element element, CoroutineContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (context == EmptyCoroutineContext.INSTANCE) {
            // Adding the empty context changes nothing, so the element alone is the result;
            // otherwise the standard plus lets elements of context replace same-key ones.
            return element;
        }
        return element.plus(context);
    }

    public static CoroutineContext minusElementKey(Element element, Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        if (Intrinsics.areEqual(element.getKey(), key)) {
            // Removing the element's own key leaves nothing, so the shared empty context is
            // returned; any other key leaves the element unchanged.
            return EmptyCoroutineContext.INSTANCE;
        }
        return element;
    }

}
