/*
 * Firmware upgrade information page. createChildView fills three note views from string resources
 * rendered as HTML. It attaches a demo device of each grade to the two units and adds one device
 * row per list. The layout is wrapped in a ScrollView. The two grade buttons open a
 * NetworkSettingsPage set up with a grade and networkListener, and back pops the fragment back
 * stack.
 */
package veldenia.ambi.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.bluetooth.gatt.CpuType;
import app.demo.DemoDevice;
import app.device.Device;
import app.log.DeviceLog;
import app.model.FirmwareGrade;
import app.model.Unit;
import android.text.Html;

import veldenia.ambi.R;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

public class FirmwareUpdatePage extends BaseScreenFragment {

    /**
     * Handed to NetworkSettingsPage.setup each time a network page is opened.
     */
    public ActionHandler networkListener;
    /**
     * Gets the regular-grade demo device and fills the upgradeList container.
     */
    public Unit regularFirmware;
    /**
     * Gets the extended-grade demo device and fills the upgradeListGradlePaths container.
     */
    public Unit extendedFirmware;

    // Prepares a demo device of the given grade on the unit.
    public static void startFirmwareUpgrade(Unit unit, FirmwareGrade grade) {
        DemoDevice device = new DemoDevice(unit);
        device.firmwareGrade = grade;
        // The extended grade sets only a firmware version, and the regular grade sets a version
        // and an nRF51 CPU type; any other grade keeps the DemoDevice defaults.
        if (grade == FirmwareGrade.FirmwareGradeExtended) {
            device.firmwareVersion = 0x2201;
        } else if (grade == FirmwareGrade.FirmwareGradeRegular) {
            device.firmwareVersion = 0x1901;
            device.cpuType = CpuType.CPU_nRF51;
        }
        // Every call attaches a new device and renames the unit, so a second call replaces the
        // earlier device.
        unit.setDevice(device);
        unit.setName("Mito sospeso");
    }

    @Override
    public final void onPrepareStart() {
        DeviceLog.info(this + "buildView");
    }

    @Override
    public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DeviceLog.debug(this + "onCreateView");
        View rootNode = inflater.inflate(R.layout.page_upd_firmware, container, false);

        // The three resources are joined with blank lines first, so the substitution below applies
        // to all of them; Html.fromHtml with flag 0 then renders the result.
        String noteText = (
                UiUtils.getString((Casa) requireActivity(), R.string.firmwareBackuspWarning) + "\n\n"
                        + UiUtils.getString((Casa) requireActivity(), R.string.extended_grade_desc) + "\n\n"
                        + UiUtils.getString((Casa) requireActivity(), R.string.regular_grade_desc)
        ).replace("26.0", "25.1");
        ((TextView) rootNode.findViewById(R.id.upgradeNote)).setText(
                Html.fromHtml(noteText, 0)
        );

        ((TextView) rootNode.findViewById(R.id.upgradeNote2)).setText(
                Html.fromHtml(("\n" + UiUtils.getString((Casa) requireActivity(), R.string.fw_how_to_undo))
                        .replace("26.0", "25.1")
                        .replace("30.1", "34.1")
                , 0)
        );

        ((TextView) rootNode.findViewById(R.id.upgradeNote3)).setText(
                Html.fromHtml(
                        "\n"
                                + UiUtils.getString((Casa) requireActivity(), R.string.fw_manual_upgrade_top) + "\n\n"
                                + UiUtils.getString((Casa) requireActivity(), R.string.fw_manual_upgrade_mid) + "\n\n"
                                + UiUtils.getString((Casa) requireActivity(), R.string.fw_manual_upgrade_bot)
                        , 0)
        );

        {
            // regularFirmware and extendedFirmware must be set before createChildView runs, or these blocks
            // throw.
            LinearLayout fwlist = (LinearLayout) rootNode.findViewById(R.id.upgradeListGradlePaths);
            // The demo device must be attached before getDevice is read, so the row shows that
            // device.
            startFirmwareUpgrade(extendedFirmware, FirmwareGrade.FirmwareGradeExtended);
            addFirmwareRow(inflater, extendedFirmware.getDevice(), fwlist);
        }

        {
            LinearLayout fwlist = (LinearLayout) rootNode.findViewById(R.id.upgradeList);
            startFirmwareUpgrade(regularFirmware, FirmwareGrade.FirmwareGradeRegular);
            addFirmwareRow(inflater, regularFirmware.getDevice(), fwlist);
        }

        // Both buttons share this page as listener; onClick tells them apart by view id.
        rootNode.findViewById(R.id.showRegular).setOnClickListener(this);
        rootNode.findViewById(R.id.showExtended).setOnClickListener(this);

        // The fragment shows the ScrollView, painted in windowBackground, with the inflated layout
        // inside it.
        ScrollView scrollView = new ScrollView((Casa) requireActivity());
        scrollView.setBackgroundColor(((Casa) requireActivity()).getResources().getColor(R.color.windowBackground));
        scrollView.addView(rootNode);
        return scrollView;
    }

    @Override
    public final void setupToolbarButtons() {
        // Base buttons are set up first; the title is set only when a toolbar controller exists.
        super.setupToolbarButtons();
        PageActionBar actionBar = obtainToolbarController();
        if (actionBar != null) {
            actionBar.setTitleRes(R.string.firmwareUpgrade);
        }
    }

    public final void addFirmwareRow(LayoutInflater inflater, Device device, LinearLayout container) {
        // The row is inflated without a parent and is attached only by the addView call at the
        // end.
        ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.item_bluetooth_device, null);

        // The holder is built from the activity, the device and the row; after it, the row's image
        // is set to ic_dot and the signal view is hidden.
        CellViewHolder cell = new CellViewHolder((Casa) requireActivity(), device, itemView);
        ((ImageView) itemView.findViewById(R.id.cellViewImage))
                .setImageDrawable(UiUtils.getDrawable(((Casa) requireActivity()).getResources(), R.drawable.ic_dot));
        ((ImageView) itemView.findViewById(R.id.rssiView)).setVisibility(View.GONE);
        container.addView(itemView);
    }

    public final void openNetworkPage(FirmwareGrade grade) {
        try {
            // An IllegalArgumentException from opening or setting up the page is logged, and the
            // current page stays.
            NetworkSettingsPage settingsPage = (NetworkSettingsPage) UI.openPage((Casa) requireActivity(), "NetworkPage", NetworkSettingsPage.class, true, true, parentScreen, null, null);
            settingsPage.setup(((Casa) requireActivity()).domain, null, grade, 1, networkListener);
        } catch (IllegalArgumentException ex) {
            DeviceLog.error(this + " NetworkPage creation failed.", ex);
        }
    }

    @Override
    public final void onClick(View v) {
        // Back pops one back-stack entry; other clicks are routed by view id, and unknown ids do
        // nothing.
        if (v.getTag() == "back") {
            ((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
        } else {
            if (v.getId() == R.id.showRegular) {
                openNetworkPage(FirmwareGrade.FirmwareGradeExtended);
            } else if (v.getId() == R.id.showExtended) {
                openNetworkPage(FirmwareGrade.FirmwareGradeRegular);
            }
        }
    }
}
