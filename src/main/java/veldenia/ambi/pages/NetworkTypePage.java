/*
 * Shows the four network types as tappable rows with icon, name and description, and checks the
 * one that matches the owning settings page. onPrepareStart maps the resource string array to
 * types by position and builds the rows in a fixed order with dividers between them. Each row
 * carries its NetworkType as tag and sends clicks through a ClickDispatcher. This page's own
 * onClick handles only back.
 */
package veldenia.ambi.pages;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import errors.ErrorLog;
import app.log.DeviceLog;
import app.log.DisplayUtils;
import app.model.NetworkType;

import veldenia.ambi.R;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.util.LinkedHashMap;

public class NetworkTypePage extends BaseScreenFragment {

    /**
     * Must be set before onPrepareStart, because each row compares its type with
     * settings.networkTypePage to place the checkmark.
     */
    public NetworkSettingsPage settings;

    @Override
    public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DeviceLog.debug(this + "onCreateView ");
        return inflater.inflate(R.layout.network_settings_type,
                container, false);
    }

    @Override
    public final void setupToolbarButtons() {
        super.setupToolbarButtons();
        PageActionBar bar = obtainToolbarController();
        if (bar != null) {
            bar.setTitleRes(R.string.network_type);
        }
    }

    @Override
    public final void onPrepareStart() {
        final View rootView = getView();
        if (rootView == null)
            return;

        final Casa casa = (Casa) requireActivity();
        rootView.setBackgroundColor(casa.getResources().getColor(R.color.pageBackground, null));
        final LinearLayout types = (LinearLayout) rootView.findViewById(R.id.types);
        // Rows are rebuilt on every start, so the old ones are removed first.
        types.removeAllViews();

        final LinkedHashMap<NetworkType, String> networkTypeOptions = new LinkedHashMap<>();
        final String[] networkTypeStrings =
                ((Casa) this.requireActivity()).getResources().getStringArray(R.array.network_types);
        // Array position i becomes the label of NetworkType.fromIndex(i); a type with no matching
        // entry gets a null label.
        for (int i = 0; i < networkTypeStrings.length; ++i) {
            networkTypeOptions.put(NetworkType.fromIndex(i), networkTypeStrings[i]);
        }

        // The row order is fixed here and does not follow the array order.
        types.addView(this.createTypeItem(NetworkType.NetworkTypeClosed, networkTypeOptions.get(NetworkType.NetworkTypeClosed)));
        UiUtils.addDivider((Casa) requireActivity(), types);
        types.addView(this.createTypeItem(NetworkType.NetworkTypeProtected, networkTypeOptions.get(NetworkType.NetworkTypeProtected)));
        UiUtils.addDivider((Casa) requireActivity(), types);
        types.addView(this.createTypeItem(NetworkType.NetworkTypeOpen, networkTypeOptions.get(NetworkType.NetworkTypeOpen)));
        UiUtils.addDivider((Casa) requireActivity(), types);
        types.addView(this.createTypeItem(NetworkType.NetworkTypePrivate, networkTypeOptions.get(NetworkType.NetworkTypePrivate)));
    }

    /**
     * Builds one row: an icon column, then a weighted text body with name and description, then a
     * checkmark column. Sizes are in dp scaled by density, so at density 2.0 the icon is at least
     * 120 pixels wide with 32 pixels of padding.
     */
    public final LinearLayout createTypeItem(final NetworkType index, final String label) {
        final LinearLayout row = UiUtils.createRow((Casa) requireActivity(), 90, 0);
        final LinearLayout iconContainer = this.createColumn(Gravity.CENTER_HORIZONTAL);
        final ImageView imageView = new ImageView((Casa) this.requireActivity());
        imageView.setMinimumWidth(Math.round((60) * ((Casa) this.requireActivity()).getResources().getDisplayMetrics().density));
        final int padding = Math.round((16) * ((Casa) this.requireActivity()).getResources().getDisplayMetrics().density);
        imageView.setPadding(padding, padding, padding, padding);
        iconContainer.addView(imageView);
        row.addView(iconContainer);
        final LinearLayout body = new LinearLayout((Casa) this.requireActivity());
        // Weight 1 lets the text body take the space left between the two icon columns.
        body.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        body.setOrientation(LinearLayout.VERTICAL);
        body.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        final TextView primaryText = new TextView((Casa) this.requireActivity());
        primaryText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        primaryText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        primaryText.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        primaryText.setTextColor(((Casa) this.requireActivity()).getResources().getColor(R.color.rowForeground, null));
        primaryText.setCompoundDrawablePadding(Math.round((16) * ((Casa) this.requireActivity()).getResources().getDisplayMetrics().density));
        primaryText.setText(label);
        body.addView(primaryText);
        final TextView description = new TextView((Casa) this.requireActivity());
        description.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        description.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        ErrorLog.applyTextStyle((Casa) requireActivity(), R.color.rowDescription, null, description);
        body.addView(description);
        row.addView(body);
        int icon;
        int title;
        // Icon and description resources are chosen by ordinal: ordinals 1 to 3 have their own
        // pair, and any other ordinal uses the default pair.
        switch (index.ordinal()) {
            default: {
                icon = 2131231063;
                title = 2131821917;
                break;
            }
            case 3: {
                icon = 2131231085;
                title = 2131821916;
                break;
            }
            case 2: {
                icon = 2131231084;
                title = 2131821918;
                break;
            }
            case 1: {
                icon = 2131230995;
                title = 2131821915;
                break;
            }
        }
        // On a standard display the icon is drawn and tinted. Otherwise the icon slot collapses to
        // a transparent spacer of the padding width, which keeps the text indented.
        if (DisplayUtils.isStandard()) {
            imageView.setImageDrawable(UiUtils.loadDrawable(
                    ((Casa) this.requireActivity()).getResources(), icon));
            ((Casa) requireActivity()).ui.updateViewTint(imageView,false, false);
        } else {
            imageView.setImageDrawable(new ColorDrawable(0)); // Transparent
            imageView.setMinimumWidth(padding);
            imageView.setPadding(0, 0, 0, 0);
        }
        // title holds a string resource id, so setText(int) looks up the text.
        description.setText(title);
        // The tag carries the row's type for the click handler.
        row.setTag(index);
        row.setOnClickListener(new ClickDispatcher(10,this));
        final LinearLayout imageOut = this.createColumn(Gravity.END);
        final ImageView selectedImage = new ImageView((Casa) this.requireActivity());
        selectedImage.setMinimumWidth(Math.round((60) * ((Casa) this.requireActivity()).getResources().getDisplayMetrics().density));
        selectedImage.setPadding(padding, padding, padding, padding);
        // Enum constants can be compared by identity. Only the current type gets the tinted
        // checkmark, and other rows keep an empty column of the same minimum width.
        if (index == settings.networkTypePage) {
            final Drawable drawable =
                    ErrorLog.loadIcon(R.drawable.checkmark, ((Casa) requireActivity()));
            drawable.setColorFilter(UiUtils.selectedFilter);
            selectedImage.setImageDrawable(drawable);
        }
        imageOut.addView(selectedImage);
        row.addView(imageOut);
        return row;
    }

    /**
     * Vertical column as tall as its row that wraps its width; the given horizontal gravity is
     * combined with vertical centering.
     */
    public final LinearLayout createColumn(final int gravity) {
        final LinearLayout iconContainer = new LinearLayout((Casa) this.requireActivity());
        iconContainer.setOrientation(LinearLayout.VERTICAL);
        iconContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        iconContainer.setGravity(gravity|Gravity.CENTER_VERTICAL);
        return iconContainer;
    }

    /**
     * Only the back tag is handled here; row taps go to the ClickDispatcher.
     */
    @Override
    public final void onClick(View view) {
        if (view.getTag() == "back") {
            ((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
        }
    }
}
