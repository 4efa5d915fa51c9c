/*
 * Models one device description as an ordered list of controls, each owning a bit range of a
 * packed Bits128 state, along with identity, firmware numbers, capability flags, buttons,
 * parameters and a per-fixture table of localized strings and styles. A description arrives either
 * from a JSON cache (importFromJson) or a binary packet (importFromPacket). Both clear the old
 * controls, give each new control the next bit offset and register it through addControl, which
 * also fills the typed shortcut fields and the per-kind lists that the state helpers use. toJson
 * writes the same fields back for the cache. The shared lists are locked on themselves while being
 * changed, and getters hand out copies. The state helpers build, scale, recolor and translate
 * states between fixtures.
 */
package app.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import app.log.DeviceLog;
import app.log.VarIntDataInput;
import errors.ErrorLog;
import sorting.CommandComparator;
import text.StringFormat;
import types.ControlTypes;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fixtures sort by model name, ignoring case, through compareTo; other fields play no part in the
 * ordering.
 */
public final class Fixture implements Comparable {
    /**
     * Decoded and scaled icon, filled lazily by createIcon; stays null until a decode succeeds.
     */
    public Bitmap icon;
    /**
     * Raw icon file bytes. createIcon drops them once they decode, so they stay set only while
     * decoding keeps failing.
     */
    public byte[] iconData;
    /**
     * Integer ids filled by fillIds from the "appearances" JSON array; access locks on the list
     * itself.
     */
    public final ArrayList appearances;
    /**
     * Integer ids filled by fillIds from "profiles"; isOwnerIdle and hasProfiles test whether the
     * list is empty.
     */
    public final ArrayList profiles;
    /**
     * List of gamut corner points that toColor turns into a polygon and clamps xy chromaticities
     * into; written back verbatim by toJson.
     */
    public JSONArray gamut;
    /**
     * Supplies Android resources for icons and strings, and the domain that holds the data
     * directory and network firmware numbers.
     */
    public final Casa casa;
    public int addonFirmware;
    public String addonType;
    /**
     * Lazily built by getDimmerControls; clearControls resets it to null so it is rebuilt for the
     * next control set.
     */
    public ArrayList cachedDimmerControls;
    /**
     * Lazily built by getPrimaryControls and reset by clearControls, in the same way as the dimmer
     * cache.
     */
    public ArrayList cachedPrimaryControls;
    /**
     * Every control in bit-offset order, as added by addControl; locked on itself while changed
     * and copied by getControls.
     */
    public final ArrayList controls;
    public int extendedAddonFirmware;
    public int extendedFirmware;
    public String firmwareVariant;
    public int module;
    /**
     * Stored and restored verbatim by toJson and importFromJson; no other code here reads it.
     */
    public long time;
    public int vendorFirmware;
    public String vendorFirmwareType;
    public TemperatureControl colorTemperatureControl;
    public VerticalControl presenceControl;
    public String vendor;
    public RgbControl colorMixControl;
    public int vendorID;
    public int firmware;
    /**
     * Read from packets of version 6 or later and forced to 0 for older ones. The values 37 and 46
     * steer isGateway, isLuminaire and isLegacyUnit.
     */
    public int stateMode;
    public ColorSourceControl brightnessControl;
    public BatterySensor switchControl;
    /**
     * Maps keys such as "$switch" to objects whose members are language codes (for localizeString)
     * or style properties (for getStringFrom).
     */
    public JSONObject strings;
    /**
     * Starts as loading; ensureState and isLoaded act only once it is FixtureStatusLoaded.
     */
    public FixtureStatus status = FixtureStatus.FixtureStatusLoading;
    public LuxSensorControl luxControl;
    /**
     * Takes the daylight calibration dialog's result (the level typed, 0 on Undo), apart from the
     * sensor's reading in luxControl. No fixture description names such a control yet.
     */
    public FixtureControl control;
    public BallastFailureSensor motionControl;
    public WhiteControl driverControl;
    public WhiteColorBalanceControl whiteBalanceControl;
    /**
     * The first dimmer-kind control registered; later ones only go into levelControls.
     */
    public DimmerControl levelControl;
    public FixtureType type = FixtureType.FixtureTypeLuminaire;
    public String model;
    /**
     * Bit offset where the first writable control begins, or the total bit count when every
     * control is read-only.
     */
    public int readOnlyLength;
    public RgbControl2 colorSourceControl;
    public int fixtureId;
    /**
     * Size handed to new Bits128 states; ensureState swaps in a default state when a given state
     * is shorter than this.
     */
    public int stateLength;
    public OverheatControl modeControl;
    /**
     * Comes from JSON with a default of 1500, or from a packet of version 8 or later.
     */
    public int maxLux;
    public FixtureOwner owner = FixtureOwner.FixtureOwnerUnknown;
    public PresenceSensorControl batteryControl;
    public boolean hasStartupState;
    public boolean hasModes;
    /**
     * Every dimmer-kind control in the order added; each one's owner field holds its index here.
     */
    public final ArrayList levelControls;
    public boolean hasDaylightControl;
    public boolean hasLightSensor;
    public boolean hasPresenceSensor;
    /**
     * Number of push buttons initButtons creates; 0 makes it fall back to eight.
     */
    public int pushButtonCount;
    public boolean hasRotarySwitch;
    public boolean hasPushButton;
    public int board;
    public boolean hasSmartSwitch;
    public final ArrayList parameters;
    public final ArrayList buttons;
    /**
     * Every temperature-kind control in the order added, indexed by owner just as levelControls
     * is.
     */
    public final ArrayList colorTemperatureControls;
    /**
     * Read from the JSON cache or from packet capability bits; indices that are out of range, or
     * equal to 4, leave it Unknown.
     */
    public SwitchScheme switchScheme = SwitchScheme.SwitchSchemeUnknown;
    public String mode;
    /**
     * 0 means toJson stamps the export time instead; importFromJson resets it to 0 when the app
     * build is newer than the cache.
     */
    public long loadTime;
    /** Nothing sets this yet. */
    public int modeFlags;
    /** Nothing sets this yet. */
    public boolean repeatOption;
    /** Nothing sets this yet. */
    public int gatewayKind;
    /** Nothing sets this yet. */
    public boolean fixedProfile;
    /** Nothing sets this yet. */
    public boolean sceneStartup;

    /**
     * Defaults match what a packet of version below 2 implies: 8 state bits, state mode 0 and a
     * smart switch present.
     */
    public Fixture(int i, Casa casa) {
        this.casa = casa;
        this.fixtureId = i;
        this.stateLength = 8;
        this.stateMode = 0;
        this.controls = new ArrayList();
        this.appearances = new ArrayList();
        this.profiles = new ArrayList();
        this.parameters = new ArrayList();
        this.buttons = new ArrayList();
        this.levelControls = new ArrayList();
        this.colorTemperatureControls = new ArrayList();
        this.hasSmartSwitch = true;
    }

    /**
     * Replaces the collection's contents with the array's elements read as ints, where non-numeric
     * entries read as 0. A null or empty array leaves the collection empty. Each add takes the
     * lock separately.
     */
    public static void fillIds(Collection collection, JSONArray jsonArray) {
        synchronized (collection) {
            collection.clear();
        }
        if (jsonArray == null) {
            return;
        }
        int length = jsonArray.length();
        if (length <= 0) {
            return;
        }
        for (int i = 0; i < length; i++) {
            synchronized (collection) {
                collection.add(jsonArray.optInt(i));
            }
        }
    }

    /**
     * Keys with these prefixes name Android string resources; localizeString looks them up under
     * "$" plus the lowercased key and falls back to the resource of that name.
     */
    public static boolean isControlKey(String str) {
        if (str == null) {
            return false;
        }
        if (str.startsWith("control_")) {
            return true;
        }
        if (str.startsWith("unit_")) {
            return true;
        }
        if (str.startsWith("lamps_")) {
            return true;
        }
        if (str.startsWith("lamp_")) {
            return true;
        }
        if (str.startsWith("switch_")) {
            return true;
        }
        return str.startsWith("sensor_");
    }

    /**
     * Registers a control in three steps. attachSettings runs first, then the control is appended
     * to controls. The kind from ControlTypes.ordinal then routes it to its shortcut field. Kinds
     * 1 and 2 keep the first control as the shortcut and list every one of them. Kinds 3 to 21
     * with a single field keep the last one seen, and unlisted kinds are stored only in controls.
     */
    public final void addControl(FixtureControl fixtureControl) {
        fixtureControl.attachSettings(this);
        synchronized (this.controls) {
            this.controls.add(fixtureControl);
        }
        switch (ControlTypes.ordinal(fixtureControl.getDataType())) {
            case 1:
                if (this.levelControl == null) {
                    this.levelControl = (DimmerControl) fixtureControl;
                }
                ArrayList arrayList = this.levelControls;
                synchronized (arrayList) {
                    // Owner equals the list position, so the third dimmer gets owner 2.
                    // mapStateFrom uses this to pair dimmers between fixtures by position.
                    fixtureControl.owner = arrayList.size();
                    arrayList.add(fixtureControl);
                }
                return;
            case 2:
                TemperatureControl temperatureControl = (TemperatureControl) fixtureControl;
                if (this.colorTemperatureControl == null) {
                    this.colorTemperatureControl = temperatureControl;
                }
                ArrayList arrayList2 = this.colorTemperatureControls;
                synchronized (arrayList2) {
                    fixtureControl.owner = arrayList2.size();
                    arrayList2.add(temperatureControl);
                }
                return;
            case 3:
                this.colorMixControl = (RgbControl) fixtureControl;
                return;
            case 4:
                this.colorSourceControl = (RgbControl2) fixtureControl;
                return;
            case 5:
                this.brightnessControl = (ColorSourceControl) fixtureControl;
                return;
            case 7:
                this.switchControl = (BatterySensor) fixtureControl;
                return;
            case 8:
                this.modeControl = (OverheatControl) fixtureControl;
                return;
            case 9:
                this.motionControl = (BallastFailureSensor) fixtureControl;
                return;
            case 10:
                this.presenceControl = (VerticalControl) fixtureControl;
                return;
            case 11:
                this.driverControl = (WhiteControl) fixtureControl;
                return;
            case 13:
                // A sensor group value sets the bit length of the sensor controls added right before it
                for (int size = this.controls.size() - 2; size >= 0; size--) {
                    FixtureControl previousControl = (FixtureControl) this.controls.get(size);
                    // The walk stops at the first earlier control that is null or not of data type
                    // 15, so only an unbroken run right before the group is changed.
                    if (previousControl == null || previousControl.getDataType() != 15) {
                        return;
                    }
                    SensorControl sensorControl = (SensorControl) previousControl;
                    sensorControl.bitLength = ((SensorGroupValue) fixtureControl).bitLength;
                    sensorControl.hasLength = true;
                }
                return;
            case 19:
                this.whiteBalanceControl = (WhiteColorBalanceControl) fixtureControl;
                return;
            case 20:
                this.luxControl = (LuxSensorControl) fixtureControl;
                return;
            case 21:
                this.batteryControl = (PresenceSensorControl) fixtureControl;
                return;
            default:
                return;
        }
    }

    /**
     * Reads the space, comma or semicolon separated style words of "$unit_details_view". Each word
     * maps to itself, so callers can test for a word with containsKey.
     */
    public final HashMap getDetailViewKeys() {
        // Without a strings table the result is an empty map, so callers always get a map.
        if (this.strings == null) {
            return new HashMap();
        }
        String string = getStringFrom("$unit_details_view", "style");
        if (string == null) {
            string = "";
        }
        String[] split = string.split("[ ,;]");
        int i = 0;
        byte[] table = UiUtils.BYTE_TABLE;
        HashMap hashMap = new HashMap();
        int length = split.length;
        while (i < length) {
            String str = split[i];
            hashMap.put(str, str);
            i++;
        }
        return hashMap;
    }

    /**
     * Produces a one-line debug text listing each control's type and its raw value read from
     * state, joined by ", ". Data type 15 controls also show their key in parentheses, for example
     * "x=12(key)".
     */
    public final String describeState(Bits128 state) {
        StringBuilder sb = new StringBuilder(80);
        ArrayList controls = getControls();
        int size = controls.size();
        for (int i = 0; i < size; i++) {
            FixtureControl control = (FixtureControl) controls.get(i);
            if (sb.length() > 0) {
                sb.append(", ");
            }
            long readValue = control.readValue(state);
            sb.append(control.getType());
            sb.append('=');
            sb.append(readValue);
            if (control.getDataType() == 15) {
                sb.append('(');
                sb.append(control.getKey());
                sb.append(')');
            }
        }
        return sb.toString();
    }

    /**
     * Tries the cached bitmap, then a decode of the icon file. Only when both give nothing does it
     * decode a bundled drawable, which is not stored, so that fallback is decoded again on each
     * call.
     */
    public final Bitmap getIcon() {
        if (this.icon == null) {
            createIcon();
        }
        Bitmap bitmap = this.icon;
        if (bitmap != null) {
            return bitmap;
        }
        byte[] table = UiUtils.BYTE_TABLE;
        // Battery switches get one bundled image, every other type gets the other.
        return BitmapFactory.decodeResource(this.casa.getResources(), this.type == FixtureType.FixtureTypeBatterySwitch ? 2131231274 : 2131231140);
    }

    /**
     * Linear search over a copy of the parameters; the first one whose tag equals i wins, and null
     * means no match.
     */
    public final Parameter findParameter(int i) {
        Iterator it = getParameters().iterator();
        while (it.hasNext()) {
            Parameter parameter = (Parameter) it.next();
            if (parameter.tag == i) {
                return parameter;
            }
        }
        return null;
    }

    /**
     * Fills buttons only while the list is empty, so calling it again after an import keeps
     * imported buttons. A battery switch gets four buttons. A push-button fixture, or one with
     * hasPushButton, gets pushButtonCount buttons.
     */
    public final void initButtons() {
        if (this.type == FixtureType.FixtureTypeBatterySwitch && this.buttons.isEmpty()) {
            // Fixture id 1524 labels its four buttons "I" to "IIII"; other battery switches use
            // "1" to "4".
            if (this.fixtureId == 1524) {
                this.buttons.add(new ButtonConfig2(0, "I", this));
                this.buttons.add(new ButtonConfig2(1, "II", this));
                this.buttons.add(new ButtonConfig2(2, "III", this));
                this.buttons.add(new ButtonConfig2(3, "IIII", this));
            } else {
                this.buttons.add(new ButtonConfig2(0, "1", this));
                this.buttons.add(new ButtonConfig2(1, "2", this));
                this.buttons.add(new ButtonConfig2(2, "3", this));
                this.buttons.add(new ButtonConfig2(3, "4", this));
            }
        }
        // Returns unless the fixture is push-button typed or flagged, and still has no buttons,
        // which also skips a battery switch just filled above.
        if ((this.type != FixtureType.FixtureTypePushButton && !this.hasPushButton) || this.buttons.size() != 0) {
            return;
        }
        // A pushButtonCount of 0 gives eight buttons, labelled "1" to "8"; a count of 3 gives "1"
        // to "3".
        int i2 = 8;
        int i3 = this.pushButtonCount;
        if (i3 != 0) {
            i2 = i3;
        }
        int i4 = 0;
        while (i4 < i2) {
            this.buttons.add(new ButtonConfig2(i4, String.valueOf(i4 + 1), this));
            i4++;
        }
    }

    public final boolean isBatterySwitch() {
        return this.type == FixtureType.FixtureTypeBatterySwitch || this.type == FixtureType.FixtureTypeBatterySensor;
    }

    public final boolean isDaliDevice() {
        return this.type == FixtureType.FixtureTypeLuminaire || this.type == FixtureType.FixtureTypeDriver;
    }

    public final boolean isGateway() {
        // True for gateway-typed fixtures, for state mode 37, and for anything isLuminaire
        // accepts.
        return this.type == FixtureType.FixtureTypeGateway || this.stateMode == 37 || isLuminaire();
    }

    public final boolean isGenericSensor() {
        int i = this.fixtureId;
        return i >= 300000 && i <= 300001;
    }

    public final boolean isLuminaire() {
        // Fixture ids 5 and 1222 or state mode 46 qualify directly. Otherwise the mode text must
        // contain one of the two controller names.
        if (this.fixtureId == 5 || this.fixtureId == 1222 || this.stateMode == 46) {
            return true;
        }
        if (this.mode != null && (this.mode.contains("DALI Gateway+") || this.mode.contains("DALI Controller"))) {
            return true;
        }
        return false;
    }

    public final boolean isLegacyUnit() {
        int i = this.fixtureId;
        // Ids 99 to 109 always count. Vendor 218 counts unless the state mode is 46.
        if (i >= 99 && i <= 109) {
            return true;
        }
        if (this.stateMode != 46 && this.vendorID == 218) {
            return true;
        }
        return false;
    }

    public final boolean isLoaded() {
        return this.status == FixtureStatus.FixtureStatusLoaded;
    }

    public final boolean isSceneFixture() {
        int i = this.fixtureId;
        return i >= 200001 && i <= 200012;
    }

    /**
     * Fixture ids 100..109 are the virtual node types (see NodeController.typeFromModel).
     */
    public final boolean isVirtualNode() {
        int i = this.fixtureId;
        return i >= 100 && i <= 109;
    }

    public final boolean isSensor() {
        return this.type == FixtureType.FixtureTypeSensor || this.type == FixtureType.FixtureTypeBatterySensor;
    }

    public final boolean isSwitch() {
        return this.type == FixtureType.FixtureTypeBatterySwitch || this.type == FixtureType.FixtureTypePushButton;
    }

    /**
     * Drops the icon and its bytes, every control with its shortcuts, and the appearance and
     * profile ids. Identity, firmware, parameters and buttons stay.
     */
    public final void clearState() {
        this.icon = null;
        this.iconData = null;
        clearControls();
        synchronized (this.appearances) {
            this.appearances.clear();
        }
        synchronized (this.profiles) {
            this.profiles.clear();
        }
    }

    /**
     * Writes every field importFromJson reads back, plus loadBuildTime so a later import can tell
     * whether the cache predates the running build. A JSONException stops the remaining puts, and
     * the partly filled object is still returned after the error is logged.
     */
    public final JSONObject toJson() {
        long currentTimeMillis;
        JSONObject json = new JSONObject();
        try {
            json.put("id", this.fixtureId);
            json.put("type", this.type.ordinal());
            json.put("board", this.board);
            json.put("stateLength", this.stateLength);
            json.put("stateMode", this.stateMode);
            json.put("readOnlyLength", this.readOnlyLength);
            String str = this.vendor;
            if (str != null) {
                json.put("vendor", str);
            }
            json.put("vendorID", this.vendorID);
            String str2 = this.model;
            if (str2 != null) {
                json.put("model", str2);
            }
            String str3 = this.mode;
            if (str3 != null) {
                json.put("mode", str3);
            }
            JSONObject stringsJson = this.strings;
            if (stringsJson != null) {
                json.put("strings", stringsJson);
            }
            json.put("time", this.time);
            long j = this.loadTime;
            // A loadTime of 0 is exported as the current time, so the reloaded cache carries a
            // real stamp.
            if (j == 0) {
                currentTimeMillis = System.currentTimeMillis();
            } else {
                currentTimeMillis = j;
            }
            json.put("loadTime", currentTimeMillis);
            json.put("firmware", this.firmware);
            String str4 = this.firmwareVariant;
            if (str4 != null) {
                json.put("firmwareVariant", str4);
            }
            json.put("extendedFirmware", this.extendedFirmware);
            json.put("vendorFirmware", this.vendorFirmware);
            json.put("addonFirmware", this.addonFirmware);
            json.put("extendedAddonFirmware", this.extendedAddonFirmware);
            // Android's JSONObject.put with a null value removes the key, so a null addonType is
            // simply absent and reads back as null.
            json.put("addonType", this.addonType);
            json.put("vendorFirmwareType", this.vendorFirmwareType);
            json.put("module", this.module);
            json.put("owner", this.owner.ordinal());
            json.put("loadBuildTime", UiUtils.getBuildTime());
            ArrayList appearances2 = getAppearances();
            if (!appearances2.isEmpty()) {
                // The array holds the integer ids themselves, and fillIds reads them back with
                // optInt.
                json.put("appearances", new JSONArray(appearances2));
            }
            ArrayList profiles2 = getProfiles();
            if (!profiles2.isEmpty()) {
                json.put("profiles", new JSONArray(profiles2));
            }
            json.put("hasSmartSwitch", this.hasSmartSwitch);
            json.put("hasPushButton", this.hasPushButton);
            json.put("hasRotarySwitch", this.hasRotarySwitch);
            json.put("pushButtonCount", this.pushButtonCount);
            json.put("hasPresenceSensor", this.hasPresenceSensor);
            json.put("hasLightSensor", this.hasLightSensor);
            json.put("hasDaylightControl", this.hasDaylightControl);
            json.put("hasModes", this.hasModes);
            json.put("hasStartupState", this.hasStartupState);
            JSONArray controlsArray = new JSONArray();
            ArrayList<FixtureControl> controls2 = getControls();
            int size = controls2.size();
            // Each control writes its own JSON, in bit order; importFromJson rebuilds offsets from
            // this order and the controls' bit lengths.
            for (int i = 0; i < size; i++) {
                controlsArray.put(controls2.get(i).toJson());
            }
            json.put("controls", controlsArray);
            JSONArray parametersArray = new JSONArray();
            Iterator it = getParameters().iterator();
            while (it.hasNext()) {
                Parameter parameter = (Parameter) it.next();
                parametersArray.put(parameter.toJson());
            }
            json.put("parameters", parametersArray);
            JSONArray gamutArray = this.gamut;
            if (gamutArray != null) {
                json.put("gamut", gamutArray);
            }
            JSONArray buttonsArray = new JSONArray();
            Iterator it2 = getButtons().iterator();
            while (it2.hasNext()) {
                // Only the button name is saved; the index comes back from the array position on
                // import.
                ButtonConfig2 buttonConfig2 = (ButtonConfig2) it2.next();
                JSONObject buttonJson = new JSONObject();
                // A failed name is logged and an empty object is still added, so button positions
                // stay aligned.
                try {
                    buttonJson.put("name", buttonConfig2.name);
                } catch (JSONException e2) {
                    DeviceLog.error(buttonConfig2 + " export " + e2, e2);
                }
                buttonsArray.put(buttonJson);
            }
            json.put("buttons", buttonsArray);
            json.put("maxLux", this.maxLux);
            SwitchScheme switchScheme2 = this.switchScheme;
            // An unknown scheme is left out, and importFromJson's default of -1 then restores it
            // as Unknown.
            if (switchScheme2 != SwitchScheme.SwitchSchemeUnknown) {
                json.put("switchControlScheme", switchScheme2.ordinal());
            }
        } catch (JSONException e3) {
            DeviceLog.error("failed to export fixture " + this, e3);
        }
        return json;
    }

    /**
     * A control is hidden when its resolved style string contains "hidden-control" anywhere.
     */
    public final boolean isHiddenControl(FixtureControl fixtureControl) {
        String findStyle = findStyle(fixtureControl);
        return findStyle != null && findStyle.contains("hidden-control");
    }

    /**
     * Looks up a "style" in three places, in order: the control's key when it starts with "$",
     * then the unique id with a "$" prefix, then the identifier with a "$" prefix. An empty style
     * counts as missing for the first two. The last lookup's result is returned as is, even when
     * null.
     */
    public final String findStyle(FixtureControl fixtureControl) {
        String key = fixtureControl.getKey();
        if (key.startsWith("$")) {
            String stringFrom = getStringFrom(key, "style");
            if (stringFrom != null && stringFrom.length() > 0) {
                return stringFrom;
            }
        }
        String uniqueId = fixtureControl.getUniqueId();
        String stringFrom2 = getStringFrom(!uniqueId.startsWith("$") ? "$".concat(uniqueId) : uniqueId, "style");
        if (stringFrom2 != null && stringFrom2.length() > 0) {
            return stringFrom2;
        }
        String identifier = fixtureControl.getIdentifier();
        return getStringFrom(!identifier.startsWith("$") ? "$".concat(identifier) : identifier, "style");
    }

    /**
     * Rebuilds the fixture from a toJson cache. Missing numeric fields fall back to the optInt or
     * optLong defaults. A controls array that is absent or empty leaves the current controls in
     * place. Parameters and buttons are always replaced. initButtons then fills buttons that are
     * still missing.
     */
    public final void importFromJson(JSONObject json) {
        DeviceLog.debug("importNow " + json);
        this.fixtureId = json.optInt("id");
        int typeIndex = json.optInt("type");
        FixtureType fixtureType = null;
        if (typeIndex >= 0) {
            FixtureType[] fixtureTypes = FixtureType.ALL;
            if (typeIndex < fixtureTypes.length) {
                fixtureType = fixtureTypes[typeIndex];
            }
        } else {
            FixtureType defaultType = FixtureType.FixtureTypeLuminaire;
        }
        this.type = fixtureType;
        this.board = json.optInt("board");
        this.stateLength = json.optInt("stateLength");
        this.stateMode = json.optInt("stateMode", 0);
        this.vendor = json.optString("vendor", null);
        this.vendorID = json.optInt("vendorID", 0);
        this.model = json.optString("model", null);
        this.mode = json.optString("mode", null);
        this.strings = json.optJSONObject("strings");
        this.time = json.optLong("time");
        // A missing loadTime keeps the field's current value. A present one is taken unless the
        // running build is newer than loadBuildTime, in which case it is zeroed so the next export
        // restamps it.
        long optLong = json.optLong("loadTime", -1L);
        if (optLong != -1) {
            this.loadTime = optLong;
            if (UiUtils.getBuildTime() > json.optLong("loadBuildTime", 0L)) {
                this.loadTime = 0L;
            }
        }
        this.firmware = json.optInt("firmware");
        this.firmwareVariant = json.optString("firmwareVariant");
        this.extendedFirmware = json.optInt("extendedFirmware");
        this.vendorFirmware = json.optInt("vendorFirmware");
        this.addonFirmware = json.optInt("addonFirmware");
        this.extendedAddonFirmware = json.optInt("extendedAddonFirmware");
        this.addonType = json.optString("addonType", null);
        this.vendorFirmwareType = json.optString("vendorFirmwareType", null);
        int ownerIndex = json.optInt("owner");
        FixtureOwner fixtureOwner = FixtureOwner.FixtureOwnerUnknown;
        if (ownerIndex >= 0) {
            FixtureOwner[] fixtureOwners = FixtureOwner.all;
            if (ownerIndex < fixtureOwners.length) {
                fixtureOwner = fixtureOwners[ownerIndex];
            }
        }
        this.owner = fixtureOwner;
        this.module = json.optInt("module");
        JSONArray appearancesArray = json.optJSONArray("appearances");
        fillIds(this.appearances, appearancesArray);
        JSONArray profilesArray = json.optJSONArray("profiles");
        fillIds(this.profiles, profilesArray);
        this.hasSmartSwitch = json.optBoolean("hasSmartSwitch", true);
        this.hasPushButton = json.optBoolean("hasPushButton", false);
        this.hasLightSensor = json.optBoolean("hasLightSensor", false);
        this.hasDaylightControl = json.optBoolean("hasDaylightControl", false);
        this.hasRotarySwitch = json.optBoolean("hasRotarySwitch", false);
        // Older caches lack pushButtonCount: a push-button fixture then gets 1, any other gets 0.
        int buttonCount = json.optInt("pushButtonCount", -1);
        if (buttonCount == -1) {
            buttonCount = this.hasPushButton ? 1 : 0;
        }
        this.pushButtonCount = buttonCount;
        this.hasPresenceSensor = json.optBoolean("hasPresenceSensor", false);
        this.hasModes = json.optBoolean("hasModes", true);
        this.hasStartupState = json.optBoolean("hasStartupState", true);
        this.gamut = json.optJSONArray("gamut");
        // A stored readOnlyLength wins. Only when it is absent (-1) does the loop below take the
        // offset of the first writable control.
        int readOnlyOffset = json.optInt("readOnlyLength", -1);
        JSONArray controlsArray = json.optJSONArray("controls");
        if (controlsArray != null) {
            int length = controlsArray.length();
            if (length > 0) {
                clearControls();
                int offset = 0;
                // Offsets accumulate in array order. With an 8-bit read-only control followed by a
                // 16-bit writable one, offsets are 0 and 8, readOnlyLength becomes 8, and the
                // total is 24.
                for (int i = 0; i < length; i++) {
                    JSONObject controlJson = controlsArray.optJSONObject(i);
                    FixtureControl control = FixtureControl.fromJson(this.casa, controlJson);
                    if (readOnlyOffset == -1 && !control.isReadOnly()) {
                        readOnlyOffset = offset;
                    }
                    control.bitOffset = offset;
                    offset += control.bitLength;
                    addControl(control);
                }
                // When every control is read-only, the whole state length counts as read-only.
                this.readOnlyLength = readOnlyOffset == -1 ? offset : readOnlyOffset;
            }
        }
        this.parameters.clear();
        JSONArray parametersArray = json.optJSONArray("parameters");
        if (parametersArray != null) {
            int length2 = parametersArray.length();
            if (length2 > 0) {
                for (int i4 = 0; i4 < length2; i4++) {
                    this.parameters.add(Parameter.fromJson(parametersArray.optJSONObject(i4), this));
                }
            }
        }
        this.buttons.clear();
        JSONArray buttonsArray = json.optJSONArray("buttons");
        // For non-battery-switch fixtures, the "pushButtons" array serves when "buttons" is
        // missing.
        if (buttonsArray == null && this.type != FixtureType.FixtureTypeBatterySwitch) {
            buttonsArray = json.optJSONArray("pushButtons");
        }
        if (buttonsArray != null) {
            int length3 = buttonsArray.length();
            if (length3 > 0) {
                for (int i5 = 0; i5 < length3; i5++) {
                    JSONObject buttonJson = buttonsArray.optJSONObject(i5);
                    ButtonConfig2 buttonConfig2 = new ButtonConfig2();
                    buttonConfig2.index = i5;
                    buttonConfig2.fixture = this;
                    // A non-object entry still yields a button at that index, with a null name.
                    if (buttonJson != null) {
                        buttonConfig2.name = buttonJson.optString("name", null);
                    }
                    this.buttons.add(buttonConfig2);
                }
            }
        }
        // A battery switch's "presets" style under "$switch" caps its button count. Four imported
        // buttons with presets "2" keep only indices 0 and 1.
        if (this.type == FixtureType.FixtureTypeBatterySwitch) {
            String styleProperty = getStyleProperty("presets", "$switch");
            if (UiUtils.isNotEmpty(styleProperty)) {
                int presetCount = UiUtils.parseInt(styleProperty, 10);
                if (presetCount > 0) {
                    while (presetCount < this.buttons.size()) {
                        this.buttons.remove(presetCount);
                    }
                }
            }
        }
        initButtons();
        this.maxLux = json.optInt("maxLux", 1500);
        int schemeIndex = json.optInt("switchControlScheme", -1);
        SwitchScheme switchScheme = SwitchScheme.SwitchSchemeUnknown;
        if (schemeIndex >= 0) {
            SwitchScheme[] schemes = SwitchScheme.VALUES;
            // Indices for the last enum entry, for index 4, or beyond the array leave the scheme
            // Unknown; this is the same rule importFromPacket applies.
            if (schemeIndex < schemes.length - 1 && schemeIndex != 4) {
                switchScheme = schemes[schemeIndex];
            }
        }
        this.switchScheme = switchScheme;
    }

    /**
     * Reads a binary description in this order: a version, an ignored number, vendor, model, state
     * length, a control count, then one record per control. After that come trailing fields gated
     * by version, each level nested inside the one before. Controls get consecutive bit offsets
     * exactly as in importFromJson, and the readOnlyLength found here is always computed, never
     * read.
     */
    public final void importFromPacket(VarIntDataInput input) throws IOException {
        int version = input.readVarInt();
        // Read only to advance past it; its value is not kept.
        input.readVarInt();
        this.vendor = input.readString();
        this.model = input.readString();
        this.stateLength = input.readVarInt();
        clearControls();
        int count = input.readVarInt();
        int offset = 0;
        int readOnlyOffset = -1;
        while (true) {
            // Counts the records down; a count of 0 or less reads no controls.
            int remaining = count - 1;
            if (count <= 0) {
                break;
            }
            Pattern pattern = FixtureControl.formatPattern;
            int typeIndex = input.readVarInt();
            // Type indices outside the table become data type 24. That kind is routed to the
            // default branch, which reads it as an unknown control.
            int dataType = 24;
            int[] dataTypes = ControlTypes.values(24);
            if (typeIndex >= 0 && typeIndex < dataTypes.length) {
                dataType = dataTypes[typeIndex];
            }
            int kind = ControlTypes.ordinal(dataType);
            Casa casa3 = this.casa;
            FixtureControl control;
            ControlButton controlButton;
            // Most kinds, after their constructor reads the common part, are followed by a block
            // whose first byte gives its length in the low six bits. The parsers mark the block
            // start, read the fields they know, reset and skip the declared length. This keeps the
            // stream aligned even when a block holds more than is parsed.
            switch (kind) {
                case 1:
                    control = new DimmerControl(input);
                    control.casa = casa3;
                    break;
                case 2: {
                    TemperatureControl temperatureControl = new TemperatureControl(input);
                    control = temperatureControl;
                    int minValue = input.readVarInt();
                    temperatureControl.minKelvin = minValue;
                    int maxValue = input.readVarInt();
                    temperatureControl.maxKelvin = maxValue;
                    // Limits outside the range above 1500 up to 16000 fall back to 2000 K for the
                    // minimum and 6500 K for the maximum. A minimum of 1000 becomes 2000.
                    if (minValue <= 1500 || minValue > 16000) {
                        DeviceLog.warn("ColorTemperatureFixtureControl: min value out of range: " + minValue);
                        temperatureControl.minKelvin = 2000;
                    }
                    if (maxValue <= 1500 || maxValue > 16000) {
                        DeviceLog.warn("ColorTemperatureFixtureControl: max value out of range: " + maxValue);
                        temperatureControl.maxKelvin = 6500;
                    }
                    // An inverted range is swapped, so 7000..3000 becomes 3000..7000; this runs
                    // after the fallbacks, which can themselves produce an inversion.
                    if (temperatureControl.maxKelvin < temperatureControl.minKelvin) {
                        DeviceLog.warn("ColorTemperatureFixtureControl: max value less than min: " + temperatureControl.maxKelvin + " < " + temperatureControl.minKelvin + ": swapping");
                        int oldMax = temperatureControl.maxKelvin;
                        temperatureControl.maxKelvin = temperatureControl.minKelvin;
                        temperatureControl.minKelvin = oldMax;
                    }
                    control.casa = casa3;
                    break;
                }
                case 3:
                    control = new RgbControl(input);
                    control.casa = casa3;
                    break;
                case 4:
                    control = new RgbControl2(input);
                    control.casa = casa3;
                    break;
                case 5:
                    control = new ColorSourceControl(input);
                    control.casa = casa3;
                    break;
                case 6:
                    control = new AmbientTemperatureControl(input);
                    control.casa = casa3;
                    break;
                case 7:
                    control = new BatterySensor(input);
                    control.casa = casa3;
                    break;
                case 8:
                    control = new OverheatControl(input);
                    control.casa = casa3;
                    break;
                case 9:
                    control = new BallastFailureSensor(input);
                    control.casa = casa3;
                    break;
                case 10:
                    control = new VerticalControl(input);
                    control.casa = casa3;
                    break;
                case 11:
                    control = new WhiteControl(input);
                    control.casa = casa3;
                    break;
                case 12:
                    control = new SwitchControl(input, 1);
                    try {
                        // This block is skipped unread; the length comes from the low six bits of
                        // its first byte.
                        input.readBytes(input.readByte() & 0x3f);
                    } catch (IOException e) {
                        DeviceLog.error("SensorGroupFixtureControl from packet failed", e);
                    }
                    control.casa = casa3;
                    break;
                case 13:
                    control = new SensorGroupValue(input);
                    try {
                        input.readBytes(input.readByte() & 0x3f);
                    } catch (IOException e2) {
                        DeviceLog.error("SensorGroupValueFixtureControl from packet failed", e2);
                    }
                    control.casa = casa3;
                    break;
                case 14: {
                    SensorControl sensorControl = new SensorControl(input);
                    control = sensorControl;
                    try {
                        int length = input.readByte() & 0x3f;
                        input.mark(0);
                        // The tag is read as an unsigned byte. The flags byte's high nibble
                        // indexes ControlTypes.values(2) for the value type, and bit 0 sets ui.
                        // Flags 0x21 give table index 2 with ui on.
                        sensorControl.tag = input.readByte() & 0xff;
                        byte sensorFlags = input.readByte();
                        sensorControl.min = input.readZigZagInt();
                        sensorControl.max = input.readZigZagInt();
                        control.setUnit(input.readString());
                        input.reset();
                        // Skipping the declared length from the marked start passes over whatever
                        // follows the unit string.
                        input.skip(length);
                        sensorControl.valueType = ControlTypes.values(2)[(sensorFlags & 0xff) >> 4 & 0xf];
                        sensorControl.ui = (sensorFlags & 1) != 0;
                    } catch (IOException e3) {
                        DeviceLog.error("SensorFixtureControl from packet failed", e3);
                    }
                    control.casa = casa3;
                    break;
                }
                case 15: {
                    SliderControl sliderControl = new SliderControl(input);
                    control = sliderControl;
                    try {
                        int length = input.readByte() & 0x3f;
                        input.mark(0);
                        control.flags = input.readVarInt();
                        // The usable range starts as the full min..max step range the packet
                        // gives.
                        int minStep = sliderControl.minStep = input.readZigZagInt();
                        int maxStep = sliderControl.maxStep = input.readZigZagInt();
                        sliderControl.rangeStart = minStep;
                        sliderControl.rangeEnd = maxStep;
                        control.setUnit(input.readString());
                        input.reset();
                        input.skip(length);
                    } catch (IOException e4) {
                        DeviceLog.error("SliderFixtureControl from packet failed", e4);
                    }
                    control.casa = casa3;
                    break;
                }
                case 16:
                    control = new SwitchControl(input, 0);
                    try {
                        int length = input.readByte() & 0x3f;
                        input.mark(0);
                        control.flags = input.readVarInt();
                        input.reset();
                        input.skip(length);
                    } catch (IOException e5) {
                        DeviceLog.error("SliderFixtureControl from packet failed", e5);
                    }
                    control.casa = casa3;
                    break;
                case 17:
                    controlButton = new ControlButton(input, 0);
                    try {
                        int length = input.readByte() & 0x3f;
                        input.mark(0);
                        controlButton.flags = input.readVarInt();
                        input.readVarInt();
                        input.readVarInt();
                        controlButton.buttonLabel = input.readString();
                        input.reset();
                        input.skip(length);
                    } catch (IOException e6) {
                        DeviceLog.error("ButtonFixtureControl from packet failed", e6);
                    }
                    controlButton.casa = casa3;
                    control = controlButton;
                    break;
                case 18:
                    controlButton = new ControlButton(input, 1);
                    try {
                        int length = input.readByte() & 0x3f;
                        input.mark(0);
                        controlButton.flags = input.readVarInt();
                        controlButton.buttonLabel = input.readString();
                        input.reset();
                        input.skip(length);
                    } catch (IOException e7) {
                        DeviceLog.error("ButtonFixtureControl from packet failed", e7);
                    }
                    controlButton.casa = casa3;
                    control = controlButton;
                    break;
                case 19:
                    control = new WhiteColorBalanceControl(input);
                    try {
                        int length = input.readByte() & 0x3f;
                        input.mark(0);
                        input.reset();
                        input.skip(length);
                    } catch (IOException e8) {
                        DeviceLog.error("WhiteColorBalanceFixtureControl from packet failed", e8);
                    }
                    control.casa = casa3;
                    break;
                case 20: {
                    LuxSensorControl luxSensorControl = new LuxSensorControl(input);
                    control = luxSensorControl;
                    try {
                        int length = input.readByte() & 0x3f;
                        input.mark(0);
                        // A maximum lux of 0 in the packet becomes 2000.
                        if ((luxSensorControl.maxLux = input.readVarInt()) == 0) {
                            luxSensorControl.maxLux = 2000;
                        }
                        input.reset();
                        input.skip(length);
                    } catch (IOException e9) {
                        DeviceLog.error("LuxFixtureControl from packet failed", e9);
                    }
                    control.casa = casa3;
                    break;
                }
                case 21:
                    control = new PresenceSensorControl(input);
                    try {
                        int length = input.readByte() & 0x3f;
                        input.mark(0);
                        input.reset();
                        input.skip(length);
                    } catch (IOException e10) {
                        DeviceLog.error("LuxFixtureControl from packet failed", e10);
                    }
                    control.casa = casa3;
                    break;
                default: {
                    DeviceLog.info("Unknown fixture control from packet: type=" + typeIndex);
                    UnknownControl unknownControl = new UnknownControl(input);
                    control = unknownControl;
                    // Type index 0 has no trailing block and is read-only. Other unknown kinds are
                    // read-only when bit 7 of the block's first byte is set, and the block's
                    // length is taken from its low six bits.
                    if (typeIndex == 0) {
                        unknownControl.readonly = true;
                    } else {
                        try {
                            byte header = input.readByte();
                            if ((header & 0x80) != 0) {
                                unknownControl.readonly = true;
                            }
                            input.readBytes(header & 0x3f);
                        } catch (IOException e11) {
                            DeviceLog.error(control + " unknown fixture " + e11, e11);
                        }
                    }
                    control.casa = casa3;
                    break;
                }
            }
            // onReady runs only for a read-only control of data type 1 with an offset past 0 and
            // past readOnlyLength; clearControls set readOnlyLength to 0 at the start of this
            // import.
            if (control.isReadOnly() && control.getDataType() == 1 && offset > 0 && offset > this.readOnlyLength) {
                control.onReady();
            }
            // The first writable control fixes where the read-only prefix ends.
            if (readOnlyOffset == -1 && !control.isReadOnly()) {
                readOnlyOffset = offset;
            }
            control.bitOffset = offset;
            offset += control.bitLength;
            addControl(control);
            count = remaining;
        }
        // With every control read-only, the whole layout counts as read-only.
        this.readOnlyLength = readOnlyOffset == -1 ? offset : readOnlyOffset;
        // Parameters are cleared and nothing in the packet fills them.
        this.parameters.clear();
        if (version >= 2) {
            // Bits 0 to 3 are the smart switch, push button, presence sensor and rotary switch
            // flags. Bits 4 to 7 hold the scheme index plus one, so 0 means Unknown. Capabilities
            // 0x23 give a smart switch and a push button with scheme index 1.
            int capabilities = input.readVarInt();
            this.hasSmartSwitch = (capabilities & 1) != 0;
            this.hasPushButton = (capabilities & 2) != 0;
            this.hasPresenceSensor = (capabilities & 4) != 0;
            this.hasRotarySwitch = (capabilities & 8) != 0;
            int schemeIndex = ((capabilities >> 4) & 15) - 1;
            SwitchScheme switchScheme = SwitchScheme.SwitchSchemeUnknown;
            if (schemeIndex >= 0) {
                SwitchScheme[] schemes = SwitchScheme.VALUES;
                if (schemeIndex < schemes.length - 1 && schemeIndex != 4) {
                    switchScheme = schemes[schemeIndex];
                }
            }
            this.switchScheme = switchScheme;
            if (version >= 3) {
                int typeIndex = input.readVarInt();
                FixtureType fixtureType = null;
                if (typeIndex >= 0) {
                    FixtureType[] fixtureTypes = FixtureType.ALL;
                    if (typeIndex < fixtureTypes.length) {
                        fixtureType = fixtureTypes[typeIndex];
                    }
                } else {
                    FixtureType defaultType = FixtureType.FixtureTypeLuminaire;
                }
                this.type = fixtureType;
                if (version >= 4) {
                    // A version 4 field that is read and discarded.
                    input.readVarInt();
                    if (version >= 5) {
                        // From version 5 the packet replaces the buttons: a push-button count,
                        // then the number of named buttons and one string per button. A name that
                        // fails to read is reported, and the button is kept without a name.
                        ArrayList buttonList = this.buttons;
                        buttonList.clear();
                        this.pushButtonCount = input.readByte();
                        byte buttonCount = input.readByte();
                        for (int i = 0; i < buttonCount; i++) {
                            ButtonConfig2 buttonConfig2 = new ButtonConfig2();
                            buttonConfig2.index = i;
                            buttonConfig2.fixture = this;
                            try {
                                buttonConfig2.name = input.readString();
                            } catch (Exception e13) {
                                ErrorLog.report("ButtonConfig.importFromPacket ", e13, e13);
                            }
                            buttonList.add(buttonConfig2);
                        }
                        if (version >= 6) {
                            // Read unsigned, so the byte covers 0 to 255.
                            this.stateMode = input.readByte() & 255;
                            if (version >= 7) {
                                this.vendorID = input.readByte() & 255;
                                if (version >= 8) {
                                    this.maxLux = input.readVarInt();
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Packets older than version 2 carry no capability bits, so this uses the same
            // defaults a new Fixture starts with.
            this.hasSmartSwitch = true;
            this.hasPushButton = false;
            this.hasPresenceSensor = false;
            this.hasRotarySwitch = false;
            this.switchScheme = SwitchScheme.SwitchSchemeUnknown;
        }
        // Packets carry neither flag, so both are set to true on every packet import.
        this.hasModes = true;
        this.hasStartupState = true;
        initButtons();
        // Packets older than version 6 carry no state mode, so any value left from an earlier
        // import is cleared.
        if (version < 6) {
            this.stateMode = 0;
        }
    }

    /**
     * Returns whether at least one profile id is present, checked under the profiles lock.
     */
    public final boolean isOwnerIdle() {
        ArrayList arrayList = this.profiles;
        synchronized (arrayList) {
            if (!arrayList.isEmpty()) {
                return true;
            }
            return false;
        }
    }

    public final boolean hasAppearances() {
        ArrayList arrayList = this.appearances;
        synchronized (arrayList) {
            if (!arrayList.isEmpty()) {
                return true;
            }
            return false;
        }
    }

    /**
     * Resolves a key to display text. A control key is looked up as "$" plus the lowercased key,
     * and the key is remembered as a resource name. A "$" key is lowercased; any other string is
     * looked up as given. The entry's text is taken in the device language, else English. Text
     * that is itself a control key becomes the resource name instead of being returned.
     */
    public final String localizeString(String str) {
        if (str == null) {
            return "";
        }
        String key;
        String resourceName;
        if (isControlKey(str)) {
            key = "$".concat(str.toLowerCase(Locale.US));
            resourceName = str;
        } else {
            key = str.startsWith("$") ? str.toLowerCase(Locale.US) : str;
            resourceName = null;
        }
        JSONObject stringsJson = this.strings;
        Casa casa2 = this.casa;
        if (stringsJson != null) {
            JSONObject entry = stringsJson.optJSONObject(key);
            if (entry != null) {
                String language = casa2.getResources().getConfiguration().locale.getLanguage();
                String text = entry.optString(language, null);
                if (text == null && !language.equals("en")) {
                    text = entry.optString("en", null);
                }
                if (text != null) {
                    if (!isControlKey(text)) {
                        // Stored text holds the two characters backslash and n for line breaks,
                        // and they are turned into real newlines here.
                        return text.replace("\\n", "\n");
                    }
                    resourceName = text;
                }
            }
        }
        // When no text was found, the control key (or control-key text) is tried as an Android
        // string resource. A missing resource, or one that fails to load, returns the input string
        // unchanged.
        if (resourceName != null) {
            byte[] table = UiUtils.BYTE_TABLE;
            int identifier = casa2.getResources().getIdentifier(resourceName, "string", "veldenia.occhio");
            if (identifier > 0) {
                try {
                    str = UiUtils.getString(casa2, identifier);
                } catch (Exception ignored) {
                }
            }
        }
        return str;
    }

    /**
     * Only sets flags and never clears them, so one array can gather kinds across several
     * fixtures. Index 0 is color temperature, 1 is either color control, and 2 is the presence
     * control.
     */
    public final void collectControlKinds(boolean[] kinds) {
        if (this.colorTemperatureControl != null) {
            kinds[0] = true;
        }
        if (this.colorMixControl != null || this.colorSourceControl != null) {
            kinds[1] = true;
        }
        if (this.presenceControl != null) {
            kinds[2] = true;
        }
    }

    /**
     * Reads the icon file only when no bytes are held. A decode that fails or yields null keeps
     * the bytes, so the next call retries without reading the file again. Throwable is caught, so
     * out-of-memory errors during decode are logged too.
     */
    public final void createIcon() {
        if (this.iconData == null) {
            this.iconData = UiUtils.readFile(getIconFile());
        }
        byte[] data = this.iconData;
        if (data != null) {
            try {
                // The decoded bitmap is scaled with a size of 300 before caching.
                this.icon = UiUtils.scaleBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), 300);
            } catch (Throwable th) {
                DeviceLog.error(this + " createIconFromData: " + th, th);
            }
            if (this.icon != null) {
                this.iconData = null;
            }
        }
    }

    public final boolean hasOnOffSwitchScheme() {
        int ordinal = this.switchScheme.ordinal();
        // Only enum positions 0 and 3 count as on/off schemes.
        if (ordinal != 0 && ordinal != 3) {
            return false;
        }
        return true;
    }

    /**
     * Returns a copy in which the color mix value, read in RGB packing, is rewritten as packed hue
     * and saturation. The input state is untouched. With no color mix control, or a null state,
     * the input is returned as is.
     */
    public final Bits128 applyLevelCurve(Bits128 state) {
        if (this.colorMixControl != null && state != null) {
            Bits128 copy = state.copy();
            RgbControl rgbControl = this.colorMixControl;
            int color = rgbControl.unpackRgb((int) rgbControl.readValue(state));
            RgbControl rgbControl2 = this.colorMixControl;
            rgbControl2.writeValue(rgbControl2.packHueSaturation(color), copy);
            return copy;
        }
        return state;
    }

    public final boolean hasParameters() {
        return !this.parameters.isEmpty();
    }

    /**
     * Collects data type 15 controls whose ui flag is set; for packet imports that flag comes from
     * bit 0 of the sensor flags byte.
     */
    public final ArrayList getActiveSensorControls() {
        ArrayList arrayList = new ArrayList();
        ArrayList controls2 = getControls();
        int size = controls2.size();
        for (int i = 0; i < size; i++) {
            FixtureControl fixtureControl = (FixtureControl) controls2.get(i);
            if (fixtureControl.getDataType() == 15) {
                SensorControl sensorControl = (SensorControl) fixtureControl;
                if (sensorControl.ui) {
                    arrayList.add(sensorControl);
                }
            }
        }
        return arrayList;
    }

    public final ArrayList getAppearances() {
        ArrayList arrayList = this.appearances;
        synchronized (arrayList) {
            return new ArrayList(arrayList);
        }
    }

    public final ArrayList getButtons() {
        return new ArrayList(this.buttons);
    }

    public final ArrayList getColorTemperatureControls() {
        ArrayList arrayList = this.colorTemperatureControls;
        synchronized (arrayList) {
            return new ArrayList(arrayList);
        }
    }

    /**
     * Builds a fresh state of stateLength bits with every control at its own default value.
     */
    public final Bits128 getCurrentState() {
        Bits128 state = new Bits128(this.stateLength);
        Iterator it = getControls().iterator();
        while (it.hasNext()) {
            FixtureControl fixtureControl = (FixtureControl) it.next();
            fixtureControl.writeValue(fixtureControl.defaultValue, state);
        }
        return state;
    }

    /**
     * Like getCurrentState, except data type 2 controls start at 0 instead of their default value.
     */
    public final Bits128 getDefaultState() {
        Bits128 state = new Bits128(this.stateLength);
        Iterator it = getControls().iterator();
        while (it.hasNext()) {
            FixtureControl fixtureControl = (FixtureControl) it.next();
            if (fixtureControl.getDataType() == 2) {
                fixtureControl.writeValue(0L, state);
            } else {
                fixtureControl.writeValue(fixtureControl.defaultValue, state);
            }
        }
        return state;
    }

    /**
     * Picks visible controls whose element function, from flag bits 9 to 11, is the dimmer one.
     * Flags 0x400 give (0x400 >> 9) & 7 = 2, and an index past the functions table counts as
     * custom. The list is cached until clearControls.
     */
    public final List getDimmerControls() {
        if (this.cachedDimmerControls != null) {
            return this.cachedDimmerControls;
        }
        ArrayList arrayList = new ArrayList();
        Iterator it = getVisibleControls().iterator();
        while (it.hasNext()) {
            FixtureControl fixtureControl = (FixtureControl) it.next();
            int i = (fixtureControl.flags >> 9) & 7;
            ElementFunction function;
            if (i >= 0) {
                ElementFunction[] functions = ElementFunction.functions;
                if (i < functions.length) {
                    function = functions[i];
                } else {
                    function = ElementFunction.ElementFunctionCustom;
                }
            } else {
                function = ElementFunction.ElementFunctionCustom;
            }
            if (function == ElementFunction.ElementFunctionDimmer) {
                arrayList.add(fixtureControl);
            }
        }
        // A fixture without dimmer elements dims by its plain dimmer (level) controls.
        if (arrayList.isEmpty()) {
            arrayList.addAll(getLevelControls());
        }
        this.cachedDimmerControls = arrayList;
        return arrayList;
    }

    public final ArrayList getLevelControls() {
        ArrayList arrayList = this.levelControls;
        synchronized (arrayList) {
            return new ArrayList(arrayList);
        }
    }

    /**
     * Visible controls with flag bit 0 set, in control order; cached until clearControls.
     */
    public final List getPrimaryControls() {
        if (this.cachedPrimaryControls != null) {
            return this.cachedPrimaryControls;
        }
        ArrayList arrayList = new ArrayList();
        Iterator it = getVisibleControls().iterator();
        while (it.hasNext()) {
            FixtureControl fixtureControl = (FixtureControl) it.next();
            if ((fixtureControl.flags & 1) != 0) {
                arrayList.add(fixtureControl);
            }
        }
        this.cachedPrimaryControls = arrayList;
        return arrayList;
    }

    public final ArrayList getProfiles() {
        ArrayList arrayList = this.profiles;
        synchronized (arrayList) {
            return new ArrayList(arrayList);
        }
    }

    /**
     * Returns strings[str][str2] as text, or null when the table, the entry or the member is
     * missing.
     */
    public final String getStringFrom(String str, String str2) {
        String optString;
        JSONObject stringsObject = getStringsObject(str);
        if (stringsObject == null) {
            optString = null;
        } else {
            optString = stringsObject.optString(str2, null);
        }
        return optString;
    }

    /**
     * Note the order: the property name comes first and the key second, and the key gets a "$"
     * prefix when it lacks one. The value is trimmed. A value that is itself a "$" reference or a
     * control key is resolved to text.
     */
    public final String getStyleProperty(String str, String str2) {
        String stringFrom = getStringFrom(!str2.startsWith("$") ? "$".concat(str2) : str2, str);
        if (stringFrom == null) {
            return null;
        }
        String trim = stringFrom.trim();
        if (trim.startsWith("$") || isControlKey(trim)) {
            return resolveString(trim);
        }
        return trim;
    }

    public final JSONObject getStringsObject(String str) {
        JSONObject json;
        if (this.strings != null) {
            json = this.strings.optJSONObject(str);
        } else {
            json = null;
        }
        return json;
    }

    /**
     * Allows one extra hop. When the first lookup returns new text that starts with "$", that text
     * is looked up once more, so "$a" giving "$b" ends at the text for "$b".
     */
    public final String resolveString(String str) {
        String localizeString = localizeString(str);
        return localizeString != str && !localizeString.isEmpty() && localizeString.charAt(0) == '$' ? localizeString(localizeString) : localizeString;
    }

    /**
     * Null means nothing better than the key was found. That covers a result still starting with
     * "$" and a result that is the very object passed in, which localizeString returns when no
     * lookup matched.
     */
    public final String resolveStringOrNull(String str) {
        String str2;
        String resolveString = resolveString(str);
        if (!resolveString.startsWith("$") || resolveString == "$") {
            str2 = resolveString;
        } else {
            str2 = null;
        }
        if (str2 == str) {
            str2 = null;
        }
        return str2;
    }

    /**
     * Turns the state's color into an ARGB int and starts from opaque white. A color mix control
     * is decoded either as hue and saturation (extended firmware) or through unpackRgb. A color
     * source control's value is decoded as an xy chromaticity. A fixture with neither stays white.
     */
    public final int toColor(Bits128 state, Unit unit) {
        int color = (Math.round(255.0f) & 0xff) << 24 | 0xffffff;
        RgbControl rgbControl = this.colorMixControl;
        float alpha = UiUtils.clamp01(1.0f);
        if (rgbControl != null) {
            int value = (int) rgbControl.readValue(state);
            if (unit.context.grade == FirmwareGrade.FirmwareGradeExtended) {
                int bitLength = this.colorMixControl.bitLength;
                // Extended packing gives hue 10/18 of the bits and saturation the rest. An 18-bit
                // control has 10 hue bits (0..1023, scaled to 0..360 degrees) above 8 saturation
                // bits (0..255, scaled to 0..1), and value stays at full.
                int hueBits = bitLength * 10 / 18;
                int hueMax = (1 << hueBits) - 1;
                int saturationBits = bitLength - hueBits;
                int saturationMax = (1 << saturationBits) - 1;
                float[] hsv = {(float) (value >> saturationBits & hueMax) / hueMax * 360.0f, (float) (value & saturationMax) / saturationMax, 1.0f};
                color = Color.HSVToColor(Math.round(alpha * 255.0f), hsv);
            } else {
                color = this.colorMixControl.unpackRgb(value);
            }
        } else {
            RgbControl2 sourceControl = this.colorSourceControl;
            if (sourceControl != null) {
                int value = (int) sourceControl.readValue(state);
                RgbControl2 rgbControl2 = this.colorSourceControl;
                // The gamut comes from the unit's fixture, not necessarily this one.
                Fixture fixture = unit.mode;
                PointF point = new PointF();
                // The upper half of the bits holds x and the lower half y, each scaled by the
                // half's mask. A 32-bit value uses 16 bits each, divided by 65535.
                int halfBits = rgbControl2.bitLength / 2;
                int mask = (1 << halfBits) - 1;
                float maxValue = mask;
                point.set((value >> halfBits & mask) / maxValue, (value & mask) / maxValue);
                PointF[] gamutPoints = UiUtils.toPoints(fixture.gamut);
                // A point outside the gamut polygon is moved onto it before conversion, so
                // out-of-gamut values map to the nearest color the fixture can show.
                if (UiUtils.isOutside(point, gamutPoints)) {
                    UiUtils.clampInto(point, gamutPoints);
                }
                // CIE xy chromaticity to RGB
                float x = point.x;
                float y = point.y;
                // With Y fixed at 1, X = x/y and Z = (1 - x - y)/y. A matrix then gives linear
                // RGB, which is gamma-encoded and clamped to 0..1 before being scaled to bytes.
                float inverseY = 1.0f / y;
                float bigX = x * inverseY;
                float bigZ = inverseY * (1.0f - x - y);
                float red = UiUtils.toGamma(2.36461f * bigX - 0.89654f - 0.46807f * bigZ);
                float green = UiUtils.toGamma(0.08876f * bigZ + (-0.51517f * bigX + 1.42641f));
                float blue = UiUtils.toGamma(bigZ * 1.0092f + (bigX * 0.0052f - 0.01441f));
                int redByte = Math.round(UiUtils.clamp01(red) * 255.0f) & 0xff;
                int greenByte = Math.round(UiUtils.clamp01(green) * 255.0f) & 0xff;
                int blueByte = Math.round(UiUtils.clamp01(blue) * 255.0f) & 0xff;
                color = redByte << 16 | (Math.round(alpha * 255.0f) & 0xff) << 24 | greenByte << 8 | blueByte;
            }
        }
        return color;
    }

    /**
     * Writes an ARGB color into a copy of the state and switches the color source control to 1.
     * Extended firmware packs hue and saturation. Otherwise the bits split into three equal
     * channels with red lowest, green in the middle and blue highest. A null state, or a fixture
     * without a color mix control, is returned unchanged.
     */
    public final Bits128 applyColor(int color, Unit unit, Bits128 state) {
        if (state != null && this.colorMixControl != null) {
            Bits128 copy = state.copy();
            int value;
            if (unit.context.grade == FirmwareGrade.FirmwareGradeExtended) {
                value = this.colorMixControl.packHueSaturation(color);
            } else {
                // For a 24-bit control each channel gets 8 bits. Color 0xFF8000 packs as red 255
                // at bit 0, green 128 at bit 8 and blue 0 at bit 16, giving 0x0080FF.
                int bits = this.colorMixControl.bitLength / 3;
                int mask = (1 << bits) - 1;
                float maxValue = mask;
                value = (Math.round((color & 0xff) / 255.0f * maxValue) & mask) << bits + bits
                        | (Math.round((color >> 8 & 0xff) / 255.0f * maxValue) & mask) << bits
                        | Math.round((color >> 16 & 0xff) / 255.0f * maxValue) & mask;
            }
            this.colorMixControl.writeValue(value, copy);
            ColorSourceControl sourceControl = this.brightnessControl;
            if (sourceControl != null) {
                FixtureColorSource fixtureColorSource = FixtureColorSource.FixtureColorSourceTemperature;
                // The color source control is set to 1 whenever a color is written; mapStateFrom
                // treats this value as the color source being in use.
                sourceControl.writeValue(1, copy);
            }
            return copy;
        }
        return state;
    }

    /**
     * Only a loaded fixture replaces a null state, or one with fewer than stateLength bits, by its
     * default state. While loading, the given state, even null, passes through.
     */
    public final Bits128 ensureState(Bits128 state) {
        if (this.status == FixtureStatus.FixtureStatusLoaded) {
            if (state != null && state.size >= this.stateLength) {
                return state;
            }
            state = getDefaultState();
        }
        return state;
    }

    /**
     * Returns level controls followed by dimmer controls when either list has any, otherwise the
     * primary controls.
     */
    public final List getSwitchControls() {
        ArrayList levelControls2 = getLevelControls();
        levelControls2.addAll(getDimmerControls());
        if (!levelControls2.isEmpty()) {
            return levelControls2;
        }
        return getPrimaryControls();
    }

    public final FixtureControl getPrimaryColorControl() {
        if (this.colorMixControl != null) {
            return this.colorMixControl;
        }
        return this.colorSourceControl;
    }

    /**
     * Finds the control whose bitOffset equals i. Level controls are searched first, but only when
     * there are at least two of them. The visible controls follow in sorted order, and the first
     * match wins.
     */
    public final FixtureControl findControlByIndex(int i) {
        ArrayList arrayList = new ArrayList();
        ArrayList levelControls2 = getLevelControls();
        if (levelControls2.size() > 1) {
            arrayList.addAll(levelControls2);
        }
        arrayList.addAll(getControlsSorted());
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            FixtureControl fixtureControl = (FixtureControl) it.next();
            if (fixtureControl.bitOffset == i) {
                return fixtureControl;
            }
        }
        return null;
    }

    /**
     * Translates a state laid out for the given fixture into this fixture's layout, starting from
     * this fixture's defaults. Each control of this fixture takes its value from a source control
     * of the same kind. The source is chosen by the control's owner index, which is clamped to the
     * last candidate. With owner 3 and two candidates, index 1 is used. Controls with no
     * counterpart keep their defaults.
     */
    public final Bits128 mapStateFrom(Bits128 state, Fixture fixture) {
        ArrayList levelControls2 = fixture.getLevelControls();
        List dimmerControls = fixture.getDimmerControls();
        ArrayList matchingControls = new ArrayList();
        for (FixtureControl control : (ArrayList<FixtureControl>) fixture.getControls()) {
            int dataType = control.getDataType();
            // Candidates for data type 15 controls are the source's controls of data type 16, or
            // of a kind numbered 255; data type 24 is mapped to 256 so it never matches.
            if (dataType != 16 && (dataType == 24 ? 256 : ControlTypes.ordinal(dataType)) != 255) {
                continue;
            }
            matchingControls.add(control);
        }
        Bits128 currentState = getCurrentState();
        for (FixtureControl control : (ArrayList<FixtureControl>) getControls()) {
            int index = control.getOwner();
            int kind = ControlTypes.ordinal(control.getDataType());
            FixtureControl source;
            if (kind != 1) {
                if (kind != 2) {
                    if (kind == 3) {
                        source = fixture.colorMixControl;
                    } else if (kind == 4) {
                        source = fixture.colorSourceControl;
                    } else if (kind != 5) {
                        if (kind == 10) {
                            source = fixture.presenceControl;
                        } else if (kind != 15) {
                            if (kind == 19) {
                                source = fixture.whiteBalanceControl;
                            } else {
                                source = null;
                            }
                        } else if (!matchingControls.isEmpty()) {
                            source = (FixtureControl) matchingControls.get(Math.min(matchingControls.size() - 1, index));
                        } else if (!levelControls2.isEmpty()) {
                            source = (FixtureControl) levelControls2.get(Math.min(levelControls2.size() - 1, index));
                        } else {
                            source = null;
                        }
                    } else {
                        ColorSourceControl sourceControl = fixture.brightnessControl;
                        if (sourceControl != null) {
                            long value = sourceControl.readValue(state);
                            FixtureColorSource fixtureColorSource = FixtureColorSource.FixtureColorSourceTemperature;
                            long one = 1;
                            // A color source value of 1 is turned into 0 when this fixture has no
                            // color control. A value of 0 is turned into 2 (color source control)
                            // or 1 (color mix control) when this fixture's temperature control is
                            // missing or hidden.
                            if (value == one && getPrimaryColorControl() == null && this.colorSourceControl == null) {
                                value = 0;
                            } else if (value == 0) {
                                TemperatureControl temperatureControl = this.colorTemperatureControl;
                                if (temperatureControl == null || isHiddenControl(temperatureControl)) {
                                    if (this.colorSourceControl != null) {
                                        value = 2;
                                    } else if (getPrimaryColorControl() != null) {
                                        value = one;
                                    }
                                }
                            }
                            control.writeValue(value, currentState);
                        }
                        source = null;
                    }
                } else {
                    ArrayList colorTemperatureControls2 = fixture.getColorTemperatureControls();
                    if (!colorTemperatureControls2.isEmpty()) {
                        TemperatureControl temperatureControl = (TemperatureControl) colorTemperatureControls2.get(Math.min(colorTemperatureControls2.size() - 1, index));
                        // Temperatures go over as kelvins through setValue rather than a raw copy
                        // of the bits.
                        int temperature = temperatureControl.toValue(temperatureControl.readValue(state));
                        ((TemperatureControl) control).setValue(temperature, currentState);
                    }
                    source = null;
                }
            } else if (levelControls2.size() > index) {
                source = (FixtureControl) levelControls2.get(index);
            } else if (!dimmerControls.isEmpty()) {
                source = (FixtureControl) dimmerControls.get(Math.min(dimmerControls.size() - 1, index));
            } else if (!levelControls2.isEmpty()) {
                source = (FixtureControl) levelControls2.get(Math.min(levelControls2.size() - 1, index));
            } else {
                source = null;
            }
            if (source != null) {
                control.writeValue(source.readValue(state), currentState);
            }
        }
        return currentState;
    }

    /**
     * Without a firmware variant, the result is the larger of this fixture's extended firmware and
     * the domain's. With a variant, the fixture's own number is used as is.
     */
    public final int getExtendedFirmwareVersion() {
        String str = this.firmwareVariant;
        if (str == null || str.length() <= 0) {
            return this.casa.domain.extendedFirmwareVersion < this.extendedFirmware ? this.extendedFirmware : this.casa.domain.extendedFirmwareVersion;
        }
        return this.extendedFirmware;
    }

    /**
     * Returns vendorID, except that a vendor of 0 on fixture ids 1524 or 3494 to 3496 gives 5.
     */
    public final int getDefaultBoard() {
        int vendorId = this.vendorID;
        if (vendorId == 0) {
            int id = this.fixtureId;
            if (id == 1524 || id == 3494 || id == 3495 || id == 3496) {
                vendorId = 5;
            }
        }
        return vendorId;
    }

    /**
     * Returns the i2-th control, counting from 0, among those of data type i, or null when i2 is
     * negative or too large.
     */
    public final FixtureControl findControl(int i, int i2) {
        if (i2 >= 0) {
            int i3 = 0;
            Iterator it = getControls().iterator();
            while (it.hasNext()) {
                FixtureControl fixtureControl = (FixtureControl) it.next();
                if (fixtureControl.getDataType() == i) {
                    if (i2 == i3) {
                        return fixtureControl;
                    }
                    i3++;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Matches on getChannel; a negative id or no match gives null.
     */
    public final FixtureControl findControlById(int i) {
        if (i >= 0) {
            Iterator it = getControls().iterator();
            while (it.hasNext()) {
                FixtureControl fixtureControl = (FixtureControl) it.next();
                if (fixtureControl.getChannel() == i) {
                    return fixtureControl;
                }
            }
        }
        return null;
    }

    @Override
    public final String toString() {
        return StringFormat.concat(new StringBuilder("Fixture "), this.fixtureId, ": ");
    }

    @Override
    public final int compareTo(Object obj) {
        // Models are compared ignoring case, and a fixture without a model sorts before one with a
        // model. "abc" and "ABC" compare as 0 through compareToIgnoreCase even though
        // Objects.equals is false.
        Fixture fixture = (Fixture) obj;
        if (fixture == this) {
            return 0;
        }
        String str3 = this.model;
        String str4 = fixture.model;
        byte[] table = UiUtils.BYTE_TABLE;
        if (Objects.equals(str3, str4)) {
            return 0;
        }
        if (str3 != null && str4 != null) {
            return str3.compareToIgnoreCase(str4);
        }
        if (str3 == null) {
            return -1;
        }
        return 1;
    }

    public final File getDeviceFile() {
        // The name is the fixture id with a ".device" suffix, so fixture 42 maps to "42.device" in
        // the domain's data directory.
        return new File(this.casa.domain.getDataDir(), StringFormat.concat(new StringBuilder(), this.fixtureId, ".device"));
    }

    public final File getIconFile() {
        // Fixture 42's icon is "42.png" in the same directory; createIcon reads it.
        return new File(this.casa.domain.getDataDir(), StringFormat.concat(new StringBuilder(), this.fixtureId, ".png"));
    }

    public final ArrayList getParameters() {
        return new ArrayList(this.parameters);
    }

    /**
     * Multiplies each data type 2 control's level by f, working through its fraction and back to
     * raw, in a copy. f = 0.5 halves every such level. A null or zero-size state is returned
     * unchanged.
     */
    public final Bits128 scaleLevels(Bits128 state, float f) {
        if (state != null && state.size != 0) {
            Bits128 copy = state.copy();
            Iterator it = getControls().iterator();
            while (it.hasNext()) {
                FixtureControl fixtureControl = (FixtureControl) it.next();
                if (fixtureControl.getDataType() == 2) {
                    fixtureControl.writeValue(fixtureControl.toRawValue(fixtureControl.toFraction(fixtureControl.readValue(state)) * f), copy);
                }
            }
            return copy;
        }
        return state;
    }

    public final ArrayList getControls() {
        ArrayList arrayList = this.controls;
        synchronized (arrayList) {
            return new ArrayList(arrayList);
        }
    }

    /**
     * Visible controls ordered by CommandComparator(13); the copy is sorted, never the stored
     * list.
     */
    public final ArrayList getControlsSorted() {
        ArrayList visibleControls = getVisibleControls();
        Collections.sort(visibleControls, new CommandComparator(13));
        return visibleControls;
    }

    public final ArrayList getButtonControls() {
        ArrayList list = new ArrayList();
        for (Object control : getControls()) {
            if (control instanceof ControlButton) {
                list.add(control);
            }
        }
        return list;
    }

    public final ArrayList getSliderControls() {
        ArrayList list = new ArrayList();
        for (Object control : getControls()) {
            if (control instanceof SliderControl) {
                list.add(control);
            }
        }
        return list;
    }

    /** Element controls (flag bits 9 to 11) whose function is not the dimmer one. */
    public final ArrayList getExtraControls() {
        // Membership uses List.contains, so when getDimmerControls fell back to level controls,
        // those level controls are left out here as well.
        ArrayList list = new ArrayList();
        List dimmers = getDimmerControls();
        for (Object control : getControls()) {
            if (((FixtureControl) control).isElement() && !dimmers.contains(control)) {
                list.add(control);
            }
        }
        return list;
    }

    public final boolean hasElements() {
        for (Object control : getControls()) {
            if (((FixtureControl) control).isElement()) {
                return true;
            }
        }
        return false;
    }

    /** A temperature control whose range holds a single value can't be tuned. */
    public final boolean isFixedTemperature(TemperatureControl control) {
        // Packet import swaps inverted ranges, so for those controls this is true only when
        // minimum and maximum are equal.
        return control.minKelvin >= control.maxKelvin;
    }

    /**
     * A numeric "id" style under "$fixture_faceplate" indexes the faceplate table when it is in
     * range. Otherwise scene fixtures 200001 onward use their offset, so 200003 gives index 2.
     * Anything else gives 1.
     */
    public final int getFaceplateType() {
        String styleProperty = getStyleProperty("id", "$fixture_faceplate");
        if (styleProperty != null) {
            int faceplateIndex = UiUtils.parseInt(styleProperty, 10);
            if (faceplateIndex >= 0 && faceplateIndex < ControlTypes.values(12).length) {
                return ControlTypes.values(12)[faceplateIndex];
            }
        }
        if (!isSceneFixture() || this.fixtureId - 200001 >= ControlTypes.values(12).length) {
            return 1;
        }
        return ControlTypes.values(12)[this.fixtureId - 200001];
    }

    /**
     * Never below the network firmware the domain holds (domain.firmwareVersion).
     */
    public final int getFirmwareVersion() {
        return this.casa.domain.firmwareVersion < this.firmware ? this.firmware : this.casa.domain.firmwareVersion;
    }

    /**
     * Keeps only controls whose isSensorLike is true, in control order; the dimmer, primary and
     * sorted lists all start from this.
     */
    public final ArrayList getVisibleControls() {
        ArrayList arrayList = new ArrayList();
        Iterator it = getControls().iterator();
        while (it.hasNext()) {
            FixtureControl fixtureControl = (FixtureControl) it.next();
            if (fixtureControl.isSensorLike()) {
                arrayList.add(fixtureControl);
            }
        }
        return arrayList;
    }

    /**
     * Empties controls, every shortcut field, both per-kind lists and both caches, and sets
     * readOnlyLength to 0. Controls must then be re-added through addControl so that offsets and
     * shortcuts are rebuilt.
     */
    public final void clearControls() {
        ArrayList arrayList = this.controls;
        synchronized (arrayList) {
            arrayList.clear();
        }
        this.colorMixControl = null;
        this.colorSourceControl = null;
        this.presenceControl = null;
        this.driverControl = null;
        this.colorTemperatureControl = null;
        this.brightnessControl = null;
        this.levelControl = null;
        this.cachedPrimaryControls = null;
        this.cachedDimmerControls = null;
        ArrayList arrayList2 = this.levelControls;
        synchronized (arrayList2) {
            arrayList2.clear();
        }
        ArrayList arrayList3 = this.colorTemperatureControls;
        synchronized (arrayList3) {
            arrayList3.clear();
        }
        this.switchControl = null;
        this.modeControl = null;
        this.motionControl = null;
        this.whiteBalanceControl = null;
        this.luxControl = null;
        this.batteryControl = null;
        this.readOnlyLength = 0;
    }

    /** The fixture's own text for a label key, or null when it has none (the caller's default). */
    public final String getCustomLabel(String key) {
        return resolveStringOrNull(key);
    }

    public final boolean hasVendor() {
        return this.vendor != null && !this.vendor.isEmpty();
    }

    public final boolean isDali() {
        return isDaliDevice();
    }

    public final boolean hasProfiles() {
        return !getProfiles().isEmpty();
    }

    /** Whether the fixture has an extended firmware of its own (extendedFirmware is set). */
    public final boolean isExtended() {
        return this.extendedFirmware > 0;
    }

    public final boolean hasRepeatOption() {
        return repeatOption;
    }

    public final int gatewayKind() {
        return gatewayKind;
    }

    public final boolean hasFixedProfile() {
        return fixedProfile;
    }

    /** Whether saving the current state as startup also keeps the current scene as the startup scene. */
    public final boolean usesScene() {
        return sceneStartup;
    }

    public final FixtureOwner owner() {
        return owner;
    }

    /**
     * A legacy unit drives its DALI output itself, as DaliScanPage treats it as the controller:
     * its devices get no address or group changes.
     */
    public final boolean getCurrentOutputType() {
        return isLegacyUnit();
    }

    /** Gateways take no Last startup mode (see Unit.setStartupMode), so StartupModePage disables that row. */
    public final boolean isEnabled() {
        return isGateway();
    }

    /** A long press acts on a unit only once its fixture is loaded, as in the other unit pages. */
    public final boolean hasDetails() {
        return isLoaded();
    }
}
