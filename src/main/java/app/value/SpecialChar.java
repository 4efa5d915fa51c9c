package app.value;

/**
 * The special characters of a cron field. SpecialDayField renders by this declaration order: LW
 * first, then L, W, HASH, QUESTION_MARK and NONE (a plain value).
 */
public enum SpecialChar {
    LW,
    L,
    W,
    HASH,
    QUESTION_MARK,
    NONE;

    @Override
    public String toString() {
        switch (this) {
            case HASH:
                return "#";
            case QUESTION_MARK:
                return "?";
            case NONE:
                return "";
            default:
                return name();
        }
    }
}
