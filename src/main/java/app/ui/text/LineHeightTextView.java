package app.ui.text;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;
import app.ui.styleables.StyleableIds;
import androidx.appcompat.widget.AppCompatTextView;

// TextView that takes its line height from the text appearance when the theme enables this.
// The view's own attributes are checked first; the appearance style is only read if they set no line height.
public class LineHeightTextView extends AppCompatTextView {
    public LineHeightTextView(Context context, AttributeSet attrs) {
        // The wrapped context is the one passed to super, so getContext() below returns it rather
        // than the argument.
        super(MaterialThemeOverlay.wrap(context, attrs, android.R.attr.textViewStyle, 0), attrs, android.R.attr.textViewStyle);
        
        // Get the context
        Context ctx = getContext();
        // setTextAppearance checks the same attribute id; keep the two in step.
        int customLineHeight = 2130969716; // 0x7f040474
        
        // Only when the boolean theme attribute enables line heights from text appearances
        if (MaterialAttributes.resolveBoolean(ctx, customLineHeight, true)) {
            // Get the theme
            Resources.Theme theme = ctx.getTheme();
            int defStyleAttr = android.R.attr.textViewStyle;
            
            // Obtain styled attributes from the current style
            int[] nav_attrs = StyleableIds.navAttrs;
            TypedArray styled = theme.obtainStyledAttributes(attrs, nav_attrs, defStyleAttr, 0);
            // Indexes of the line-height dimensions in the styled attributes
            int[] customLineHeightAttrs = {1, 2};
            
            // Take the first line-height dimension that is set
            int lineHeight = -1;
            for (int i = 0; i < 2; i++) {
                int attr = customLineHeightAttrs[i];
                // -1 means not set; any pixel size of 0 or more ends the search.
                if (lineHeight < 0) {
                    // Load the value with default -1
                    lineHeight = MaterialResources.getDimensionPixelSize(ctx, styled, attr, -1);
                }
            }
            
            // Recycle the TypedArray
            styled.recycle();
            
            // If no custom line height was found, check if there's an appearance style and try again
            if (lineHeight == -1) {
                TypedArray appearance = theme.obtainStyledAttributes(attrs, nav_attrs, defStyleAttr, 0);
                // Index 0 of navAttrs is read as the appearance style's resource id; -1 means none
                // is set.
                int appearanceId = appearance.getResourceId(0, -1);
                appearance.recycle(); // Recycle separate from the other TypedArray
                
                if (appearanceId != -1) {
                    // Get the TypedArray for the appearance style using layout attributes
                    TypedArray layoutAttributes = theme.obtainStyledAttributes(appearanceId, StyleableIds.layoutAttrs);
                    
                    // layoutAttrs is read with the same indexes 1 and 2, so both arrays must keep
                    // the line-height entries at those positions.
                    Context layoutContext = getContext();
                    lineHeight = -1;
                    for (int i = 0; i < 2; i++) {
                        int attr = customLineHeightAttrs[i];
                        if (lineHeight < 0) {
                             lineHeight = MaterialResources.getDimensionPixelSize(layoutContext, layoutAttributes, attr, -1);
                        }
                    }
                    layoutAttributes.recycle();
                    
                    // If the appearance style also has a line height, apply it
                    if (lineHeight >= 0) {
                        setLineHeight(lineHeight);
                    }
                }
            }
        }
    }
    
    /**
     * Runs the same line-height lookup on the new style after super has applied it.
     */
    @Override
    public final void setTextAppearance(Context ctx, int resId) {
        super.setTextAppearance(ctx, resId);
        
        int customLineHeight = 2130969716; // 0x7f040474
        // Unlike the constructor, the flag is resolved against the passed ctx, while dimensions
        // are read with the view's own context.
        if (MaterialAttributes.resolveBoolean(ctx, customLineHeight, true)) {
            Resources.Theme theme = ctx.getTheme();
            TypedArray layoutAttributes = theme.obtainStyledAttributes(resId, StyleableIds.layoutAttrs);
            
            Context layoutContext = getContext();
            int[] customLineHeightAttrs = {1, 2};
            
            int lineHeight = -1;
            for (int i = 0; i < 2; i++) {
                int attr = customLineHeightAttrs[i];
                if (lineHeight < 0) {
                    // Load the value with default -1
                    lineHeight = MaterialResources.getDimensionPixelSize(layoutContext, layoutAttributes, attr, -1);
                }
            }
            layoutAttributes.recycle();
            
            // -1 means neither attribute was set, so the current line height is kept.
            if (lineHeight >= 0) {
                setLineHeight(lineHeight);
            }
        }
    }
}
