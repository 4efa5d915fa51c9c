/*
 * Controls a page toolbar made of fixed slots: leading text and two leading images, trailing text
 * and two trailing images, a second trailing text, a text slot and a title. The constructor picks
 * the `IconDelegate` whose views are used: this bar itself for dialogs or when the host has no
 * `HostBar`, and otherwise the host's bar. Before any slot can be filled, `show` must have set the
 * layout and `attachTo` must have inflated it, because `getView` stays null until then. Each
 * `show…` method hides the views that compete for its slot and then binds one button. `setAction`
 * remembers one listener and tag for the back, close, cancel and list actions until `attachTo`
 * fixes the bar into a container.
 */
package veldenia.ambi.pages;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import veldenia.ambi.util.UiUtils;
import app.check.IconDelegate;
import veldenia.ambi.core.view.ActionImageView;
import app.ui2.HostActivity;
import host.HostBar;

import java.util.ArrayList;

public final class PageActionBar extends IconDelegate {
    public View.OnClickListener buttonListener;
    public String buttonTag;
    public final Drawable background;
    public int layoutRes;
    public TextInputEditText inputEdit;
    public TextInputLayout inputLayout;
    public final IconDelegate owner;
    public final HostBar ownerHelper;
    public final HostActivity activity;
    public boolean rootFixed;
    public View rootView;
    public final ArrayList listeners = new ArrayList();
    public TextView titleView;

    /**
     * When `owner` is this bar, the calls below only set `layoutRes` (`hide`, `updateState` and
     * `setIcon` do nothing). When the host's bar is the owner, the calls go to that bar instead.
     */
    public PageActionBar(HostActivity hostActivity, boolean isDialog) {
        this.activity = hostActivity;
        this.ownerHelper = HostBar.of(hostActivity);
        // Dialogs, or hosts without their own bar, draw into this bar
        this.owner = isDialog || this.ownerHelper == null ? this : this.ownerHelper;
        Drawable drawableRes = UiUtils.getDrawable(hostActivity.getResources(), isDialog ? 2131231262 : 2131230843);
        this.background = drawableRes;
        IconDelegate bar = this.owner;
        bar.hide();
        bar.updateState();
        bar.show();
        bar.setIcon(drawableRes);
    }

    /**
     * Listener, drawable, tag and animation are all cleared, so a reused view keeps no stale
     * action.
     */
    public static void hideImage(ImageView imageView) {
        imageView.setVisibility(View.GONE);
        imageView.setOnClickListener(null);
        imageView.setImageDrawable(null);
        imageView.setTag(null);
        imageView.clearAnimation();
    }

    /**
     * `z` chooses GONE (8), which gives up the view's space, or INVISIBLE (4), which keeps it.
     */
    public static void hideText(TextView textView, boolean z) {
        textView.setText("");
        textView.setVisibility(z ? 8 : 4);
        textView.setOnClickListener(null);
        textView.setCompoundDrawables(null, null, null, null);
        textView.setTag(null);
    }

    /**
     * This is null until `attachTo` runs.
     */
    @Override
    public final View getView() {
        return this.rootView;
    }

    /**
     * Does nothing. The drawable handed in here is the same one `attachTo` sets as the container
     * background.
     */
    @Override
    public final void setIcon(Drawable drawable) {
    }

    @Override
    public final void show() {
        // Only records the layout that `attachTo` will inflate.
        this.layoutRes = 2131492894;
    }

    @Override
    public final void hide() {
    }

    @Override
    public final void updateState() {
    }

    /**
     * `z` is the enabled state and picks one of two tint colours. `LightingColorFilter(0, c)`
     * multiplies every colour channel by 0 and adds `c`, so the icon becomes a flat colour while
     * its alpha stays the same.
     */
    public final void bindImageButton(ImageView imageView, String str, Drawable drawable, View.OnClickListener onClickListener, boolean z) {
        if (drawable != null) {
            HostActivity hostActivity = this.activity;
            if (z) {
                // `mutate` gives this view its own drawable state, so the tint does not spread to
                // other users of the same drawable.
                Drawable drawableMutate = drawable.mutate();
                byte[] bArr = UiUtils.bytes;
                drawableMutate.setColorFilter(new LightingColorFilter(0, hostActivity.getResources().getColor(2131100488)));
            } else {
                Drawable drawableMutate2 = drawable.mutate();
                byte[] bArr2 = UiUtils.bytes;
                drawableMutate2.setColorFilter(new LightingColorFilter(0, hostActivity.getResources().getColor(2131100487)));
            }
            imageView.setImageDrawable(drawable);
        } else {
            imageView.setImageDrawable(null);
        }
        imageView.setEnabled(z);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(onClickListener);
        imageView.setTag(str);
    }

    /**
     * The icon is scaled to a square as tall as the text. For example, a text size of 42px gives
     * bounds of 0,0,42,42. The enabled flag picks the tint for both the icon and the text.
     */
    public final void bindTextButton(TextView textView, CharSequence charSequence, String str, Drawable drawable, View.OnClickListener onClickListener, boolean z) {
        HostActivity hostActivity = this.activity;
        if (drawable != null) {
            Drawable drawableMutate = drawable.mutate();
            int textSize = (int) textView.getTextSize();
            drawableMutate.setBounds(0, 0, textSize, textSize);
            if (z) {
                byte[] bArr = UiUtils.bytes;
                drawableMutate.setColorFilter(new LightingColorFilter(0, hostActivity.getResources().getColor(2131100488)));
            } else {
                byte[] bArr2 = UiUtils.bytes;
                drawableMutate.setColorFilter(new LightingColorFilter(0, hostActivity.getResources().getColor(2131100487)));
            }
            // Place the icon on the side the text is aligned to
            if ((textView.getGravity() & 8388613) == 8388613) {
                textView.setCompoundDrawables(null, null, drawableMutate, null);
            } else {
                textView.setCompoundDrawables(drawableMutate, null, null, null);
            }
        } else {
            textView.setCompoundDrawables(null, null, null, null);
        }
        textView.setEnabled(z);
        if (z) {
            byte[] bArr3 = UiUtils.bytes;
            textView.setTextColor(hostActivity.getResources().getColor(2131100488));
        } else {
            byte[] bArr4 = UiUtils.bytes;
            textView.setTextColor(hostActivity.getResources().getColor(2131100487));
        }
        // A button given no text shows the word of its action, as the bar's image buttons do.
        int word = charSequence.length() == 0 ? ActionImageView.wordOf(str) : 0;
        textView.setText(word != 0 ? hostActivity.getString(word) : charSequence);
        textView.setVisibility(View.VISIBLE);
        textView.setOnClickListener(onClickListener);
        textView.setTag(str);
    }

    /**
     * The `Boolean` is unboxed for `bindTextButton`, so null would throw. Only the back, close,
     * cancel and list tags are recorded as the bar's action; any other tag clears it.
     */
    public final void bindTextAction(String text, String str, Drawable drawable, View.OnClickListener listener, Boolean bool, TextView textButtonView) {
        bindTextButton(textButtonView, text, str, drawable, listener, bool);
        if (str.equals("back") || str.equals("close") || str.equals("cancel") || str.equals("list")) {
            setAction(listener, str);
        } else {
            setAction(null, null);
        }
    }

    /**
     * Clears all eight slots and the recorded action. The leading and trailing texts become
     * INVISIBLE; the second trailing text and the text slot become GONE.
     */
    public final void resetButtons() {
        IconDelegate bar = this.owner;
        hideText((TextView) bar.getView().findViewById(2131296313), false);
        hideImage((ImageView) bar.getView().findViewById(2131296314));
        hideImage((ImageView) bar.getView().findViewById(2131296315));
        hideText((TextView) bar.getView().findViewById(2131296316), false);
        hideImage((ImageView) bar.getView().findViewById(2131296317));
        hideImage((ImageView) bar.getView().findViewById(2131296318));
        hideText((TextView) bar.getView().findViewById(2131296319), true);
        hideText((TextView) bar.getView().findViewById(2131296309), true);
        setAction(null, null);
    }

    public final void hideTextSlot() {
        IconDelegate bar = this.owner;
        TextView tv = (TextView) bar.getView().findViewById(2131296309);
        setAction(null, null);
        hideText(tv, true);
    }

    /**
     * The button is always enabled. With null text the slot is hidden as GONE and the recorded
     * action is cleared.
     */
    public final void showTextSlot(String str, String str2, Drawable drawable, View.OnClickListener onClickListener) {
        Boolean bool = Boolean.TRUE;
        IconDelegate bar = this.owner;
        TextView tv = (TextView) bar.getView().findViewById(2131296309);
        if (str != null) {
            bindTextAction(str, str2, drawable, onClickListener, bool, tv);
        } else {
            setAction(null, null);
            hideText(tv, true);
        }
    }

    /**
     * Text takes the place of both leading images. With null text only the leading text is hidden,
     * as INVISIBLE; the images stay as they are.
     */
    public final void showLeadingText(String str, String str2, Drawable drawable, View.OnClickListener onClickListener, Boolean bool) {
        IconDelegate bar = this.owner;
        TextView tv = (TextView) bar.getView().findViewById(2131296313);
        if (str != null) {
            hideImage((ImageView) bar.getView().findViewById(2131296314));
            hideImage((ImageView) bar.getView().findViewById(2131296315));
            bindTextAction(str, str2, drawable, onClickListener, bool, tv);
        } else {
            setAction(null, null);
            hideText(tv, false);
        }
    }

    /**
     * The image always carries the tag "add" and is always enabled, and the recorded action is not
     * changed.
     */
    public final void showLeadingImage(Drawable drawable, View.OnClickListener onClickListener) {
        IconDelegate bar = this.owner;
        TextView tv = (TextView) bar.getView().findViewById(2131296313);
        ImageView iv = (ImageView) bar.getView().findViewById(2131296314);
        hideText(tv, true);
        bindImageButton(iv, "add", drawable, onClickListener, true);
    }

    /**
     * Fills the second leading image view and removes the leading text completely.
     */
    public final void showMiddleImage(String str, Drawable drawable, View.OnClickListener onClickListener, Boolean bool) {
        IconDelegate bar = this.owner;
        TextView tv = (TextView) bar.getView().findViewById(2131296313);
        ImageView iv = (ImageView) bar.getView().findViewById(2131296315);
        hideText(tv, true);
        bindImageButton(iv, str, drawable, onClickListener, bool);
    }

    /**
     * Unlike leading text, this calls `bindTextButton` directly, so the trailing button never
     * becomes the recorded action. With null text only the text is hidden, as INVISIBLE.
     */
    public final void showTrailingText(String str, String str2, Drawable drawable, View.OnClickListener onClickListener, Boolean bool) {
        IconDelegate bar = this.owner;
        TextView tv = (TextView) bar.getView().findViewById(2131296316);
        if (str != null) {
            hideImage((ImageView) bar.getView().findViewById(2131296317));
            hideImage((ImageView) bar.getView().findViewById(2131296318));
            bindTextButton(tv, str, str2, drawable, onClickListener, bool);
        } else {
            hideText(tv, false);
        }
    }

    public final void showTrailingImage(String str, Drawable drawable, View.OnClickListener onClickListener, Boolean bool) {
        IconDelegate bar = this.owner;
        TextView tv = (TextView) bar.getView().findViewById(2131296316);
        ImageView iv = (ImageView) bar.getView().findViewById(2131296317);
        hideText(tv, true);
        bindImageButton(iv, str, drawable, onClickListener, bool);
    }

    /**
     * For example, ("", "add", icon) and ("", "add", null) both bind the second trailing image
     * with tag "add", the second one with no picture. ("Save", "save", null) puts text into the
     * second trailing text view. A null `str` only hides the image.
     */
    public final void showTrailingPair(String str, String str2, Drawable drawable, View.OnClickListener onClickListener, Boolean bool) {
        IconDelegate bar = this.owner;
        TextView tv0 = (TextView) bar.getView().findViewById(2131296316);
        TextView tv1 = (TextView) bar.getView().findViewById(2131296319);
        ImageView iv = (ImageView) bar.getView().findViewById(2131296318);
        if (str != null) {
            // Text without icon goes to the text slot, otherwise the image slot is used
            if (str.isEmpty() || drawable != null) {
                hideText(tv0, true);
                hideText(tv1, true);
                bindImageButton(iv, str2, drawable, onClickListener, bool);
            } else {
                hideText(tv0, true);
                hideImage(iv);
                bindTextButton(tv1, str, str2, null, onClickListener, bool);
            }
        } else {
            hideImage(iv);
        }
    }

    /**
     * Resolves the resource through `UiUtils.getString` and then follows the same path as
     * `setTitle`.
     */
    public final void setTitleRes(int i) {
        setTitle(UiUtils.getString(this.activity, i));
    }

    /**
     * The title, input layout and input field are looked up once from the owner's view and then
     * cached, so later calls keep using those views. The title colour is set only when this bar
     * draws into itself. Each call hides the input layout, and null clears the text.
     */
    public final void setTitle(CharSequence str) {
        IconDelegate bar = this.owner;
        if (this.titleView == null) {
            this.titleView = (TextView) bar.getView().findViewById(2131296320);
        }
        this.titleView.setVisibility(View.VISIBLE);
        if (bar == this) {
            TextView tv = this.titleView;
            byte[] bArr = UiUtils.bytes;
            tv.setTextColor(this.activity.getResources().getColor(2131100532));
        }
        if (this.inputLayout == null) {
            this.inputLayout = (TextInputLayout) bar.getView().findViewById(2131296311);
        }
        this.inputLayout.setVisibility(View.GONE);
        if (this.inputEdit == null) {
            this.inputEdit = (TextInputEditText) bar.getView().findViewById(2131296312);
        }
        if (str != null) {
            this.titleView.setText(str);
        } else {
            this.titleView.setText("");
        }
    }

    /**
     * Once `rootFixed` is set, every call is ignored and the listener and tag recorded before
     * `attachTo` stay in place.
     */
    public final void setAction(View.OnClickListener listener, String str) {
        if (this.rootFixed) {
            return;
        }
        this.buttonListener = listener;
        this.buttonTag = str;
    }

    /**
     * `inflate` with a root attaches the layout and returns that root, so `rootView` is the
     * container itself. `rootFixed` becomes true for every container except the one with the
     * checked id.
     */
    public final void attachTo(ViewGroup group) {
        this.rootView = this.activity.getLayoutInflater().inflate(this.layoutRes, group);
        group.setBackground(this.background);
        this.rootView.setOnTouchListener(new NoopTouchListener());
        this.rootFixed = group.getId() != 2131296310;
    }
}
