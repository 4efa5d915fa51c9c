package app.expression;

import java.io.Serializable;

/** A value in a cron field: a number or a special character. Renders as its cron text. */
public abstract class FieldValue implements Serializable {
}
