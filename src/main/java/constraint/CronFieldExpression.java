package constraint;

import java.util.Map;
import java.util.Set;

import com.cronutils.model.field.constraint.FieldConstraints;
import com.cronutils.model.field.value.SpecialChar;

/**
 * The constraints of one cron field (name and value mappings, special characters, range), as
 * the cron library checks expressions against them.
 */
public final class CronFieldExpression extends FieldConstraints {
    public CronFieldExpression(Map<String, Integer> stringMapping, Map<Integer, Integer> intMapping, Set<SpecialChar> specialChars, int startRange, int endRange, boolean strictRange) {
        super(stringMapping, intMapping, specialChars, startRange, endRange, strictRange);
    }
}
