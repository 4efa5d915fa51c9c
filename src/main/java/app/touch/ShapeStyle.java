/*
 * Two shape styles, ROUND and PLAIN, that callers choose between.
 */
package app.touch;

public enum ShapeStyle {
    ROUND,
    PLAIN
}
