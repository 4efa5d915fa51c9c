/*
 * Adds nothing to ControlActionEditPage; it exists as a separate page type.
 */
package veldenia.ambi.pages;

public class DefaultPage extends ControlActionEditPage {

}
