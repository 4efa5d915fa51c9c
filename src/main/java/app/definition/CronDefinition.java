package app.definition;

import java.util.Map;

/** A cron dialect: the definition of each of its fields, by field name. */
public final class CronDefinition {
    public final Map fields;

    public CronDefinition(Map fields) {
        this.fields = fields;
    }
}
