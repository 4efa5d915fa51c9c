/*
 * Inflates a card layout into this frame, requires five child views, and stores them in a
 * FloatBuilder. Setters then update the icon, title, detail text and indicator image through that
 * holder. Only the two-argument constructor calls initViews, so an instance built with the
 * Context-only constructor keeps a null binding, and each setter on it throws
 * NullPointerException.
 */
package veldenia.ambi.core.view;

import app.actions.FloatBuilder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

public class VirtualNodeView extends FrameLayout {

  /**
   * Public and non-final; it stays null until initViews succeeds.
   */
  public FloatBuilder binding;

  public VirtualNodeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  /**
   * Calling this again adds a second inflated copy to the frame and replaces binding with views
   * from the new copy.
   */
  public final void initViews(Context context) {
    View view = LayoutInflater.from(context).inflate(2131493143, this, false);
    addView(view);
    // i holds the id being looked up, so the exception names the first missing view in checking
    // order.
    int i = 2131296388;
    ImageView deviceCardViewCondition = ViewBindings.findChildViewById(view, 2131296388);
    if (deviceCardViewCondition != null) {
      i = 2131296572;
      RoundedImageView deviceCardViewIcon = ViewBindings.findChildViewById(view, 2131296572);
      if (deviceCardViewIcon != null) {
        i = 2131296580;
        TextView deviceCardViewSecondaryText = ViewBindings.findChildViewById(view, 2131296580);
        if (deviceCardViewSecondaryText != null) {
          i = 2131296581;
          final TextView deviceCardViewWarningText
              = ViewBindings.findChildViewById(view, 2131296581);
          if (deviceCardViewWarningText != null) {
            i = 2131297655;
            final ImageView deviceGroupCardViewCheck
                = ViewBindings.findChildViewById(view, 2131297655);
            if (deviceGroupCardViewCheck != null) {
              final ConstraintLayout root = (ConstraintLayout) view;
              this.binding = new FloatBuilder(
                  deviceCardViewCondition,
                  deviceCardViewIcon,
                  deviceCardViewSecondaryText,
                  deviceCardViewWarningText,
                  deviceGroupCardViewCheck,
                  6);
              return;
            }
          }
        }
      }
    }
    // getResourceName turns the numeric id into its resource name for the message.
    String resourceName = view.getResources().getResourceName(i);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  /**
   * setColorFilter(int) tints the drawable with SRC_ATOP mode. GONE, unlike INVISIBLE, also
   * removes the indicator from layout.
   */
  public final void setIconImage(Drawable image, @ColorInt int tintColor, boolean visible) {
    ((ImageView) binding.indicator).setImageDrawable(image);
    ((ImageView) binding.indicator).setColorFilter(tintColor);
    ((ImageView) binding.indicator).setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public void setDetailColor(@ColorInt int color) {
    ((TextView) binding.detail).setTextColor(color);
  }

  public void setDetailText(String text) {
    ((TextView) binding.detail).setText(text);
  }

  public void setIcon(Bitmap icon) {
    ((RoundedImageView) binding.icon).setImageBitmap(icon);
  }

  public void setTitleColor(@ColorInt int color) {
    ((TextView) binding.title).setTextColor(color);
  }

  public void setTitleText(String text) {
    ((TextView) binding.title).setText(text);
  }

  /**
   * This constructor does not call initViews, so binding stays null here.
   */
  public VirtualNodeView(Context context) {
    super(context);
  }
}
