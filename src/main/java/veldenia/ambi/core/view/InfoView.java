/*
 * Shows one line of text from an inflated layout, optionally followed by an inline icon sized to
 * the text's line height.
 */
package veldenia.ambi.core.view;

import views.SimpleItemBinding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.check.ViewFinder;

import text.StringFormat;

public class InfoView extends FrameLayout {
    /**
     * Set by inflateViews and holds the single TextView; the one-argument constructor leaves it
     * unset.
     */
    public SimpleItemBinding views;

    public InfoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        inflateViews(context);
    }

    public final void inflateViews(Context context) {
        View viewInflate = LayoutInflater.from(context).inflate(2131492976, this, false);
        addView(viewInflate);
        TextView textView = (TextView) ViewFinder.findView(viewInflate, 2131296859);
        if (textView != null) {
            this.views = new SimpleItemBinding(textView);
            return;
        }
        // Reached when the inflated layout has no view with that id; the message gives its
        // resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(viewInflate.getResources().getResourceName(2131296859)));
    }

    /**
     * With a drawable, two spaces are appended and the last one is replaced by an ImageSpan, so
     * the first space remains as a gap. For "Hi", the text becomes "Hi  " of length 4 and the icon
     * covers index 3 to 4. A null drawable sets the plain text.
     */
    public final void setTextWithIcon(String str, Drawable drawable) {
        if (drawable != null) {
            // Square bounds equal to the line height make the icon as tall as one line of text.
            drawable.setBounds(0, 0, this.views.textView.getLineHeight(), this.views.textView.getLineHeight());
            SpannableString spannableString = new SpannableString(StringFormat.concat(str, "  "));
            // The icon replaces the last of the two appended spaces
            spannableString.setSpan(new ImageSpan(drawable), spannableString.length() - 1, spannableString.length(), 33);
            this.views.textView.setText(spannableString);
            return;
        }
        this.views.textView.setText(str);
    }

    public void setInfoText(String str) {
        setTextWithIcon(str, null);
    }

    public InfoView(Context context) {
        super(context);
    }
}
