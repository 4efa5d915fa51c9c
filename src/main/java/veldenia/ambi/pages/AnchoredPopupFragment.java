/*
 * Builds a popup dialog that holds a vertical column of tappable option rows, optionally under a
 * title, and places it next to an anchor view. create assembles the view tree: a full-size
 * RelativeLayout with the option column aligned to its bottom. addOption and addOptionRow fill the
 * column, and showAnchored records the anchor and dismiss callback before showing the fragment.
 * onCreateDialog wraps the prepared root in an AlertDialog, so create must run first. The column's
 * first layout triggers onLayoutChange, which on tablet layouts pads the root so the column sits
 * beside the anchor, with a rotated arrow pointing at it.
 */
package veldenia.ambi.pages;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.log.DeviceLog;
import errors.ErrorLog;
import text.StringFormat;
import androidx.appcompat.app.AlertDialog;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

public class AnchoredPopupFragment extends DialogFragment implements View.OnLayoutChangeListener, View.OnClickListener {
    /**
     * Set by showAnchored; when null the click rect stays empty and the popup is centered instead
     * of anchored.
     */
    public View anchorView;
    public LinearLayout contentLayout;
    public RelativeLayout rootLayout;
    /**
     * Called at most once from onDismiss and then cleared.
     */
    public OnDismissCallback dismissListener;

    /**
     * Returns a popup whose views already exist; onCreateDialog shows rootLayout, so popups must
     * come from here rather than from the bare constructor.
     */
    public static AnchoredPopupFragment create(Casa casa, String titleString) {
        AnchoredPopupFragment popup = new AnchoredPopupFragment();


        ViewGroup.MarginLayoutParams margins = null;
        RelativeLayout.LayoutParams layoutParams = null;
        TextView textView = null;

        popup.contentLayout = new LinearLayout(casa);
        popup.contentLayout.setOrientation(LinearLayout.VERTICAL);
        // Taps on the column's empty area reach onClick, where the tag check fails, so they only
        // cancel the dialog.
        popup.contentLayout.setOnClickListener(popup);
        // Fires once the column is first laid out; onLayoutChange unregisters itself and then
        // positions the popup.
        popup.contentLayout.addOnLayoutChangeListener(popup);
        margins = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        margins.setMargins(0, 0, 0, 0);
        layoutParams = new RelativeLayout.LayoutParams(margins);
        // Without the tablet padding, this leaves the column at the bottom of the full-size root.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        popup.contentLayout.setLayoutParams(layoutParams);

        // A null or empty title adds no row, so the column then holds only options.
        if (!TextUtils.isEmpty(titleString)) {
            // Converts 8dp to whole pixels, rounding to nearest: at density 2.625, 21 + 0.5
            // truncates to 21.
            int padding = (int)(8 * casa.getResources().getDisplayMetrics().density + 0.5f);
            textView = new TextView(casa);
            textView.setText(titleString);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            textView.setTextColor(UiUtils.textColor);
            textView.setPadding(padding, padding, padding, padding);
            popup.contentLayout.addView(textView);
        }

        popup.rootLayout = new RelativeLayout(casa);
        popup.rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        popup.rootLayout.addView(popup.contentLayout);

        return popup;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog alert = new AlertDialog.Builder(requireContext(), 2131887254).create();
        // use the popup layout as the dialog's custom view without any spacing
        RelativeLayout layout = rootLayout;
        // Zero view spacing lets the root's own padding, set in onLayoutChange, decide where the
        // column sits.
        alert.setView(layout, 0, 0, 0, 0);
        alert.setCancelable(true);
        alert.getWindow().setFlags(0x00000800, 0x00000800);
        // Touching outside cancels the dialog just as a row tap does, and onDismiss then runs the
        // callback.
        alert.setCanceledOnTouchOutside(true);

        return alert;
    }

    //
    //	Build menu
    //
    public final void addOption(Casa casa, int nameResId, View.OnClickListener clickListener) {
        String title = UiUtils.getString(casa, nameResId);
        addOptionRow(casa, nameResId, title, clickListener);
    }

    /**
     * Each row is a horizontal layout with an 8dp bottom gap wrapping a full-width, centered
     * TextView; onLayoutChange sums these gaps and zeroes the last one.
     */
    public final void addOptionRow(Casa casa, int textId, String titleString, View.OnClickListener clickListener) {
        LinearLayout optionLayout;
        LinearLayout.LayoutParams linLayoutParams = null;
        TextView optionView = null;

        optionLayout = new LinearLayout(casa);
        optionLayout.setOrientation(LinearLayout.HORIZONTAL);
        int buttonLayoutHeight = (int) (8 * casa.getResources().getDisplayMetrics().density + 0.5f);
        linLayoutParams = new LinearLayout.LayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linLayoutParams.setMargins(0, 0, 0, buttonLayoutHeight);
        optionLayout.setLayoutParams(linLayoutParams);

        // create option TextView which fills whole width
        optionView = new TextView(casa);
        int padding = (int) (8f * casa.getResources().getDisplayMetrics().density + 0.5f);
        optionView.setBackground(UiUtils.loadDrawable(casa.getResources(), 2131230841));
        optionView.setPadding(padding, padding, padding, padding);
        optionView.setText(titleString);
        linLayoutParams = new LinearLayout.LayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        optionView.setLayoutParams(linLayoutParams);
        optionView.setGravity(Gravity.CENTER);

        // Only these two label ids are colored through ErrorLog.applyTint; every other row gets
        // the accent text color.
        if (textId == 2131820670 || textId == 2131821457) {
            ErrorLog.applyTint(casa, 2131099816, null, optionView);
        } else {
            optionView.setTextColor(UiUtils.accentColor);
        }

        // The caller's listener rides in the tag so onClick can cancel the dialog first and then
        // forward the tap; the id lets that listener tell rows apart.
        optionView.setTag(clickListener);
        optionView.setOnClickListener(this);
        optionView.setId(textId);
        optionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

        optionLayout.addView(optionView);
        contentLayout.addView(optionLayout);
    }

    //
    //	Show / hide popup
    //
    public final void showAnchored(Casa casa, String string, View anchor, OnDismissCallback callback) {
        // While an overlay is up or the activity is finishing, nothing is shown and the callback
        // is neither stored nor called.
        if (casa.ui.hasOverlay())
            return;

        if (casa.isFinishingOrDestroyed())
            return;

        anchorView = anchor;
        dismissListener = callback;

        casa.ui.removeOcchioViews();

        // string is the tag the fragment is shown under.
        show(casa.getSupportFragmentManager(), string);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);

        // The help views that showAnchored took out come back with the popup gone, before the
        // callback, which may take them out again for what it opens.
        ((Casa) requireActivity()).ui.reattachViews();

        if (dismissListener != null) {
            dismissListener.onDismiss();
            dismissListener = null;
        }
    }

    @Override
    public final void onClick(View view) {
        // dismiss
        Dialog dialog = this.getDialog();

        // Cancelling first means the row's listener runs with the popup already going away, so it
        // may open another popup or page.
        if (dialog != null)
            dialog.cancel();
        // Only option rows carry a listener tag; the title and the column itself just cancel.
        if ((view instanceof TextView) && (view.getTag() instanceof View.OnClickListener))
            ((View.OnClickListener) view.getTag()).onClick(view);
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // place correctly
        view.removeOnLayoutChangeListener(this);
        Dialog d = this.getDialog();
        UiUtils.setupDialog(d, this);

        Casa casa = (Casa) getActivity();
        // On non-tablet layouts, or once the activity is gone, the column stays bottom-aligned
        // with no anchor placement.
        if (casa == null || !casa.isTabletLayout())
            return;

        int contentHeight = 0;
        // Sums the bottom margins of all rows, 8dp each for option rows, to add to the measured
        // height.
        for (int i = 0; i < contentLayout.getChildCount(); ++i) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) contentLayout.getChildAt(i).getLayoutParams();
            contentHeight += marginLayoutParams.bottomMargin;
        }

        View contentLastChild = contentLayout.getChildAt(contentLayout.getChildCount() - 1);
        if (contentLastChild != null) {
            ViewGroup.MarginLayoutParams lastChildMarginParams = (ViewGroup.MarginLayoutParams) contentLastChild.getLayoutParams();
            // The last row's gap is zeroed so the column does not end with empty space.
            lastChildMarginParams.bottomMargin = 0;
            contentLastChild.setLayoutParams(lastChildMarginParams);
        }

        RelativeLayout popupLayout = rootLayout;
        View anchor = anchorView;

        // Width is passed as 400 and height as the pixel total converted to dp and rounded; for
        // example, 600px plus 48px of margins at density 2 gives 324.
        Rect viewRect = BaseScreenFragment.rectOf(400, Math.round((contentLayout.getHeight() + contentHeight) / casa.getResources().getDisplayMetrics().density));

        DisplayMetrics dm = casa.getResources().getDisplayMetrics();
        // Available height is measured below the decor top, and the anchor's global rect is
        // shifted up by the same amount further down.
        int topY = GridHelpDialog.getDecorTop(casa);
        int cw = dm.widthPixels;
        int ch = dm.heightPixels - topY;
        // Popup size in pixels, capped to the available area.
        int w = Math.min(cw, Math.round(viewRect.width() * dm.density));
        int h = Math.min(ch, Math.round(viewRect.height() * dm.density));
        DeviceLog.info(StringFormat.format(cw, ch, "cw=", " ch=", " w=").append(w).append(" h=").append(h).toString());

        Rect r0 = new Rect(0, 0, cw, ch);
        Rect clicked = new Rect();
        // Without an anchor, clicked stays empty and the direction below remains 'c'.
        if (anchor != null)
            anchor.getGlobalVisibleRect(clicked);
        // Moves the anchor rect from screen coordinates into the same space as ch.
        clicked.offset(0, -topY);

        // Default centered padding: with cw 2000 and w 800, start and end padding are 600 each.
        int spaceLeft = cw - w;
        int s0 = spaceLeft / 2;
        int spaceTop = ch - h;
        int t0 = spaceTop / 2;
        int b0 = t0;
        int e0 = s0;

        int s = s0, t = t0, e = e0, b = b0;

        // q is half the arrow size: 30dp halved, so 30px at density 2 and a 60px arrow.
        int q = Math.round(30 * dm.density / 2);
        // Free space around the anchor: s_ above, t_ to the left, e_ to the right, b_ below.
        int s_ = clicked.top;
        int t_ = clicked.left;
        int e_ = cw - clicked.right;
        int b_ = ch - clicked.bottom;
        // Directions: 'b' below, 'e' right, 't' above, 's' left, 'c' centered with no arrow.
        int dir = 'c';
        // Anchored placement needs a visible anchor that is still attached to a parent.
        if (clicked.width() > 0 && clicked.height() > 0 && anchor != null && anchor.getParent() != null) {
            int q_w = q + w;
            int q_h = q + h;
            // Sides are tried in the order below, right, above, left; the first with room for the
            // popup plus q wins.
            if (b_ >= q_h) {
                dir = 'b';
            } else if (e_ >= q_w) {
                dir = 'e';
            } else if (s_ >= q_h) {
                dir = 't';
            } else if (t_ >= q_w) {
                dir = 's';
            } else {
                // partial space left/right or top/bottom?
                int o = Math.abs(b_ - q_h);
                int p = Math.abs(e_ - q_w);
                if (p < o) { o = p; dir = 'e'; } else dir = 'b';
                p = Math.abs(s_ - q_h);
                if (p < o) { o = p; dir = 't'; }
                p = Math.abs(t_ - q_w);
                if (p < o) { o = p; dir = 's'; }

                // keep the direction only if most of the popup fits beside the anchor
                int whichQ = (dir == 'e' || dir == 's') ? q_w : q_h;
                // Every side is short here, so space equals the free room on the chosen side; for
                // example, needing 630 with 500 free gives o 130, and 500 beats 378, so the
                // direction is kept.
                int space = whichQ - o;
                long minSpace = Math.round(whichQ * 0.6);
                if (space > minSpace) {
                    DeviceLog.info("forced to " + (char) dir + " space=" + o);
                } else {
                    dir = 'c';
                }
            }
        }

        if (dir != 'c') {
            if (dir == 'e' || dir == 's') {
                if (dir == 's') {
                    e = cw - clicked.left;
                    // Left placement: end padding reaches the anchor's left edge and start padding
                    // takes the rest, clamped at 0.
                    s = clicked.left - w;
                    if (s < 0) s = 0;
                } else {
                    s = clicked.right;
                    e = e_ - w;
                    if (e < 0) e = 0;
                }
                // Vertically centered on the anchor; if that runs past the bottom, the popup is
                // moved up to end flush with it.
                t = clicked.top + clicked.height() / 2 - h / 2;
                if (t < 0) t = 0;
                b = ch - (h + t);
                if (b < 0) { t = spaceTop; b = 0; }
            } else if (dir == 'b' || dir == 't') {
                if (dir == 'b') {
                    t = clicked.bottom;
                    b = b_ - h;
                    if (b < 0) b = 0;
                } else {
                    b = ch - clicked.top;
                    t = clicked.top - h;
                    if (t < 0) t = 0;
                }
                // Horizontally centered on the anchor; for example, left 100 and width 200 with w
                // 800 gives -200, which is clamped to 0 and leaves end padding 1200.
                s = clicked.left + clicked.width() / 2 - w / 2;
                if (s < 0) s = 0;
                e = cw - (w + s);
                // If the popup overruns the end edge, it is moved flush against that edge.
                if (e < 0) { s = spaceLeft; e = 0; }
            }

            // arrow
            View arrow0 = popupLayout.findViewWithTag(2131231235);
            if (arrow0 != null) {
                DeviceLog.info("removed old arrow");
                popupLayout.removeView(arrow0);
            }
            Context context = casa;
            ImageView arrow = new ImageView(context);
            arrow.setTag(2131231235);
            arrow.setImageDrawable(UiUtils.loadDrawable(context.getResources(), 2131231235));
            // The arrow is a 2q-pixel square, and its pivot is set to its center so that rotation
            // keeps it in place.
            int arrowSize = q + q;
            arrow.setMinimumWidth(arrowSize);
            arrow.setMaxWidth(arrowSize);
            arrow.setMinimumHeight(arrowSize);
            arrow.setMaxHeight(arrowSize);
            float a = 0;
            float x = 0, y = 0;

            // Each direction moves the column q further from the anchor to make room for the
            // arrow, and sets the rotation and the anchor-edge point where the arrow's center
            // goes.
            if (dir == 'e') {
                s += q;
                e -= q;
                if (e < 0) e = 0;

                a = 270;
                x = clicked.right;
                y = clicked.centerY();
            } else if (dir == 's') {
                e += q;
                s -= q;
                if (s < 0) s = 0;

                a = 90;
                x = clicked.left;
                y = clicked.centerY();
            } else if (dir == 'b') {
                t += q;
                b -= q;
                if (b < 0) b = 0;

                a = 0;
                x = clicked.centerX();
                y = clicked.bottom;
            } else if (dir == 't') {
                b += q;
                t -= q;
                if (t < 0) t = 0;

                a = 180;
                x = clicked.centerX();
                y = clicked.top;
            }
            popupLayout.addView(arrow, arrowSize, arrowSize);
            arrow.setRotation(a);
            arrow.setPivotX(q);
            arrow.setPivotY(q);
            // The arrow is laid out at the padding corner (s, t), so subtracting s, t and q
            // centers it on (x, y); for example, point (200, 260) with s 0, t 290 and q 30 gives
            // translations 170 and -60.
            arrow.setTranslationX(x - q - s);
            arrow.setTranslationY(y - q - t);

            // The arrow sits in the padding area, which is drawn only with this off.
            popupLayout.setClipToPadding(false);
            DeviceLog.info("set arrow at x=" + x + " y=" + y + " angel=" + a + " size=" + arrowSize + " arrow=" + arrow);
        }

        DeviceLog.info("dir=" + (char) dir + " s=" + s + " t=" + t + " e=" + e + " b=" + b);
        // Padding on the full-size root is what positions the column; relative padding maps s and
        // e to start and end.
        popupLayout.setPaddingRelative(s, t, e, b);

        // set animation
        if (d != null && d.getWindow() != null)
            d.getWindow().setWindowAnimations(2131887259);
    }
}
