/*
 * Wraps one payload object and a kind code, and acts as the callback or helper for many unrelated
 * Android and library interfaces. Each method casts the payload to the type it needs, so a caller
 * must build the holder with the payload that method expects, or the cast throws
 * ClassCastException. The kind-only constructor picks a default payload: an AtomicBoolean for kind
 * 13, a JSONObject for 21, and an ArrayList otherwise. Bundle-backed holders read notification
 * parameters through getParam, which falls back from the "gcm.n." key prefix to
 * "gcm.notification.", and the typed getters build on it. Static helpers turn data keys and
 * condition codes into labels, and the list, menu, store and upload callbacks are forwarded to the
 * payload.
 */
package veldenia.ambi.pages;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;


import model.Network2;
import text.StringFormat;
import measurement.UploadCallback;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import androidx.recyclerview.widget.ChildHelperAccess;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.messaging.FormState;
import app.cloud.network.ResultCallback;
import app.cloud.network.StatusListener;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import app.ui2.AppDelegate;
import delegate.PanelState;
import filters.NodeFilter;
import app.bluetooth.gatt.FirmwareUpdater;
import app.bluetooth.gatt.ResultForwarder;
import kotlinx.coroutines.flow.Flow;
import app.callbacks.BinaryFunction;
import app.install.InstallClient;
import app.install.InstallResultCallback;
import app.install.InstallServiceProxy;
import app.bluetooth.ListItem;
import androidx.recyclerview.widget.ListUpdateCallback;
import app.log.DeviceLog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.widget.MenuItemHoverListener;
import menu.MenuEntry;
import menu.MenuStack;
import androidx.core.view.accessibility.AccessibilityViewCommand;
import app.model.Cell;
import app.model.Controllable;
import app.model.FirmwarePackage;
import app.model.Fixture;
import app.model.Unit;
import com.google.android.material.navigation.NavigationBarView;
import com.airbnb.lottie.utils.Utils;
import com.google.android.gms.maps.UiSettings;
import app.devices.items2.ItemSelectionListener;
import app.parcel.ParcelHelper;
import com.airbnb.lottie.animation.content.TrimPathContent;
import androidx.datastore.core.DataStore;
import app.tasks.ResultSource;
import androidx.datastore.preferences.core.PreferenceDataStore;
import transport.PacketSink;
import com.google.android.gms.common.api.internal.RemoteCall;

import veldenia.ambi.gateway.hue.HueConnector;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import com.google.android.gms.common.moduleinstall.internal.ApiFeatureRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingFormatArgumentException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PayloadHolder implements RemoteCall, MenuPresenter.Callback, ResultCallback, PageCallback2, ItemSelectionListener, DataStore, MenuItemHoverListener, StatusListener, AccessibilityViewCommand, MenuBuilder.Callback, UploadCallback, ListUpdateCallback {
    public static PayloadHolder instance;
    /**
     * Filled lazily by getDescriptionMap on first call and then shared by all instances. Read it
     * through that method, since the field stays null until then.
     */
    public static HashMap descriptionMap;
    /**
     * Set once at construction. Only the kind-only constructor's switch and toString depend on it,
     * so the other methods rely on the payload's runtime type rather than on kind.
     */
    public final int kind;
    /**
     * Its runtime type differs per use: a Bundle, JSONObject, RecyclerView, adapter, menu stack,
     * delegate and so on. Each method casts it without checking, so a mismatched payload fails
     * with ClassCastException at the call.
     */
    public Object payload;

    /**
     * Leaves payload null. This suits methods that never read it, such as handleItemTouch or
     * onItemTapped. getLevel and getTargetGroup treat a null JSON payload as absent.
     */
    public PayloadHolder(int kind, boolean payload) {
        this.kind = kind;
    }

    /**
     * Stores only the third argument as payload; the first argument is not kept.
     */
    public PayloadHolder(Object payload, int kind, Object payload1) {
        this.kind = kind;
        this.payload = payload1;
    }

    public PayloadHolder(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Kind 13 gets a fresh AtomicBoolean set to false. Kind 21 gets an empty JSON object, which
     * setMethod fills and toString prints. Every other kind gets an empty ArrayList, the list that
     * buildPath reads.
     */
    public PayloadHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 13:
                this.payload = new AtomicBoolean(false);
                break;
            case 21:
                this.payload = new JSONObject();
                break;
            default:
                this.payload = new ArrayList<>();
        }
    }

    /**
     * Kind 0 holder whose payload is a new status overlay tied to the activity; showMessage later
     * posts text to this overlay.
     */
    public PayloadHolder(Casa casa) {
        this.kind = 0;
        this.payload = new StatusOverlayView(casa);
    }

    /**
     * Kind 2 holder for notification data. It copies the bundle's mappings, so later puts or
     * removes on the caller's bundle don't reach getParam or filterExtras.
     */
    public PayloadHolder(Bundle bundle) {
        this.kind = 2;
        this.payload = new Bundle(bundle);
    }

    /**
     * Kind 4 holder wrapping a gesture detector that reports to callback; no handler is passed to
     * the detector.
     */
    public PayloadHolder(Context context, GestureDetector.OnGestureListener callback) {
        this.kind = 4;
        this.payload = new GestureDetector(context, callback, null);
    }

    /**
     * True when the "gcm.n.e" value is exactly "1", or when the same key under the
     * "gcm.notification." prefix is exactly "1". A missing key or any other value gives false.
     * Unlike getParam, the second key is checked even when the first key exists with another
     * value.
     */
    public static boolean hasNotificationFlag(Bundle bundle) {
        return "1".equals(bundle.getString("gcm.n.e")) || "1".equals(bundle.getString("gcm.n.e".replace("gcm.n.", "gcm.notification.")));
    }

    /**
     * Maps a data key to its display label and returns unknown keys unchanged. For example,
     * "lamp_starts" gives "Lamp Starts", while "xyz" comes back as "xyz".
     */
    public static String describeKey(String str) {
        String desc = (String) getDescriptionMap().get(str);
        return desc != null ? desc : str;
    }

    /**
     * Builds the key-to-label table on the first call and returns the same map on every later
     * call. Keys are device field names, section keys with a double underscore prefix, and one
     * menu entry.
     */
    public static HashMap getDescriptionMap() {
        if (descriptionMap == null) {
            descriptionMap = new HashMap();
            descriptionMap.put("address", "DALI address");
            descriptionMap.put("random_address", "Long address");
            descriptionMap.put("groups", "DALI groups");
            descriptionMap.put("operating_time", "Operating Time");
            descriptionMap.put("lamp_time", "Lamp On Time");
            descriptionMap.put("lamp_starts", "Lamp Starts");
            descriptionMap.put("lamp_temperature", "Lamp Temperature");
            descriptionMap.put("output_voltage", "Output Voltage");
            descriptionMap.put("output_current", "Output Current");
            descriptionMap.put("lamp_fail_status", "Lamp Status TS:TD:OC:SC:LF");
            descriptionMap.put("lamp_fail_count", "Lamp Failure Counter");
            descriptionMap.put("failure_status", "Gear Status TS:TD:PL:OV:UV:GF");
            descriptionMap.put("failure_count", "Gear Failure Counter");
            descriptionMap.put("temperature", "Operating Temperature, C°");
            descriptionMap.put("temperature_max", "Operating Temperature (max), C°");
            descriptionMap.put("LUM_ReferenceIntTemp", "Internal Reference Temperature, C°");
            descriptionMap.put("LUM_RatedStartsCount", "Rated Median Starts");
            descriptionMap.put("LUM_RatedUsefulLife", "Rated Median Life");
            descriptionMap.put("output_power", "Active Power");
            descriptionMap.put("apparent_power", "Apparent Power");
            descriptionMap.put("loadside_power", "Active Power (Load side)");
            descriptionMap.put("energy_total", "Active Energy");
            descriptionMap.put("apparent_energy", "Apparent Energy");
            descriptionMap.put("loadside_energy", "Active Energy (Load side)");
            descriptionMap.put("energy_rst", "Energy (resettable)");
            descriptionMap.put("energy_ts", "Last update (energy)");
            descriptionMap.put("system_starts", "System Starts");
            descriptionMap.put("GTIN", "GTIN");
            descriptionMap.put("model", "Device model");
            descriptionMap.put("serial", "Serial");
            descriptionMap.put("input_voltage", "Input Voltage");
            descriptionMap.put("input_current", "Input Current");
            descriptionMap.put("output_power_p", "Power Factor (%)");
            descriptionMap.put("output_current_p", "Output Current (%)");
            descriptionMap.put("fw_version", "FW Version");
            descriptionMap.put("hw_version", "HW Version");
            descriptionMap.put("manufacture_date", "Manufacture Time");
            descriptionMap.put("ODM", "Device manufacturer");
            descriptionMap.put("ODM_serial", "Manufacturer serial");
            descriptionMap.put("device_type", "Device type");
            descriptionMap.put("OEM", "Luminaire manufaturer");
            descriptionMap.put("OEM_GTIN", "Luminaire GTIN");
            descriptionMap.put("OEM_serial", "Luminaire serial");
            descriptionMap.put("nominal_input_power", "Nominal input power [W]");
            descriptionMap.put("nominal_light_output", "Nominal light output [L]");
            descriptionMap.put("min_dim_power", "Minimum Dm Power [W]");
            descriptionMap.put("CRI", "CRI [%]");
            descriptionMap.put("CCT", "CCT [K]");
            descriptionMap.put("unaddressed_gear", "Unaddressed gear present");
            descriptionMap.put("address_conflicts", "Address conflicts detected");
            descriptionMap.put("dt1_em_mode", "Emergency mode");
            descriptionMap.put("dt1_em_status", "Emergency status");
            descriptionMap.put("dt1_failures", "Emergency failures");
            descriptionMap.put("dt1_features", "Emergency features");
            descriptionMap.put("dt1_battery_charge", "Battery charge");
            descriptionMap.put("dt1_rated_duration", "Battery rated duration [min]");
            descriptionMap.put("dt1_test_result", "Duration test result");
            descriptionMap.put("dt1_lamp_em_time", "Lamp emergency time [h]");
            descriptionMap.put("dt1_lamp_time", "Lamp operation time [h]");
            descriptionMap.put("dt1_em_level", "Emergency level");
            descriptionMap.put("dt1_em_level_min", "Emergency level MIN");
            descriptionMap.put("dt1_em_level_max", "Emergency level MAX");
            descriptionMap.put("__system_data", "System data");
            descriptionMap.put("__dexal_data", "OSRAM DEXAL");
            descriptionMap.put("__d4i", "D4i data");
            descriptionMap.put("__dt1", "DALI Emergency (DT1)");
            descriptionMap.put("Scan DALI", "Scan DALI devices");
        }
        return descriptionMap;
    }

    /**
     * Looks up the unit whose id is the JSON "unit" field, using 0 when the field is missing or
     * not numeric. A null object returns null without touching the network.
     */
    public static Unit findUnitFromJson(Network2 network, JSONObject json) {
        if (json != null) {
            return network.findUnitById(json.optInt("unit", 0));
        }
        return null;
    }

    /**
     * Drops the six-character "gcm.n." prefix for log text; for example, "gcm.n.title" becomes
     * "title". Other keys, including "gcm.notification." ones, are returned as they are.
     */
    public static String stripGcmPrefix(String str) {
        if (str.startsWith("gcm.n.")) {
            return str.substring(6);
        }
        return str;
    }

    /**
     * Names control gear condition codes 0 to 5. Any other code, negative ones included, gets a
     * name built by StringFormat.formatWithIndex from "CG_condition_" and the code. When z is set,
     * the name and "N" go through StringFormat.concat; for example, code 2 passes "CG_OverVoltage"
     * and "N".
     */
    public static String getCgConditionName(int cgVar, boolean z) {
        String sb;
        if (cgVar != 0) {
            if (cgVar != 1) {
                if (cgVar != 2) {
                    if (cgVar != 3) {
                        if (cgVar != 4) {
                            if (cgVar != 5) {
                                sb = StringFormat.formatWithIndex("CG_condition_", cgVar);
                            } else {
                                sb = "CG_ThermalShutdown";
                            }
                        } else {
                            sb = "CG_ThermalDerating";
                        }
                    } else {
                        sb = "CG_OutputLimitation";
                    }
                } else {
                    sb = "CG_OverVoltage";
                }
            } else {
                sb = "CG_UnderVoltage";
            }
        } else {
            sb = "CG_OverallFailure";
        }
        if (z) {
            return StringFormat.concat(sb, "N");
        }
        return sb;
    }

    /**
     * Same scheme for light source codes, but only 0 to 4 have fixed names. Code 5 here falls
     * through to the generated "LS_condition_" name, and z again adds "N" through
     * StringFormat.concat.
     */
    public static String getLsConditionName(int lsVar, boolean z) {
        String sb;
        if (lsVar != 0) {
            if (lsVar != 1) {
                if (lsVar != 2) {
                    if (lsVar != 3) {
                        if (lsVar != 4) {
                            sb = StringFormat.formatWithIndex("LS_condition_", lsVar);
                        } else {
                            sb = "LS_ThermalShutdown";
                        }
                    } else {
                        sb = "LS_ThermalDerating";
                    }
                } else {
                    sb = "LS_OpenCircuit";
                }
            } else {
                sb = "LS_ShortCircuit";
            }
        } else {
            sb = "LS_OverallFailure";
        }
        if (z) {
            return StringFormat.concat(sb, "N");
        }
        return sb;
    }

    /**
     * Needs a Bundle payload. An absent or empty value returns null without logging. Text that
     * isn't a decimal int, such as "12a", logs a warning under the stripped key and also yields
     * null.
     */
    public final Integer getInteger(String str) {
        String param = getParam(str);
        if (!TextUtils.isEmpty(param)) {
            try {
                return Integer.parseInt(param);
            } catch (NumberFormatException e) {
                Log.w("NotificationParams", "Couldn't parse value of " + stripGcmPrefix(str) + "(" + param + ") into an int");
            }
        }
        return null;
    }

    /**
     * Same contract for JSON arrays: a missing or empty value gives null quietly, and malformed
     * text logs a warning and gives null. getLocalizedString reads null as "no format arguments".
     */
    public JSONArray getJsonArray(String str) {
        String param = getParam(str);
        if (!TextUtils.isEmpty(param)) {
            try {
                return new JSONArray(param);
            } catch (JSONException e) {
                Log.w("NotificationParams", "Malformed JSON for key " + stripGcmPrefix(str) + ": " + param + ", falling back to default");
            }
        }
        return null;
    }

    /**
     * Resolves notification text for key str2. A literal value wins. Otherwise, str2 plus
     * "_loc_key" names a string resource in package str, which is formatted with the str2 plus
     * "_loc_args" array when that array is present. A null return means no usable text was found.
     */
    public final String getLocalizedString(Resources resources, String str, String str2) {
        String param = getParam(str2);
        if (!TextUtils.isEmpty(param)) {
            return param;
        }
        String param2 = getParam(str2.concat("_loc_key"));
        if (!TextUtils.isEmpty(param2)) {
            int identifier = resources.getIdentifier(param2, "string", str);
            // getIdentifier returns 0 when no resource matches, so this branch only logs and the
            // method ends with null.
            if (identifier == 0) {
                Log.w("NotificationParams", stripGcmPrefix(str2.concat("_loc_key")) + " resource not found: " + str2 + " Default value will be used.");
            } else {
                JSONArray jsonArray = getJsonArray(str2.concat("_loc_args"));
                String[] strArr = null;
                if (jsonArray != null) {
                    // Each array element becomes one format argument through optString, so a JSON
                    // number 3 is passed as the string "3".
                    int length = jsonArray.length();
                    strArr = new String[length];
                    for (int i = 0; i < length; i++) {
                        strArr[i] = jsonArray.optString(i);
                    }
                }
                // With no argument array, the resource text is returned unformatted.
                if (strArr == null) {
                    return resources.getString(identifier);
                }
                // If the resource has more placeholders than there are arguments, getString throws
                // MissingFormatArgumentException. The exception is logged with the arguments, and
                // the method falls through to null.
                try {
                    return resources.getString(identifier, strArr);
                } catch (MissingFormatArgumentException e) {
                    Log.w("NotificationParams", "Missing format argument for " + stripGcmPrefix(str2) + ": " + Arrays.toString(strArr) + " Default value will be used.", e);
                }
            }
        }
        return null;
    }

    /**
     * Returns the bundle's string for str, or null when it is absent or not a string. A "gcm.n."
     * key missing from the bundle is retried in its "gcm.notification." form, but only if that
     * form exists; for example, "gcm.n.title" falls back to "gcm.notification.title".
     */
    public final String getParam(String str) {
        Bundle bundle = (Bundle) this.payload;
        if (!bundle.containsKey(str) && str.startsWith("gcm.n.")) {
            String replace = !str.startsWith("gcm.n.") ? str : str.replace("gcm.n.", "gcm.notification.");
            if (bundle.containsKey(replace)) {
                str = replace;
            }
        }
        return bundle.getString(str);
    }

    /**
     * Returns the group whose id is in the JSON "group" field, using 0 when the field is missing.
     * It falls back to the whole network when the payload is null or no group matches. Groups and
     * the network are both returned as list items.
     */
    public final ListItem getTargetGroup(Network2 network) {
        Cell groupById;
        JSONObject json = (JSONObject) this.payload;
        if (json != null) {
            groupById = network.findGroupById(json.optInt("group", 0));
        } else {
            groupById = null;
        }
        if (groupById != null) {
            return groupById;
        }
        return network;
    }

    @Override
    public final boolean handleItemTouch(View view, MotionEvent motionEvent, Unit unit) {
        return false;
    }

    /**
     * Reads "level" as a float, giving 0 when the payload is null or the field is missing or not
     * numeric.
     */
    public final float getLevel() {
        JSONObject json = (JSONObject) this.payload;
        if (json != null) {
            return (float) json.optDouble("level", 0.0d);
        }
        return 0.0f;
    }

    /**
     * Returns a copy that keeps only the "from" key and keys starting with "google.c.a.". The loop
     * walks the original's key set and removes from the copy, so the set being iterated never
     * changes.
     */
    public final Bundle filterExtras() {
        Bundle bundle = (Bundle) this.payload;
        Bundle bundle2 = new Bundle(bundle);
        for (String str : bundle.keySet()) {
            if (!str.startsWith("google.c.a.") && !str.equals("from")) {
                bundle2.remove(str);
            }
        }
        return bundle2;
    }

    /**
     * Detaches the child at index i from the RecyclerView's bookkeeping and stops its animation
     * before the view is removed. An index with no child skips those steps and goes straight to
     * removeViewAt.
     */
    public final void removeChildAt(int i) {
        RecyclerView recyclerView = (RecyclerView) this.payload;
        View childAt = recyclerView.getChildAt(i);
        if (childAt != null) {
            ChildHelperAccess.dispatchDetached(recyclerView, childAt);
            childAt.clearAnimation();
        }
        recyclerView.removeViewAt(i);
    }

    /**
     * Writes the "method" field into the JSON payload. A JSONException from put is logged together
     * with this holder's text, the Telegram form for kind 21, and is not rethrown.
     */
    public final void setMethod(String str) {
        try {
            ((JSONObject) this.payload).put("method", str);
        } catch (JSONException e) {
            DeviceLog.error(this + " setMethod: " + e, e);
        }
    }

    /**
     * Hides the map's my-location button. A RemoteException surfaces unchecked, as
     * RuntimeRemoteException.
     */
    public final void flushRequest() {
        ((UiSettings) this.payload).setMyLocationButtonEnabled(false);
    }

    @Override
    public final boolean onItemHold(View view, Cell cell) {
        Network2 network2 = ((PhotoViewModel) this.payload).selectedItem;
        // Cells are toggled only while a network is loaded and has nothing queued; the view
        // counts as handled either way.
        if (network2 != null && network2.queuedItems.isEmpty()) {
            cell.toggle();
        }
        return true;
    }

    /**
     * Turns message id i into text with UiUtils.toMessage, then posts the work to the UI thread,
     * so this may be called from any thread. z is passed on unchanged along with action code 1.
     */
    public final void showMessage(int i, Casa casa, boolean z) {
        String toMessage = UiUtils.toMessage(casa, i);
        StatusOverlayView statusOverlayView = (StatusOverlayView) this.payload;
        // Throws at once if the overlay is null, before anything is posted.
        statusOverlayView.getClass();
        casa.runOnUiThread(new DeferredActionRunnable(statusOverlayView, casa, toMessage, z, 1));
    }

    /**
     * A group touch is taken only when the controllable has at least one unit that matches
     * NodeFilter(8); the photo page then handles it as a device touch. A null or empty unit list
     * returns false, leaving the event for other handlers.
     */
    @Override
    public final boolean handleGroupTouch(View view, MotionEvent motionEvent, Controllable controllable) {
        PhotoPageBase photoPageBase = (PhotoViewModel) this.payload;
        photoPageBase.getClass();
        List children = controllable.getUnits();
        boolean taken = false;
        if (children != null && !children.isEmpty()) {
            taken = children.stream().anyMatch(new NodeFilter(8));
        }
        if (taken) {
            photoPageBase.onTouchDevice(motionEvent, controllable);
        }
        return taken;
    }

    /**
     * Each call builds a new preferences wrapper around the payload store. getData reads that same
     * store directly, so reads and writes share one underlying store.
     */
    @Override
    public final Object updateData(Function2 transform, Continuation continuation) {
        // The preferences store wraps the transform so that the preferences it returns are frozen
        // before the wrapped store keeps them.
        return new PreferenceDataStore((DataStore) this.payload).updateData(transform, continuation);
    }

    /**
     * Sends the feature request held in payload to the install service as one parcel. The parcel
     * holds the interface token, then a callback wrapping listenerRef, then the request. Parcel
     * contents are read back by position, so this write order matters.
     */
    @Override
    public final void accept(Object obj, Object obj2) {
        InstallClient taskHandle = (InstallClient) obj;
        ResultSource listenerRef = (ResultSource) obj2;
        InstallResultCallback callbackWrapper = new InstallResultCallback(listenerRef, 0);
        InstallServiceProxy clientHandle = (InstallServiceProxy) taskHandle.getService();
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(clientHandle.c);
        ParcelHelper.writeBinder(obtain, callbackWrapper);
        ParcelHelper.writeParcelable(obtain, (ApiFeatureRequest) this.payload);
        clientHandle.f(obtain, 1);
    }

    /**
     * Maps a closing menu to its panel through the root menu, scanning panels in order and
     * stopping at the first one whose menu is that root. Nothing happens when panels is null or no
     * panel matches.
     */
    @Override
    public final void onCloseMenu(MenuBuilder menuNode, boolean allMenusAreClosing) {
        MenuBuilder root = menuNode.getRootMenu();
        boolean isSubMenu = root != menuNode;
        if (isSubMenu) {
            menuNode = root;
        }
        AppDelegate appDelegate = (AppDelegate) this.payload;
        PanelState[] panelStateArr = appDelegate.panels;
        int length = panelStateArr != null ? panelStateArr.length : 0;
        PanelState panelState = null;
        for (int i = 0; i < length; i++) {
            PanelState candidate = panelStateArr[i];
            if (candidate != null && candidate.menu == menuNode) {
                panelState = candidate;
                break;
            }
        }
        if (panelState != null) {
            // Opening a submenu swaps it into the panel and always shows it, whatever
            // allMenusAreClosing says.
            if (isSubMenu) {
                appDelegate.swapPanel(panelState.featureId, panelState, root);
                appDelegate.togglePanel(panelState, true);
                return;
            }
            appDelegate.togglePanel(panelState, allMenusAreClosing);
        }
    }

    @Override
    public final void onItemTapped(Unit unit) {
    }

    /**
     * Only result code 8 carrying a byte array can start an update. The bytes become a firmware
     * package, and if it passed, it is stored on the updater before begin runs. A package that
     * didn't pass, any other code, or non-byte data all end in fail with the updater's timeout
     * task.
     */
    @Override
    public final void onResult(int i, Object obj) {
        ResultForwarder resultForwarder = (ResultForwarder) this.payload;
        if (i == 8 && (obj instanceof byte[])) {
            FirmwarePackage firmwarePackage = new FirmwarePackage((byte[]) obj);
            FirmwareUpdater firmwareUpdater = resultForwarder.device;
            firmwareUpdater.getClass();
            if (firmwarePackage.passed) {
                firmwareUpdater.firmware = firmwarePackage;
                firmwareUpdater.begin(firmwarePackage);
                return;
            } else {
                firmwareUpdater.fail(firmwareUpdater.timeoutTask);
                return;
            }
        }
        FirmwareUpdater firmwareUpdater2 = resultForwarder.device;
        firmwareUpdater2.fail(firmwareUpdater2.timeoutTask);
    }

    /**
     * Finds menuNode in the stack. If it is present, schedules a step that gets the entry after
     * it, or null when menuNode is the last entry. For example, with three entries and menuNode at
     * index 2, next is 3, which is not below the size, so the step gets null. A menu not in the
     * stack schedules nothing.
     */
    @Override
    public final void onItemHoverEnter(MenuBuilder menuNode, MenuItem menuOptions) {
        MenuEntry menuEntry;
        MenuStack menuStack = (MenuStack) this.payload;
        // A null token removes callbacks for every token, so only the latest hover keeps a pending
        // step.
        menuStack.handler.removeCallbacksAndMessages(null);
        ArrayList arrayList = menuStack.entries;
        int size = arrayList.size();
        int i = 0;
        int nextIndex = -1;
        while (true) {
            if (i >= size) {
                i = -1;
                break;
            } else if (menuNode == ((MenuEntry) arrayList.get(i)).menu) {
                break;
            } else {
                i++;
            }
        }
        if (i != -1) {
            int next = i + 1;
            if (next < arrayList.size()) {
                nextIndex = next;
            }
            if (nextIndex == -1) {
                menuEntry = null;
            } else {
                menuEntry = (MenuEntry) arrayList.get(nextIndex);
            }
            StepRunnable stepRunnable = new StepRunnable(this, menuEntry, menuOptions, menuNode, 1);
            // The step runs 200 ms later and is posted with menuNode as token, so onItemHoverExit
            // for that node can cancel it.
            long uptimeMillis = SystemClock.uptimeMillis() + 200;
            menuStack.handler.postAtTime(stepRunnable, menuNode, uptimeMillis);
        }
    }

    /**
     * Reads the current item from view and targets the item before it, for example from 3 to 2;
     * from item 0 the target is -1. It moves the form state's pager only while user input is
     * enabled, and returns true either way.
     */
    @Override
    public final boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        int currentItem = ((ViewPager2) view).getCurrentItem() - 1;
        ViewPager2 viewPager2 = (ViewPager2) ((FormState) this.payload).pager;
        if (viewPager2.isUserInputEnabled()) {
            viewPager2.setCurrentItem(currentItem, true);
        }
        return true;
    }

    /**
     * This and the other ListUpdateCallback methods forward each update one-to-one to the payload
     * adapter's matching notify call, with positions and counts unchanged.
     */
    @Override
    public final void onInserted(int position, int count) {
        ((RecyclerView.Adapter) this.payload).notifyItemRangeInserted(position, count);
    }

    @Override
    public final void onMenuModeChange(MenuBuilder menuNode) {
    }

    /**
     * Cancels only the steps that onItemHoverEnter posted for this node.
     */
    @Override
    public final void onItemHoverExit(MenuBuilder menuNode, MenuItem menuOptions) {
        ((MenuStack) this.payload).handler.removeCallbacksAndMessages(menuNode);
    }

    /**
     * Submenus are ignored. For a root menu, while a panel is open and the delegate isn't
     * finishing, the window callback is told the menu opened, with 108 as the feature id. Returns
     * true in every case.
     */
    @Override
    public final boolean onOpenSubMenu(MenuBuilder menuNode) {
        if (menuNode == menuNode.getRootMenu()) {
            AppDelegate appDelegate = (AppDelegate) this.payload;
            if (appDelegate.panelOpen) {
                Window.Callback callback = appDelegate.window.getCallback();
                if (callback != null && !appDelegate.finishing) {
                    callback.onMenuOpened(108, menuNode);
                }
            }
        }
        return true;
    }

    /**
     * Any status report is logged as a discovery failure, and discovery of "_hue._tcp" services is
     * restarted unless the connector is flagged as discovering. This method reads that flag but
     * does not set it. The IllegalArgumentException that NsdManager throws for a listener already
     * in use is logged and ignored. The code i is not used.
     */
    @Override
    public final void onStatus(String str, int i) {
        DeviceLog.info(this + " MeetHUEDiscovery failure " + str);
        HueConnector hueConnector = (HueConnector) this.payload;
        if (!hueConnector.discovering) {
            try {
                hueConnector.nsdManager.discoverServices("_hue._tcp", 1, hueConnector);
            } catch (IllegalArgumentException e) {
                DeviceLog.info("Hue discovery already in progress.");
            }
        }
    }

    @Override
    public final void onChanged(int position, int count, Object change) {
        ((RecyclerView.Adapter) this.payload).notifyItemRangeChanged(position, count, change);
    }

    @Override
    public final void onGroupTapped(Controllable controllable) {
    }

    @Override
    public final void onGroupLongPressed(Controllable controllable) {
        Network2 network2 = ((PhotoViewModel) this.payload).selectedItem;
        // Same rule as onItemHold: toggle only with a loaded network and an empty queue.
        if (network2 != null && network2.queuedItems.isEmpty()) {
            controllable.toggle();
        }
    }

    @Override
    public final void onMoved(int fromPosition, int toPosition) {
        ((RecyclerView.Adapter) this.payload).notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public final void onRemoved(int position, int count) {
        ((RecyclerView.Adapter) this.payload).notifyItemRangeRemoved(position, count);
    }

    /**
     * Stores the chosen fixture profile. It clears the selected group when the profile has no
     * appearances or its list lacks the group's fixtureId, so the page drops a group the profile
     * doesn't list. The views are then refreshed with updateViews(false).
     */
    @Override
    public final void onResult(Fixture fixture) {
        NearestDevicePage nearestDevicePage = (NearestDevicePage) this.payload;
        nearestDevicePage.selectedAppearance = fixture;
        DeviceLog.info(this + "selected profile " + nearestDevicePage.selectedAppearance);
        if (nearestDevicePage.selectedGroup != null && (!nearestDevicePage.selectedAppearance.hasAppearances() || !nearestDevicePage.selectedAppearance.getAppearances().contains(nearestDevicePage.selectedGroup.fixtureId))) {
            nearestDevicePage.selectedGroup = null;
        }
        nearestDevicePage.updateViews(false);
    }

    @Override
    public final Flow getData() {
        return ((DataStore) this.payload).getData();
    }

    /**
     * Hands the upload outcome to the packet sink unchanged, including any IOException and
     * response bytes.
     */
    @Override
    public final void onUploadComplete(String str, int i, IOException iOException, byte[] bArr, Map map) {
        ((PacketSink) this.payload).report(str, i, iOException, bArr, map);
    }

    /**
     * Kind 21 holders print their JSON payload, which is the text setMethod's error log shows.
     * Every other kind uses Object's default text.
     */
    @Override
    public final String toString() {
        switch (this.kind) {
            case 21:
                return "Telegram: payload=" + ((JSONObject) this.payload);
            default:
                return super.toString();
        }
    }

    @Override
    public final boolean onItemLongPressed(View view, Unit unit) {
        return false;
    }

    @Override
    public final boolean onMenuItemSelected(MenuBuilder menuNode, MenuItem menuItem) {
        // payload is the bottom navigation's item-selected listener, the page it switches.
        NavigationBarView.OnItemSelectedListener pageHost = (NavigationBarView.OnItemSelectedListener) this.payload;
        if (pageHost != null) {
            AbstractCasaPage abstractCasaPage = (AbstractCasaPage) pageHost;
            int itemId = menuItem.getItemId();
            // The fragment for itemId is created before the branch, even when reselection swaps it
            // for the screen on top of the back stack.
            BaseScreenFragment baseScreenFragment = abstractCasaPage.createFragment(itemId);
            int selectedId = abstractCasaPage.selectedId;
            // No tab has been chosen yet: record this one and show its fragment.
            if (selectedId == -1) {
                abstractCasaPage.selectedId = itemId;
                abstractCasaPage.showPage(baseScreenFragment);
            } else if (selectedId == itemId) {
                FragmentManager fragmentManager = ((Casa) abstractCasaPage.requireActivity()).getSupportFragmentManager();
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    // With three back stack entries, the entry at index 2 is read, and its name is
                    // used as the fragment tag.
                    Fragment topFragment = fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName());
                    if (topFragment != null && !(topFragment instanceof AbstractCasaPage)) {
                        baseScreenFragment = (BaseScreenFragment) topFragment;
                    }
                }
                abstractCasaPage.showPage(baseScreenFragment);
            } else {
                abstractCasaPage.selectedId = itemId;
                FragmentManager fragmentManager = ((Casa) abstractCasaPage.requireActivity()).getSupportFragmentManager();
                // Pop the back stack down to this page's own entry
                for (int count = fragmentManager.getBackStackEntryCount(); count > 0 && !TextUtils.equals(fragmentManager.getBackStackEntryAt(count - 1).getName(), abstractCasaPage.getClass().getName()); count--) {
                    fragmentManager.popBackStack();
                }
                abstractCasaPage.showPage(baseScreenFragment);
            }
        }
        // Returns false in every branch, including when the listener is null.
        return false;
    }

    /**
     * Reads the trim path list from the payload and changes path in place, applying each visible
     * trim in turn.
     */
    public final void buildPath(Path path) {
        ArrayList arrayList = (ArrayList) this.payload;
        // Trim paths are applied last to first; null or hidden ones are skipped.
        for (int size = arrayList.size() - 1; size >= 0; size--) {
            TrimPathContent pathSegment = (TrimPathContent) arrayList.get(size);
            if (pathSegment != null && !pathSegment.isHidden()) {
                // Start and end are percentages and offset is degrees, each scaled to a fraction:
                // start 50 gives 0.5, and offset 90 gives 0.25.
                Utils.applyTrimPathIfNeeded(path, pathSegment.getStart().getValue() / 100.0f, pathSegment.getEnd().getValue() / 100.0f, pathSegment.getOffset().getValue() / 360.0f);
            }
        }
    }

    /**
     * True only for "1" or "true" in any letter case. Null, "0", "yes" and anything else give
     * false, so a missing key reads as false.
     */
    public final boolean getBoolean(String str) {
        String param = getParam(str);
        return "1".equals(param) || Boolean.parseBoolean(param);
    }
}
