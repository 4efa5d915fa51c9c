/*
 * Four indicator kinds, NONE to CHECKBOX, that callers choose between.
 */
package app.touch;

public enum IndicatorType {
    NONE,
    ARROW,
    RADIO,
    CHECKBOX
}
