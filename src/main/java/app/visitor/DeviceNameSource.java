package app.visitor;

import java.util.ArrayList;

import app.constraint.CronFieldExpression;
import app.cron.CronField;
import app.expression.FieldValue;
import app.value.IntegerValue;
import app.value.SpecialCharValue;

/**
 * Walks a cron field's expression tree (CronField.accept) and checks each value against the
 * field's constraints (expression): numbers in range, special characters allowed. The nodes
 * visited are kept in order.
 */
public class DeviceNameSource {
    public final Object expression;
    public final ArrayList visited = new ArrayList();

    public DeviceNameSource(CronFieldExpression expression) {
        this.expression = expression;
    }

    public void visit(CronField field) {
        this.visited.add(field);
    }

    public void visitValue(FieldValue value) {
        CronFieldExpression constraints = (CronFieldExpression) this.expression;
        if (value instanceof IntegerValue) {
            int number = ((IntegerValue) value).value;
            if (number < constraints.rangeMin || number > constraints.rangeMax) {
                throw new IllegalArgumentException("Value " + number + " not in range [" + constraints.rangeMin + ", " + constraints.rangeMax + "]");
            }
        } else if (value instanceof SpecialCharValue && !constraints.specialChars.contains(((SpecialCharValue) value).value)) {
            throw new IllegalArgumentException("Special character " + value + " not supported");
        }
    }
}
