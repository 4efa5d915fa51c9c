/*
 * Base for cron field nodes that accept a DeviceNameSource visitor and render cron text.
 */
package app.cron;

import java.io.Serializable;

import app.visitor.DeviceNameSource;

public abstract class CronField implements Serializable {
    public abstract CronField accept(DeviceNameSource deviceNameSource);

    public abstract String asString();
}
