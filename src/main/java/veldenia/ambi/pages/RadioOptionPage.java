/*
 * Shows a Parameter's options as radio buttons, with the current option checked. initOptions must
 * run before the page is shown, because loadData and onRefresh read options. The parameter's
 * styles decide what text sits beside each button and whether descriptions get their own footer
 * rows.
 */
package veldenia.ambi.pages;

import android.view.View;

import veldenia.ambi.ui.base.items.RadioButtonItem;
import veldenia.ambi.ui.base.items.SectionFooterItem;
import app.model.Parameter;
import app.model.ParameterOption;

import java.util.ArrayList;
import java.util.LinkedList;

public class RadioOptionPage extends CasaListPage {
    public static final int DEFAULT_ID = 0;
    public Parameter options;
    public ParameterOption selectedOption;
    public OptionSelectionListener selectionListener;
    public boolean valueHidden;
    public boolean showDescriptions;
    public boolean showFooters;

    @Override
    public final void loadData() {
        PageActionBar toolbar = obtainToolbarController();
        if (toolbar != null) {
            toolbar.setTitle(this.options.localizedName());
        }
    }

    @Override
    public final void onRefresh() {
        LinkedList items = new LinkedList<>();
        for (ParameterOption option : (ArrayList<ParameterOption>) this.options.options) {
            // If the value is not hidden, the text is option.value. If it is hidden with
            // descriptions and no footers, the text is the description. Otherwise it is empty,
            // since footers then carry the description: hidden-value plus footer-descriptions
            // gives empty text and one footer per option.
            String value = this.valueHidden ? (!this.showDescriptions || this.showFooters) ? "" : option.getDescription() : option.value;
            // The check uses identity, so selectedOption must be the same instance as the one in
            // options.options.
            items.add(new RadioButtonItem(option.getLabel(), value, -1.0f, option == this.selectedOption, new CallbackAdapter2(14, this)));
            if (this.showFooters) {
                String description = option.getDescription();
                items.add(new SectionFooterItem(description, CasaListPage.idCounter.incrementAndGet()));
            }
        }
        // A closing footer is always added, even when the option list is empty.
        items.add(CasaListPage.newSectionFooter());
        submitItems(items);
    }

    public final void initOptions(Parameter options, ParameterOption selectedOption, OptionSelectionListener selectionListener) {
        boolean showFooters = options.hasStyle("footer-descriptions");
        this.options = options;
        this.selectedOption = selectedOption;
        this.selectionListener = selectionListener;
        this.valueHidden = options.hasStyle("hidden-value");
        this.showFooters = showFooters;
        // footer-descriptions alone is enough to turn showDescriptions on.
        this.showDescriptions = showFooters || options.hasStyle("option-descriptions");
    }

    @Override
    public final void onStart() {
        super.onStart();
        refreshIfVisible();
    }

    @Override
    public final void onClick(View view) {
        if (view.getTag() == "back") {
            hideLoading();
        }
    }
}
