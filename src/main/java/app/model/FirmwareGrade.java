package app.model;

/**
 * Three firmware grades, with ICON_IDS listing two resource ids and ALL caching values().
 */
public enum FirmwareGrade {
    FirmwareGradeRegular,
    FirmwareGradeExtended,
    FirmwareGradeExtendedUpgrade;

    public static final int[] ICON_IDS = {2131820976, 2131820974};
    public static final FirmwareGrade[] ALL = values();
}
