package ops;

/**
 * One step run on a value with its entry (a callback or a chain entry), as the ops in app.chain
 * implement it.
 */
public interface PageOp {
    void apply(Object value, Object entry);
}
