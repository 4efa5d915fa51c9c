/*
 * Singleton cron field for "*", matching every value; accept only reports it to the visitor and
 * returns the same instance, since it has no parts.
 */
package app.cron;

import app.visitor.DeviceNameSource;

public final class Always extends CronField {
    public static final Always INSTANCE = new Always();

    @Override // app.cron.CronField
    public final CronField accept(DeviceNameSource deviceNameSource) {
        deviceNameSource.visit(this);
        return this;
    }

    @Override // app.cron.CronField
    public final String asString() {
        return "*";
    }

    public final String toString() {
        return "Always{}";
    }
}
