/*
 * Comma-separated list of cron fields: accept walks the list and then each element, and asString
 * joins the elements' own text.
 */
package app.cron;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import app.visitor.DeviceNameSource;

public final class CronList extends CronField {
    public final ArrayList expressions = new ArrayList();

    @Override // app.cron.CronField
    public final CronField accept(DeviceNameSource deviceNameSource) {
        deviceNameSource.visit(this);
        // Iterates a read-only view, so elements are visited in list order, each after the list
        // itself, and nested lists are walked depth first.
        for (Iterator iterator = Collections.unmodifiableList(this.expressions).iterator(); iterator.hasNext(); ) {
            CronField cronField = (CronField) iterator.next();
            cronField.accept(deviceNameSource);
        }
        return this;
    }

    @Override // app.cron.CronField
    public final String asString() {
        StringBuilder sb = new StringBuilder();
        // Appends all but the last element with a trailing comma, then the last alone, so elements
        // rendering "1", "2" and "5" give "1,2,5" and an empty list gives an empty string.
        for (int i = 0; i < this.expressions.size() - 1; i++) {
            sb.append(((CronField) this.expressions.get(i)).asString());
            sb.append(",");
        }
        ArrayList arrayList = this.expressions;
        if (arrayList.size() > 0) {
            sb.append(((CronField) arrayList.get(arrayList.size() - 1)).asString());
        }
        return sb.toString();
    }
}
