package app.function;

import java.util.function.Function;

import faceplate.FaceplateEntry;

/** Kind 22: a faceplate catalogue entry to the stream of its items (its faceplate pictures). */
public final class FlatMapFunction implements Function {
    public final int kind;

    public FlatMapFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object value) {
        if (this.kind == 22) {
            return ((FaceplateEntry) value).items.stream();
        }
        throw new IllegalStateException("unknown mapping kind " + this.kind);
    }
}
