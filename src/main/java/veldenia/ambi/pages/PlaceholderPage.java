/*
 * Adds nothing to ControlActionEditPage and inherits all of its behavior under a separate class
 * name.
 */
package veldenia.ambi.pages;

public class PlaceholderPage extends ControlActionEditPage {

}
