/*
 * Renders a slider control row that shows either a segmented button group or a seek bar with two
 * icons and a value label, chosen by whether the item carries tick labels. createView requires
 * seven views and stores six of them with the root in a MessagingHelper. bind reads them back
 * through its fields: callback is the title, second the toggle group, third the seek bar, extra
 * the value label, and first and handler the two icons. Each bind sets the visibility of both
 * modes, so a recycled row shows only its current item's mode.
 */
package veldenia.ambi.ui.main.control.renderer;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import app.ui.listeners.SliderTapListener;

import app.messaging.MessagingHelper;

import slider.ToggleGroupListener;
import slider.SeekBarListener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import app.check.ViewFinder;

import veldenia.ambi.R;
import veldenia.ambi.core.view.FontFitTextView;
import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.pages.SliderController;
import veldenia.ambi.ui.main.control.items.SegmentControlItem;
import veldenia.ambi.ui.main.control.items.SliderControlItem;
import veldenia.ambi.util.UiUtils;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.List;
import java.util.function.Function;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class SliderControlRenderer extends Renderer<SliderControlItem> {
  /**
   * bind casts these fields back to fixed view types, so they must line up with the order of views
   * passed to the constructor in createView.
   */
  public MessagingHelper binding;

  @Override
  public final View createView(final LayoutInflater inflater, final ViewGroup parent) {
    View root = inflater.inflate(2131493110, parent, false);
    int id = R.id.end_icon;
    ImageView endIcon = (ImageView) ViewFinder.find(root, id);
    if (endIcon != null) {
      id = R.id.segmented_buttons;
      MaterialButtonToggleGroup segmentedButtons = (MaterialButtonToggleGroup) ViewFinder.find(root, id);
      if (segmentedButtons != null) {
        id = R.id.seek_bar;
        SeekBar seekBar = (SeekBar) ViewFinder.find(root, id);
        if (seekBar != null) {
          id = R.id.start_icon;
          ImageView startIcon = (ImageView) ViewFinder.find(root, id);
          if (startIcon != null) {
            id = R.id.title_guideline;
            // The guideline is only checked for presence; it is not stored in binding.
            Guideline titleGuideline = (Guideline) ViewFinder.find(root, id);
            if (titleGuideline != null) {
              id = R.id.title_slider;
              TextView titleSlider = (TextView) ViewFinder.find(root, id);
              if (titleSlider != null) {
                id = R.id.value_slider;
                FontFitTextView valueSlider = (FontFitTextView) ViewFinder.find(root, id);
                if (valueSlider != null) {
                  ConstraintLayout result = (ConstraintLayout)root;
                  this.binding = new MessagingHelper(
                          result,
                          endIcon,
                          segmentedButtons,
                          seekBar,
                          startIcon,
                          titleSlider,
                          valueSlider
                  );

                  return result;
                }
              }
            }
          }
        }
      }
    }

    // id is reassigned before every lookup, so the message names the first missing view in lookup
    // order.
    String missingId = root.getResources().getResourceName(id);
    String s = "Missing required view with ID: ".concat(missingId);
    throw new NullPointerException(s);
  }

  @Override
  public final void bind(final ViewHolder holder, final Object object) {
    SliderControlItem item = (SliderControlItem) object;
    String sliderTitle = item.title;
    TextView titleSliderText = (TextView)binding.callback;
    titleSliderText.setText(sliderTitle);
    titleSliderText.setOnClickListener(item.clickListener);

    Function<Float, String> valueFormatter = item.valueFormatter;
    // The row's itemView supplies the Context used to create buttons and read a dimension.
    View root = holder.itemView;
    List<SegmentControlItem> tickLabels = item.tickLabels;
    // A null or empty tick list selects seek-bar mode; any non-empty list, even one with a single
    // entry, selects segmented mode.
    if (tickLabels != null && !tickLabels.isEmpty()) {
      Context context = root.getContext();
      MaterialButtonToggleGroup group = (MaterialButtonToggleGroup)binding.second;
      // Old listeners are cleared first, so the removals and setChecked calls below don't report
      // to a listener from an earlier bind; the new listener is added only after every button is
      // set.
      group.clearOnButtonCheckedListeners();
      // Walks from the last child down so removeViewAt does not shift indices still to be visited;
      // for example, children with ids {a, b, c} and ticks {a, c} lose only b.
      for (int i = group.getChildCount() - 1; i >= 0; i--) {
        int childId = group.getChildAt(i).getId();
        boolean keep = false;
        for (SegmentControlItem tick : tickLabels) {
          if (tick.id == childId) {
            keep = true;
            break;
          }
        }
        if (!keep) {
          group.removeViewAt(i);
        }
      }
      for (SegmentControlItem segmentControl : tickLabels) {
        MaterialButtonToggleGroup segmentedButtons = (MaterialButtonToggleGroup)binding.second;
        MaterialButton button = (MaterialButton) segmentedButtons.findViewById(segmentControl.id);
        // A button is reused by id when it is already in the group and created only for a new
        // tick; new buttons get weight 1 so spare width is shared equally.
        if (button == null) {
          LinearLayout.LayoutParams params
                  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
          button = new MaterialButton(context, null, 2130969344);
          int id = segmentControl.id;
          button.setId(id);
          button.setLayoutParams(params);
          segmentedButtons.addView(button);
        }
        button.setText(segmentControl.title);
        int segmentIndex = segmentControl.segmentIndex;
        // The tag carries segmentIndex, kept separate from the view id used for reuse above.
        button.setTag(segmentIndex);
        boolean selected = segmentControl.selected;
        button.setChecked(selected);
      }
      MaterialButtonToggleGroup segmentedButtons
              = (MaterialButtonToggleGroup)binding.second;
      // Segment mode then hides the seek bar, both icons and the value label; the title stays
      // visible in both modes.
      segmentedButtons.addOnButtonCheckedListener(
              new ToggleGroupListener(item.sliderListener)
      );

      ((SeekBar)binding.third).setVisibility(View.GONE);
      ((ImageView)binding.first).setVisibility(View.GONE);
      ((ImageView)binding.handler).setVisibility(View.GONE);
      ((FontFitTextView)binding.extra).setVisibility(View.GONE);
      ((MaterialButtonToggleGroup)binding.second).setVisibility(View.VISIBLE);
    } else {
      ((SeekBar)binding.third).setVisibility(View.VISIBLE);
      ((ImageView)binding.first).setVisibility(View.VISIBLE);
      ((FontFitTextView)binding.extra).setVisibility(View.VISIBLE);
      ((MaterialButtonToggleGroup)binding.second).setVisibility(View.GONE);
      ((FontFitTextView)binding.extra).setText(valueFormatter.apply(item.value));
      ((FontFitTextView)binding.extra).setBackground(item.icon);

      // In seek-bar mode the value label shows the formatted item.value over item.icon, and a tap
      // on it opens a SliderTapListener built from this renderer, the style, the subtitle and the
      // formatter.
      SliderController sliderStyle = item.sliderStyle;
      FontFitTextView valueSlider = (FontFitTextView)binding.extra;
      valueSlider.setOnClickListener(new SliderTapListener(
              this,
              sliderStyle,
              item.subtitle,
              valueFormatter,
              1
      ));

      // The corner radius is half the resource dimension; for example, 48 px gives a 24 px radius.
      Context context = root.getContext();
      int valueDimension = 2131165367;
      float dimension = UiUtils.getDimension(context, valueDimension);
      dimension /= 2;
      // The bounds of the current drawable are copied before the image is replaced and reapplied
      // afterwards, so the new icon keeps the old size; this needs the end icon to already hold a
      // drawable.
      Rect rect = ((ImageView)binding.first).getDrawable().copyBounds();
      Drawable bitmap = item.endIcon;
      // GradientDrawables are rounded in place, which changes the item's own drawable; bitmaps are
      // wrapped in a new RoundedBitmapDrawable; any other drawable is set without rounding.
      if (bitmap instanceof GradientDrawable) {
        ((GradientDrawable) bitmap).setCornerRadius(dimension);
        ((ImageView)binding.first).setImageDrawable(bitmap);
      } else if (bitmap instanceof BitmapDrawable) {
        BitmapDrawable bitmapDrawable = (BitmapDrawable) bitmap;
        Bitmap directBitmap = bitmapDrawable.getBitmap();
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), directBitmap);
        drawable.setCornerRadius(dimension);
        ((ImageView)binding.first).setImageDrawable(drawable);
      } else {
        ((ImageView)binding.first).setImageDrawable(bitmap);
      }

      ((ImageView)binding.handler).setVisibility(item.enabled
              ? View.VISIBLE
              : View.GONE);

      // This reads back the view's drawable, which in the bitmap case is the new wrapper and not
      // item.endIcon. The seek bar's min and max are then set before its progress, so item.steps
      // is clamped to this item's range rather than the previous one's.
      Drawable directDrawable = ((ImageView)binding.first).getDrawable();
      directDrawable.setBounds(rect);

      ((SeekBar)binding.third).setMin(item.minValue);
      ((SeekBar)binding.third).setMax(item.maxValue);

      ((SeekBar)binding.third).setProgress(item.steps);
      ((SeekBar)binding.third).setOnSeekBarChangeListener(
              new SeekBarListener(this, valueFormatter, sliderStyle)
      );
    }
  }
}
