/*
 * DisplayUtils item holding any single value.
 */
package app.log;

public final class ValueItem extends DisplayUtils {
    public final Object value;

    public ValueItem(Object value) {
        this.value = value;
    }
}
