package rules;

import com.cronutils.model.field.CronFieldName;
import com.cronutils.model.field.constraint.FieldConstraints;
import com.cronutils.model.field.definition.FieldDefinition;

/**
 * The definition of one cron field, with its name and optional flag readable as fields.
 */
public final class FieldRule extends FieldDefinition {
    public final CronFieldName field;
    public final boolean optional;

    public FieldRule(CronFieldName field, FieldConstraints constraints, boolean optional) {
        super(field, constraints, optional);
        this.field = field;
        this.optional = optional;
    }
}
