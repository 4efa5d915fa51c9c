/*
 * A ControlActionEditPage subtype that adds no members of its own.
 */
package veldenia.ambi.pages;

public class ExtraPage extends ControlActionEditPage {}
