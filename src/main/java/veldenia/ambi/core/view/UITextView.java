package veldenia.ambi.core.view;

import veldenia.ambi.R;
import app.constants.StyleableAttributes;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import app.ui.text.LineHeightTextView;

import app.ui.handlers.ItemMapper;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/** {@link TextView} with support for UI-specific attributes: small caps. */
public class UITextView extends LineHeightTextView {
  /** Whether small caps are applied to the text. */
  public boolean smallCaps;

  /** Words read from a string resource, separated by ", ". */
  public List<String> words;

  /** Creates new instance. */
  public UITextView(Context context, AttributeSet attrs) {
    // Any text set while the superclass constructor runs still sees smallCaps as false, so it is
    // passed through unchanged.
    super(context, attrs);
    readAttributes(context, attrs);
  }

  /** Reads attributes from given {@code attrs}. */
  public final void readAttributes(Context context, AttributeSet attrs) {
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.UITextView, 0, 0);
    // All caps is applied only after smallCaps is assigned, because the setAllCaps override reads
    // smallCaps.
    boolean allCaps = ta.getBoolean(R.styleable.UITextView_android_textAllCaps, false);
    // When the attribute is absent, the default comes from a boolean resource.
    smallCaps =
        ta.getBoolean(
            R.styleable.UITextView_smallCaps,
            context.getResources().getBoolean(2131034114));
    // The split is on exactly ", ". A string without that separator yields a single-element list.
    words =
        Arrays.asList(context.getResources().getString(2131822245).split(", "));
    ta.recycle();
    setAllCaps(allCaps);
  }

  /** {@inheritDoc} */
  @Override
  public void setAllCaps(boolean allCaps) {
    // All caps stays off while small caps are enabled.
    super.setAllCaps(!smallCaps && allCaps);
  }

  /**
   * @see #setText(CharSequence sequence, TextView.BufferType type)
   */
  public void setSmallCaps(boolean smallCaps) {
    // Only the flag is stored. Existing text and the all-caps state are not reapplied until the
    // next setText or setAllCaps call.
    this.smallCaps = smallCaps;
  }

  /** Maps the text word by word when small caps are enabled. */
  @Override
  public final void setText(CharSequence sequence, TextView.BufferType type) {
    // Null text becomes "". Words are split and rejoined on single spaces. With small caps off,
    // the sequence and its spans pass through untouched.
    sequence =
        smallCaps
            ? (String) Arrays.stream(TextUtils.split(Objects.toString(sequence, ""), " "))
                .map(new ItemMapper(2, this))
                .collect(Collectors.joining(" "))
            : sequence;
    super.setText(sequence, type);
  }

  /**
   * Attributes are not read here, so smallCaps starts false and words stays null.
   */
  public UITextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs);
  }
}
