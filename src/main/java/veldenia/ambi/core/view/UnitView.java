package veldenia.ambi.core.view;

import veldenia.ambi.R;
import app.constants.StyleableAttributes;

import app.model.Edge;

import app.log.DisplayUtils;

import app.recyclerview.SpacingItemDecoration;
import app.recyclerview.RendererAdapter;

import units.UnitBinding;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import veldenia.ambi.pages.MultiHolder;
import veldenia.ambi.ui.main.devices.renderer.DotControlRenderer;
import veldenia.ambi.util.UiUtils;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.util.List;

import app.touch.ScrollTouchListener;

import swipe.TaggedWrapper;

import gesture.DragListenerHolder;

/**
 * Displays a unit with its image, label, count, indicators and controls.
 */
public class UnitView extends FrameLayout {

  public static final int DEFAULT_STATE = 0;

  public final UnitBinding binding;
  public final RendererAdapter adapter;

  /** Creates new instance; parameters are passed from {@link View#View(Context, AttributeSet)}. */
  public UnitView(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.UnitView, 0, 0);
    ta.recycle();

    // The layout is inflated unattached and then added, so the inflated ConstraintLayout is what
    // the binding holds as root.
    View view = LayoutInflater.from(context).inflate(2131493134, this, false);
    addView(view);
    // Before each lookup, i is set to the id being checked, so the exception names the first
    // missing view.
    int i = 2131296397;
    Barrier barrier = ViewBindings.findChildViewById(view, 2131296397);
    if (barrier != null) {
      i = 2131297159;
      TextView count = ViewBindings.findChildViewById(view, 2131297159);
      if (count != null) {
        i = 2131297763;
        TextView bannerText = ViewBindings.findChildViewById(view, 2131297763);
        if (bannerText != null) {
          i = 2131297765;
          CircularProgressIndicator countProgress =
              ViewBindings.findChildViewById(view, 2131297765);
          if (countProgress != null) {
            i = 2131297766;
            ImageView indicator = ViewBindings.findChildViewById(view, 2131297766);
            if (indicator != null) {
              // The inflated root must be a ConstraintLayout. applyPosition clones and applies
              // constraints on it.
              final ConstraintLayout root = (ConstraintLayout) view;
              i = 2131297776;
              ImageView delete = ViewBindings.findChildViewById(view, 2131297776);
              if (delete != null) {
                i = 2131297777;
                RecyclerView details = ViewBindings.findChildViewById(view, 2131297777);
                if (details != null) {
                  i = 2131297783;
                  RoundedImageView image = ViewBindings.findChildViewById(view, 2131297783);
                  if (image != null) {
                    i = 2131297784;
                    FontFitTextView label = ViewBindings.findChildViewById(view, 2131297784);
                    if (label != null) {
                      i = 2131297785;
                      HorizontalControlView level = ViewBindings.findChildViewById(view, 2131297785);
                      if (level != null) {
                        i = 2131297787;
                        VerticalControlView slider = ViewBindings.findChildViewById(view, 2131297787);
                        if (slider != null) {
                          UnitBinding unitBinding = new UnitBinding();
                          unitBinding.count = count;
                          unitBinding.banner = bannerText;
                          unitBinding.progress = countProgress;
                          unitBinding.indicator = indicator;
                          unitBinding.root = root;
                          unitBinding.delete = delete;
                          unitBinding.details = details;
                          unitBinding.image = image;
                          unitBinding.label = label;
                          unitBinding.horizontalControl = level;
                          unitBinding.verticalControl = slider;
                          this.binding = unitBinding;

                          // The adapter is built with DotControlRenderer registered. The value 9
                          // is passed through as given.
                          TaggedWrapper wrapper = new TaggedWrapper(9);
                          wrapper.registerRenderer(DotControlRenderer.class);
                          MultiHolder tagged = wrapper.createRendererRegistry();
                          this.adapter = new RendererAdapter(tagged);
                          // Existing decorations are removed first, so the spacing decoration is
                          // never stacked on an earlier one.
                          DisplayUtils.removeItemDecorations((RecyclerView) binding.details);
                          ((RecyclerView) binding.details).addItemDecoration(new SpacingItemDecoration(context.getResources().getDimensionPixelSize(2131165367)));
                          ((RecyclerView) binding.details).setAdapter(adapter);
                          ((RecyclerView) binding.details).setItemAnimator(null);

                          return;
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    String resourceName = view.getResources().getResourceName(i);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  /**
   * The delete icon's bounds are converted into the parent's coordinates. The parent must be an
   * ancestor of the icon, or the conversion throws IllegalArgumentException. Call this after
   * layout, because before layout the rect is empty.
   */
  public final TouchDelegate createTouchDelegate(ViewGroup parent) {
    Rect delegateArea = new Rect();
    ((ImageView) binding.delete).getDrawingRect(delegateArea);
    parent.offsetDescendantRectToMyCoords((ImageView) binding.delete, delegateArea);
    return new TouchDelegate(delegateArea, (ImageView) binding.delete);
  }

  /** Applies supplied parameters to this instance's image background. */
  public final void setBackgroundStyle(@ColorInt int background, int alpha, int border) {
    // The stroke always uses this resource colour, whatever is passed in. border is the stroke
    // width in pixels, and alpha uses the 0–255 Drawable range.
    @ColorInt int tintColor = UiUtils.getColor(getContext(), 2131099823);
    Drawable backgroundDrawable = ((RoundedImageView) binding.image).getBackground();
    // Any background that is not a GradientDrawable is left unchanged.
    if (backgroundDrawable instanceof GradientDrawable) {
      GradientDrawable gradientDrawable = (GradientDrawable) backgroundDrawable;
      gradientDrawable.setColor(background);
      gradientDrawable.setStroke(border, tintColor);
      gradientDrawable.setAlpha(alpha);
    }
  }

  public final void setTouchHandler(DragListenerHolder holder, boolean clickCapture) {
    // A missing holder or click capture dims the whole view to 0.07 alpha and removes touch
    // handling from the image.
    if (holder == null || clickCapture) {
      setAlpha(0.07F);
      ((RoundedImageView) binding.image).setOnTouchListener(null);
    } else {
      // The holder is re-pointed to this view, so a holder shared by several views ends up tied to
      // the last one set.
      if (holder.view != this) {
        holder.view = this;
      }
      View imageView = (RoundedImageView) binding.image;
      GestureDetector gestureDetector = new GestureDetector(getContext(), holder);
      gestureDetector.setIsLongpressEnabled(true);
      // Touches on the image go through the scroll listener with a long-press-enabled detector.
      // The value 3 is passed through as given.
      imageView.setOnTouchListener(new ScrollTouchListener(this, holder, gestureDetector, 3));
    }
  }

  public final void setBannerVisible(boolean visible) {
    ((TextView) binding.banner).setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public final void setCountVisible(boolean visible) {
    ((TextView) binding.count).setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public final void setDeleteVisible(boolean visible) {
    ((ImageView) binding.delete).setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public final void setHorizontalControlVisible(boolean visible) {
    ((HorizontalControlView) binding.horizontalControl).setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public final void setIndicatorVisible(boolean visible) {
    ((ImageView) binding.indicator).setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public final void setLabelVisible(boolean visible) {
    ((FontFitTextView) binding.label).setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /** {@code true} to show {@link CircularProgressIndicator}, {@code false} to hide it. */
  public final void setProgressVisible(boolean value) {
    ((CircularProgressIndicator) binding.progress).setVisibility(value ? View.VISIBLE : View.GONE);
  }

  public final void setVerticalControlVisible(boolean visible) {
    ((VerticalControlView) binding.verticalControl).setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /** Configures a {@link RecyclerView} sub-view and informs its adapter to apply given items. */
  public final void setItems(List items) {
    // items must not be null, or isEmpty throws. A non-empty list hides the horizontal control. An
    // empty list hides only the details and does not show the control again.
    adapter.submitList(items);
    if (!items.isEmpty()) {
      ((RecyclerView) binding.details).setVisibility(View.VISIBLE);
      ((HorizontalControlView) binding.horizontalControl).setVisibility(View.GONE);
    } else {
      ((RecyclerView) binding.details).setVisibility(View.GONE);
    }
  }

  /** Anchors the given view to the image at the given position. */
  public final void applyPosition(View view, Edge position) {
    // The current constraints are cloned so the other children keep theirs, because applyTo writes
    // back the whole set. view must be a child of root with an id.
    ConstraintSet constraintSet = new ConstraintSet();
    constraintSet.clone((ConstraintLayout) binding.root);
    int imageId = ((RoundedImageView) binding.image).getId();
    // The cases follow Edge ordinals. Sides use ConstraintSet constants: 3 TOP, 4 BOTTOM, 6 START,
    // 7 END. Any other ordinal applies the set unchanged.
    switch (position.ordinal()) {
      // Pins the view to the image's top-start corner. The opposite sides are cleared so the old
      // anchors do not stretch it.
      case 0:
        constraintSet.clear(view.getId(), 4);
        constraintSet.clear(view.getId(), 7);
        constraintSet.connect(view.getId(), 3, imageId, 3);
        constraintSet.connect(view.getId(), 6, imageId, 6);
        break;
      // Pins the view to the image's top-end corner.
      case 1:
        constraintSet.clear(view.getId(), 4);
        constraintSet.clear(view.getId(), 6);
        constraintSet.connect(view.getId(), 3, imageId, 3);
        constraintSet.connect(view.getId(), 7, imageId, 7);
        break;
      // Pins the view to the image's bottom edge. Both start and end are connected, so it is
      // centred horizontally.
      case 2:
        constraintSet.clear(view.getId(), 3);
        constraintSet.connect(view.getId(), 4, imageId, 4);
        constraintSet.connect(view.getId(), 6, imageId, 6);
        constraintSet.connect(view.getId(), 7, imageId, 7);
        break;
    }
    constraintSet.applyTo((ConstraintLayout) binding.root);
  }

  /** Sets a background {@link Drawable} to count {@link TextView}. */
  public void setCountBackground(Drawable background) {
    ((TextView) binding.count).setBackground(background);
  }

  /** Apply supplied {@link Edge} position to this instance's layout. */
  public void setCountPosition(Edge edge) {
    // Edge.BOTTOM uses 22dp and every other edge uses 26dp. Width equals height, so the count area
    // is square.
    float dimension = edge == Edge.BOTTOM ? 22f : 26f;
    int pixels = UiUtils.dpToPx(getContext(), dimension);
    ((TextView) binding.count).setHeight(pixels);
    ((TextView) binding.count).setWidth(pixels);
    // The size is set before positioning, so the constraints apply to the final dimensions.
    applyPosition((TextView) binding.count, edge);
  }

  /** Sets text to count {@link TextView}. */
  public void setCountText(String text) {
    ((TextView) binding.count).setText(text);
  }

  /** Sets text color to count {@link TextView}. */
  public void setCountTextColor(@ColorInt int color) {
    ((TextView) binding.count).setTextColor(color);
  }

  /** Sets delete {@link ImageView}'s icon from the supplied {@link Drawable}. */
  public void setDeleteIcon(Drawable icon) {
    ((ImageView) binding.delete).setImageDrawable(icon);
  }

  /** Sets an {@link View.OnClickListener} to this instance's delete {@link ImageView}. */
  public void setDeleteListener(View.OnClickListener listener) {
    ((ImageView) binding.delete).setOnClickListener(listener);
  }

  /** Apply supplied {@link Edge} position to this instance's layout. */
  public void setDeletePosition(Edge position) {
    applyPosition((ImageView) binding.delete, position);
  }

  /** Sets color to this instance's horizontal level {@link HorizontalControlView}. */
  public void setHorizontalControlColor(@ColorInt int color) {
    ((HorizontalControlView) binding.horizontalControl).setColor(color);
  }

  /** Sets progress level to this instance's horizontal level {@link HorizontalControlView}. */
  public void setHorizontalControlLevel(float level) {
    ((HorizontalControlView) binding.horizontalControl).setLevel(level);
  }

  /** Sets supplied {@link BitmapDrawable} to this instance's image {@link RoundedImageView}. */
  public void setImage(BitmapDrawable drawable) {
    ((RoundedImageView) binding.image).setImageDrawable(drawable);
  }

  /** Set alpha value to this instance's image {@link RoundedImageView}. */
  public void setImageAlpha(int alpha) {
    ((RoundedImageView) binding.image).setImageAlpha(alpha);
  }

  /** Sets the border width of this instance's image {@link RoundedImageView}. */
  public void setImageBorder(float borderSize) {
    ((RoundedImageView) binding.image).setBorderWidth(borderSize);
  }

  /** Sets a color filter to this instance's image {@link RoundedImageView}. */
  public void setImageColor(ColorFilter colorFilter) {
    ((RoundedImageView) binding.image).setColorFilter(colorFilter);
  }

  /** Sets uniform padding on all sides to this instance's image {@link RoundedImageView}. */
  public void setImagePadding(int size) {
    ((RoundedImageView) binding.image).setPadding(size, size, size, size);
  }

  /** Sets an icon from the supplied {@link Drawable} to this instance's indicator {@link ImageView}. */
  public void setIndicatorIcon(Drawable icon) {
    ((ImageView) binding.indicator).setImageDrawable(icon);
  }

  /** Apply supplied {@link Edge} position to this instance's layout. */
  public void setIndicatorPosition(Edge position) {
    applyPosition((ImageView) binding.indicator, position);
  }

  /** Sets label text to this instance's label {@link FontFitTextView}. */
  public void setLabel(String text) {
    ((FontFitTextView) binding.label).setText(text);
  }

  /** Sets alpha value to this instance's label {@link FontFitTextView}. */
  public void setLabelAlpha(float alpha) {
    ((FontFitTextView) binding.label).setAlpha(alpha);
  }

  /** Sets label text color to this instance's label {@link FontFitTextView}. */
  public void setLabelTextColor(@ColorInt int color) {
    ((FontFitTextView) binding.label).setTextColor(color);
  }

  /** Sets progress level to this instance's vertical level {@link VerticalControlView}. */
  public void setVerticalControlLevel(float level) {
    ((VerticalControlView) binding.verticalControl).setLevel(level);
  }

  /** Sets banner text to this instance's banner {@link TextView}. */
  public void setBannerText(String text) {
    ((TextView) binding.banner).setText(text);
  }
}
