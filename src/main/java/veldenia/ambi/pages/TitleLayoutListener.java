/*
 * On every layout change, repositions the three children of a DimmerView's buttonRow: the left
 * label frame, the centre divider group and the right label frame. Positions come from the labels'
 * measured widths and the screen width, and the divider is sized to 1 dp by 24 dp.
 */
package veldenia.ambi.pages;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class TitleLayoutListener implements View.OnLayoutChangeListener {
    public final DimmerView page;

    public TitleLayoutListener(DimmerView page) {
        this.page = page;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        DimmerView page = this.page;
        FrameLayout leftFrame = (FrameLayout) page.buttonRow.getChildAt(0);
        FrameLayout rightFrame = (FrameLayout) page.buttonRow.getChildAt(2);
        TextView leftLabel = (TextView) leftFrame.getChildAt(0);
        TextView rightLabel = (TextView) rightFrame.getChildAt(0);
        ViewGroup center = (ViewGroup) page.buttonRow.getChildAt(1);
        LinearLayout divider = (LinearLayout) center.getChildAt(0);
        DisplayMetrics displayMetrics = page.casa.getResources().getDisplayMetrics();
        int leftWidth = leftLabel.getWidth();
        int rightWidth = rightLabel.getWidth();
        // Shift the centre so the divider sits between labels of different widths
        float centerOffset = (float) (rightWidth - leftWidth) / 2.0F;
        center.setTranslationX(centerOffset);
        int dividerWidth = Math.round(displayMetrics.density * 1.0F);
        float usedWidth = ((float) (leftWidth + rightWidth + dividerWidth));
        // Spacing is one sixth of the screen width left after both labels and the divider.
        float spacing = ((float) displayMetrics.widthPixels - usedWidth) / 6.0F;
        float halfOffset = centerOffset / 2.0F;
        leftFrame.setTranslationX(halfOffset + spacing / 2.0F);
        rightFrame.setTranslationX(halfOffset + -spacing / 2.0F);
        divider.setBackgroundColor(-7566196);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) divider.getLayoutParams();
        layoutParams.width = dividerWidth;
        layoutParams.height = Math.round(displayMetrics.density * 24.0F);
        divider.setLayoutParams(layoutParams);
        divider.setTranslationY((float) layoutParams.height / 2.0F);
    }
}
