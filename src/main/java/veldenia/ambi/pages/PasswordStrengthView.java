/*
 * Custom view showing an icon, a label and a progress bar that rates a password. The constructor
 * reads the icon and label from XML attributes, inflates its layout and binds the three child
 * views, throwing if one is missing. update scores the text from its character classes, stores the
 * result in strengthScore and colours the bar. getPasswordState and isInvalid map that stored
 * score to a PasswordStrength, so they reflect only the last update call; before any call the
 * score 0 gives NO_PASSWORD.
 */
package veldenia.ambi.pages;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.messaging.GenericItemBinding;
import app.check.ViewFinder;

import veldenia.ambi.ui.Casa;

import java.util.Collection;
import java.util.regex.Pattern;

public class PasswordStrengthView extends FrameLayout {

    public final GenericItemBinding binding;
    public final String label;
    public final int iconRes;
    /**
     * Holds 0 to 100 after update; 0 means no password was entered.
     */
    public int strengthScore;

    public PasswordStrengthView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        TypedArray a = context.obtainStyledAttributes(attrs, veldenia.ambi.R.styleable.PasswordStrengthView, 0, 0);
        // -1 marks a missing attribute and later hides the icon.
        iconRes = a.getResourceId(veldenia.ambi.R.styleable.PasswordStrengthView_strengthIcon, -1);
        label = a.getString(veldenia.ambi.R.styleable.PasswordStrengthView_strengthLabel);
        strengthScore = 0;
        // The TypedArray is recycled once both values are read.
        a.recycle();

        // The layout is inflated without attaching and then added by hand as the only child.
        View view = LayoutInflater.from(context).inflate(2131493070, this, false);
        addView(view);
        // Id of the child view looked up last, reported if it is missing
        int missingId = 2131297315;
        // The lookups are chained, and missingId is moved forward only after a view is found, so
        // the exception names the first missing view.
        ImageView icon = (ImageView) ViewFinder.findView(view, 2131297315);
        if (icon != null) {
            missingId = 2131297316;
            TextView text = (TextView) ViewFinder.findView(view, 2131297316);
            if (text != null) {
                missingId = 2131297317;
                ProgressBar progress = (ProgressBar) ViewFinder.findView(view, 2131297317);
                if (progress != null) {
                    ConstraintLayout layout = (ConstraintLayout) view;
                    binding = new GenericItemBinding(icon, text, progress, 13);

                    if (iconRes != -1) {
                        icon.setImageResource(iconRes);
                        ((ImageView) binding.icon).setVisibility(View.VISIBLE);
                    } else {
                        icon.setVisibility(View.GONE);
                    }

                    ((TextView) binding.text).setText(label);
                    return;
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    private PasswordStrength getPasswordState() {
        // Scores map as 0 to NO_PASSWORD, 1 to 62 to INVALID, 63 to 95 to WEAK and 96 and above to
        // STRONG; for example 50 gives INVALID.
        return strengthScore > 0 ? (strengthScore < 63 ? PasswordStrength.INVALID : (strengthScore < 96 ? PasswordStrength.WEAK : PasswordStrength.STRONG)) : PasswordStrength.NO_PASSWORD;
    }

    public boolean isInvalid() {
        return getPasswordState() == PasswordStrength.INVALID;
    }

    public void update(Casa context, String text) {
        GenericItemBinding bwProgress = binding;

        // Counts per character class; all four keys start at 0 so every class is present when the
        // used classes are counted below.
        KeyValueMap charCount = new KeyValueMap();
        charCount.put("lowercase", 0);
        charCount.put("uppercase", 0);
        charCount.put("numbers", 0);
        charCount.put("symbols", 0);
        int entropy = 0;

        // The four tests are independent, so one character may count in several classes. Lowercase
        // letters add 3 entropy, uppercase 4, digits 1, and symbols or punctuation 5.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);


            // Prüfung auf Groß- und Kleinschreibung, Zahlen und Sonderzeichen.
            if (Pattern.compile("\\p{L}\\p{M}*+").matcher(String.valueOf(c)).find() && Character.isLowerCase(c)) {
                Integer count = (Integer) charCount.get("lowercase");
                charCount.put("lowercase", count != null ? count+1 : 0);
                entropy+=3;
            }
            if (Pattern.compile("\\p{L}\\p{M}*+").matcher(String.valueOf(c)).find() && Character.isUpperCase(c)) {
                Integer count = (Integer) charCount.get("uppercase");
                charCount.put("uppercase", count != null ? count+1 : 0);
                entropy+=4;
            }
            if (Pattern.compile("\\p{N}").matcher(String.valueOf(c)).find()) {
                Integer count = (Integer) charCount.get("numbers");
                charCount.put("numbers", count != null ? count+1 : 0);
                entropy++;
            }
            if (Pattern.compile("\\p{S}").matcher(String.valueOf(c)).find() || Pattern.compile("\\p{P}").matcher(String.valueOf(c)).find()) {
                Integer count = (Integer) charCount.get("symbols");
                charCount.put("symbols", count != null ? count+1 : 0);
                entropy+=5;
            }
        }

        // Counts how many of the four classes occur at least once.
        int typesUsed = 0;
        for (Integer value : (Collection<Integer>) charCount.values()) {
            typesUsed+=value > 0 ? 1 : 0;
        }

        // Two classes add 20, three add 30, four add 50, and one or none add nothing.
        int typeBoost = typesUsed == 2 ? 20 : (typesUsed == 3 ? 30 : (typesUsed == 4 ? 50 : 0));
        // The sum is capped at 60 and scaled to 100. For "aB3!", entropy is 3+4+1+5 = 13, plus 50
        // for four classes gives 63, capped to 60, so the score is 100. For "abc", 9 entropy and
        // no boost give 100*9/60 = 15. Empty text scores 0.
        strengthScore = (100 * (Math.min(entropy+typeBoost, 60))) / 60;

        // Layer 1 of the bar's drawable is tinted; mutate keeps the tint from reaching other bars
        // that share the drawable state.
        Drawable progressDrawable = ((LayerDrawable) ((ProgressBar) bwProgress.progress).getProgressDrawable().mutate()).getDrawable(1);
        // Colour and fill of the bar follow the ordinal of the strength state
        switch (getPasswordState().ordinal()) {
            // Ordinal 0 empties the bar and leaves its colour alone.
            case 0:
                ((ProgressBar) bwProgress.progress).setProgress(0);
                break;
            // Ordinals 1 and 2 show the score itself, each with its own colour.
            case 1:
                progressDrawable.setColorFilter(context.getResources().getColor(2131100495, null), PorterDuff.Mode.SRC_IN);
                ((ProgressBar) bwProgress.progress).setProgress(strengthScore);
                break;
            case 2:
                progressDrawable.setColorFilter(context.getResources().getColor(2131100497, null), PorterDuff.Mode.SRC_IN);
                ((ProgressBar) bwProgress.progress).setProgress(strengthScore);
                break;
            case 3:
                // Ordinal 3 fills the bar completely whatever the score.
                progressDrawable.setColorFilter(context.getResources().getColor(2131100496, null), PorterDuff.Mode.SRC_IN);
                ((ProgressBar) bwProgress.progress).setProgress(100);
                break;
        }
    }
}
