/*
 * Builds the page that creates a new network or shows and edits an existing one. setup copies the
 * network's fields into page fields and sets the mode flags. onCreateView inflates the layout and
 * hides sections by those flags, and onPrepareStart binds the widgets and fills them from the page
 * fields. User edits arrive through text watchers, toggles, photo results and sub-pages; they
 * update the page fields and settingsChanged, and saveIfChanged then enables or disables the
 * toolbar save action. On save, validateForSave checks the fields and the key list,
 * applyNetworkSettings writes page state back into the network, and storeNetwork either finishes
 * locally or hands the network to a DialogActionHandler. finishSave pops the page and reports
 * through pageListener, and setup must run before the view is created, since onCreateView already
 * reads network and isEditing.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.FileProvider;

import veldenia.ambi.pages.DialogActionHandler;
import androidx.exifinterface.media.ExifInterface;
import app.log.DeviceLog;
import app.log.DialogClickListener;
import app.log.KeyboardLayoutListener;
import app.model.FirmwareGrade;
import app.model.KeyEntry;
import app.model.KeyRole;
import app.model.KeyStore;
import app.model.NetworkMode;
import app.model.NetworkType;
import app.model.ControllerSettings;
import app.model.RadioTxPower;
import app.model.RoomPhoto;
import app.model.Vendor;
import errors.ErrorLog;
import text.StringFormat;

import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import com.google.android.material.textfield.TextInputEditText;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * The fragment registers itself as the click, text-change, editor-action and long-click listener
 * of its own widgets, so onClick, afterTextChanged and onEditorAction dispatch on which view or
 * Editable called them.
 */
public class NetworkSettingsPage extends BaseScreenFragment implements Refreshable, View.OnLongClickListener {
    public TextView timeZoneText;
    public TextView locationText;
    /**
     * Page copy of network.nearbyEnabled; applyNetworkSettings writes it back only when the
     * advanced section is shown.
     */
    public boolean publicEnabled;
    /**
     * Page copy of network.externalBridgeEnabled; applyNetworkSettings writes it back only while
     * isEditing.
     */
    public boolean privateNetworkMode;
    public ToggleButton publicCheckbox;
    public ToggleButton remoteCheckbox;
    public TimeZone netTimeZone;
    public Location netLocation;
    /**
     * True once the user has changed anything since setup, and true from the start in mode 2;
     * saveIfChanged uses it together with field validity to enable the save action.
     */
    public boolean settingsChanged;
    public View rootView;
    public ActionHandler pageListener;
    public RoomPhoto networkIcon;
    public ImageView networkIconView;
    public TextView netIconInitialView;
    public String netName;
    public String emailAddress;
    public String managerPassword;
    public String guestPassword;
    public NumberPicker favoritesPicker;
    public NumberPicker broadcastsPicker;
    /**
     * Key row last long-pressed; its tag is the KeyEntry that the popup's delete option removes in
     * onClick.
     */
    public View selectedKeyEntry;
    /**
     * Camera output file chosen before the capture intent starts; onActivityResult decodes it and
     * deletes it once the icon has been set.
     */
    public File takenPhotoFile;
    /**
     * Mode passed to setup: 1 and 2 show both sections, 3 only the advanced section, 4 only the
     * network section, and any other value shows neither.
     */
    public int editingInProgress;
    public Network2 network;
    public FirmwareGrade firmwareGrade;
    public KeyStore keyList;
    /**
     * True for a newly created network, and for an existing one only in mode 2; it selects between
     * the edit and read-only layouts and save paths.
     */
    public boolean isEditing;
    public TextInputEditText netNameLabel;
    public TextInputEditText emailLabel;
    public TextInputEditText managerPasswordLabel;
    public PasswordStrengthView managerPasswordStrength;
    public TextInputEditText guestPasswordLabel;
    public PasswordStrengthView guestPasswordStrength;
    public TextView networkTypeText;
    public TextView networkModeText;
    /**
     * Type chosen on this page; it stays Unknown for a new network until the user picks one, and
     * validateField rejects every field while it is Unknown.
     */
    public NetworkType networkTypePage = NetworkType.NetworkTypeUnknown;
    public NetworkMode networkModePage = NetworkMode.NetworkMode2M;
    /**
     * Holds the 35 channel labels shown by both pickers; onPrepareStart fills it and
     * applyNetworkSettings parses the picked label back into a channel number.
     */
    public final String[] broadcastFlickChannelNames = new String[35];
    public boolean showNetworkSettings = false;
    public boolean showAdvancedSettings = false;

    /**
     * Looks the label up in a string array by the enum ordinal, with Demo sharing slot 0; an
     * ordinal beyond the array's end falls back to a single string resource instead of throwing.
     */
    public static String networkTypeName(Casa casa, NetworkType networkType) {
        String[] stringArray = casa.getResources().getStringArray(2130903042);
        int index;
        if (networkType == NetworkType.NetworkTypeDemo) {
            index = 0;
        } else {
            index = networkType.ordinal();
        }
        if (index < stringArray.length) {
            return stringArray[index];
        }
        return UiUtils.getString(casa, 2131821976);
    }

    @Override
    public final void onPrepareStart() {
        View view = rootView;
        if (view == null) {
            return;
        }
        // The firmware-grade row is hidden while editing and only labelled when viewing.
        TextView gradeText = (TextView) view.findViewById(2131297193);
        if (isEditing) {
            MorePage.setSiblingsVisible(0, (View) gradeText.getParent(), false);
        } else {
            gradeText.setText(this.network.grade == FirmwareGrade.FirmwareGradeExtended ? 2131820974 : 2131820976);
            // For one vendor the grade label also gets a leading icon.
            if (((Casa) requireActivity()).domain.matchesVendor(Vendor.Duravit)) {
                TextView gradeLabel = (TextView) view.findViewById(2131297192);
                Casa casa = (Casa) requireActivity();
                gradeLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(UiUtils.getDrawable(casa.getResources(),
                        2131231127), null, null, null);
            }
        }
        netNameLabel = (TextInputEditText) view.findViewById(2131297220);
        emailLabel = (TextInputEditText) view.findViewById(2131297189);
        managerPasswordLabel = (TextInputEditText) view.findViewById(2131297215);
        managerPasswordStrength = (PasswordStrengthView) view.findViewById(2131297216);
        guestPasswordLabel = (TextInputEditText) view.findViewById(2131297202);
        guestPasswordStrength = (PasswordStrengthView) view.findViewById(2131297203);
        (networkTypeText = (TextView) view.findViewById(2131297237)).setOnClickListener(this);
        view.findViewById(2131297235).setOnClickListener(this);
        this.networkModeText = (TextView) view.findViewById(2131297219);
        View channelsRow = view.findViewById(2131297196);
        View channelPickers = view.findViewById(2131297195);
        View channelPickersHeader = view.findViewById(2131297199);
        // The remote-gateway row is shown only when the domain allows an external gateway and the
        // network has Extended grade; its toggle reacts only while editing.
        View parent = (View) (remoteCheckbox = (ToggleButton) view.findViewById(2131297184)).getParent();
        if (((Casa) requireActivity()).domain.extGatewayEnabled && this.network.grade == FirmwareGrade.FirmwareGradeExtended) {
            MorePage.setSiblingsVisible(0, parent, true);
            if (isEditing) {
                remoteCheckbox.setOnCheckedChangeListener(new ToggleCheckListener(this, 0));
                ((View) remoteCheckbox.getParent()).setOnClickListener(this);
            }
        } else {
            MorePage.setSiblingsVisible(0, parent, false);
        }
        // The channel block is handled only when its container is not GONE (8). Editing swaps the
        // plain channel text for two pickers, and viewing does the reverse.
        if (view.findViewById(2131297194).getVisibility() != 8) {
            if (isEditing) {
                channelsRow.setVisibility(8);
                channelPickersHeader.setVisibility(0);
                channelPickers.setVisibility(0);
                ((View) this.networkModeText.getParent()).setOnClickListener(this);
                favoritesPicker = (NumberPicker) channelPickers.findViewById(2131297187);
                broadcastsPicker = (NumberPicker) channelPickers.findViewById(2131297188);
                // One formatter serves both to build the label array and, through channelSlot, to
                // find a stored channel's slot, so labels and lookups always match.
                ChannelFormatter formatter = new ChannelFormatter();
                PickerValueListener valueListener = new PickerValueListener(this);
                int index = 0;
                int skipped = 0;
                String[] names;
                // Channels run at 2403 + 2n MHz; 2403, 2425, 2427 and 2479 are left out
                while (true) {
                    names = broadcastFlickChannelNames;
                    if (index >= names.length + 4) {
                        break;
                    }
                    // Traced: index 1 gives 2405, written to names[0] after one skip; index 13
                    // gives 2429, written to names[10] after three skips (indexes 0, 11, 12). The
                    // loop runs indexes 0..38, and the four skips leave exactly 35 labels, filling
                    // the array.
                    int frequency = index * 2 + 2403;
                    if (frequency != 2403 && frequency != 2425 && frequency != 2427 && frequency != 2479) {
                        names[index - skipped] = formatter.format(index);
                    } else {
                        skipped++;
                    }
                    index++;
                }
                NumberPicker[] pickers = {favoritesPicker, broadcastsPicker};
                for (int p = 0; p < 2; p++) {
                    NumberPicker picker = pickers[p];
                    picker.setFormatter(formatter);
                    picker.setMinValue(0);
                    // Maximum 34 matches the 35 labels, so every picker value indexes names
                    // directly.
                    picker.setMaxValue(34);
                    picker.setDisplayedValues(names);
                    // The first picker starts from the low byte of channels, the second from
                    // getSecondChannel().
                    picker.setValue(channelSlot(names, formatter, (picker == favoritesPicker ? this.network.channels & 0xff : this.network.getSecondChannel()) - 1));
                    picker.setOnValueChangedListener(valueListener);
                }
            } else {
                channelsRow.setVisibility(0);
                channelPickersHeader.setVisibility(8);
                channelPickers.setVisibility(8);
                this.networkModeText.setCompoundDrawables(null, null, null, null);
                TextView modeText = this.networkModeText;
                Casa casa = (Casa) requireActivity();
                ErrorLog.applyTextColor(casa, 2131099706, null, modeText);
                TextView channelsText = (TextView) channelsRow.findViewById(2131297198);
                ErrorLog.applyTextColor((Casa) requireActivity(), 2131099706, null, channelsText);
                Network2 network = this.network;
                // Read-only view of both channels as c*2 + 2401 MHz; for example, a low byte of 2
                // and a second channel of 14 show "2405, 2429 MHz".
                channelsText.setText((network.channels & 0xff) * 2 + 2401 + ", " + (network.getSecondChannel() * 2 + 2401) + " MHz");
                // In the read-only variant a visible remote row is dimmed to half opacity, marking
                // it as not editable here.
                if (parent.getVisibility() == 0) {
                    parent.setAlpha(0.5F);
                }
            }
        }
        (publicCheckbox = (ToggleButton) view.findViewById(2131297230)).setOnCheckedChangeListener(new ToggleCheckListener(this, 1));
        ((View) publicCheckbox.getParent()).setOnClickListener(this);
        ((View) (timeZoneText = (TextView) view.findViewById(2131297234)).getParent()).setOnClickListener(this);
        ((View) (locationText = (TextView) view.findViewById(2131297212)).getParent()).setOnClickListener(this);
        // Each text field reports its edits to afterTextChanged and its IME actions to
        // onEditorAction on this fragment.
        netNameLabel.setHint(2131821976);
        netNameLabel.addTextChangedListener(this);
        emailLabel.addTextChangedListener(this);
        managerPasswordLabel.addTextChangedListener(this);
        guestPasswordLabel.addTextChangedListener(this);
        netNameLabel.setOnEditorActionListener(this);
        emailLabel.setOnEditorActionListener(this);
        managerPasswordLabel.setOnEditorActionListener(this);
        guestPasswordLabel.setOnEditorActionListener(this);
        netNameLabel.setFocusableInTouchMode(true);
        emailLabel.setFocusableInTouchMode(true);
        managerPasswordLabel.setFocusableInTouchMode(true);
        guestPasswordLabel.setFocusableInTouchMode(true);
        // Fields are filled only when a value exists, so a null stored value leaves the field
        // empty with its hint showing.
        String str = netName;
        if (str != null) {
            netNameLabel.setText(str);
        }
        String str2 = emailAddress;
        if (str2 != null) {
            emailLabel.setText(str2);
        }
        String str3 = managerPassword;
        if (str3 != null) {
            managerPasswordLabel.setText(str3);
        }
        if (managerPassword != null) {
            managerPasswordStrength.update((Casa) requireActivity(), managerPassword);
        }
        String str4 = guestPassword;
        if (str4 != null) {
            guestPasswordLabel.setText(str4);
        }
        if (guestPassword != null) {
            guestPasswordStrength.update((Casa) requireActivity(), guestPassword);
        }
        networkTypeText.setText(networkTypeName((Casa) requireActivity(), networkTypePage));
        networkIconView = (ImageView) view.findViewById(2131297208);
        netIconInitialView = (TextView) view.findViewById(2131297205);
        View iconRow = view.findViewById(2131297206);
        if (((Casa) requireActivity()).domain.utilityFeaturesEnabled) {
            iconRow.setOnClickListener(this);
            networkIconView.setOnClickListener(this);
            netIconInitialView.setOnClickListener(this);
        } else {
            MorePage.setSiblingsVisible(0, iconRow, false);
        }
        // The intro text is shortened only when a new network is being created in mode 1 with the
        // network section shown.
        if (isEditing && showNetworkSettings && editingInProgress == 1) {
            // Regular grade uses one intro view and clears its text first; other grades use a
            // different view and keep its text.
            boolean regular = firmwareGrade == FirmwareGrade.FirmwareGradeRegular;
            TextView introText = (TextView) view.findViewById(regular ? 2131297226 : 2131297182);
            if (regular) {
                introText.setText("");
            }
            // findViewById returns null when the layout lacks that id, so the lookup result is
            // checked before use.
            if (introText != null) {
                CharSequence text = introText.getText();
                if (text != null) {
                    String introString = text.toString();
                    // Only the first paragraph is shown here
                    int indexOf = introString.indexOf("\n\n");
                    if (indexOf != -1) {
                        introText.setText(introString.substring(0, indexOf));
                    }
                }
            }
        }
        refreshIcon();
        // The mode label comes from the helper that NearestDevicePage uses for unit types.
        this.networkModeText.setText(NearestDevicePage.unitTypeName((Casa) requireActivity(), networkModePage));
        // With no zone stored, the device default is shown but not written into netTimeZone, so
        // saving does not adopt it implicitly.
        TimeZone zone = netTimeZone;
        if (zone != null) {
            timeZoneText.setText(zone.getDisplayName());
        } else {
            timeZoneText.setText(TimeZone.getDefault().getDisplayName());
        }
        updateLocationText();
        updatePasswordHints();
        // Toggles are set only when they differ from the page state, so no change callback fires
        // for a value that is already shown.
        if (publicEnabled != publicCheckbox.isChecked()) {
            publicCheckbox.setChecked(publicEnabled);
        }
        if (privateNetworkMode != remoteCheckbox.isChecked()) {
            remoteCheckbox.setChecked(privateNetworkMode);
        }
        setKeyHeader();
        // Fourteen views are tinted together; the id array and the views array must stay the same
        // length for the loop to fill views correctly.
        int[] tintedIds = {2131297221, 2131297232, 2131297233, 2131297211, 2131297218, 2131297236, 2131297203, 2131297190,
                2131297216, 2131297207, 2131297197, 2131297186, 2131297192, 2131297181};
        View[] views = new View[14];
        for (int i = 0; i < 14; i++) {
            views[i] = view.findViewById(tintedIds[i]);
        }
        ((Casa) requireActivity()).ui.applyTintToAll(views, true, false);
    }

    /**
     * Formats the step as the pickers do and returns the slot holding that label. A step whose
     * frequency was skipped has no label, so the raw step is returned as the slot; for example,
     * step 11 (2425 MHz) returns 11.
     */
    private static int channelSlot(String[] names, ChannelFormatter formatter, int step) {
        String label = formatter.format(step);
        for (int i = 0; i < names.length; i++) {
            if (label.equals(names[i])) {
                return i;
            }
        }
        return step;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        DeviceLog.info(this + "onCreateView");
        View view = inflater.inflate(2131493052, group, false);
        View generalSection = view.findViewById(2131297200);
        View securitySection = view.findViewById(2131297228);
        View iconSection = view.findViewById(2131297209);
        View radioSection = view.findViewById(2131297223);
        TextView introText = (TextView) view.findViewById(2131297227);
        if (isEditing) {
            if (((Casa) requireActivity()).domain.matchesVendor(Vendor.Occhio) && network.grade != FirmwareGrade.FirmwareGradeExtended) {
                introText.setText(2131821950);
            } else {
                introText.setText(2131821860);
            }
        } else {
            introText.setText(2131821604);
        }
        // Section flags hide content only in read-only mode; while editing, every section in the
        // layout stays visible.
        if (!isEditing) {
            generalSection.setVisibility(showAdvancedSettings ? 0 : 8);
            securitySection.setVisibility(showNetworkSettings ? 0 : 8);
            iconSection.setVisibility(showAdvancedSettings ? 0 : 8);
            radioSection.setVisibility(showAdvancedSettings ? 0 : 8);
        }
        ScrollView scrollView = new ScrollView((Casa) requireActivity());
        Casa activity = (Casa) requireActivity();
        scrollView.setBackgroundColor(activity.getResources().getColor(2131099826));
        scrollView.addView(view);
        // rootView is the inflated layout rather than the returned ScrollView; every later
        // findViewById goes through it.
        rootView = view;
        Casa casa = (Casa) requireActivity();
        // The layout listener is attached to the inner layout, so it tracks size changes such as
        // the soft keyboard opening.
        view.addOnLayoutChangeListener(new KeyboardLayoutListener(casa, this));
        return scrollView;
    }

    @Override
    public final void onStart() {
        super.onStart();
        PageActionBar header = obtainToolbarController();
        if (header != null) {
            header.setTitleRes(isEditing ? 2131821791 : 2131822300);
        }
        if (firmwareGrade == FirmwareGrade.FirmwareGradeExtended) {
            KeyStore keyStore = this.keyList;
            if (keyStore != null && keyStore.changed) {
                settingsChanged = true;
            }
        }
        saveIfChanged();
    }

    /**
     * Copies all four field texts into the string fields first, because validateField tells fields
     * apart by identity with exactly these strings. It stops at the first failure in the order
     * name, guest password, email, manager password, so later fields keep their old error state.
     */
    public final boolean validateInputs(boolean showErrors) {
        netName = UiUtils.textOf(netNameLabel);
        guestPassword = UiUtils.textOf(guestPasswordLabel);
        emailAddress = UiUtils.textOf(emailLabel);
        managerPassword = UiUtils.textOf(managerPasswordLabel);
        return validateField(netName, showErrors) && validateField(guestPassword, showErrors)
                && validateField(emailAddress, showErrors) && validateField(managerPassword, showErrors);
    }

    /**
     * Adds key-list rules on top of the field checks when the network section is shown on Extended
     * grade. It returns false after either opening a key for completion or showing an alert.
     */
    public final boolean validateForSave() {
        if (!validateInputs(true)) {
            return false;
        }
        if (showNetworkSettings && this.firmwareGrade == FirmwareGrade.FirmwareGradeExtended) {
            boolean keysNeedReview;
            // Viewing an existing network, keys need review only when it is leaving the Private
            // type; while editing they always do.
            if (!isEditing) {
                NetworkType currentType = network.type;
                NetworkType privateType = NetworkType.NetworkTypePrivate;
                keysNeedReview = currentType == privateType && networkTypePage != privateType;
            } else {
                keysNeedReview = true;
            }
            boolean hasAdminKey = false;
            // Only entries of type 1 are checked, the same filter setKeyHeader uses to list and
            // count keys.
            for (KeyEntry entry : (ArrayList<KeyEntry>) keyList.snapshotEntries()) {
                if (entry.type != 1) {
                    continue;
                }
                // A key without an owner (its password), on a non-Private network under review,
                // opens that key for editing and aborts the save, as an empty manager password
                // does on Regular grade.
                if (keysNeedReview && UiUtils.isNullOrEmpty(entry.password) && networkTypePage != NetworkType.NetworkTypePrivate) {
                    openKeyViewPage(entry, true);
                    return false;
                }
                if (entry.role == KeyRole.RoleAdmin) {
                    hasAdminKey = true;
                }
            }
            // Saving passes with at least one admin key, or for the Private type without one;
            // otherwise the need-admin-key alert is shown and the save stops.
            if (hasAdminKey || networkTypePage == NetworkType.NetworkTypePrivate) {
                return true;
            }
            UiUtils.showAlert((Casa) requireActivity(), "AlertNeedAdminKey", -1, 2131821862, 2131820677, null, -1, null);
            return false;
        }
        return true;
    }

    /**
     * Validates one field, chosen by identity, and on failure disables save and, with showErrors,
     * puts the error on the field and focuses it. typeChanged is true while editing or when the
     * chosen type differs from the stored one, so required-field rules then apply.
     */
    public final boolean validateField(String value, boolean showErrors) {
        boolean typeChanged = isEditing || networkTypePage != network.type;
        // An unchosen type fails every field with no field error, which keeps save disabled until
        // a type is picked.
        if (networkTypePage == NetworkType.NetworkTypeUnknown) {
            DeviceLog.debug(this + "no network type");
            scheduleSave(false);
            return false;
        }
        // Fields are told apart by identity with the stored strings
        String name = netName;
        if (value == name) {
            // An empty name is rejected only when the advanced section is shown; the
            // invalid-character check applies in every mode.
            if (showAdvancedSettings && name.isEmpty()) {
                DeviceLog.debug(this + "no name");
                scheduleSave(false);
                if (showErrors) {
                    netNameLabel.setError(UiUtils.getString((Casa) requireActivity(), 2131821976));
                    netNameLabel.requestFocus();
                }
                return false;
            }
            if (UiUtils.hasInvalidCharacters(name)) {
                scheduleSave(false);
                if (showErrors) {
                    netNameLabel.setError(UiUtils.getString((Casa) requireActivity(), 2131821010));
                    netNameLabel.requestFocus();
                }
                return false;
            }
            netNameLabel.setError(null);
            return true;
        }
        String guest = guestPassword;
        if (value == guest) {
            // The guest password is required only on Regular grade, with the Protected type, with
            // the network section shown and typeChanged set.
            if (showNetworkSettings && firmwareGrade == FirmwareGrade.FirmwareGradeRegular && typeChanged && guest.isEmpty()
                    && networkTypePage == NetworkType.NetworkTypeProtected) {
                DeviceLog.debug(this + "no guest pw");
                scheduleSave(false);
                if (showErrors) {
                    guestPasswordLabel.setError(UiUtils.getString((Casa) requireActivity(), 2131821978));
                    guestPasswordLabel.requestFocus();
                }
                return false;
            }
            if (UiUtils.hasInvalidCharacters(guest)) {
                scheduleSave(false);
                if (showErrors) {
                    guestPasswordLabel.setError(UiUtils.getString((Casa) requireActivity(), 2131821010));
                    guestPasswordLabel.requestFocus();
                }
                return false;
            }
            guestPasswordLabel.setError(null);
            // The strength check applies only while editing, so a weak stored password does not
            // block saving an existing network.
            if (guestPasswordStrength.isInvalid() && isEditing) {
                scheduleSave(false);
                if (showErrors) {
                    guestPasswordLabel.setError(UiUtils.getString((Casa) requireActivity(), 2131821665));
                    guestPasswordLabel.requestFocus();
                }
                return false;
            }
            guestPasswordLabel.setError(null);
            return true;
        }
        String email = emailAddress;
        if (value == email) {
            // Email is required whenever the network section is shown, unless the type is Private.
            if (showNetworkSettings && email.isEmpty() && networkTypePage != NetworkType.NetworkTypePrivate) {
                DeviceLog.debug(this + "no email");
                scheduleSave(false);
                if (showErrors) {
                    emailLabel.setError(UiUtils.getString((Casa) requireActivity(), 2131821977));
                    emailLabel.requestFocus();
                }
                return false;
            }
            if (UiUtils.hasInvalidCharacters(email)) {
                scheduleSave(false);
                if (showErrors) {
                    emailLabel.setError(UiUtils.getString((Casa) requireActivity(), 2131821010));
                    emailLabel.requestFocus();
                }
                return false;
            }
            emailLabel.setError(null);
            // A non-empty address returns the email format check's result directly, without
            // setting a field error or touching the save action.
            if (!emailAddress.isEmpty()) {
                return UiUtils.isValidEmail(emailAddress);
            }
            return true;
        }
        String manager = managerPassword;
        if (value == manager) {
            // The manager password is required on Regular grade with typeChanged set, except for
            // the Private type.
            if (showNetworkSettings && firmwareGrade == FirmwareGrade.FirmwareGradeRegular && typeChanged && manager.isEmpty()
                    && networkTypePage != NetworkType.NetworkTypePrivate) {
                DeviceLog.debug(this + "no managerpw");
                scheduleSave(false);
                if (showErrors) {
                    managerPasswordLabel.setError(UiUtils.getString((Casa) requireActivity(), 2131821644));
                    managerPasswordLabel.requestFocus();
                }
                return false;
            }
            if (UiUtils.hasInvalidCharacters(manager)) {
                scheduleSave(false);
                if (showErrors) {
                    managerPasswordLabel.setError(UiUtils.getString((Casa) requireActivity(), 2131821010));
                    managerPasswordLabel.requestFocus();
                }
                return false;
            }
            managerPasswordLabel.setError(null);
            if (managerPasswordStrength.isInvalid() && isEditing) {
                scheduleSave(false);
                if (showErrors) {
                    managerPasswordLabel.setError(UiUtils.getString((Casa) requireActivity(), 2131821665));
                    managerPasswordLabel.requestFocus();
                }
                return false;
            }
            return true;
        }
        // A value matching none of the four stored strings fails, as for the null that
        // afterTextChanged passes for an unknown Editable.
        return false;
    }

    /**
     * Shows the toolbar save action enabled or disabled; onClick recognises the action by its
     * "save" tag.
     */
    public final void scheduleSave(boolean enabled) {
        PageActionBar header = obtainToolbarController();
        if (header != null) {
            header.showTrailingText(UiUtils.getString((Casa) requireActivity(), 2131820658), "save", null, this, enabled);
        }
    }

    public final void finishSave() {
        // Back may have closed the page while the save ran: the network is saved all the same.
        if (!isAdded()) {
            return;
        }
        // The saved toast appears only when a network was newly created in mode 1.
        if (editingInProgress == 1 && isEditing) {
            Toast.makeText((Casa) requireActivity(), 2131821829, 0).show();
        }
        Casa casa = (Casa) requireActivity();
        // The page is popped before the listener is notified, so the listener runs with this page
        // already leaving the back stack.
        casa.getSupportFragmentManager().popBackStack();
        notifyResult(network);
    }

    /**
     * Opens the key page on the same key-list copy this page holds, so edits made there show up
     * here and commit or revert with it. A null entry, from the add button, means a new key.
     */
    public final void openKeyViewPage(KeyEntry entry, boolean editable) {
        UiUtils.hideKeyboard(rootView, (Casa) requireActivity(), parentScreen);
        AccountFormFragment keyPage = (AccountFormFragment) UI.openPage((Casa) requireActivity(), "KeyPage", AccountFormFragment.class, true, true, parentScreen, null, null);
        KeyStore keyStore = keyPage.keyStore = keyList;
        keyPage.entry = entry;
        keyPage.requirePassword = editable;
        DeviceLog.debug(keyStore.toString());
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Casa casa = (Casa) requireActivity();
        File photoFile = this.takenPhotoFile;
        boolean closing = casa.isFinishingOrDestroyed();
        int targetHeight = 200;
        int orientation;
        Bitmap bitmap;
        // 958: photo from the camera, 959: photo from the gallery
        if (!closing && resultCode == -1 && (requestCode == 958 || requestCode == 959)) {
            String absolutePath;
            File file;
            // Camera results need the file chosen before capture; gallery results need the
            // returned content URI.
            if (requestCode == 958 && photoFile != null) {
                DeviceLog.debug("handlePhoto: from camera rc=-1 data=" + intent);
                absolutePath = photoFile.getAbsolutePath();
                file = null;
            } else if (requestCode == 959 && intent != null) {
                DeviceLog.debug("handlePhoto: from gallery rc=-1 data=" + intent);
                Uri data = intent.getData();
                if (data != null) {
                    DeviceLog.debug("handlePhoto: " + data);
                    // The gallery copy goes into the same camera directory the capture path uses,
                    // under a timestamped name.
                    File cameraDir = new File(casa.domain.getDataDir(), "camera");
                    if (!cameraDir.exists() && !cameraDir.mkdirs()) {
                        DeviceLog.debug("handlePhoto failed to create dir " + cameraDir);
                    }
                    String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                    file = new File(cameraDir, StringFormat.concat("IMG_", stamp, ".jpg"));
                    ContentResolver contentResolver = casa.getContentResolver();
                    try {
                        if (UiUtils.copyToFile(file, contentResolver.openInputStream(data))) {
                            absolutePath = file.getAbsolutePath();
                        } else {
                            absolutePath = null;
                        }
                    } catch (IOException e) {
                        DeviceLog.error("handlePhoto: " + e, e);
                        absolutePath = null;
                    }
                } else {
                    absolutePath = null;
                    file = null;
                }
            } else {
                absolutePath = null;
                file = null;
            }
            if (absolutePath != null) {
                orientation = 0;
                BitmapFactory.Options options = null;
                try {
                    ExifInterface exif = new ExifInterface(absolutePath);
                    DeviceLog.debug("handlePhoto: Exif " + exif.getAttribute("ImageWidth") + " l=" + exif.getAttribute("ImageLength"));
                    DeviceLog.debug("handlePhoto: Exif orientation " + exif.getAttribute("Orientation"));
                    orientation = exif.getAttributeInt("Orientation", 0);
                    // EXIF width and height default to 0 when missing, which leaves options null
                    // so the full image is decoded.
                    int max = Math.max(exif.getAttributeInt("ImageWidth", 0), exif.getAttributeInt("ImageLength", 0));
                    if (max > 200) {
                        // Let the decoder scale large photos down
                        options = new BitmapFactory.Options();
                        // Decoding with inDensity = max and inTargetDensity = 200 scales by
                        // 200/max; for example, a 4000×3000 photo decodes to 200×150.
                        options.inDensity = max;
                        options.inTargetDensity = 200;
                        options.inDither = false;
                    }
                } catch (IOException e) {
                    DeviceLog.error("handlePhoto: " + e, e);
                }
                bitmap = BitmapFactory.decodeFile(absolutePath, options);
                if (bitmap != null) {
                    if (options != null) {
                        // Density 0 (Bitmap.DENSITY_NONE) stops the scaled bitmap from being
                        // rescaled again by density when drawn.
                        bitmap.setDensity(0);
                    }
                    DeviceLog.debug("handlePhoto: constructed bitmap w=" + bitmap.getWidth() + " h=" + bitmap.getHeight());
                }
            } else {
                orientation = 0;
                bitmap = null;
            }
            // file is non-null only for a gallery copy; the camera file is kept until the icon has
            // been set.
            if (file != null && !file.delete()) {
                DeviceLog.debug("handlePhoto failed to delete " + file);
            }
        } else {
            orientation = 0;
            bitmap = null;
        }
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float widthF = width;
            float target = 200;
            float heightF = height;
            // Both aspect-preserving sizes are computed up front. Traced at 800×600: targetWidth =
            // 267, scaledHeight = 150, so the scaled result is 267×200; at 600×800 the branches
            // below give 200×267.
            int targetWidth = Math.round(widthF * target / heightF);
            int scaledHeight = Math.round(heightF * target / widthF);
            // Rescaling happens only when both sides exceed 200, so a bitmap already reduced by
            // the decoder keeps its size.
            if (Math.min(width, height) > 200) {
                if (width <= height) {
                    targetWidth = 200;
                }
                if (width <= height) {
                    targetHeight = scaledHeight;
                }
                bitmap = UiUtils.scaleBitmap(bitmap, targetWidth, targetHeight);
                width = targetWidth;
                height = targetHeight;
            }
            // Crop to a centered square
            if (width != height) {
                if (width > height) {
                    // The crop keeps the centre; for example, 267×200 starts at x = 33 and keeps
                    // 200×200.
                    bitmap = Bitmap.createBitmap(bitmap, (width - height) / 2, 0, height, height);
                } else {
                    bitmap = Bitmap.createBitmap(bitmap, 0, (height - width) / 2, width, width);
                }
            }
            // EXIF orientation 1 means upright and 0 means unknown; only higher values need
            // rotating, and rotation happens after the square crop.
            if (orientation > 1) {
                bitmap = UiUtils.rotateBitmap(bitmap, orientation);
            }
        }
        if (bitmap != null) {
            (networkIcon = network.createRoomPhoto()).setPhoto(bitmap);
            refreshIcon();
            settingsChanged = true;
            saveIfChanged();
            UiUtils.deleteFile(this.takenPhotoFile);
            this.takenPhotoFile = null;
        }
    }

    /**
     * Finishes a save by network type. Private saves stay local unless the network has an id and
     * was not Private, in which case the user confirms first. Other types go to a
     * DialogActionHandler with the key changes and the password it needs.
     */
    public final void storeNetwork() {
        NetworkType selectedType = networkTypePage;
        NetworkType privateType = NetworkType.NetworkTypePrivate;
        if (selectedType == privateType) {
            Network2 network = this.network;
            if (network.id != null && network.type != privateType) {
                UiUtils.showConfirm((Casa) requireActivity(), "removeNetworkFromCloud", netName,
                        UiUtils.getString((Casa) requireActivity(), 2131821930), 2131820677, new DialogActionListener(5, this), 2131820638,
                        null);
            } else {
                // Local completion applies page state and commits the edited key copy to its
                // owning network, marking the owner changed.
                applyNetworkSettings();
                KeyStore keyStore = this.keyList;
                if (keyStore != null) {
                    keyStore.changed = false;
                    Network2 owner = (Network2) keyStore.owner;
                    owner.keyStore = keyStore;
                    owner.changed = true;
                }
                finishSave();
            }
        } else {
            int mode = this.editingInProgress;
            KeyEntry highestKey = null;
            KeyStore changedKeys;
            // Mode 2 commits keys locally and sends none with the request; other modes send the
            // copy only when it changed.
            if (mode == 2) {
                KeyStore keyStore = this.keyList;
                if (keyStore != null) {
                    keyStore.changed = false;
                    Network2 owner = (Network2) keyStore.owner;
                    owner.keyStore = keyStore;
                    owner.changed = true;
                }
                changedKeys = null;
            } else {
                changedKeys = this.keyList;
                if (changedKeys == null || !changedKeys.changed) {
                    changedKeys = null;
                }
            }
            String password;
            // Regular grade authenticates with the manager password; other grades use the
            // highest-role changed key's password, or an empty string when no key changed.
            if (this.network.grade == FirmwareGrade.FirmwareGradeRegular) {
                password = managerPassword;
            } else {
                if (changedKeys != null) {
                    highestKey = changedKeys.highestRoleKey();
                }
                password = highestKey != null ? highestKey.password : "";
            }
            DialogActionHandler actionHandler = new DialogActionHandler(this.network, new ActionCallback2(5, this), changedKeys,
                    new ResultCallback3(this, 0, password));
            // The progress observer is tied to the handler's host lifecycle, so it follows that
            // host rather than this page.
            actionHandler.getHost().getLifecycle().addObserver(new TransactionProgressListener(13, actionHandler));
        }
    }

    /**
     * Shows the icon image when the stored photo loads, and otherwise the initial letter view.
     * Visibility and alpha are both set, so each view is fully shown or fully hidden.
     */
    public final void refreshIcon() {
        RoomPhoto icon = networkIcon;
        Bitmap bitmap = null;
        if (icon != null) {
            bitmap = icon.loadPhoto(null);
        }
        if (bitmap != null) {
            DeviceLog.debug(this + " refreshIcon " + bitmap.getWidth() + " x " + bitmap.getHeight());
            networkIconView.setImageBitmap(UiUtils.prepareIcon(bitmap, 300));
            netIconInitialView.setAlpha(0.0F);
            netIconInitialView.setVisibility(8);
            networkIconView.setVisibility(0);
            networkIconView.setAlpha(1.0F);
        } else {
            networkIconView.setAlpha(0.0F);
            networkIconView.setVisibility(8);
            netIconInitialView.setVisibility(0);
            netIconInitialView.setAlpha(1.0F);
        }
    }

    /**
     * Reports through a throwaway View whose tags carry the result: a null result tags it "back"
     * and attaches the current network under a keyed tag, and a non-null result is the view's tag
     * itself.
     */
    public final void notifyResult(Network2 result) {
        if (pageListener != null) {
            View view = new View((Casa) requireActivity());
            if (result == null) {
                view.setTag("back");
                view.setTag(2131821794, network);
            } else {
                view.setTag(result);
            }
            pageListener.handle((Casa) requireActivity(), view);
        }
    }

    /**
     * Must run before the view is created. It fixes the mode flags, binds or creates the network,
     * and copies every editable field into page state. A new network gets the device time zone, an
     * 8 dB transmit power and editing mode; an existing one is editable only in mode 2.
     */
    public final void setup(Domain domain, Network2 existing, FirmwareGrade grade, int mode, ActionHandler listener) {
        this.editingInProgress = mode;
        showAdvancedSettings = mode == 1 || mode == 2 || mode == 3;
        showNetworkSettings = mode == 1 || mode == 2 || mode == 4;
        if (existing == null) {
            (this.network = domain.createNetwork()).initializeNew(grade);
            this.network.setName(null);
            Network2 created = this.network;
            TimeZone zone = TimeZone.getDefault();
            if (!Objects.equals(zone, created.timeZone)) {
                created.timeZone = zone;
                created.notifyChanged();
                created.notifyChanged();
            }
            isEditing = true;
            // Security options are changed on a copy and set back, so the stored options object is
            // never altered in place.
            ControllerSettings radioSettings = this.network.securityOptionsOrDefault().copy();
            radioSettings.radioTxPower = RadioTxPower.RadioTxPower8dB;
            this.network.setSecurityOptions(radioSettings);
        } else {
            this.network = existing;
            isEditing = mode == 2;
        }
        Network2 network = this.network;
        if ((firmwareGrade = network.grade) == FirmwareGrade.FirmwareGradeExtended) {
            // Extended grade edits a copy of the key list, so back can revert it and storeNetwork
            // can commit it.
            // Keys saved but not yet on the units are the pending list.
            keyList = (network.pendingKeyStore != null ? network.pendingKeyStore : network.keyStoreOrCreate()).copy();
        }
        pageListener = listener;
        settingsChanged = mode == 2;
        networkIcon = network.image;
        // A new network starts with Unknown type, so the user must choose one before saving.
        networkTypePage = existing == null ? NetworkType.NetworkTypeUnknown : network.type;
        networkModePage = network.mode;
        publicEnabled = network.nearbyEnabled;
        privateNetworkMode = network.externalBridgeEnabled;
        netTimeZone = network.timeZone;
        // Coordinates of exactly 0,0 count as no location set.
        if (network.longitude == 0.0 && network.latitude == 0.0) {
            netLocation = null;
        } else {
            (netLocation = new Location("gps")).setLongitude(this.network.longitude);
            netLocation.setLatitude(this.network.latitude);
        }
        Network2 loaded = this.network;
        netName = loaded.name;
        emailAddress = loaded.email;
        managerPassword = loaded.managerPassword;
        guestPassword = loaded.guestPassword;
    }

    /**
     * Does nothing when the type is unchanged. Otherwise it marks a change, updates the label,
     * lets Extended grade adjust keys for the new type, refreshes the password rows and the save
     * action, and closes the keyboard.
     */
    public final void setNetworkType(NetworkType networkType) {
        DeviceLog.debug(this + " setNetworkType " + networkType + " was " + networkTypePage);
        if (networkType != networkTypePage) {
            settingsChanged = true;
            networkTypePage = networkType;
            networkTypeText.setText(networkTypeName((Casa) requireActivity(), networkType));
            if (firmwareGrade == FirmwareGrade.FirmwareGradeExtended) {
                KeyStore keyStore = this.keyList;
                if (keyStore != null) {
                    keyStore.updateOpenNetworkKeys(networkTypePage);
                }
            }
            updatePasswordHints();
            saveIfChanged();
            UiUtils.hideKeyboard(rootView, (Casa) requireActivity(), parentScreen);
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        String value;
        if (editable == netNameLabel.getText()) {
            value = editable.toString();
            netName = value;
        } else if (editable == emailLabel.getText()) {
            value = editable.toString();
            emailAddress = value;
        } else if (editable == guestPasswordLabel.getText()) {
            guestPassword = editable.toString();
            guestPasswordStrength.update((Casa) requireActivity(), guestPassword);
            value = guestPassword;
        } else if (editable == managerPasswordLabel.getText()) {
            managerPassword = editable.toString();
            managerPasswordStrength.update((Casa) requireActivity(), managerPassword);
            value = managerPassword;
        } else {
            value = null;
        }
        validateField(value, false);
        if (isResumed()) {
            settingsChanged = true;
            saveIfChanged();
        }
    }

    /**
     * Writes page state into the network, one section per flag: advanced fields, then type and
     * credentials, then the channel pickers while editing. Most fields are written and notified
     * only when they differ from the stored value.
     */
    public final void applyNetworkSettings() {
        String guest = null;
        if (showAdvancedSettings) {
            this.network.setName(netName.isEmpty() ? null : netName);
            Network2 network = this.network;
            RoomPhoto icon = networkIcon;
            RoomPhoto oldIcon = network.image;
            // Replacing the icon deletes the old image, attaches the new one to this network and
            // re-stores its photo, then registers it and posts event 29 for the network.
            if (icon != oldIcon) {
                if (oldIcon != null) {
                    oldIcon.delete2();
                }
                network.image = icon;
                if (icon != null && icon.place != network) {
                    icon.place = network;
                    if (icon.loadPhoto(null) != null) {
                        RoomPhoto current = network.image;
                        current.setPhoto(current.photo);
                    }
                }
                network.addRoomPhoto(network.image, false);
                network.notifyChanged();
                network.domain.postEvent(29, network);
            }
            Location location = netLocation;
            if (location != null) {
                Network2 target = this.network;
                // Latitude is rounded to one decimal, so 48.137 becomes 48.1; the value is written
                // only when the rounded stored and new values differ.
                double latitude = Math.round(location.getLatitude() * 10.0) / 10.0;
                if (UiUtils.roundCoordinate(target.latitude) != UiUtils.roundCoordinate(latitude)) {
                    DeviceLog.debug(target.name + ": setLatitude to " + latitude + " was " + target.latitude);
                    target.latitude = latitude;
                    target.notifyChanged();
                    target.notifyChanged();
                }
                Network2 target2 = this.network;
                double longitude = Math.round(netLocation.getLongitude() * 10.0) / 10.0;
                if (UiUtils.roundCoordinate(target2.longitude) != UiUtils.roundCoordinate(longitude)) {
                    DeviceLog.debug(target2.name + ": setLongitude to " + longitude + " was " + target2.longitude);
                    target2.longitude = longitude;
                    target2.notifyChanged();
                    target2.notifyChanged();
                }
            }
            Network2 zoneTarget = this.network;
            TimeZone zone = netTimeZone;
            if (!Objects.equals(zone, zoneTarget.timeZone)) {
                zoneTarget.timeZone = zone;
                zoneTarget.notifyChanged();
                zoneTarget.notifyChanged();
            }
            Network2 modeTarget = this.network;
            NetworkMode mode = networkModePage;
            if (mode != null) {
                if (mode != modeTarget.mode) {
                    modeTarget.mode = mode;
                    modeTarget.notifyChanged();
                }
            }
            Network2 publicTarget = this.network;
            boolean isPublic = publicEnabled;
            if (isPublic != publicTarget.nearbyEnabled) {
                publicTarget.nearbyEnabled = isPublic;
                publicTarget.updateNearbyCell(-1, true);
                publicTarget.notifyChanged();
            }
            if (isEditing) {
                this.network.externalBridgeEnabled = privateNetworkMode;
            }
        }
        if (showNetworkSettings) {
            this.network.setType(networkTypePage);
            Network2 network = this.network;
            String email;
            if (emailAddress.isEmpty()) {
                email = null;
            } else {
                email = emailAddress;
            }
            if (!Objects.equals(email, network.email)) {
                network.email = email;
                network.notifyChanged();
            }
            // Blank Regular-grade passwords leave the stored ones unchanged, so viewing and saving
            // never erases a password.
            if (firmwareGrade == FirmwareGrade.FirmwareGradeRegular) {
                Network2 managerTarget = this.network;
                String manager;
                if (managerPassword.isEmpty()) {
                    manager = null;
                } else {
                    manager = managerPassword;
                }
                if (manager != null) {
                    if (!manager.equals(managerTarget.managerPassword)) {
                        managerTarget.managerPassword = manager;
                        managerTarget.notifyChanged();
                    }
                }
                Network2 guestTarget = this.network;
                if (!guestPassword.isEmpty()) {
                    guest = guestPassword;
                }
                if (guest != null) {
                    if (!guest.equals(guestTarget.guestPassword)) {
                        guestTarget.guestPassword = guest;
                        guestTarget.notifyChanged();
                    }
                }
                // Any type other than Protected stores a single space as the guest password.
                if (networkTypePage != NetworkType.NetworkTypeProtected) {
                    Network2 unprotected = this.network;
                    if (!" ".equals(unprotected.guestPassword)) {
                        unprotected.guestPassword = " ";
                        unprotected.notifyChanged();
                    }
                }
            }
        }
        if (showAdvancedSettings && isEditing) {
            NumberPicker picker = favoritesPicker;
            String[] names = broadcastFlickChannelNames;
            // Labels end in a four character unit after the frequency
            if (picker != null) {
                Network2 network = this.network;
                String label = names[picker.getValue()];
                // A label of 2405 with its unit gives (2405 - 2403)/2 + 1 = 2 in the low byte,
                // while masking with 0xff00 keeps the high byte.
                network.channels = (short) ((Integer.parseInt(label.substring(0, label.length() - 4)) - 2403) / 2 + 1 & 0xff
                        | network.channels & 0xff00);
            }
            NumberPicker picker2 = broadcastsPicker;
            if (picker2 != null) {
                Network2 network = this.network;
                String label = names[picker2.getValue()];
                // The second picker fills the high byte the same way; 2429 gives 14, stored as
                // 0x0E00 alongside the kept low byte.
                network.channels = (short) (((Integer.parseInt(label.substring(0, label.length() - 4)) - 2403) / 2 + 1 & 0xff) << 8
                        | network.channels & 0xff);
            }
        }
    }

    /**
     * Formats as degrees with one decimal and a hemisphere letter; for example, -33.86, 151.21
     * shows "33.9S 151.2E". It shows nothing when either coordinate is exactly 0.
     */
    public final void updateLocationText() {
        Location location = netLocation;
        if (location != null && location.getLongitude() != 0.0 && netLocation.getLatitude() != 0.0) {
            locationText.setText(String.format(Locale.US, "%.1f%c %.1f%c", Double.valueOf(Math.abs(netLocation.getLatitude())),
                    Character.valueOf(netLocation.getLatitude() > 0.0 ? 'N' : 'S'), Double.valueOf(Math.abs(netLocation.getLongitude())),
                    Character.valueOf(netLocation.getLongitude() > 0.0 ? 'E' : 'W')));
        } else {
            locationText.setText("");
        }
    }

    /**
     * Chooses password hints and row visibility by type ordinal. Ordinals 1 and 3 show passwords
     * without the guest row, 2 shows both, and 0, 5 and 6 hide both. Any other ordinal shows
     * passwords without the guest row and leaves the hints as they were. The password row's
     * Regular or key-list sub-row follows the firmware grade.
     */
    public final void updatePasswordHints() {
        boolean typeChanged = this.isEditing || networkTypePage != network.type;
        int ordinal = networkTypePage.ordinal();
        boolean showPasswords;
        boolean showGuestPassword;
        switch (ordinal) {
            case 1:
            case 3:
                emailLabel.setHint(2131821976);
                managerPasswordLabel.setHint(!typeChanged ? 2131821975 : 2131821976);
                guestPasswordLabel.setHint(2131821975);
                showPasswords = true;
                showGuestPassword = false;
                break;
            case 2:
                emailLabel.setHint(2131821976);
                managerPasswordLabel.setHint(typeChanged ? 2131821976 : 2131821975);
                guestPasswordLabel.setHint(typeChanged ? 2131821976 : 2131821975);
                showPasswords = true;
                showGuestPassword = true;
                break;
            case 0:
            case 5:
            case 6:
                emailLabel.setHint(2131821975);
                managerPasswordLabel.setHint(2131821975);
                guestPasswordLabel.setHint(2131821975);
                showPasswords = false;
                showGuestPassword = false;
                break;
            default:
                showPasswords = true;
                showGuestPassword = false;
                break;
        }
        rootView.findViewById(2131297183).setVisibility(showPasswords ? 0 : 8);
        rootView.findViewById(2131297201).setVisibility(showGuestPassword ? 0 : 8);
        if (showPasswords) {
            boolean regular = firmwareGrade == FirmwareGrade.FirmwareGradeRegular;
            rootView.findViewById(2131297225).setVisibility(regular ? 0 : 8);
            rootView.findViewById(2131297191).setVisibility(regular ? 8 : 0);
        }
    }

    /**
     * Rebuilds the key list for Extended grade from the key copy, disabling the add button at 10
     * type-1 keys. Each row's role text ends with a star for a key without a password, a pencil
     * while editing, or a check for the network's active key.
     */
    public final void setKeyHeader() {
        if (firmwareGrade == FirmwareGrade.FirmwareGradeExtended && keyList != null) {
            View addKeyButton = rootView.findViewById(2131297181);
            int keyCount = 0;
            for (KeyEntry entry : (ArrayList<KeyEntry>) keyList.snapshotEntries()) {
                if (entry.type == 1) {
                    keyCount++;
                }
            }
            if (keyCount >= 10) {
                // At the limit the add button loses its listener as well as dimming, so clicks on
                // it do nothing.
                addKeyButton.setOnClickListener(null);
                addKeyButton.setAlpha(0.5F);
            } else {
                addKeyButton.setOnClickListener(this);
                addKeyButton.setAlpha(1.0F);
            }
            ViewGroup group = (ViewGroup) rootView.findViewById(2131297222);
            group.removeAllViews();
            for (KeyEntry entry : (ArrayList<KeyEntry>) keyList.snapshotEntries()) {
                if (entry.type == 1) {
                    View row = ((Casa) requireActivity()).getLayoutInflater().inflate(2131493049, null);
                    row.findViewById(2131297174).setVisibility(8);
                    row.setTag(entry);
                    row.setLongClickable(true);
                    row.setOnLongClickListener(this);
                    row.setOnClickListener(this);
                    ImageView keyIcon = (ImageView) row.findViewById(2131297177);
                    keyIcon.setImageResource(2131231069);
                    ((Casa) requireActivity()).ui.updateViewTint(keyIcon, true, false);
                    ((TextView) row.findViewById(2131297178)).setText(entry.name);
                    TextView roleText = (TextView) row.findViewById(2131297176);
                    StringBuilder builder = new StringBuilder().append(KeyRole.label((Casa) requireActivity(), entry.role));
                    String suffix;
                    if (UiUtils.isNullOrEmpty(entry.password)) {
                        suffix = " \u2605";
                    } else if (isEditing) {
                        suffix = " \u270e";
                    } else {
                        int activeKeyId = network.keyId;
                        suffix = entry.id == activeKeyId ? " \u2713" : "";
                    }
                    roleText.setText(builder.append(suffix).toString());
                    group.addView(row);
                }
            }
        }
    }

    /**
     * Valid input enables save when editing or changed. Invalid input enables it only for a
     * changed existing network, so pressing save there reaches validateForSave and shows the
     * errors.
     */
    public final void saveIfChanged() {
        if (validateInputs(false)) {
            scheduleSave(isEditing || settingsChanged);
        } else {
            scheduleSave(!isEditing && settingsChanged);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Restores the selected highlight on a key row that was long-pressed before the page
        // paused.
        View view = selectedKeyEntry;
        if (view != null) {
            view.setSelected(true);
        }
    }

    @Override
    public final void onClick(View view) {
        View selected = selectedKeyEntry;
        if (selected != null && view.getId() == 2131820652) {
            KeyEntry tag = (KeyEntry) selectedKeyEntry.getTag();
            if (tag != null) {
                KeyStore keyStore = this.keyList;
                if (keyStore != null) {
                    // Removal happens under the entries list's lock, and changed is set only when
                    // the entry was actually present.
                    synchronized (keyStore.entries) {
                        if (((ArrayList) keyStore.entries).contains(tag)) {
                            ((ArrayList) keyStore.entries).remove(tag);
                            DeviceLog.debug(keyStore + " deleteEntry deleted " + tag);
                            keyStore.changed = true;
                        }
                    }
                    if (this.keyList.changed) {
                        settingsChanged = true;
                        setKeyHeader();
                        saveIfChanged();
                    }
                }
            }
            return;
        }
        if (this.firmwareGrade == FirmwareGrade.FirmwareGradeExtended && (view.getId() == 2131297181 || view.getTag() instanceof KeyEntry)) {
            KeyEntry tag = (KeyEntry) view.getTag();
            // Keys open editable while editing, or when new (a null tag from the add button).
            openKeyViewPage(tag, isEditing || tag == null);
            return;
        }
        if (view == networkTypeText || view.getId() == 2131297235) {
            UiUtils.hideKeyboard(rootView, (Casa) requireActivity(), parentScreen);
            ((NetworkTypePage) UI.openPage((Casa) requireActivity(), "NetworkTypePage", NetworkTypePage.class, true, true, parentScreen, null, null)).settings = this;
            return;
        }
        View modeText = this.networkModeText;
        if (view == modeText || view == modeText.getParent()) {
            UiUtils.hideKeyboard(rootView, (Casa) requireActivity(), parentScreen);
            NetworkModeFragment modePage = (NetworkModeFragment) UI.openPage((Casa) requireActivity(), "NetworkModePage", NetworkModeFragment.class, true, true, parentScreen, null, null);
            // For a long-range network, transmit power drops to 4 dB on a copy of the security
            // options before the mode page opens.
            if (this.network.isLongRange()) {
                ControllerSettings radioSettings = this.network.securityOptionsOrDefault().copy();
                radioSettings.radioTxPower = RadioTxPower.RadioTxPower4dB;
                this.network.setSecurityOptions(radioSettings);
            }
            FirmwareGrade grade = this.firmwareGrade;
            modePage.modeHolder = this;
            modePage.firmwareGrade = grade;
            return;
        }
        View zoneText = timeZoneText;
        if (view == zoneText || view == zoneText.getParent()) {
            UiUtils.hideKeyboard(rootView, (Casa) requireActivity(), parentScreen);
            // Offers the current device time zone in a confirm dialog; the listener receives that
            // zone to apply.
            TimeZone zone = TimeZone.getDefault();
            Casa casa = (Casa) requireActivity();
            Casa casa1 = (Casa) requireActivity();
            Object[] args = new Object[]{zone.getDisplayName()};
            UiUtils.showConfirm(casa, "setTimeZone", null, UiUtils.getFormattedString(casa1, 2131821909, args),
                    2131820719, new DialogClickListener(this, 12, zone), 2131820676, null);
            return;
        }
        // Clicking a toggle's row flips the toggle, whose change is then handled like a direct
        // toggle click.
        if (view.getId() == 2131297231) {
            publicCheckbox.setChecked(!publicEnabled);
            return;
        }
        if (view.getId() == 2131297185) {
            remoteCheckbox.setChecked(!privateNetworkMode);
            return;
        }
        CompoundButton button = publicCheckbox;
        if (view == button) {
            // A direct toggle click copies the checked state into the page field, then marks the
            // change and refreshes save.
            if ((publicEnabled = button.isChecked()) != publicCheckbox.isChecked()) {
                publicCheckbox.setChecked(publicEnabled);
            }
            settingsChanged = true;
            saveIfChanged();
            return;
        }
        CompoundButton button2 = remoteCheckbox;
        if (view == button2) {
            if ((privateNetworkMode = button2.isChecked()) != remoteCheckbox.isChecked()) {
                remoteCheckbox.setChecked(privateNetworkMode);
            }
            settingsChanged = true;
            saveIfChanged();
            return;
        }
        View locationView = locationText;
        if (view == locationView || view == locationView.getParent()) {
            UiUtils.hideKeyboard(rootView, (Casa) requireActivity(), parentScreen);
            LocationPickerPage mapPage = (LocationPickerPage) UI.openPage((Casa) requireActivity(), "MapPage", LocationPickerPage.class, true, true, parentScreen, null, null);
            Location location = netLocation;
            PageDismissListener2 callback = new PageDismissListener2(this);
            mapPage.lastKnownLocation = location;
            mapPage.editor = callback;
            return;
        }
        // The tag is compared by reference with the literal "back".
        if (view.getTag() == "back") {
            UiUtils.hideKeyboard(rootView, (Casa) requireActivity(), parentScreen);
            ((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
            // Back discards key edits by reverting the copy, then reports a null result.
            KeyStore keyStore = this.keyList;
            if (keyStore != null) {
                keyStore.revert();
            }
            notifyResult(null);
            return;
        }
        if (view.getId() == 2131297205 || view.getId() == 2131297208 || view.getId() == 2131297206) {
            AnchoredPopupFragment menu = AnchoredPopupFragment.create((Casa) requireActivity(), null);
            // The camera option appears only when the device reports a camera, and the remove
            // option only when an icon exists.
            if (((Casa) requireActivity()).getPackageManager().hasSystemFeature("android.hardware.camera")) {
                menu.addOption((Casa) requireActivity(), 2131821502, this);
            }
            menu.addOption((Casa) requireActivity(), 2131821503, this);
            if (networkIcon != null) {
                menu.addOption((Casa) requireActivity(), 2131821457, this);
            }
            menu.showAnchored((Casa) requireActivity(), "NetworkIcon", view, null);
            return;
        }
        // The option ids match those added to the icon popup; the gallery picker opens documents
        // of image type.
        if (view.getId() == 2131821503) {
            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
            intent.setType("image/*");
            intent.addCategory("android.intent.category.OPENABLE");
            ((Casa) requireActivity())
                    .requestAppPermissions(new PhotoRequest(this, intent, 2131821503),
                    new String[]{"android.permission.CAMERA"});
            return;
        }
        if (view.getId() == 2131821502) {
            Intent intent = new Intent();
            Casa casa = (Casa) requireActivity();
            intent.setAction("android.media.action.IMAGE_CAPTURE");
            File cameraDir = new File(casa.domain.getDataDir(), "camera");
            if (!cameraDir.exists() && !cameraDir.mkdirs()) {
                DeviceLog.debug("failed to make dirs " + cameraDir);
            }
            String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            File photoFile = new File(cameraDir, StringFormat.concat("IMG_", stamp, ".jpg"));
            // The capture app writes through a FileProvider URI with authority package name +
            // ".fileprovider", and the file is remembered for onActivityResult.
            intent.putExtra("output", FileProvider.getUriForFile(casa, casa.getPackageName() + ".fileprovider", photoFile));
            takenPhotoFile = photoFile;
            ((Casa) requireActivity())
                    .requestAppPermissions(new PhotoRequest(this, intent, 2131821502),
                    new String[]{"android.permission.CAMERA"});
            return;
        }
        if (view.getId() == 2131821457) {
            networkIcon = null;
            settingsChanged = true;
            refreshIcon();
            saveIfChanged();
            return;
        }
        if (view.getTag() == "save") {
            DeviceLog.debug(this + "onSave");
            UiUtils.hideKeyboard(rootView, (Casa) requireActivity(), parentScreen);
            // A new or mode-2 network is validated, applied, added to the domain, written as
            // config.plist JSON unless the domain is closing, then stored.
            if (isEditing) {
                if (validateForSave()) {
                    DeviceLog.debug(this + "creating network");
                    applyNetworkSettings();
                    ((Casa) requireActivity()).domain.addNetwork(this.network);
                    Network2 network = this.network;
                    JSONObject json = network.exportLocal();
                    File file = new File(network.getDirectory(), "config.plist");
                    if (!network.domain.closing) {
                        UiUtils.writeJson(file, json);
                    }
                    storeNetwork();
                }
            } else if (validateForSave()) {
                DeviceLog.debug(this + "updated network");
                storeNetwork();
            }
        }
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        DeviceLog.debug(this + "textView=" + view + " i=" + actionId + " keyEvent=" + event);
        if (actionId == 6) {
            validateInputs(true);
        }
        return false;
    }

    @Override
    public final boolean onLongClick(View view) {
        if (view.getTag() instanceof KeyEntry) {
            AnchoredPopupFragment menu = AnchoredPopupFragment.create((Casa) requireActivity(), null);
            menu.addOption((Casa) requireActivity(), 2131820652, this);
            selectedKeyEntry = view;
            view.setSelected(true);
            menu.showAnchored((Casa) requireActivity(), "KeyEntry", view, new PageDismissListener2(this));
            return true;
        }
        return false;
    }

    @Override
    public final void refresh2() {
        GridHelpDialog help = GridHelpDialog.create((Casa) requireActivity(), parentScreen);
        if (settingsChanged) {
            help.addTextRow(2131820697, 2131821301);
        }
        help.addTextRow(2131820638, 2131821300);
        if (showAdvancedSettings) {
            LightingColorFilter filter = UiUtils.iconFilter;
            help.addIconRow(2131231059, 2131821305, filter);
            help.addIconRow(2131231060, 2131821302, filter);
            help.addIconRow(2131231101, 2131821306, filter);
            help.addIconRow(2131231012, 2131821310, filter);
            help.addIconRow(2131231054, 2131821303, filter);
            help.addIconRow(2131231060, 2131821304, filter);
        }
        if (showNetworkSettings) {
            LightingColorFilter filter = UiUtils.iconFilter;
            help.addIconRow(2131231099, 2131821309, filter);
            help.addIconRow(2131230995, 2131821298, filter);
            help.addIconRow(2131231031, 2131821299, filter);
            help.addIconRow(2131231069, 2131821308, filter);
        }
        help.show(((Casa) requireActivity()).getSupportFragmentManager(), "NetworkPageHelp");
    }
}
