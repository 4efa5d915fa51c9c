package app.faceplate;

import java.util.function.Predicate;

import faceplate.FaceplateKey;

/** Kind 0: matches the faceplate whose id is the one given. */
public final class FaceplateIdFilter implements Predicate {
    public final int id;
    public final int kind;

    public FaceplateIdFilter(int id, int kind) {
        this.id = id;
        this.kind = kind;
    }

    @Override
    public boolean test(Object value) {
        if (this.kind == 0) {
            return ((FaceplateKey) value).id == this.id;
        }
        throw new IllegalStateException("unknown filter kind " + this.kind);
    }
}
