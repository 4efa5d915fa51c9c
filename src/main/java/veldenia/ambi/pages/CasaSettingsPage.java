/*
 * Shows and edits the settings of one network node. setNode takes the node's sensorsDeadTime and a
 * copy of its security options into fields; onPrepareStart rebuilds the section container row by
 * row from parallel arrays, skipping some rows unless developer features are on. Edits land only
 * in those fields, through the radio group and the row controls; saveSettings, reached by the
 * "done" tag, writes them back to the node and pops the back stack. Change and update callbacks
 * for the same node call setNode and reattach, which resets the fields from the node and drops
 * unsaved edits.
 */
package veldenia.ambi.pages;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.messaging.GenericItemBinding;
import veldenia.ambi.R;
import veldenia.ambi.model.EventDispatcher;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import app.log.DeviceLog;
import app.log.DisplayUtils;
import app.model.ControllerSettings;
import model.Network2;
import app.model.RadioTxPower;
import app.model.FixtureControl;
import errors.ErrorLog;
import app.actions.FloatBuilder;

import java.util.Locale;

import org.json.JSONObject;

public class CasaSettingsPage extends BaseScreenFragment implements RadioGroup.OnCheckedChangeListener
{

    /**
     * Working value of sensorsDeadTime, shown in the dimmer-hold row; saveSettings writes it only
     * when it differs from originalDeadTime.
     */
    public int deadTime;
    /**
     * The node being edited; the network callbacks compare against it by identity.
     */
    public Network2 node;
    /**
     * A copy of the node's security options, so radio and unpair choices stay local until
     * saveSettings hands it to the node.
     */
    public ControllerSettings settings;

    /**
     * When true, "done" first checks that at least one unpair option is still allowed; setNode
     * clears it.
     */
    public boolean checkUnpairable;
    /**
     * Baseline read in setNode, kept to tell whether deadTime was changed.
     */
    public int originalDeadTime;

    public static void showUnpairDisabledDialog(Casa casa)
    {
        // Static, so it can be shown from a Casa without this page.
        UiUtils.showAlertDialog(casa, "UnpairDisabled", -1, R.string.network_unpair_disabled_message, R.string.button_ok, null, -1, null);
    }

    @Override
    public final void onPrepareStart()
    {
        View rootView = this.getView();
        if (rootView == null)
        {
            return;
        }
        EventDispatcher dispatcher = ((Casa)requireActivity()).domain.dispatcher;
        // With no dispatcher the page is simply not enqueued; the rows are still built.
        if (dispatcher != null)
        {
            dispatcher.enqueue(this, new Object[] { node }, -1073741824);
        }
        ViewGroup sectionContainer = (LinearLayout)rootView.findViewById(R.id.sectionLayout);
        // Cleared first, since onPrepareStart runs again after reattach and would otherwise add
        // every row twice.
        sectionContainer.removeAllViews();
        // One unit per row index, in step with the other per-row arrays below.
        String[] volumeUnits = new String[] { "bytes", "%", UiUtils.getString((Casa)requireActivity(), R.string.network_unit_celcius), "", "", "", "", "", UiUtils.getString((Casa)requireActivity(), R.string.network_unit_lux) };
        sectionContainer.addView(UiUtils.createSeparator((Casa)requireActivity()));

        // alwaysVisible drops the last index, the dim-on-close slider: with it set, the loop stops
        // at i = 7.
        int itemCount = 9;

        if (settings.alwaysVisible == true)
        {
            itemCount = 8;
        }

        // All per-row arrays have nine entries, and index i describes the same row in each; a new
        // row must extend every one of them in the same position.
        int iconResId[] = new int[] {0, 0, R.drawable.ic_dimmer, R.drawable.ic_settings_volume, R.drawable.ic_settings_flick, R.drawable.ic_settings_reed, R.drawable.ic_settings_uv, R.drawable.ic_filters_switch, 0};
        // A null entry keeps the control's own value format.
        String formatString[] = new String[] {"%.0f", null, null, null, null, null, null, null, "%.0f"};

        String[] types = new String[] {"slider", "slider", "dimmer", "onoff", "onoff", "onoff", "onoff", "onoff", "slider"};
        int[] titles = new int[] {R.string.settings_priority_visibility_title, R.string.settings_max_gateway_temperature_title, R.string.settings_dimmer_hold_min_title, R.string.settings_priority_flick_title, R.string.settings_priority_reed_title, R.string.settings_priority_pir_title, R.string.settings_priority_uv_title, R.string.settings_phone_counts_title, R.string.settings_dim_on_close_title};

        // These bounds feed both the JSON definition and SliderValueBinding, so the control and
        // the value binding use the same range.
        float[] maxValues = new float[] {200.0f, 60.0f, 240.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 60.0f};
        float[] minValues = new float[] {80.0f, 5.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};

        // Any positive count turns on the developer rows.
        boolean showHiddenSettings = ((Casa)requireActivity()).domain.devFeaturesEnabled > 0;

        for (int i = 0; i < itemCount ; i++)
        {
            int titleRes = titles[i];

            // With developer features off, the visibility, gateway temperature and PIR rows are
            // skipped; with alwaysVisible also false, indexes 2, 3, 4, 6, 7 and 8 remain.
            if (showHiddenSettings != true && (titleRes == R.string.settings_priority_visibility_title || titleRes == R.string.settings_max_gateway_temperature_title || titleRes == R.string.settings_priority_pir_title ) )
            {
               continue;
            }

            // Not exclusive of the code below: for a node that is not long range, the power radio
            // group is added, and the UV row's slider follows it.
            if (titleRes == R.string.settings_priority_uv_title && node.isLongRange() == false)
            {
                LinearLayout radioLayout = (LinearLayout)LinearLayout.inflate((Casa)requireActivity(), R.layout.item_settings_radiogroup, null);
                RadioTxPower txPower = settings.radioTxPower;
                RadioGroup radioGroup = (RadioGroup)radioLayout.findViewById(R.id.radioGroupRadioButton);
                // Any power other than the default checks the second button.
                radioGroup.check(txPower == RadioTxPower.RadioTxPowerDefault ? R.id.radioButton1 : R.id.radioButton2);
                // The listener is set after the initial check, so building the row does not call
                // onCheckedChanged.
                radioGroup.setOnCheckedChangeListener(this);
                ((RadioButton)radioGroup.findViewById(R.id.radioButton1)).setText(R.string.settings_tx_power_option_25);
                ((RadioButton)radioGroup.findViewById(R.id.radioButton2)).setText(R.string.settings_tx_power_option_8);
                ((TextView)radioLayout.findViewById(R.id.titleCheckedTextView)).setText(getString(R.string.settings_tx_power_description).toUpperCase(Locale.ROOT));
                ((TextView)radioLayout.findViewById(R.id.titleTextView)).setText(R.string.settings_tx_power_title);
                sectionContainer.addView(radioLayout);
                sectionContainer.addView(UiUtils.createSeparator((Casa)requireActivity()));
            }

            // This row is built by hand rather than from JSON; it shows deadTime and hands clicks
            // to ClickDispatcher with this page.
            if (titleRes == R.string.settings_dimmer_hold_min_title)
            {
                FloatBuilder binding = FloatBuilder.inflate(((Casa)requireActivity()).getLayoutInflater(), null);
                Drawable iconDrawable = UiUtils.getDrawable(((Casa)requireActivity()).getResources(), R.drawable.ic_settings_volume);
                ((ImageView)binding.iconView).setImageDrawable(iconDrawable);
                ((ImageView)binding.iconView).setColorFilter(DisplayUtils.getColorFilter());
                ((Casa)requireActivity()).ui.updateViewTint((ImageView)binding.iconView, true, false);
                ((TextView)binding.titleView).setText(R.string.settings_dimmer_hold_min_title);
                ((TextView)binding.valueView).setText(UiUtils.formatValue("", deadTime));
                Drawable arrowIcon = UiUtils.getDrawable(((Casa)requireActivity()).getResources(), R.drawable.ic_secondary_arrow);
                ((ImageView)binding.arrowView).setImageDrawable(arrowIcon);
                ClickDispatcher clickListener = new ClickDispatcher(14, this);
                ((ConstraintLayout)binding.root).setOnClickListener(clickListener);
                // Like the slider rows below, the row has its own fill over the page's blue.
                ((ConstraintLayout)binding.root).setBackground(UiUtils.getDrawable(((Casa)requireActivity()).getResources(), R.drawable.rectangle_rounded_surprise_background));
                sectionContainer.addView((ConstraintLayout)binding.root);
                sectionContainer.addView(UiUtils.createSeparator((Casa)requireActivity()));
                // Footer text placed under the dimmer-hold row and its separator.
                GenericItemBinding genericBinding = GenericItemBinding.inflateFooter(((Casa)requireActivity()).getLayoutInflater(), null);
                ((TextView)genericBinding.content).setText(R.string.network_temperature_description);
                // The footer stands on the blue, as the summary line does.
                ((TextView)genericBinding.content).setTextColor(((Casa)requireActivity()).getResources().getColor(R.color.white, null));
                sectionContainer.addView((ConstraintLayout)genericBinding.root);
            }
            else
            {
                boolean varColor = false;
                // Stays null if parsing fails; the catch then skips the row before it is used.
                JSONObject sliderDefinition = null;

                try
                {
                    // For i = 8 this gives {"type":"slider","name":"<dim-on-close
                    // title>","unit":"<lux unit>","minf":1.0,"maxf":60.0}, the floats printing
                    // with one decimal.
                    JSONObject json = new JSONObject("{\"type\":\"" + types[i] + "\", \"name\":" + "\"" + UiUtils.getString((Casa)requireActivity(), titles[i]) + "\"," +
                            "\"unit\":\"" + volumeUnits[i] + "\"," + "\"minf\":" + minValues[i] + "," + "\"maxf\":" + maxValues[i] + "}");
                    sliderDefinition = json;
                }
                catch (Exception e)
                {
                    ErrorLog.report("fake ", e, e);
                    // A definition that fails to parse drops only its own row; the loop goes on to
                    // the next.
                    continue;
                }

                FixtureControl sliderItem = FixtureControl.fromJson((Casa)requireActivity(), sliderDefinition);
                // The first entry of the control's getIconResIds is the layout inflated for the
                // row.
                View rootSliderView = ((Casa)requireActivity()).getLayoutInflater().inflate(sliderItem.getIconResIds()[0], null);
                Drawable bg = UiUtils.getDrawable(((Casa)requireActivity()).getResources(), R.drawable.rectangle_rounded_surprise_background);
                rootSliderView.setBackground(bg);
                // Rows 0, 1 and 8 have no icon entry, so they never get one, whatever the display.
                if (iconResId[i] != 0 && DisplayUtils.isStandard() == true)
                {
                    TextView textView = (TextView)rootSliderView.findViewById(R.id.slider_frame_title);
                    if(textView != null)
                    {
                        Drawable d = UiUtils.getDrawable(((Casa)requireActivity()).getResources(), iconResId[i]);
                        if (d != null)
                        {
                            // mutate gives this row its own drawable state, so the tint set next
                            // does not reach other users of the same resource.
                            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(d.mutate(), null, null, null);
                            ((Casa)requireActivity()).ui.updateViewTint(textView, false, false);
                        }
                    }
                }

                // The binding gets the row index and both bound arrays, so it can look up this
                // row's range.
                FixtureControlView controlView = new FixtureControlView(null, sliderItem, rootSliderView,
                        new SliderValueBinding(this, i, minValues, maxValues, 3),
                        varColor, (Casa)requireActivity(), null
                );
                if(formatString[i] != null)
                {
                    controlView.valueFormat = formatString[i];
                }
                controlView.luxScale = 1.0f;
                // Each slider row is followed by a separator.
                sectionContainer.addView(rootSliderView);
                sectionContainer.addView(UiUtils.createSeparator((Casa)requireActivity()));
                // The gateway temperature and UV rows close a group, so a spacer and another
                // separator follow them.
                if (titleRes == R.string.settings_max_gateway_temperature_title || titleRes == R.string.settings_priority_uv_title)
                {
                    sectionContainer.addView(UiUtils.createSpacer((Casa)requireActivity()));
                    sectionContainer.addView(UiUtils.createSeparator((Casa)requireActivity()));
                }
            }

        }

        TextView summary = (TextView)rootView.findViewById(R.id.settingsSummaryTextView);
        summary.setVisibility(View.VISIBLE);
        // The summary text follows alwaysVisible, the same flag that decided whether the last row
        // was shown.
        if (settings.alwaysVisible)
        {
            summary.setText(R.string.settings_hide_all_summary);
        }
        else
        {
            summary.setText(R.string.settings_show_all_summary);
        }
    }

    @Override
    public final void onNetworkChanged(Network2 changedNode)
    {
        // Only this page's own node counts; a change to any other node is ignored.
        if (changedNode == node)
        {
            setNode(changedNode);
            reattach();
        }
    }

    @Override
    public final View createChildView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
    {
        DeviceLog.debug(this + "onCreateView ");

        ScrollView scrollView = new ScrollView((Casa)requireActivity());
        // This colour is the page's blue that the row fills and the white footer text are set
        // against.
        scrollView.setBackgroundColor(((Casa)requireActivity()).getResources().getColor(R.color.midnight_blue_background, null));

        View settingsView = paramLayoutInflater.inflate(R.layout.fragment_casa_settings, paramViewGroup, false);

        scrollView.addView(settingsView);
        // Lets short content stretch to the full height of the scroll view.
        scrollView.setFillViewport(true);

        return scrollView;
    }

    @Override
    public final void setupToolbarButtons()
    {
        super.setupToolbarButtons();

        PageActionBar actionBar = obtainToolbarController();
        if (actionBar != null)
        {
            actionBar.setTitleRes(R.string.settings);
            // The "done" tag passed here is the one onClick checks before saving.
            actionBar.showTrailingText(UiUtils.getString((Casa)requireActivity(), R.string.button_save), "done", null, this, true);
        }
    }

    public final void setNode(Network2 networkSettings)
    {
        node = networkSettings;
        // Working and baseline values start equal, so a save writes no dead time unless deadTime
        // changes in between.
        deadTime = originalDeadTime = (int)UiUtils.readValue(node.parameters, "sensorsDeadTime", 1, Integer.class);
        if(node != null)
        {
            // Edits go to this copy; the node's own options change only in saveSettings.
            settings = node.securityOptionsOrDefault().copy();
        }
        checkUnpairable = false;
    }

    public final void saveSettings()
    {
        // For example, with originalDeadTime 5 and deadTime 10, the parameter is set, marked as
        // changed and the mesh flagged; if both are 5, no dead-time write happens.
        int limit = deadTime;
        if (limit != originalDeadTime)
        {
            node.setParameter(limit, "sensorsDeadTime");
            node.markParameterChanged(3, "sensorsDeadTime");
            node.markMeshDirty();
        }
        ((Casa)requireActivity()).getSupportFragmentManager().popBackStack();
        // The security options are handed to the node on every save, changed or not.
        node.setSecurityOptions(settings);
    }

    @Override
    public final void onNetworkUpdated(Network2 changedNode)
    {
        if (changedNode == node)
        {
            setNode(changedNode);
            reattach();
        }
    }

    @Override
    public final void onStop()
    {
        super.onStop();
        ((Casa)requireActivity()).domain.removeListener(this);
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId)
    {
        // Any id other than radioButton1 selects the 8 dB power.
        RadioTxPower power = checkedId == R.id.radioButton1 ? RadioTxPower.RadioTxPowerDefault : RadioTxPower.RadioTxPower8dB;
        settings.radioTxPower = power;
    }

    @Override
    public final void onClick(View v)
    {
        // Back leaves without saving; the copied settings and deadTime are discarded.
        if (v.getTag() == "back")
        {
            ((Casa)requireActivity()).getSupportFragmentManager().popBackStack();
        }

        if (v.getTag() == "done")
        {
            if (checkUnpairable == true)
            {
                // With all three unpair options off, a warning is shown and nothing is saved here;
                // with any one on, the save goes ahead.
                if (!settings.allowUnpair && !settings.allowFlickUnpair && !settings.allowAdminUnpair)
                {
                    UiUtils.showAlertDialog((Casa)requireActivity(), "UnpairDisabledWarning", -1, R.string.network_unpair_disabled_warning, R.string.button_ok, new DialogActionListener(10, this), R.string.button_cancel, null);
                    return;
                }
                else
                {
                    saveSettings();
                }
            }
            else
            {
                saveSettings();
            }

        }
    }


    /** Told to a user whose key lacks the manager role that a change needs it. */
    public static void showNoPermission(Casa casa) {
        UiUtils.showMessage(casa, "NoPermission", null, "This needs manager access to the network.", R.string.dialog_button_ok, null, -1, null);
    }
}
