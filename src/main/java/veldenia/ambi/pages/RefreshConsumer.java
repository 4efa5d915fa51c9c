/*
 * Ignores the value it receives and asks the activity's UI to show the controls for the page's
 * model, passing 2 and null.
 */
package veldenia.ambi.pages;

import java.util.function.Consumer;

import veldenia.ambi.ui.Casa;

public final class RefreshConsumer implements Consumer
{
    public final ControlsPage page;

    public RefreshConsumer(ControlsPage page)
    {
        this.page = page;
    }

    @Override
    public final void accept(Object value)
    {
        ((Casa) page.requireActivity()).ui.showControls(page.model, 2, null);
    }
    
}
