/*
 * Three edges, with ordinals in declaration order: START 0, END 1, BOTTOM 2.
 */
package app.model;

public enum Edge {
    START,
    END,
    BOTTOM
}
