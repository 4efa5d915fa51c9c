/*
 * A Predicate chosen by kind: kind 0 and any kind other than 1 test whether a FaceplateSpec's key
 * equals the target. Kind 1 tests whether any spec of a FaceplateEntry matches, using a nested
 * kind-2 filter.
 */
package app.model;

import java.util.Objects;
import java.util.function.Predicate;

import faceplate.FaceplateEntry;
import faceplate.FaceplateKey;
import faceplate.FaceplateSpec;

public final class MatchFilter implements Predicate {

    public final int kind;
    public final FaceplateKey target;

    public MatchFilter(FaceplateKey eVar, int i) {
        this.kind = i;
        this.target = eVar;
    }

    @Override
    public final boolean test(Object o) {
        // Passing an object of the wrong class for the kind throws ClassCastException.
        switch (this.kind) {
            case 0:
                FaceplateSpec fixtureRef = (FaceplateSpec) o;
                return Objects.equals(this.target, fixtureRef.key);

            case 1:
                FaceplateEntry entry = (FaceplateEntry) o;
                return entry.specs.stream().anyMatch(new MatchFilter(this.target, 2));

            default:
                FaceplateSpec fixtureRef2 = (FaceplateSpec) o;
                return Objects.equals(fixtureRef2.key, this.target);
        }

    }
}
