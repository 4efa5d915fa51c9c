/*
 * Predicate over map entries that is true when the key equals the boxed deviceId of the unit; both
 * kinds run the same test. Objects.equals needs an Integer key, so a null key or one of another
 * type, such as a Long with the same value, gives false.
 */
package app.pairing;

import veldenia.ambi.util.UiUtils;

import java.util.Map;
import java.util.Objects;

public final class IdMatchPredicate implements java.util.function.Predicate {
    public final app.model.Unit unit;
    public final int kind;

    public IdMatchPredicate(int kind, app.model.Unit unit) {
        this.kind = kind;
        this.unit = unit;
    }

    @Override
    public final boolean test(Object obj) {
        boolean result;
        switch (kind) {
            case 0: {
                Map.Entry entry = (Map.Entry) obj;
                Object key = entry.getKey();
                Integer targetId = unit.deviceId;
                byte[] byteArray = UiUtils.bytes;
                result = Objects.equals(key, targetId);
                break;
            }
            default: {
                Map.Entry entry = (Map.Entry) obj;
                Object key = entry.getKey();
                Integer targetId = unit.deviceId;
                byte[] byteArray = UiUtils.bytes;
                result = Objects.equals(key, targetId);
                break;
            }
        }
        return result;
    }
}
