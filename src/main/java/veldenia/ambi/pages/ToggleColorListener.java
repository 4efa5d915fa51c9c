/*
 * Reacts to one ToggleButton on a ConfigPage. When the toggle turns on, its companion label
 * becomes clickable through a ClickDispatcher for the page and the shared GradientDrawable takes
 * one color. When it turns off, the label's click listener is removed and the drawable takes
 * another color. Changes from any other button are ignored.
 */
package veldenia.ambi.pages;

import android.graphics.drawable.GradientDrawable;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

public final class ToggleColorListener
        implements android.widget.CompoundButton.OnCheckedChangeListener {
    public final ConfigPage owner;
    public final ToggleButton toggle;
    public final TextView label;
    public final GradientDrawable background;

    public ToggleColorListener(ConfigPage owner, ToggleButton toggle, TextView label, GradientDrawable background) {
        this.owner = owner;
        this.toggle = toggle;
        this.label = label;
        this.background = background;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {

        ConfigPage homeFragment = this.owner;
        ToggleColorListener toggleColorListener = this;

        // Compared by reference, so only the toggle given to the constructor is handled.
        if (button == this.toggle) {

            TextView textView = toggleColorListener.label;

            byte[] bytes;
            GradientDrawable gradientDrawable;

            if (isChecked) {
                ClickDispatcher clickDispatcher = new ClickDispatcher(12, homeFragment);
                textView.setOnClickListener(clickDispatcher);
                bytes = UiUtils.bytes;
                gradientDrawable = toggleColorListener.background;
                // The color is looked up from the activity's resources on each change rather than
                // cached.
                int i = ((Casa) homeFragment.requireActivity()).getResources().getColor(2131100572, null);
                gradientDrawable.setColor(i);

            } else {

                // Clearing the listener stops label clicks from reaching the page while the toggle
                // is off.
                textView.setOnClickListener(null);

                bytes = UiUtils.bytes;
                gradientDrawable = toggleColorListener.background;
                int i = ((Casa) homeFragment.requireActivity()).getResources().getColor(2131100571, null);
                gradientDrawable.setColor(i);

            }
        }
    }


}
