/*
 * Callback for the ParameterOption picked from a list; RadioOptionPage keeps one as
 * selectionListener.
 */
package veldenia.ambi.pages;

import app.model.ParameterOption;

public interface OptionSelectionListener {
    void onOptionSelected(ParameterOption parameterOption);
}
