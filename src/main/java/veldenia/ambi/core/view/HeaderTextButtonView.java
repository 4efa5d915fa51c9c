/*
 * Shows a title, an optional detail line and a labelled MaterialButton, with all three texts read
 * from the view's attributes. The constructor binds the three views, throwing NullPointerException
 * that names the first one not found. It then passes the attribute texts through the same setters
 * callers use, so an absent attribute is handled like a null argument. The button's click listener
 * is installed once here; setOnButtonClick only changes the model field.
 */
package veldenia.ambi.core.view;

import veldenia.ambi.R;
import click.ViewClickListener;

import app.messaging.GenericItemBinding;

import app.constants.StyleableAttributes;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;


import com.google.android.material.button.MaterialButton;

import app.check.ViewFinder;

public class HeaderTextButtonView extends FrameLayout {
    public View.OnClickListener model;
    public final GenericItemBinding views;

    public HeaderTextButtonView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray typedArrayObtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.HeaderTextButtonView, 0, 0);
        // Index 2 is the title, 1 the detail and 0 the button label; each is null when its
        // attribute is absent.
        String string = typedArrayObtainStyledAttributes.getString(2);
        String string2 = typedArrayObtainStyledAttributes.getString(1);
        String string3 = typedArrayObtainStyledAttributes.getString(0);
        typedArrayObtainStyledAttributes.recycle();
        View viewInflate = LayoutInflater.from(context).inflate(2131493098, this, false);
        addView(viewInflate);
        int missingId = 2131297521;
        MaterialButton materialButton = (MaterialButton) ViewFinder.findView(viewInflate, 2131297521);
        if (materialButton != null) {
            missingId = 2131297522;
            TextView textView = (TextView) ViewFinder.findView(viewInflate, 2131297522);
            if (textView != null) {
                missingId = 2131297526;
                UITextView uITextView = (UITextView) ViewFinder.findView(viewInflate, 2131297526);
                if (uITextView != null) {
                    // first is the button, second the detail text and third the title.
                    this.views = new GenericItemBinding(materialButton, textView, uITextView, 16);
                    setTitle(string);
                    setDetail(string2);
                    setButtonLabel(string3);
                    ((MaterialButton) this.views.first).setOnClickListener(new ViewClickListener(2, this));
                    return;
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(viewInflate.getResources().getResourceName(missingId)));
    }

    /**
     * Only stores the listener of the button and replaces any previous one.
     */
    public final void setOnButtonClick(View.OnClickListener listener) {
        this.model = listener;
    }

    public void setButtonLabel(String str) {
        // Null and empty input both end up as an empty label.
        if (TextUtils.isEmpty(str)) {
            str = "";
        }
        ((MaterialButton) this.views.first).setText(str);
    }

    /**
     * Null or empty text hides the detail with GONE, so it takes up no space. Any other text is
     * set and the view is made visible, which undoes an earlier hide.
     */
    public void setDetail(String str) {
        if (TextUtils.isEmpty(str)) {
            ((TextView) this.views.second).setVisibility(View.GONE);
        } else {
            ((TextView) this.views.second).setText(str);
            ((TextView) this.views.second).setVisibility(View.VISIBLE);
        }
    }

    public void setTitle(String str) {
        ((UITextView) this.views.third).setText(str);
    }
}
