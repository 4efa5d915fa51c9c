/*
 * Holds a single shared static array of integer attribute identifiers.
 */
package app.theme;

public abstract class ThemeAttributes {
    public static final int[] themeAttributes = {16843071, 16843072, 2130968744, 2130968745, 2130968746, 2130968748, 2130968749, 2130968750, 2130968895, 2130968896, 2130968898, 2130968899, 2130968901};
}
