package app.value;

import app.expression.FieldValue;

/** A special character standing as a value in a cron field. */
public final class SpecialCharValue extends FieldValue {
    public final SpecialChar value;

    public SpecialCharValue(SpecialChar value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SpecialCharValue && ((SpecialCharValue) other).value == this.value;
    }

    @Override
    public int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public String toString() {
        return this.value.toString();
    }
}
