/*
 * Fills a linear list with one row per option, each holding a text, a trailing icon that differs
 * for the selected row, and an integer tag, and routes row taps to one shared listener. Options
 * come from a string-array resource when optionsResId is positive, else from the options list,
 * else from the labels of enabled vendors in the activity's config store. Rows are rebuilt from
 * scratch each time onPrepareStart runs.
 */
package veldenia.ambi.pages;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import veldenia.ambi.core.view.UITextView;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import app.log.DeviceLog;
import app.actions.MappingFunction;
import app.model.DomainEntry;
import app.model.Vendor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OptionListPage extends BaseScreenFragment {
    /**
     * Toolbar title resource applied in setupToolbarButtons; callers may replace it before the
     * toolbar is set up.
     */
    public int titleResId = 2131822220;

    public int optionsResId;
    /**
     * Consulted only when options is set.
     */
    public int selectedIndex;
    public List options;
    /**
     * If left null, onPrepareStart creates a ClickDispatcher once and reuses it for every row.
     */
    public View.OnClickListener itemClickListener;

    @Override
    public final void onPrepareStart() {
        // Nothing is filled in before the view exists.
        if (getView() == null) {
            return;
        }
        Casa casa = (Casa) requireActivity();
        byte[] bArr = UiUtils.KEYS;
        getView().setBackgroundColor(casa.getResources().getColor(2131099826, null));
        LinearLayout listLayout = (LinearLayout) getView().findViewById(2131297732);
        // Clearing first keeps repeated calls from stacking duplicate rows.
        listLayout.removeAllViews();
        String[] optionsArray;
        if (optionsResId > 0) {
            optionsArray = ((Casa) requireActivity()).getResources().getStringArray(optionsResId);
        } else if (options != null) {
            optionsArray = (String[]) options.toArray(UiUtils.EMPTY_STRINGS);
        } else {
            Domain domain = ((Casa) requireActivity()).domain;
            domain.getClass();
            ArrayList arrayList = new ArrayList();
            for (Map.Entry entry : (Set<Map.Entry>) domain.casa.configStore.vendorInfos.entrySet()) {
                Vendor vendor = (Vendor) entry.getKey();
                DomainEntry domainEntry = (DomainEntry) entry.getValue();
                if (vendor == Vendor.DesignOffices) {
                    // Side effect: the DesignOffices entry's visibility is updated from the domain
                    // on every rebuild, even when that vendor is not enabled.
                    domainEntry.visible = !domain.hideDesignOfficeTheme;
                }
                int code = vendor.code;
                // Only vendors whose code is enabled in the domain contribute a label.
                if (domain.enabledVendors.get(code)) {
                    arrayList.add(domainEntry.label);
                }
            }
            // Labels are sorted only in Veldenia mode. Otherwise they keep the map's iteration
            // order.
            if (((Casa) requireActivity()).appMode.vendor == Vendor.Veldenia) {
                // Sorted by the key MappingFunction(20) extracts from each label.
                arrayList.sort(Comparator.comparing(new MappingFunction(20)));
            }
            optionsArray = (String[]) arrayList.toArray(UiUtils.EMPTY_STRINGS);
        }
        int i = 0;
        for (String string : optionsArray) {
            LinearLayout linearLayout = UiUtils.newRow((Casa) requireActivity(), 50, 2);
            Casa textContext = (Casa) requireActivity();
            UITextView textView = new UITextView(textContext, null, 0);
            textView.readAttributes(textContext, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
            textView.setLayoutParams(layoutParams);
            textView.setGravity(8388627);
            textView.setTextSize(2, 16.0f);
            textView.setTextColor(((Casa) requireActivity()).getResources().getColor(2131100555, null));
            textView.setCompoundDrawablePadding(Math.round(((Casa) requireActivity()).getResources().getDisplayMetrics().density * 16.0f));
            int iconSize = Math.round(((Casa) requireActivity()).getResources().getDisplayMetrics().density * 16.0f);
            int k;
            // Vendor mode: the tag is the code of the first vendor whose label equals the row
            // text, or 0 when none matches; the other modes tag each row with its index.
            if (optionsResId <= 0 && options == null) {
                // Vendor options carry the vendor code as tag, found by matching the label
                k = 0;
                Iterator iterator = ((Casa) requireActivity()).configStore.vendorInfos.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry2 = (Map.Entry) iterator.next();
                    Vendor key = (Vendor) entry2.getKey();
                    if (TextUtils.equals(((DomainEntry) entry2.getValue()).label, string)) {
                        k = key.code;
                        break;
                    }
                }
            } else {
                k = i;
            }
            // With an options list the row at selectedIndex is selected; in vendor mode the row
            // whose code equals the domain's vendor id is; rows from a string-array resource are
            // never selected because optionsResId is positive there.
            boolean selected = options != null ? (selectedIndex == i) : optionsResId == 0 && k == ((Casa) requireActivity()).domain.getVendorId();
            Drawable drawable = UiUtils.loadIcon(selected ? 2131231010 : 2131230998, (Casa) requireActivity());
            if (selected) {
                // Only the selected icon gets the accent tint.
                drawable.setColorFilter(UiUtils.ACCENT_COLOR);
            }
            // The icon is sized to 16 dp square before being placed at the end of the text.
            drawable.setBounds(0, 0, iconSize, iconSize);
            textView.setCompoundDrawables(null, null, drawable, null);
            textView.setText(string);
            linearLayout.addView(textView);
            // The tag passes the row's index or vendor code to the click listener.
            linearLayout.setTag(Integer.valueOf(k));
            i++;

            if (itemClickListener == null) {
                itemClickListener = new ClickDispatcher(19, this);
            }
            linearLayout.setOnClickListener(itemClickListener);
            listLayout.addView(linearLayout);
            UiUtils.invalidateView((Casa) requireActivity(), listLayout);
        }
    }

    @Override
    public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String str = this + "onCreateView ";
        DeviceLog.info(str);
        return inflater.inflate(2131493125, container, false);
    }

    @Override
    public final void setupToolbarButtons() {
        super.setupToolbarButtons();
        PageActionBar actionBar = obtainToolbarController();
        if (actionBar != null) {
            actionBar.setTitleRes(titleResId);
        }
    }

    @Override
    public final void onClick(View view) {
        // Only a view tagged with the string literal back pops the fragment back stack; other
        // clicks are ignored here.
        if (view.getTag() == "back") {
            Casa casa = (Casa) requireActivity();
            byte[] bArr = UiUtils.KEYS;
            casa.getSupportFragmentManager().popBackStack();
        }
    }
}
