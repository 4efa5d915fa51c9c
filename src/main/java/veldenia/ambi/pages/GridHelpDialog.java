/*
 * Shows a dialog overlay holding a scrollable column of rows, each pairing an icon or coloured
 * label with HTML-formatted text, placed over the current page. create must run first, since the
 * row methods, updatePadding and onCreateDialog all use the views it builds; callers then fill
 * contentLayout through addIconRow or addTextRow and call show. Sizing happens in layout
 * callbacks: each row's start view reports its width into maxIconWidth, and the content layout's
 * own layout pass pads the rows so they sit centred. The static isShowing flag and
 * activity.ui.overlayPage together stop a second overlay from opening while one is up.
 */
package veldenia.ambi.pages;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.log.DeviceLog;
import app.model.ThrottledUpdater;
import app.model.Vendor;
import androidx.appcompat.app.AlertDialog;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import android.text.Html;

/**
 * Listens to its own views: taps on the scroll area or content cancel the dialog, and layout
 * changes drive the sizing and centring in onLayoutChange.
 */
public class GridHelpDialog extends androidx.fragment.app.DialogFragment implements View.OnLayoutChangeListener, View.OnClickListener {

   /**
    * Static, so it is shared by every instance. It is set in show and cleared in onStop and onDetach, but only
    * for instances whose scrollView is non-null.
    */
   public static boolean isShowing;

   /**
    * Builds the whole view tree up front; onCreateDialog later takes rootView as the dialog's custom view. Row
    * margin is 6dp, e.g. 12 px at density 2.0.
    */
   public static GridHelpDialog create(Casa casa, BaseScreenFragment page) {
      GridHelpDialog gridHelp = new GridHelpDialog();
      gridHelp.activity = casa;
      gridHelp.sourcePage = page;
      DisplayMetrics displayMetrics = casa.getResources().getDisplayMetrics();
      float density = displayMetrics.density;
      gridHelp.margin = Math.round(density * 6.0f);
      gridHelp.contentLayout = new LinearLayout(gridHelp.activity);
      gridHelp.contentLayout.setOrientation(LinearLayout.VERTICAL);
      gridHelp.scrollView = new ScrollView(gridHelp.activity);
      gridHelp.scrollView.setPadding(0, 0, 0, 0);
      gridHelp.scrollView.addView(gridHelp.contentLayout);
      // fillViewport stretches the content to at least the scroll view's height, so the content's
      // click listener covers the whole visible area even when there are few rows.
      gridHelp.scrollView.setFillViewport(true);
      gridHelp.scrollView.setBackgroundColor(UiUtils.getColor(gridHelp.activity, 2131099809));
      gridHelp.scrollView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
      gridHelp.scrollView.setClipToPadding(false);
      // Both the scroll view and the content layout send taps to onClick, so a tap anywhere on the
      // content cancels the dialog.
      gridHelp.scrollView.setOnClickListener(gridHelp);
      gridHelp.contentLayout.setOnClickListener(gridHelp);
      // Runs before any rows exist: it sets the top space from the activity's current decor and,
      // on tablets, from the source page, and registers the content layout's layout listener.
      gridHelp.updatePadding();
      // One match-parent, zero-margin params object is wrapped in the params class of each parent,
      // because a view's layout params must match the class of its parent.
      ViewGroup.MarginLayoutParams noMarginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      noMarginLayoutParams.setMargins(0, 0, 0, 0);
      gridHelp.contentLayout.setLayoutParams(new FrameLayout.LayoutParams(noMarginLayoutParams));
      gridHelp.scrollView.setLayoutParams(new FrameLayout.LayoutParams(noMarginLayoutParams));
      // hasFooter decides the root. With it, rootView is a RelativeLayout holding the scroll view,
      // a close label and, for one vendor value, an icon; without it, rootView is the scroll view
      // itself.
      if (gridHelp.activity.appMode.brand.hasFooter) {
         // Scroll content with a close label pinned to the bottom
         RelativeLayout relativeLayout = new RelativeLayout(gridHelp.activity);
         relativeLayout.setLayoutParams(new FrameLayout.LayoutParams(noMarginLayoutParams));
         RelativeLayout.LayoutParams relativeLayourMatchParent2 = new RelativeLayout.LayoutParams(noMarginLayoutParams);
         relativeLayourMatchParent2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
         // The scroll view's params are replaced with RelativeLayout params because it now sits
         // inside a RelativeLayout.
         gridHelp.scrollView.setLayoutParams(relativeLayourMatchParent2);
         relativeLayout.addView(gridHelp.scrollView);
         TextView textView = new TextView(gridHelp.activity);
         textView.setTextColor(UiUtils.getColor(gridHelp.activity, 2131099808));
         textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
         textView.setText(2131820591);
         textView.setOnClickListener(new ClickDispatcher(8, gridHelp));
         RelativeLayout.LayoutParams relativeLayourWrapContent2 = new RelativeLayout.LayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
         relativeLayourWrapContent2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
         relativeLayourWrapContent2.addRule(RelativeLayout.CENTER_HORIZONTAL);
         // 16dp of padding on every side of the close label, e.g. 32 px at density 2.0, enlarges
         // its touch area.
         int closePadding = Math.round(density * 16.0f);
         textView.setPadding(closePadding, closePadding, closePadding, closePadding);
         textView.setLayoutParams(relativeLayourWrapContent2);
         relativeLayout.addView(textView);
         if (gridHelp.activity.appMode.vendor == Vendor.Occhio) {
            int padding = Math.round(density * 8.0f);
            ImageView imageView = new ImageView(gridHelp.activity);
            Drawable mutate = UiUtils.getDrawable(gridHelp.activity, 2131231013).mutate();
            mutate.setColorFilter(UiUtils.tint);
            imageView.setImageDrawable(mutate);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The icon's top margin is the top of the visible display frame, so it starts below
            // whatever system decoration covers the top of the window.
            layoutParams2.topMargin = getDecorTop(gridHelp.activity);
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_END);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setLayoutParams(layoutParams2);
            relativeLayout.addView(imageView);
         }
         gridHelp.rootView = relativeLayout;
      } else {
         gridHelp.rootView = gridHelp.scrollView;
      }
      return gridHelp;
   }

   /**
    * The widest row start view seen so far; it is applied as every row's minimum start width so
    * the text columns line up.
    */
   public int maxIconWidth;
   public int margin;
   public Casa activity;
   public LinearLayout contentLayout;
   public ScrollView scrollView;
   public BaseScreenFragment sourcePage;
   public View rootView;
   /**
    * 0 means unset. When non-zero, onLayoutChange turns off the window dim and paints rootView
    * with this colour instead.
    */
   public int backgroundColor;

   /**
    * Pads contentLayout so the rows clear the top decor and, on tablets, sit over the source page
    * or in a centred column. Returns early when scrollView is null. The layout listener is
    * registered here, and onLayoutChange removes it on its first callback.
    */
   public final void updatePadding() {
      if (scrollView == null) { return; }
      DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
      contentLayout.addOnLayoutChangeListener(this);
      if (activity.isTabletLayout()) {
         // On tablets the help is placed over the view of the page it belongs to
         BaseScreenFragment page = sourcePage;
         if (page != null) {
            View pageView = page.getView();
            if (pageView != null) {
               // For a MorePage, the content starts to the right of a strip as wide as the page
               // view and below the page's visible top.
               if (page instanceof MorePage) {
                  Rect rect = new Rect();
                  pageView.getGlobalVisibleRect(rect);
                  contentLayout.setPadding(pageView.getWidth(), rect.top, 0, 0);
                  return;
               }
               // A nested page gets padding equal to the distance from each screen edge to its
               // visible rect, so the rows cover only that page. E.g. a rect from 100,50 to
               // 700,900 on a 1200x1000 screen gives padding 100, 50, 500, 100.
               if (page.isNested()) {
                  View nestedView = sourcePage.getView();
                  if (nestedView != null) {
                     Rect rect = new Rect();
                     nestedView.getGlobalVisibleRect(rect);
                     contentLayout.setPadding(rect.left, rect.top, displayMetrics.widthPixels - rect.right, displayMetrics.heightPixels - rect.bottom);
                     return;
                  }
               }
               // A page that has a view but is neither a MorePage nor nested keeps whatever
               // padding was set before.
               return;
            }
         }
         // With no source page or page view, the rows sit in a centred column 60% of the screen
         // wide: 1280 px gives a 768 px column and an indent of 256 px on each side.
         int widthPixels = displayMetrics.widthPixels;
         int tabletParentIndent = (widthPixels - Math.round(widthPixels * 0.6f)) / 2;
         contentLayout.setPadding(tabletParentIndent, getTopSpace(activity), tabletParentIndent, 0);
      } else {
         contentLayout.setPadding(0, getTopSpace(activity), 0, 0);
      }
   }

   /**
    * The drawable is mutated before filtering so the colour filter does not reach other users of
    * the same resource; a null filter leaves its colours as they are.
    */
   public final void addIconRow(int drawableRes, int textRes, LightingColorFilter lightingColorFilter) {
      ImageView imageView = new ImageView(activity);
      Drawable mutate = UiUtils.getDrawable(activity, drawableRes).mutate();
      if (lightingColorFilter != null) { mutate.setColorFilter(lightingColorFilter); }
      imageView.setImageDrawable(mutate);
      LinearLayout linearLayout = new LinearLayout(activity);
      linearLayout.addView(imageView);
      linearLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
      addRow(linearLayout, textRes);
   }

   /**
    * Appends one horizontal row of at least 50dp: the given view at index 0, then the
    * HTML-rendered text at index 1, sharing one params object with the margin on every side.
    * onLayoutChange relies on this order and casts every child of contentLayout to LinearLayout,
    * so contentLayout must hold only rows built here.
    */
   public final void addRow(View view, int textRes) {
      LinearLayout linearLayout = new LinearLayout(activity);
      linearLayout.setOrientation(LinearLayout.HORIZONTAL);
      linearLayout.setMinimumHeight(Math.round(activity.getResources().getDisplayMetrics().density * 50.0f));
      int rowMargin = this.margin;
      ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
      marginLayoutParams.setMargins(rowMargin, rowMargin, rowMargin, rowMargin);
      LinearLayout.LayoutParams linearLayoutLayoutParams = new LinearLayout.LayoutParams(marginLayoutParams);
      view.setLayoutParams(linearLayoutLayoutParams);
      TextView textView = new TextView(activity);
      // Flag 0 is Html.FROM_HTML_MODE_LEGACY.
      textView.setText(Html.fromHtml(UiUtils.getString(activity, textRes), 0));
      textView.setLayoutParams(linearLayoutLayoutParams);
      textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
      view.addOnLayoutChangeListener(this);
      linearLayout.addView(view);
      linearLayout.addView(textView);
      this.contentLayout.addView(linearLayout);
   }

   /**
    * Builds a row whose start cell is a label text, end-aligned like the icon cells.
    */
   public final void addTextRow(int labelRes, int textRes) {
      TextView textView = new TextView(activity);
      textView.setText(labelRes);
      // In the colour of the page bar's words, which the label stands for.
      textView.setTextColor(UiUtils.getColor(activity, 2131100488));
      textView.setAllCaps(false);
      textView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
      addRow(textView, textRes);
   }

   @Override
   public final Dialog onCreateDialog(Bundle bundle) {
      DeviceLog.info(this + " onCreateDialog");
      // rootView may already have a parent, and a view can have only one, so it is detached before
      // it becomes the dialog's view.
      if (rootView.getParent() instanceof ViewGroup) { ((ViewManager) rootView.getParent()).removeView(rootView); }
      AlertDialog.Builder builder = new AlertDialog.Builder(activity, 2131887257);
      // Back does not cancel the dialog, and neither does a touch outside it; taps routed to
      // onClick cancel it.
      builder.setCancelable(false);
      AlertDialog create = builder.create();
      View customView = this.rootView;
      // Zero spacing keeps AlertDialog from insetting the custom view.
      create.setView(customView, 0, 0, 0, 0);
      Window window = create.getWindow();
      // FLAG_FORCE_NOT_FULLSCREEN keeps the system decorations such as the status bar shown while
      // the dialog is up.
      if (window != null) { window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); }
      if (scrollView == null) {
         create.getWindow().setWindowAnimations(2131887259);
         create.getWindow().setSoftInputMode(32 | 2);
      }
      create.setCanceledOnTouchOutside(false);
      return create;
   }

   @Override
   public final void show(androidx.fragment.app.FragmentManager fragmentManager, String tag) {
      // Nothing is shown while the activity is finishing or destroyed, and no overlay markers are
      // claimed.
      if (activity.isFinishingOrDestroyed()) {
         return;
      }
      DeviceLog.info(this + " show");
      if (scrollView != null) {
         // Only one overlay may be shown at a time
         if (isShowing) {
            return;
         }
         UI ui = activity.ui;
         if (ui.overlayPage != null) {
            return;
         }
         // Both markers are claimed before showing. onStop and onDetach each release them, so either
         // teardown path frees the slot.
         isShowing = true;
         ui.overlayPage = this;
      }
      UiUtils.showDialogFragment(this, fragmentManager, tag);
   }

   @Override
   public final void onClick(View view) {
      DeviceLog.info(this + " onClick view=" + view);
      Dialog dialog = this.getDialog();
      // Checking isAdded and a non-null dialog means a tap arriving after teardown does nothing.
      if (isAdded() && dialog != null) { dialog.cancel(); }
   }

   @Override
   public final void onConfigurationChanged(Configuration configuration) {
      super.onConfigurationChanged(configuration);
      final GridHelpDialog self = this;
      // The follow-up work runs 100 ms later on ThrottledUpdater.handler through PostedRunnable
      // with code 1, not inside the configuration callback.
      ThrottledUpdater.handler.postDelayed(new PostedRunnable(self, 1), 100L);
   }

   /**
    * Returns, in pixels, the top edge of the part of the window not covered by system decorations.
    */
   public static int getDecorTop(Casa casa) {
      Rect rect = new Rect();
      Window window = casa.getWindow();
      window.getDecorView().getWindowVisibleDisplayFrame(rect);
      DeviceLog.info("DecorViewRect: " + rect);
      return rect.top;
   }

   /**
    * Adds the height of the action bar reached through ui.splashScreen when splashScreen is set,
    * e.g. a decor top of 63 and a bar height of 147 give 210.
    */
   public static int getTopSpace(Casa casa) {
      int topSpace;
      if (casa.ui.splashScreen == null) {
         topSpace = getDecorTop(casa);
      } else {
         int actionbarHeight = casa.ui.splashScreen.ownerHelper.actionBar.getHeight();
         topSpace = getDecorTop(casa) + actionbarHeight;
      }
      DeviceLog.info("getTopSpace: " + topSpace);
      return topSpace;
   }

   @Override
   public final void onCreate(Bundle bundle) {
      // super.onCreate gets null instead of the saved bundle, so fragment state saved earlier is
      // not restored.
      super.onCreate(null);
   }

   @Override
   public final void onStop() {
      super.onStop();
      if (scrollView != null) { isShowing = false; activity.ui.overlayPage = null; }
   }

   @Override
   public final void onDetach() {
      DeviceLog.info(this + " onDetach");
      super.onDetach();
      if (scrollView != null) {
         isShowing = false;
         activity.ui.overlayPage = null;
      } else if (rootView.getTag() instanceof View.OnClickListener) {
         UiUtils.post(1, activity, new PostedRunnable(this, 0));
      }
   }

   @Override
   public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
      // The listener is removed on the first callback from any view, so each view is handled once
      // per registration.
      view.removeOnLayoutChangeListener(this);
      Dialog dialog = this.getDialog();
      UiUtils.setupDialog(dialog, this);
      if (backgroundColor != 0) {
         dialog.getWindow().setDimAmount(0f);
         rootView.setBackgroundColor(backgroundColor);
      }
      if (view == contentLayout) {
         // Centre the rows horizontally and the content vertically
         int childCount = contentLayout.getChildCount();
         int contentWidth = 0;
         // contentWidth is the widest row: start view plus text plus four margins, e.g. a start of
         // 120, text of 400 and a margin of 12 give 568. The minimum width set here takes effect
         // on the next layout, not on the widths read now.
         for (int index = 0; index < childCount; index++) {
            LinearLayout linearLayout = (LinearLayout) contentLayout.getChildAt(index);
            linearLayout.getChildAt(0).setMinimumWidth(maxIconWidth);
            int width = linearLayout.getChildAt(0).getWidth();
            int rowWidth = linearLayout.getChildAt(1).getWidth() + width;
            contentWidth = Math.max(contentWidth, this.margin * 4 + rowWidth);
         }
         DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
         int heightPixels = displayMetrics.heightPixels;
         int height = contentLayout.getHeight();
         int paddingTop = contentLayout.getPaddingTop();
         int paddingBottom = contentLayout.getPaddingBottom();
         int paddingStart = contentLayout.getPaddingStart();
         int paddingEnd = contentLayout.getPaddingEnd();
         ViewParent parent = contentLayout;
         int horizontalPadding = 0;
         // Adds up start and end padding of contentLayout and of every ancestor view, so
         // availableWidth is the screen width left over after all of it.
         for (; parent instanceof View; parent = parent.getParent()) {
            View parentView = (View) parent;
            int parentPaddingStart = parentView.getPaddingStart();
            horizontalPadding += parentView.getPaddingEnd() + parentPaddingStart;
         }
         int availableWidth = displayMetrics.widthPixels - horizontalPadding;
         // The surplus is split evenly between the sides: with 1000 available and 568 of content,
         // each side gains 216.
         if (contentWidth < availableWidth) {
            int availableWidthSurplus = (availableWidth - contentWidth) / 2;
            paddingStart += availableWidthSurplus;
            paddingEnd += availableWidthSurplus;
         }
         // Shifts the content by half the gap between screen height and content height, moving
         // padding from bottom to top, with both clamped at 0. E.g. a screen of 2000, content of
         // 1200, paddingTop 100 and paddingBottom 0 give an offset of 400, a top of 500 and a
         // bottom of 0.
         int verticalOffset = (heightPixels - height) / 2;
         int max = Math.max(paddingTop + verticalOffset, 0);
         int max2 = Math.max(paddingBottom - verticalOffset, 0);
         this.contentLayout.setPaddingRelative(paddingStart, max, paddingEnd, max2);
         this.contentLayout.invalidate();
      } else {
         // Row start views only grow maxIconWidth, which the next content pass applies as a
         // minimum width.
         if (view.getWidth() > maxIconWidth) { maxIconWidth = view.getWidth(); }
         if (view.getWidth() > 0) { view.removeOnLayoutChangeListener(this); }
      }
   }
}
