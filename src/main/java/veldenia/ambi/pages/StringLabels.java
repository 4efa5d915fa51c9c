package veldenia.ambi.pages;

/**
 * Names of the DALI-2 diagnostics values (DT52 light source and control gear conditions) as the
 * readers store them, and the labels the DALI pages show for stored keys.
 */
public final class StringLabels {
    /** Light source conditions of memory bank 206, in the order of their status/count pairs. */
    public static final String[] LS_CONDITIONS = {"lamp_failure", "lamp_short_circuit", "lamp_open_circuit", "lamp_thermal_derating", "lamp_thermal_shutdown"};

    /** Control gear conditions of memory bank 205, in the order of their status/count pairs. */
    public static final String[] CG_CONDITIONS = {"gear_failure", "supply_undervoltage", "supply_overvoltage", "power_limitation", "thermal_derating", "thermal_shutdown"};

    private StringLabels() {
    }

    /** The key of light source condition i, or of its counter when count is set. */
    public static String getLsConditionName(int i, boolean count) {
        return conditionName(LS_CONDITIONS, "lamp_condition_", i, count);
    }

    /** The key of control gear condition i, or of its counter when count is set. */
    public static String getCgConditionName(int i, boolean count) {
        return conditionName(CG_CONDITIONS, "gear_condition_", i, count);
    }

    private static String conditionName(String[] names, String prefix, int i, boolean count) {
        String name = i >= 0 && i < names.length ? names[i] : prefix + i;
        return count ? name + "_count" : name;
    }

    /**
     * A label for a stored key without one of its own: words split at '_' and at lower/upper case
     * changes, the first capitalised. "lamp_short_circuit_count" gives "Lamp short circuit count".
     */
    public static String describeKey(String key) {
        if (key == null || key.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        char previous = ' ';
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (c == '_' || c == '.') {
                if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ' ') {
                    sb.append(' ');
                }
            } else {
                if (Character.isUpperCase(c) && Character.isLowerCase(previous) && sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(sb.length() == 0 ? Character.toUpperCase(c) : c);
            }
            previous = c;
        }
        String label = sb.toString().trim();
        return label.isEmpty() ? key : label;
    }
}
