/*
 * Stand-in for the GraphView library (com.jjoe64:graphview), which no package registry serves.
 * Only what this app calls is here, written from its callers: a plain line graph drawn on a
 * Canvas. Not the library's code.
 */
package com.jjoe64.graphview.series;

/** A point of a series in data units. */
public interface DataPointInterface {
    double getX();

    double getY();
}
