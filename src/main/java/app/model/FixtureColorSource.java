/*
 * Names three colour sources, with ALL caching the constant array.
 */
package app.model;

public enum FixtureColorSource {
    FixtureColorSourceTemperature,
    FixtureColorSourceRGB,
    FixtureColorSourceXYB;

    public static final FixtureColorSource[] ALL = values();
}
