/*
 * Builds the network-mode picker rows by hand in onPrepareStart. Labels come from a string array,
 * and the set of modes depends on firmwareGrade and the activity's longRange config flag. Each row
 * carries its NetworkMode as a tag and shares a ClickDispatcher (variant 9) bound to this
 * fragment. The row matching modeHolder.networkModePage gets a tinted check mark. onClick here
 * only handles the back control by popping the fragment back stack.
 */
package veldenia.ambi.pages;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import errors.ErrorLog;
import app.log.DeviceLog;
import app.log.DisplayUtils;
import app.model.FirmwareGrade;
import app.model.NetworkMode;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class NetworkModeFragment extends BaseScreenFragment {
    /**
     * Must be set before onPrepareStart. Its networkModePage decides which row shows the check
     * mark, and a null holder throws there.
     */
    public NetworkSettingsPage modeHolder;
    /**
     * Any value other than FirmwareGradeRegular, including null, unlocks the long-range modes.
     */
    public FirmwareGrade firmwareGrade;

    @Override
    public final void onPrepareStart() {
        View view = getView();
        Casa casa = (Casa) requireActivity();
        byte[] buffer = UiUtils.buffer;
        view.setBackgroundColor(casa.getResources().getColor(2131099826, null));
        LinearLayout list = (LinearLayout) view.findViewById(2131297180);
        // Clears rows from an earlier start so that repeated calls do not duplicate the list.
        list.removeAllViews();
        String[] stringArray = ((Casa) requireActivity()).getResources().getStringArray(2130903041);
        // LinkedHashMap keeps insertion order, so rows appear as 2M, 1M, LR500K, then LR125K.
        // Their labels come from array indices 0, 1, 5 and 4.
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        linkedHashMap.put(NetworkMode.NetworkMode2M, stringArray[0]);
        linkedHashMap.put(NetworkMode.NetworkMode1M, stringArray[1]);
        // For example, Regular grade gives two rows. Another grade gives three rows, or four when
        // longRange is on.
        if (this.firmwareGrade != FirmwareGrade.FirmwareGradeRegular) {
            linkedHashMap.put(NetworkMode.NetworkModeLR500K, stringArray[5]);
            if (((Casa) requireActivity()).config.longRange) {
                linkedHashMap.put(NetworkMode.NetworkModeLR125K, stringArray[4]);
            }
        }
        for (Map.Entry entry : (Set<Map.Entry>) linkedHashMap.entrySet()) {
            NetworkMode networkMode = (NetworkMode) entry.getKey();
            String label = (String) entry.getValue();
            LinearLayout row = new LinearLayout((Casa) requireActivity());
            row.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setBackground(UiUtils.loadDrawable(((Casa) requireActivity()).getResources(), 2131231146));
            // Converts dp to pixels with density. At density 2.0, 90dp gives a 180px minimum
            // height.
            row.setMinimumHeight(Math.round(((Casa) requireActivity()).getResources().getDisplayMetrics().density * 90.0f));
            int padding = Math.round(((Casa) requireActivity()).getResources().getDisplayMetrics().density * 8.0f);
            // Without the icon column (non-standard displays), the left padding doubles. At
            // density 3.0, padding is 24px and the left side gets 48px.
            row.setPadding(DisplayUtils.isStandard() ? 0 : padding * 2, padding, 0, padding);
            LinearLayout iconColumn = new LinearLayout((Casa) requireActivity());
            iconColumn.setOrientation(LinearLayout.VERTICAL);
            iconColumn.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
            iconColumn.setGravity(17);
            ImageView icon = new ImageView((Casa) requireActivity());
            icon.setMinimumWidth(Math.round(((Casa) requireActivity()).getResources().getDisplayMetrics().density * 60.0f));
            int iconPadding = Math.round(((Casa) requireActivity()).getResources().getDisplayMetrics().density * 16.0f);
            icon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            iconColumn.addView(icon);
            // The icon is always built and given a drawable, but it is attached and tinted only on
            // standard displays.
            if (DisplayUtils.isStandard()) {
                row.addView(iconColumn);
                ((Casa) requireActivity()).ui.updateViewTint(icon, false, false);
            }
            LinearLayout textColumn = new LinearLayout((Casa) requireActivity());
            // Weight 1.0 lets the text column take the leftover width, pushing the check column to
            // the far edge.
            textColumn.setLayoutParams(new LinearLayout.LayoutParams(-2, -1, 1.0f));
            textColumn.setOrientation(LinearLayout.VERTICAL);
            textColumn.setGravity(8388627);
            TextView title = new TextView((Casa) requireActivity());
            title.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
            title.setGravity(8388627);
            title.setTextSize(2, 16.0f);
            title.setTextColor(((Casa) requireActivity()).getResources().getColor(2131100555, null));
            title.setCompoundDrawablePadding(Math.round(((Casa) requireActivity()).getResources().getDisplayMetrics().density * 16.0f));
            title.setText(label);
            textColumn.addView(title);
            TextView subtitle = new TextView((Casa) requireActivity());
            subtitle.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
            subtitle.setGravity(8388627);
            subtitle.setTextSize(2, 14.0f);
            ErrorLog.applyTextStyle((Casa) requireActivity(), 2131099830, null, subtitle);
            textColumn.addView(subtitle);
            row.addView(textColumn);
            // The subtitle is chosen by enum ordinal. Ordinals 0, 1, 2, 4 and 5 each get a string,
            // and any other, such as 3, gets empty text. Reordering NetworkMode therefore changes
            // which subtitle a mode shows.
            int ordinal = networkMode.ordinal();
            if (ordinal != 0) {
                if (ordinal != 1) {
                    if (ordinal != 2) {
                        if (ordinal != 4) {
                            if (ordinal != 5) {
                                subtitle.setText("");
                            } else {
                                subtitle.setText(2131821856);
                            }
                        } else {
                            subtitle.setText(2131821854);
                        }
                    } else {
                        subtitle.setText(2131821850);
                    }
                } else {
                    subtitle.setText(2131821848);
                }
            } else {
                subtitle.setText(2131821852);
            }
            icon.setImageDrawable(UiUtils.loadDrawable(((Casa) requireActivity()).getResources(), 2131231060));
            // The tag is how the shared click handler can tell which mode a row stands for.
            row.setTag(networkMode);
            row.setOnClickListener(new ClickDispatcher(9, this));
            // The row joins the list before its check column is appended. The check column still
            // ends up as the row's last child.
            list.addView(row);
            LinearLayout checkColumn = new LinearLayout((Casa) requireActivity());
            checkColumn.setOrientation(LinearLayout.VERTICAL);
            checkColumn.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
            checkColumn.setGravity(8388629);
            ImageView checkMark = new ImageView((Casa) requireActivity());
            checkMark.setMinimumWidth(Math.round(((Casa) requireActivity()).getResources().getDisplayMetrics().density * 60.0f));
            checkMark.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            // Mark the currently selected mode
            if (networkMode == this.modeHolder.networkModePage) {
                Drawable drawable = ErrorLog.getDrawable(2131231010, (Casa) requireActivity());
                drawable.setColorFilter(UiUtils.tint);
                checkMark.setImageDrawable(drawable);
            }
            checkColumn.addView(checkMark);
            row.addView(checkColumn);
            // A 1px divider follows every row, the last one included.
            View divider = new View((Casa) requireActivity());
            divider.setBackgroundColor(((Casa) requireActivity()).getResources().getColor(android.R.color.darker_gray, null));
            divider.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            divider.setMinimumHeight(1);
            list.addView(divider);
        }
    }

    @Override
    public final View createChildView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        DeviceLog.debug(this + "onCreateView ");
        return layoutInflater.inflate(2131493051, viewGroup, false);
    }

    @Override
    public final void setupToolbarButtons() {
        super.setupToolbarButtons();
        PageActionBar actionBar = obtainToolbarController();
        // Without a toolbar controller the title is simply not set.
        if (actionBar != null) {
            actionBar.setTitleRes(2131821845);
        }
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Mode rows use their own ClickDispatcher. Any click reaching this method without the back
        // tag does nothing.
        if (view.getTag() == "back") {
            Casa casa = (Casa) requireActivity();
            byte[] buffer = UiUtils.buffer;
            casa.getSupportFragmentManager().popBackStack();
        }
    }
}
