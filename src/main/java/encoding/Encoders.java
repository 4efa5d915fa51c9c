package encoding;

import ops.PageOp;

/**
 * The encoders a registry falls back on. DEFAULT refuses every value: a type without a
 * registered encoder can't be written.
 */
public final class Encoders {
    public static final PageOp DEFAULT = new PageOp() {
        @Override
        public void apply(Object value, Object entry) {
            throw new IllegalStateException("Couldn't find encoder for type " + (value == null ? "null" : value.getClass().getCanonicalName()));
        }
    };

    private Encoders() {
    }
}
