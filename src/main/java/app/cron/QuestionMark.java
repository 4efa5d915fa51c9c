/*
 * Singleton cron field written as "?"; accept reports it to the visitor and returns the same
 * instance, as it has no child values.
 */
package app.cron;

import app.visitor.DeviceNameSource;

public final class QuestionMark extends CronField {
    public static final QuestionMark INSTANCE = new QuestionMark();

    @Override // app.cron.CronField
    public final CronField accept(DeviceNameSource deviceNameSource) {
        deviceNameSource.visit(this);
        return this;
    }

    @Override // app.cron.CronField
    public final String asString() {
        return "?";
    }

    public final String toString() {
        return "QuestionMark{}";
    }
}
