/*
 * Load states of a fixture: loading, loaded or not found.
 */
package app.model;

public enum FixtureStatus { FixtureStatusLoading, FixtureStatusLoaded, FixtureStatusNotFound }
