package adapter;

import java.util.List;
import java.util.function.IntPredicate;

/**
 * Accepts an index of the renderer registry whose item class is the class of the item shown.
 */
public final class TypeMatcher implements IntPredicate {
    public final List types;
    public final Class view;

    public TypeMatcher(List types, Class view) {
        this.types = types;
        this.view = view;
    }

    @Override
    public boolean test(int index) {
        return types.get(index) == view;
    }
}
