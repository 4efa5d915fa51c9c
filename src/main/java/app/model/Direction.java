/*
 * Enumerates five direction values: NO, LEFT, RIGHT, UP and DOWN.
 */
package app.model;

public enum Direction {
    NO,
    LEFT,
    RIGHT,
    UP,
    DOWN;

    Direction() {
    }
}
