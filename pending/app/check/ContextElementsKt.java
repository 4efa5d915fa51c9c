package app.check;

import context.Context;
import context.ContextOperation;
import context.Element;
import context.EmptyContext;
import context.Key;
import runtime.Checks;

public abstract class ContextElementsKt {
    /**
     * Returns the element itself only when its key equals key; otherwise returns null.
     */
    public static Element getElementForKey(Element element, Key key) {
        Checks.checkNotNullParameter(key, "key");
        return !Checks.areEqual(element.getKey(), key) ? null : element;
    }

    public static Context plusContext(Element element, Context context) {
        Checks.checkNotNullParameter(context, "context");
        // Adding to the empty context gives the element alone, without folding.
        if (context == EmptyContext.INSTANCE) {
            return element;
        }
        return (Context) context.fold(element, ContextOperation.PLUS);
    }

    /**
     * Removing the element's own key leaves the empty context; any other key leaves the element
     * unchanged.
     */
    public static Context minusElementKey(Element element, Key key) {
        Checks.checkNotNullParameter(key, "key");
        if (Checks.areEqual(element.getKey(), key)) {
            return EmptyContext.INSTANCE;
        }
        return element;
    }

}
