/*
 * Click handler for an EditPage in which the mode picks the action: modes 0 and 1 both empty the
 * page's input field, and any other mode opens the resume hint dialog.
 */
package veldenia.ambi.pages;

import android.view.View;

import veldenia.ambi.R;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import com.google.android.material.textfield.TextInputEditText;

public final class ClearFieldClickListener
    implements View.OnClickListener
{
    public final int mode;
    public final EditPage page;


    public ClearFieldClickListener(EditPage page, int mode) {
        this.mode = mode;
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        // Both clearing cases return early, so only an unmatched mode reaches the hint call below.
        switch (this.mode) {
            case 0: {
                ((TextInputEditText)this.page.binding.input).setText("");
                return;
            }
            case 1: {
                ((TextInputEditText)this.page.binding.input).setText("");
                return;
            }
        }

        EditPage page = this.page;
        // Only the fromStart button gets a listener, a DialogActionListener in mode 0 for this
        // page; fromInactivity is passed null.
        UiUtils.showHint((Casa)page.requireActivity(), "ResumeHint", R.string.hintRegainAccessTitle, R.string.hintRegainAccessDetail, R.string.fromStart, new DialogActionListener(0, page), R.string.fromInactivity, null);
    }
}
