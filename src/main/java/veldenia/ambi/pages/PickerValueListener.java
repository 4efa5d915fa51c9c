/*
 * Keeps the favourites and broadcasts pickers on NetworkSettingsPage from holding the same value
 * by moving the other picker one step away.
 */
package veldenia.ambi.pages;

import android.widget.NumberPicker;

public final class PickerValueListener implements NumberPicker.OnValueChangeListener {
    public final NetworkSettingsPage page;

    public PickerValueListener(NetworkSettingsPage page) {
        this.page = page;
    }

    // keeps the two pickers from showing the same value
    @Override
    public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        NumberPicker other = page.favoritesPicker;
        int valueToSet;
        // Whichever of the two pickers changed, the other one is the one that gets adjusted.
        if (picker == other) {
            other = page.broadcastsPicker;
        }
        if (newVal == other.getValue()) {
            // If newVal is 3 and the other picker shows 3, it becomes 2; if newVal is 0, the other
            // becomes 1.
            valueToSet = newVal > 0 ? newVal - 1 : newVal + 1;
            other.setValue(valueToSet);
        }
    }
}
