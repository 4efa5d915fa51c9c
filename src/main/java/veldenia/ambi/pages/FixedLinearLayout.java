/*
 * LinearLayout subclass that only adds the two-argument constructor used for XML inflation,
 * passing both arguments on unchanged.
 */
package veldenia.ambi.pages;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FixedLinearLayout
        extends LinearLayout
{
    public FixedLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

}
