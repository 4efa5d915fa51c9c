/*
 * Names the two horizontal sides, left and right.
 */
package app.log;

public enum Side {
    LEFT,
    RIGHT
}
