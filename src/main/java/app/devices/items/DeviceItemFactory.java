/*
 * Builds row models for device and control lists and hosts small callbacks for several interfaces.
 * The two static builders read a Device and/or a Unit and derive every label, color, icon, flag
 * and alpha that the DeviceItem constructor takes. In both builders the status color follows the
 * same network and address checks, and in createDeviceItem the status text uses them too. The
 * instance side holds only the final kind chosen at construction, which get and create switch on.
 * The remaining instance methods are stateless helpers for mask geometry, scale evaluation, module
 * version lookup and package signatures, and a blocking HTTP GET opener sits alongside them.
 */
package app.devices.items;


import model.Network2;
import strings.NotifyTask;

import app.bluetooth.gatt.BtDeviceConnection;
import app.bluetooth.gatt.CpuType;
import app.core.HttpConnectionWrapper;
import app.model.ControlAction;
import app.model.ControlActionType;
import app.model.Fixture;
import app.model.FixtureControl;
import app.model.TxPowerTable;
import app.model.Unit;
import app.model.UnitBinding;
import app.model.IndexedSlot;
import app.device.Device;
import app.touch.IndicatorType;
import com.google.firebase.components.ComponentContainer;
import app.dispatch2.GattUpdate;
import app.task.TaskProvider;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.RectF;
import android.text.TextUtils;

import app.devices.items.ControlItem;
import com.google.android.gms.dynamite.DynamiteModule;

import veldenia.ambi.ui.main.nearby.items.DeviceItem;
import veldenia.ambi.util.UiUtils;

import com.google.android.gms.internal.measurement.B3_2;
import com.google.android.gms.internal.measurement.D3_2;
import com.google.android.gms.internal.measurement.S3;
import com.google.android.gms.internal.measurement.T3_2;
import com.google.android.gms.internal.measurement.U3_2;
import com.google.android.gms.internal.measurement.V3_2;
import com.google.android.gms.internal.measurement.c3_2;
import com.google.android.gms.internal.measurement.e3_2;
import com.google.android.gms.internal.measurement.j3_2;
import com.google.android.gms.internal.measurement.k4_2;
import com.google.android.gms.internal.measurement.l3_2;
import com.google.android.gms.internal.measurement.m4_2;
import com.google.android.gms.internal.measurement.r4_2;
import com.google.android.gms.internal.measurement.t4;

import app.dali.DaliListener;
import transition.Evaluator;

import paths.FilePath;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;
import java.util.Set;

import components.Tracker;
import com.google.firebase.components.Qualified;

import settings.BaseSettingsPage;

import types.ControlTypes;

import common.ValueSource;

import text.StringFormat;

import text.StringFormat;

import labels.UnitLabels;

import registry.Registry;
import registry.RegistryEntry;

import services.DependentService;

/**
 * One class answers for five interfaces, so a single instance can be passed wherever any of them
 * is expected; only get and create depend on which instance it is.
 */
public class DeviceItemFactory implements
        Tracker,
        ControlItem,
        Evaluator,
        ValueSource,
        BaseSettingsPage
{
    /**
     * Selects the branch taken by get and create; being final, an instance keeps one behavior for
     * its whole life, and values without their own case fall to each switch's default.
     */
    public final int kind;

    public DeviceItemFactory(int kind) {
        this.kind = kind;
    }

    public static final boolean isNotClassEntry(FilePath p) {
        String name1 = p.name();
        // The offset is where a ".class" suffix would begin: for "Foo.class" (9 characters) it is
        // 9 - 6 = 3; names shorter than six characters give a negative offset.
        int length = name1.length() - ".class".length();
        String str = ".class";
        // Passes that offset, the suffix length and true for the ignore-case flag, then negates
        // the answer.
        return !NotifyTask.regionMatches(length, 0, str.length(), name1, str, true);
    }

    /**
     * Derives a device row in a fixed order: icon, title, subtitle, status text and color,
     * firmware text, action text, the controlling flag and finally an overall alpha. The unit
     * argument is tested against the device's fixture and mesh state and may differ from
     * device.getUnit(), which is stored separately as loadedUnit; activeDevice decides the radio
     * indicator and, by reference equality, whether this row is selected.
     */
    public static DeviceItem createDeviceItem(Context context,
                                              Device device, Unit unit,
                                              Device activeDevice,
                                              boolean hasHeader,
                                              boolean hasDivider,
                                              boolean isClickable,
                                              boolean showStats) {
        final Fixture fixture = device.getFixture();
        // The hex form of the device address becomes the row key, so two devices with equal
        // addresses produce equal keys.
        String key = device.getAddress2().toHexString();
        Unit loadedUnit = device.getUnit();
        Bitmap icon = null;
        // A device without a fixture gets a bitmap decoded from a fixed app resource instead of a
        // fixture icon.
        if (fixture != null) {
            icon = fixture.getIcon();
        } else {
            icon = BitmapFactory.decodeResource(context.getResources(), 2131231140);
        }
        // Title preference: the device's unit name, then a Bluetooth connection's own name, then
        // the model of a loaded fixture, then the plain device name; an unloaded fixture is
        // skipped.
        String title;
        if (device.getUnit() != null) {
            title = device.getUnit().name();
        } else if (device instanceof BtDeviceConnection) {
            title = ((BtDeviceConnection) device).name();
        } else if (fixture != null && fixture.isLoaded()) {
            title = fixture.model;
        } else {
            title = device.name();
        }
        // With hasDivider set, the title, subtitle and status colors all turn gray regardless of
        // any other state.
        final int titleColor = hasDivider ? Color.GRAY : UiUtils.getColor(context, 2131100555);
        final String subtitle = fixture != null && fixture.isLoaded()
                ? fixture.vendor
                : "";
        final int subtitleColor = hasDivider ? Color.GRAY : UiUtils.getColor(context, 2131099820);
        String status;
        Network2 gw;

        // In a network with a named gateway the text is "@" plus that name, and once the network
        // is loaded the mesh id is appended when the device has no unit or its address differs
        // from the unit's; gateway "Hall" with mesh id 5 gives "@Hall/5". A nameless gateway and
        // no network each use a fixed string.
        if (device.isInNetwork()) {
            gw = device.getNetwork();
            String gwName = gw != null ? gw.gatewayName : null;
            if (gwName != null) {
                status = "@" + gwName;
                if (gw.isLoaded()) {
                    if (device.getUnit() == null) {
                        status += "/" + device.getMeshId();
                    } else if (!Objects.equals(device.getAddress2(), device.getUnit().address)) {
                        status += "/" + device.getMeshId();
                    }
                }
            } else {
                status = UiUtils.getString(context, 2131820983);
            }
        } else {
            status = UiUtils.getString(context, 2131820984);
        }

        // Mirrors the status branches above so an appended mesh id is highlighted: red when the
        // device has no unit, magenta (255, 0, 255) when device and unit addresses differ,
        // otherwise the default color.
        final int statusColor;
        if(hasDivider) {
            statusColor = Color.GRAY;
        } else if (device.isInNetwork()) {
            gw = device.getNetwork();
            if (gw != null && gw.gatewayName != null && gw.isLoaded()) {
                if (device.getUnit() == null) {
                    statusColor = Color.RED;
                } else {
                    if(!Objects.equals(device.getAddress2(), device.getUnit().address)) statusColor = Color.rgb(255, 0, 255);
                    else statusColor = UiUtils.getColor(context, 2131099820);
                }
            } else {
                statusColor = UiUtils.getColor(context, 2131099820);
            }
        } else {
            statusColor = UiUtils.getColor(context, 2131099820);
        }

        // Two-entry color array handed to the row alongside the firmware text, with the accent
        // color first.
        Integer[] fwTextColors = { UiUtils.accentColor, UiUtils.getColor(context, 2131099820) };
        String firmware;
        // A firmware version of 0 means no firmware text; nRF52 CPUs format branch, revision and
        // version together, other CPUs format the version alone.
        if (device.getFirmwareVersion() == 0) {
            firmware = "";
        } else if (device.getCpu() == CpuType.CPU_nRF52) {
            firmware = UiUtils.formatNrfFirmware(context, device.getFirmwareBranch(), device.getFirmwareRevision(), device.getFirmwareVersion());
        } else {
            firmware = UiUtils.formatFirmware(device.getFirmwareVersion());
        }

        int batteryPercentage = device.getBatteryLevel();
        // Only a level from 1 to 100 counts as a reading; 0, negatives and values above 100 leave
        // the text unchanged, while 42 turns a firmware string F into "F (42%)".
        if (batteryPercentage > 0 && batteryPercentage <= 100) {
            firmware = firmware + " (" + batteryPercentage + "%)";
        }

        int defaultBrushColor = context.getResources().getColor(2131099820, null);

        // Devices without a level report 0.
        float lastLevel = device.hasLevel() ? device.getLevel() : 0.0F;

        // The unit is driven by this device's fixture and the device is in its mesh
        String actionText;
        // All seven conditions must hold, including mesh state 3 for the unit's context; the same
        // test recurs in isControlling and, inverted, in the final alpha.
        if (unit != null && fixture != null && device.getConnection() != null && unit.mode == fixture
                && !device.isInNetwork() && device.getMeshState(unit.context) == 3
                && Objects.equals(device.getAddress2(), unit.address)) {
            actionText = UiUtils.getString(context, 2131820963);
        } else {
            // Outside that case the string depends on reachability first: unreachable picks one
            // string, reachable and busy another, reachable and idle a third.
            int actionRes = device.isReachable() ? device.isBusy() ? 2131820677 : 2131820965 : 2131820964;
            actionText = UiUtils.getString(context, actionRes);
        }
        // Since && binds tighter than ||, the row is controlling when the full fixture-and-mesh
        // test holds or when the device has a level and is not both reachable and busy; an
        // unreachable device with a level still counts.
        boolean isControlling = unit != null && fixture != null && device.getConnection() != null && unit.mode == fixture
                && !device.isInNetwork() && device.getMeshState(unit.context) == 3
                && Objects.equals(device.getAddress2(), unit.address)
                || device.hasLevel() && (!device.isReachable() || !device.isBusy());
        String unitLabel = UnitLabels.labelFor(context, device.getUnit());

        // The last argument is the row alpha: with a unit, fixture and connection present it is
        // 1.0 only when the unit's mode is this fixture, the device is outside a network and its
        // mesh state is 3, else 0.3; without them it is 1.0 if the device is connected, its unit
        // is online, the row is clickable or the network is a demo, else 0.2. Battery stats show
        // only when showStats is set and there is a 1–100 reading or any warning, error or fault.
        return new DeviceItem(
                key,
                device,
                loadedUnit,
                icon,
                title,
                titleColor,
                subtitle,
                subtitleColor,
                status,
                statusColor,
                true,
                hasHeader,
                fwTextColors,
                firmware,
                defaultBrushColor,
                StringFormat.concat(" ", actionText, " "),
                isControlling,
                unitLabel,
                BitmapFactory.decodeResource(context.getResources(), 2131231078),
                device.isPresenceActive(),
                1.0f,
                (batteryPercentage > 0 && batteryPercentage <= 100)
                        ? BitmapFactory.decodeResource(context.getResources(), 2131231124)
                        : BitmapFactory.decodeResource(context.getResources(), 2131231128),
                showStats && (batteryPercentage > 0 && batteryPercentage <= 100 || device.hasBatteryWarning() || device.hasBatteryError() || device.hasBatteryFault()),
                lastLevel,
                true,
                device.isCompact(),
                0,
                false,
                activeDevice != null ? IndicatorType.RADIO : IndicatorType.NONE,
                null,
                device == activeDevice,
                unit != null && fixture != null && device.getConnection() != null
                        ? ((unit.mode != fixture || device.isInNetwork()) || device.getMeshState(unit.context) != 3
                        ? 0.3f
                        : 1.0f)
                        : ((device.getConnection() != null || (device.getUnit() != null && device.getUnit().online) || isClickable || device.getNetwork() != null && device.getNetwork().isDemo())
                        ? 1.0f
                        : 0.2f)
        );
    }

    /**
     * Builds a row for a unit rather than a device; device may be null, in which case level,
     * compact text, battery and action text keep their empty defaults and the status color is the
     * default one.
     */
    public static DeviceItem createControlItem(Context context,
                                               Unit unit,
                                               Device device,
                                               IndicatorType indicatorType,
                                               boolean isSelected) {
        // The row key is the unit's device id in decimal, so device id 12 gives "12".
        String unitId = Integer.toString(unit.deviceId);
        Bitmap icon = unit.getIcon();
        String icon2 = unit.name();
        int iconColor = UiUtils.getColor(context, 2131100555);

        ControlAction action = unit.getPresenceSensor();
        ControlActionType activeCondition = action != null ? action.getType() : ControlActionType.ControlActionTypeNone;
        // A presence sensor with a real type wins; otherwise push buttons from index 0 up to the
        // mode's pushButtonCount minus one are tried and the first whose type is not None is
        // taken, and only if none qualifies is the smart switch checked.
        if (activeCondition == ControlActionType.ControlActionTypeNone) {
            int internalButtons = unit.mode.pushButtonCount;
            for (int index = 0; index < internalButtons; index++) {
                ControlAction tmpAction = unit.getPushButton(index);
                ControlActionType type = tmpAction != null ? tmpAction.getType() : ControlActionType.ControlActionTypeNone;
                if (type != ControlActionType.ControlActionTypeNone) {
                    action = tmpAction;
                    activeCondition = type;
                    break;
                }
            }
            if (activeCondition == ControlActionType.ControlActionTypeNone) {
                ControlAction tmpAction = unit.smartSwitch;
                ControlActionType type  = tmpAction != null ? tmpAction.getType() : ControlActionType.ControlActionTypeNone;
                if (type != ControlActionType.ControlActionTypeNone) {
                    action = tmpAction;
                    activeCondition = type;
                }
            }
        }

        String str = "";
        // When no source had a type, action may still hold a presence sensor of type None;
        // requiring both checks keeps the text empty then.
        if (action != null && activeCondition != ControlActionType.ControlActionTypeNone) {
            int type = 0;
            // The kind of action picks the string variant passed to stringFor: 2 for a
            // UnitBinding, 1 for an IndexedSlot, 0 for anything else.
            if (action instanceof UnitBinding) {
                type = 2;
            } else if (action instanceof IndexedSlot) {
                type = 1;
            }
            int res = activeCondition.stringFor(type);
            str = UiUtils.getString(context, res);

            // A non-empty description is appended after ": ", giving "label: description"; a null
            // or empty one leaves the label alone.
            String actionDescription = action.getDescription(context);
            if (!TextUtils.isEmpty(actionDescription)) {
                str = StringFormat.concat(str, ": ", actionDescription);
            }
        }

        int brushColor = context.getResources().getColor(2131099820, null);
        String luxStr = "";

        // The "lux.disabled" setting wins over any reading; otherwise only a positive lux is
        // formatted, and zero or less leaves the text empty.
        int unitSettings = unit.getLux();
        if (unit.getBooleanSetting("lux.disabled")) {
            luxStr = UiUtils.getString(context, 2131820656);
        } else if (unitSettings > 0) {
            luxStr = Unit.formatLevel(unit.getLux(), unit);
        }

        int statusColor;
        // Same checks as the status color in createDeviceItem but without a gray override: red for
        // a device without a unit, magenta for an address mismatch, default otherwise.
        if (device != null && device.isInNetwork()) {
            Network2 gw = device.getNetwork();
            String nwName = gw != null ? gw.gatewayName : null;
            if ((nwName == null) || !gw.isLoaded()) {
                statusColor = context.getResources().getColor(2131099820, null);
            } else {
                if (device.getUnit() == null) {
                    statusColor = Color.RED;
                } else {
                    if (!Objects.equals(device.getAddress2(), device.getUnit().address))
                        statusColor = Color.rgb(255, 0, 255);
                    else statusColor = context.getResources().getColor(2131099820, null);
                }
            }
        } else {
            statusColor = context.getResources().getColor(2131099820, null);
        }

        Integer[] textColors = { 0 };
        float lastLevel = 0.0f;
        boolean useSmallTextSize = false;
        int secondgroup = 0;
        boolean hideTitle = false;

        if (device != null) {
            lastLevel = device.hasLevel() ? device.getLevel() : 0.0f;
            useSmallTextSize = device.isCompact();
        }

        int presenceIconResId = 2131231078;
        boolean presenceIconEnabled = true;
        // With "presence.disabled" set a different icon resource is used; otherwise the enabled
        // flag comes from the battery control level.
        if (unit.getBooleanSetting("presence.disabled")) {
            presenceIconEnabled = true;
            presenceIconResId = 2131231077;
        } else {
            FixtureControl batteryControl;
            int level;
            // The level is read from the unit state through the mode's battery control only when
            // the unit is online and that control exists; the raw value is truncated to int and
            // converted with TxPowerTable.txPowerFromIndex, else it is 1.
            if (unit.online && (batteryControl = unit.mode.batteryControl) != null) {
                level = TxPowerTable.txPowerFromIndex((int) batteryControl.readValue(unit.getState()));
            } else {
                level = 1;
            }
            // The icon stays enabled only when ControlTypes.ordinal of the level is 1 or 2.
            int ordinal = ControlTypes.ordinal(level);
            presenceIconEnabled = ordinal == 1 || ordinal == 2;
        }

        float presenceIconAlpha;
        // The level is derived again as above; exactly 3 dims the presence icon to 0.33, while any
        // other level or a disabled setting keeps 1.0.
        if (!unit.getBooleanSetting("presence.disabled")) {
            FixtureControl batteryControl;
            int level;
            if (unit.online && (batteryControl = unit.mode.batteryControl) != null) {
                level = TxPowerTable.txPowerFromIndex((int) batteryControl.readValue(unit.getState()));
            } else {
                level = 1;
            }
            presenceIconAlpha = level == 3 ? 0.33f : 1.0f;
        } else {
            presenceIconAlpha = 1.0f;
        }

        int batteryPercentage = device != null ? device.getBatteryLevel() : 0;
        Bitmap batteryBitmap = (batteryPercentage > 0 && batteryPercentage <= 100)
                ? BitmapFactory.decodeResource(context.getResources(), 2131231124)
                : BitmapFactory.decodeResource(context.getResources(), 2131231128);

        // The battery icon shows for a 1–100 reading or any warning, error or fault flag, and
        // never without a device.
        boolean showBattery = device != null && (batteryPercentage > 0 && batteryPercentage <= 100 || device.hasBatteryWarning() || device.hasBatteryError() || device.hasBatteryFault());

        String actionText = "";
        if (device != null) {
            int actionRes = device.isReachable() ? device.isBusy() ? 2131820677 : 2131820965 : 2131820964;
            actionText = StringFormat.concat(" ", UiUtils.getString(context, actionRes), " ");
        }

        // Unlike createDeviceItem only the level and busy test applies here, and a null device is
        // never controlling.
        boolean isControlling = device != null && device.hasLevel() && (!device.isReachable() || !device.isBusy());

        // The radio color filter is attached only for the RADIO indicator; other types get null.
        LightingColorFilter matrixColorFilter = indicatorType == IndicatorType.RADIO ? UiUtils.radioFilter : null;

        // The final alpha follows unit.online alone: 1.0 when online, 0.33 when offline.
        return new DeviceItem(
                unitId,
                device,
                unit,
                icon,
                icon2,
                iconColor,
                str,
                brushColor,
                luxStr,
                statusColor,
                hideTitle,
                false,
                textColors,
                null,
                0,
                actionText,
                isControlling,
                null,
                BitmapFactory.decodeResource(context.getResources(), presenceIconResId),
                presenceIconEnabled,
                presenceIconAlpha,
                batteryBitmap,
                showBattery,
                lastLevel,
                true,
                useSmallTextSize,
                secondgroup,
                false,
                indicatorType,
                matrixColorFilter,
                isSelected,
                unit.online ? 1.0f : 0.33f
        );
    }

    /**
     * The request is already connected when returned, so connection failures surface here as
     * IOException; an invalid address throws MalformedURLException, and a scheme whose connection
     * is not an HttpURLConnection fails the cast with ClassCastException. The call blocks on the
     * network, and nothing here disconnects the connection handed to the wrapper.
     */
    public static HttpConnectionWrapper openGetConnection(String address) throws IOException {
        URL url = new URL(address);
        HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
        httpConnection.setRequestMethod("GET");
        httpConnection.connect();
        return new HttpConnectionWrapper(httpConnection);
    }

    @Override
    public void applyMask(RectF rectF, float widthScale, GattUpdate boundsDelta) {
        // Lifts the rectangle's bottom edge in place by the height change times widthScale; the
        // absolute value makes the direction irrelevant, so start 100, end 60 and scale 0.5 take
        // 20 off the bottom.
        rectF.bottom -= Math.abs(boundsDelta.endHeight - boundsDelta.startHeight) * widthScale;
    }

    /**
     * Returns a boxed value chosen by kind: kinds 13 to 28 each have a case and any other kind
     * takes the default. Each case first calls get() on one static member, then reads a second and
     * casts the result, so a stored value of another type surfaces as ClassCastException.
     */
    @Override
    public Object get() {
        switch (this.kind) {
            case 13: {
                r4_2.q.get();
                return (Boolean) t4.c.a();
            }
            case 14: {
                c3_2.q.get();
                // Casting the long to int keeps only the low 32 bits, so 4294967301 becomes 5, and
                // the result boxes to Integer rather than Long.
                return (int) ((Long) e3_2.O.a()).longValue();
            }
            case 15: {
                T3_2.q.get();
                return (Boolean) V3_2.a.a();
            }
            case 16: {
                c3_2.q.get();
                return (int) ((Long) e3_2.S.a()).longValue();
            }
            case 17: {
                S3.q.get();
                return (Boolean) U3_2.a.a();
            }
            case 18: {
                c3_2.q.get();
                return (int) ((Long) e3_2.W.a()).longValue();
            }
            case 19: {
                c3_2.q.get();
                return (Long) e3_2.b.a();
            }
            case 20: {
                c3_2.q.get();
                return (Long) e3_2.u.a();
            }
            case 21: {
                c3_2.q.get();
                return (Long) e3_2.w.a();
            }
            case 22: {
                c3_2.q.get();
                return (Long) e3_2.B.a();
            }
            case 23: {
                j3_2.q.get();
                return (Boolean) l3_2.a.a();
            }
            case 24: {
                c3_2.q.get();
                return (int) ((Long) e3_2.d.a()).longValue();
            }
            case 25: {
                c3_2.q.get();
                return (String) e3_2.I.a();
            }
            case 26: {
                c3_2.q.get();
                return (String) e3_2.c0.a();
            }
            case 27: {
                c3_2.q.get();
                return (Boolean) e3_2.x.a();
            }
            case 28: {
                k4_2.q.get();
                return (Boolean) m4_2.a.a();
            }
            default: {
                B3_2.q.get();
                return (Boolean) D3_2.b.a();
            }
        }
    }

    @Override
    public int getLocalVersion(Context context, String color) {
        // Delegates to DynamiteModule.getLocalVersion, passing the string parameter named color as
        // the module name.
        return DynamiteModule.getLocalVersion(context, color);
    }

    @Override
    public boolean shouldMaskStart(GattUpdate serviceBounds) {
        // True when the start height exceeds the end height; equal heights return false.
        return serviceBounds.startHeight > serviceBounds.endHeight;
    }

    @Override
    public int getRemoteVersion(Context context, String name, boolean textSize) {
        return DynamiteModule.zza(context, name, textSize);
    }

    @Override
    public GattUpdate evaluate(float abb, float abe, float rdb, float rde, float dbb, float dbe, float dde) {
        float scaleFactor = DaliListener.interpolate(rde, dbe, abe, rdb, abb, true);
        // The first two values are the interpolated scale divided by rde and by dbe, and dbb and
        // dde are multiplied by those same ratios; with scale 2, rde 4, dbe 8, dbb 10 and dde 6
        // the result is 0.5, 0.25, 2, 5, 2, 1.5. A zero rde or dbe yields infinite or NaN floats,
        // not an exception.
        return new GattUpdate(scaleFactor / rde, scaleFactor / dbe, scaleFactor, dbb * (scaleFactor / rde), scaleFactor, dde * (scaleFactor / dbe));
    }

    @Override
    public Object create(ComponentContainer f) {
        // Kind 3 builds a Registry from the set of every unqualified RegistryEntry component in
        // the container; every other kind builds a DependentService around the container's
        // TaskProvider.
        switch (this.kind) {
            case 3: {
                Set registry = f.setOf(Qualified.unqualified(RegistryEntry.class));
                return new Registry(registry);
            }
            default:{
                return new DependentService(f.get(TaskProvider.class));
            }
        }
    }

    /**
     * Reads signing certificates with the GET_SIGNATURES flag and throws NameNotFoundException
     * when no package of that name is installed.
     */
    public Signature[] getSignatures(PackageManager pm, String packageName)
            throws PackageManager.NameNotFoundException {
        return pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
    }
}
