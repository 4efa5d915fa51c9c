package app.ui.listeners;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.function.Function;

import veldenia.ambi.pages.SliderController;
import veldenia.ambi.ui.main.control.renderer.SliderControlRenderer;

/**
 * A tap on the value text of a slider row (kind 1): the controller asks for a typed value, with the
 * row's title, its current value and the unit hint, formatted by the row's formatter.
 */
public final class SliderTapListener implements View.OnClickListener {
    public final int kind;
    public final SliderControlRenderer renderer;
    public final SliderController controller;
    public final String hint;
    public final Function formatter;

    public SliderTapListener(SliderControlRenderer renderer, SliderController controller, String hint, Function formatter, int kind) {
        this.kind = kind;
        this.renderer = renderer;
        this.controller = controller;
        this.hint = hint;
        this.formatter = formatter;
    }

    @Override
    public void onClick(View view) {
        if (this.controller == null) {
            return;
        }
        CharSequence title = ((TextView) this.renderer.binding.callback).getText();
        SeekBar seekBar = (SeekBar) this.renderer.binding.third;
        float value = seekBar.getMax() > 0 ? seekBar.getProgress() / (float) seekBar.getMax() : 0f;
        this.controller.animateTo(title, value, this.hint, this.formatter);
    }
}
