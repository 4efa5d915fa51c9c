/*
 * Set helpers: a sum of element hashes, and a removeAll that walks whichever side is cheaper.
 */
package app.check;

import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

public abstract class SetUtils {

    /**
     * Null elements add 0 and the int sum wraps on overflow, as the Set.hashCode contract expects.
     */
    public static int hashCodeSum(Set set) {
        Iterator it = set.iterator();
        int sum = 0;
        while (it.hasNext()) {
            Object next = it.next();
            sum += next != null ? next.hashCode() : 0;
        }
        return sum;
    }

    public static boolean removeAll(Set set, Collection collection) {
        Collection another = collection;
        Objects.requireNonNull(another);
        if (another instanceof SetWrapper) {
            another = ((SetWrapper) another).unwrap();
        }
        // The argument is walked when it is not a Set or is no larger than the target. Otherwise
        // the target is walked and matches are dropped through its iterator: a 3-element set
        // against a 10-element set needs three contains calls.
        if (!(another instanceof Set) || another.size() <= set.size()) {
            Iterator it = another.iterator();
            boolean changed = false;
            while (it.hasNext()) {
                changed |= set.remove(it.next());
            }
            return changed;
        }
        Iterator it2 = set.iterator();
        Objects.requireNonNull(another);
        boolean changed2 = false;
        while (it2.hasNext()) {
            if (another.contains(it2.next())) {
                it2.remove();
                changed2 = true;
            }
        }
        return changed2;
    }
}
