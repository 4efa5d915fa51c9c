package click;

import android.view.View;

import veldenia.ambi.core.view.HeaderIconButtonView;
import veldenia.ambi.core.view.HeaderTextButtonView;

/**
 * Click on the button of a header view, handed to what the header holds at click time (it changes
 * as rows are bound). Kind 1: a HeaderIconButtonView, whose state gets the header through
 * bindView. Kind 2: a HeaderTextButtonView, whose button listener gets the click. A header
 * holding nothing ignores the click.
 */
public final class ViewClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public ViewClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (this.kind) {
            case 1: {
                HeaderIconButtonView header = (HeaderIconButtonView) this.target;
                if (header.state != null) {
                    header.state.bindView(view, header);
                }
                return;
            }
            case 2: {
                HeaderTextButtonView header = (HeaderTextButtonView) this.target;
                if (header.model != null) {
                    header.model.onClick(view);
                }
                return;
            }
            default:
                throw new IllegalStateException("no click action of kind " + this.kind);
        }
    }
}
