package slider;

import android.widget.SeekBar;
import android.widget.TextView;

import java.util.function.Function;

import veldenia.ambi.pages.SliderController;
import veldenia.ambi.ui.main.control.renderer.SliderControlRenderer;

/**
 * The seek bar of a slider row: its progress over its maximum is the value. While the user drags,
 * the value text follows and the value goes to the controller; the last value is sent again when
 * the drag ends.
 */
public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final SliderControlRenderer renderer;
    public final Function valueFormatter;
    public final SliderController controller;

    public SeekBarListener(SliderControlRenderer renderer, Function valueFormatter, SliderController controller) {
        this.renderer = renderer;
        this.valueFormatter = valueFormatter;
        this.controller = controller;
    }

    private static float fraction(SeekBar seekBar) {
        return seekBar.getMax() > 0 ? seekBar.getProgress() / (float) seekBar.getMax() : 0f;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        float value = fraction(seekBar);
        if (this.valueFormatter != null) {
            ((TextView) this.renderer.binding.extra).setText((String) this.valueFormatter.apply(value));
        }
        if (this.controller != null) {
            this.controller.applyValue(value);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Keeps the list from scrolling while the thumb is dragged.
        seekBar.getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seekBar.getParent().requestDisallowInterceptTouchEvent(false);
        if (this.controller != null) {
            this.controller.applyValue(fraction(seekBar));
        }
    }
}
