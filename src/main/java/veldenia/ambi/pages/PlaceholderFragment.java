/*
 * Declares PlaceholderFragment as a ControlActionEditPage subclass that adds and overrides
 * nothing.
 */
package veldenia.ambi.pages;

public class PlaceholderFragment extends ControlActionEditPage {}
