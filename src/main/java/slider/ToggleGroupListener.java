package slider;

import android.view.View;

import com.google.android.material.button.MaterialButtonToggleGroup;

import veldenia.ambi.pages.ValueChangeHandler;

/**
 * The segment buttons of a slider row: checking a button sends the segment value kept in its tag.
 */
public final class ToggleGroupListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final ValueChangeHandler handler;

    public ToggleGroupListener(ValueChangeHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        if (!isChecked || this.handler == null) {
            return;
        }
        View button = group.findViewById(checkedId);
        if (button != null && button.getTag() instanceof Integer) {
            this.handler.applyValue((Integer) button.getTag());
        }
    }
}
