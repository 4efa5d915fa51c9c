/*
 * Turns one Cell into a ListItem row for the devices list, and the kind fixed at construction
 * picks the row type: 0 gives an "all" row, 1 a group row with nested unit rows, 2 a nearby row, 3
 * a network root row, and any other value a single unit row. Each branch reads the level, online
 * and loaded state of the scene, unit, group or network. From these it derives alphas, colours and
 * sizes, then wires the shared selection, long-click and drag callbacks into the item. The slot
 * and the pick predicate together decide checked state and dimming in every branch. statusText
 * supplies the status line of the default unit row.
 */
package app.devices.items2;




import model.Network2;
import app.ui.listeners2.ItemClickListener;
import app.model.Scene;
import actions.ItemActionSpec;


import app.core.DelegatingHolder;

import app.device.CompositeController;
import app.device.Device;

import app.log.DisplayUtils;
import app.log.Side;

import gesture.DragListenerHolder;

import app.touch.DrawableUtil;

import types.ControlTypes;

import app.ui.handlers.ItemFilter;

import app.bluetooth.gatt.AdvertisementFlag;

import groups.GroupActionSpec;

import helpers.DeviceNameSource;
import text.StringFormat;

import app.check.ListItem;

import app.model.Bits128;
import app.model.Cell;
import model.CellMapper;
import app.model.CellType;
import app.model.ControlPriority;
import app.model.Controllable;
import app.model.Edge;
import app.model.Fixture;
import app.model.FixtureControl;
import app.model.FixtureStatus;
import app.model.RoomPhoto;
import app.model.SceneMember;
import app.model.TemperatureStatus;
import app.model.Unit;
import app.model.Vendor;

import app.recyclerview.SpacingItemDecoration;

import androidx.core.content.ContextCompat;
import androidx.core.content.ContextCompat;

import units.UnitCollection;

import veldenia.ambi.pages.PageValueSource;
import veldenia.ambi.pages.SceneFilter;
import veldenia.ambi.pages.SwitchDelegate;
import veldenia.ambi.pages.ValueAdapter;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.main.devices.items.AllUnitItem;
import veldenia.ambi.ui.main.devices.items.DotControlItem;
import veldenia.ambi.ui.main.devices.items.GroupItem;
import veldenia.ambi.ui.main.devices.items.NearbyUnitItem;
import veldenia.ambi.ui.main.devices.items.RootItem;
import veldenia.ambi.ui.main.devices.items.UnitItem;
import veldenia.ambi.util.UiUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

// Builds the list item for one cell; the kind picks the "all", group, nearby, root or unit row.
public final class ItemFactory {
    public static final SwitchDelegate primaryDelegate = new SwitchDelegate(19);
    public static final SwitchDelegate secondaryDelegate = new SwitchDelegate(20);
    /**
     * Chooses the branch of createItem; 0 to 3 have their own rows and every other value, negative
     * ones included, takes the default unit row.
     */
    public final int kind;

    public ItemFactory(int kind) {
        this.kind = kind;
    }

    /**
     * Checks run in a fixed priority order and the first match wins: device progress, then busy,
     * then waiting, then the configuration group, driver failure, temperature, ballast failure and
     * finally the fault code. A null unit gives "", while a unit with nothing to report gives
     * null, so callers must handle both.
     */
    public static String statusText(Context context, Unit unit) {
        if (unit == null) {
            return "";
        }
        Device device = unit.getDevice();
        String text;
        // Progress is shown only for values 1 through 100 inclusive; a progress of 0 or above 100
        // falls through to the busy and waiting checks, so a device at 0 that is busy shows the
        // busy text.
        if (device != null && device.progress() > 0 && device.progress() <= 100) {
            text = UiUtils.formatString(context, 2131821527, device.progress());
        } else if (device != null && device.isBusy()) {
            text = UiUtils.getString(context, 2131821526);
        } else if (device != null && device.isWaiting()) {
            text = UiUtils.getString(context, 2131821528);
        } else if (!unit.hasAdvancedStatus(AdvertisementFlag.ADV_UNIT_CONTROL_IO_FAILURE)
                && !unit.hasAdvancedStatus(AdvertisementFlag.ADV_UNIT_INCOMPATIBLE_HW)
                && !unit.hasAdvancedStatus(AdvertisementFlag.ADV_UNIT_MISSING_DRIVER)) {
            // Reached only when none of the three configuration flags is set; any one of them
            // sends control to the configuration-failure branch at the end. Each describe call
            // gets a string resource, the context and a fallback key.
            if (unit.hasAdvancedStatus(AdvertisementFlag.ADV_UNIT_DRIVER_FAILURE)) {
                text = unit.describe(2131821514, context, "lamps_gearfailure");
            } else if (unit.getTemperatureStatus() != TemperatureStatus.TemperatureStatusNormal) {
                text = unit.describe(2131821518, context, "lamps_overheating");
            } else if (unit.hasAdvancedStatus(AdvertisementFlag.ADV_UNIT_BALLAST_FAILURE)) {
                text = unit.describe(2131821508, context, "lamps_ballastfailure");
            } else {
                // A fault code of 1 skips the mapping. Other codes go through ControlTypes.ordinal
                // and only results 1, 2 and 3 produce text, returned at once; any other result
                // leaves text null.
                if (unit.getFaultCode() != 1) {
                    int status = ControlTypes.ordinal(unit.getFaultCode());
                    if (status == 1) {
                        return unit.describe(2131821510, context, "lamps_currentlimit");
                    }
                    if (status == 2) {
                        return unit.describe(2131821525, context, "lamps_shortcircuit");
                    }
                    if (status == 3) {
                        return unit.describe(2131821517, context, "lamps_opencircuit");
                    }
                }
                text = null;
            }
        } else {
            text = unit.describe(2131821509, context, "lamps_configurationfailure");
        }
        return text;
    }

    /**
     * sc is optional and, when present, must hold a Scene. slot is passed both raw and through
     * ControlTypes.ordinal. pickPred must return a Boolean for a Cell, because its result is cast
     * and unboxed. tc is called from every drag lambda, so it must not be null once drag events
     * arrive. f is read only by the default branch.
     */
    public final ListItem createItem(Casa context, Cell item, DelegatingHolder sc, int slot, SceneFilter f,
            Function pickPred, SpacingItemDecoration spacing, ItemSelectionListener sel, ItemLongClickListener lc,
            View.OnDragListener tc) {
        // Starts as the cell itself; only the group branch may swap it for a collection of picked
        // children, which changes the level that row shows.
        Controllable controllable = item;
        Vendor reggiani = Vendor.Reggiani;
        Edge start = Edge.START;
        Edge end = Edge.END;
        Side left = Side.LEFT;
        float dimAlpha = 0.33F;
        switch (this.kind) {
            case 0:
                {
                    // With a scene, the row covers the scene's member units; without one, it
                    // covers the cell's whole network.
                    String key;
                    UnitCollection collection;
                    if (sc != null) {
                        Scene scene = (Scene) sc.value;
                        // The id depends on the scene: sceneId when it has no network group,
                        // siteSceneId otherwise. For example, a grouped scene with siteSceneId 7
                        // gives the key "7".
                        key = Integer.toString(scene.getNetworkGroup() == null ? scene.sceneId : scene.siteSceneId);
                        PageValueSource source = new PageValueSource();
                        collection = source;
                        ArrayList units = new ArrayList<>();
                        for (SceneMember member : (ArrayList<SceneMember>) scene.getMembers()) {
                            Unit unit = member.unit;
                            // Members without a unit are skipped before ItemFilter(7, item)
                            // narrows the list, so the row's count can be lower than the number of
                            // members.
                            if (unit != null) {
                                units.add(unit);
                            }
                        }
                        source.units = (List) units.stream().filter(new ItemFilter(7, item))
                                .collect(Collectors.toList());
                    } else {
                        Network2 network = item.network;
                        collection = network;
                        key = network.id;
                    }
                    // Level and unit count come from whichever collection was chosen above; only
                    // the sign of the level matters for the icon alphas below.
                    float level = collection.getLevel();
                    int size = collection.getUnits().size();
                    byte[] data = UiUtils.data;
                    int color = context.getResources().getColor(2131099733, null);
                    LightingColorFilter filter = new LightingColorFilter(0, color);
                    // Icon padding is 18 dp for the Reggiani model and 24 dp otherwise, converted
                    // to pixels for this context.
                    int iconPadding = UiUtils.dpToPx(context, DisplayUtils.model == reggiani ? 18 : 24);
                    // The title string resource differs depending on whether a scene is present.
                    String title = UiUtils.getString(context, sc != null ? 2131821521 : 2131821507);
                    // The row key is "all:" plus the scene or network id, e.g. "all:42", so it
                    // differs from the "nearby:" keys built for the same network.
                    String itemKey = StringFormat.concat("all:", key);
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), 2131230845);
                    Resources resources = context.getResources();
                    BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
                    // A lit collection uses dimScale(1.0) and an unlit one dimScale(0.33), scaled
                    // to 0–255 and rounded; a scale of 0.5 gives 127.5, which rounds to 128.
                    int iconAlpha = Math.round(DisplayUtils.dimScale(level > 0.0F ? 1.0F : 0.33F) * 255.0F);
                    int textColor = context.getResources().getColor(2131099822, null);
                    int iconColor = context.getResources().getColor(2131099732, null);
                    int glowAlpha = Math.round(DisplayUtils.brightenScale(level > 0.0F ? 1.0F : 0.33F) * 255.0F);
                    // Compares the raw slot, not its ordinal: only slot 5 fades the whole row to
                    // 0.33.
                    float alpha = slot == 5 ? 0.33F : 1.0F;
                    // The collection, slot and 5 go into the action spec, and the drag holder
                    // wraps it; the listener lambda only forwards each view and event to tc.
                    ItemActionSpec action = new ItemActionSpec(sel, collection, slot, 5);
                    DragListenerHolder holder = new DragListenerHolder(action);
                    View.OnDragListener listener = (View view, DragEvent event) -> tc.onDrag(view, event);
                    return new AllUnitItem(itemKey, drawable, filter, iconAlpha, iconPadding, iconColor, glowAlpha,
                            title, textColor, 1.0F, level, size, alpha, holder, listener, spacing);
                }
            case 1:
                {
                    // When the group cell itself is picked and slot is not 5, the controllable
                    // becomes the children that pass ItemFilter(8, pickPred), mapped by
                    // CellMapper(10), so the group level further down averages only those.
                    if ((Boolean) pickPred.apply(item) && slot != 5) {
                        PageValueSource source = new PageValueSource();
                        source.units = (List) item.childList().stream().filter(new ItemFilter(8, pickPred))
                                .map(new CellMapper(10)).collect(Collectors.toList());
                        controllable = source;
                    }
                    ArrayList list = new ArrayList<>();
                    // Only children of type CellTypeUnit become nested rows; other child cells add
                    // nothing. Each nested UnitItem passes null or zero for name, checkbox, click
                    // listener and drag parts, so it renders without them.
                    for (Cell child : item.childList()) {
                        if (child.cellType == CellType.CellTypeUnit) {
                            Unit unit = child.unit;
                            ArrayList controls = unit.mode.getControlsSorted();
                            String id = Integer.toString(unit.deviceId);
                            Bitmap bitmap = UiUtils.scaleBitmap(unit.getIcon(), 256);
                            Resources resources = context.getResources();
                            BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
                            // Offline or not loaded gives 0.6 × 255 = 153. Loaded and online but
                            // not dimmable gives 255. Dimmable gives dimScale of the average
                            // level.
                            int iconAlpha = Math.round((unit.mode.isLoaded() && unit.online
                                    ? unit.isDimmable() ? DisplayUtils.dimScale(unit.getAverageLevel()) : 1.0F : 0.6F) * 255.0F);
                            int color = context.getResources().getColor(2131100566, null);
                            int glowAlpha = Math.round((unit.mode.isLoaded() && unit.online && unit.isDimmable()
                                    ? DisplayUtils.brightenScale(unit.getAverageLevel()) : 0.6F) * 255.0F);
                            float level = unit.getAverageLevel();
                            Fixture fixture;
                            int displayColor;
                            // -1 marks a fixture that has no primary colour, brightness, colour
                            // temperature or white balance control; otherwise the unit's own
                            // colour is used.
                            if (unit.mode.getPrimaryColorControl() == null
                                    && (fixture = unit.mode).brightnessControl == null
                                    && fixture.colorTemperatureControl == null && fixture.whiteBalanceControl == null) {
                                displayColor = -1;
                            } else {
                                displayColor = unit.getColor();
                            }
                            boolean lit = unit.mode.isLoaded() && unit.online && unit.isDimmable();
                            float secondary = unit.getOpacity();
                            // Highlighting needs the display model's ordinal to be 4 as well as a
                            // loaded, online, active unit.
                            boolean highlighted = DisplayUtils.model.ordinal() == 4 && unit.mode.isLoaded()
                                    && unit.online && unit.isActive();
                            ArrayList dots = new ArrayList<>();
                            Bits128 state;
                            // The loop reads control values from the copy, and a unit without
                            // state gets an empty dot list.
                            if (unit.getState() != null) {
                                state = unit.getState().copy();
                            } else {
                                state = null;
                            }
                            if (state != null) {
                                for (FixtureControl control : (ArrayList<FixtureControl>) controls) {
                                    long value = control.readValue(state);
                                    int dataType = control.getDataType();
                                    float opacity = 0.4F;
                                    // Data type 16 maps the control's fraction into 0.4 to 1.0,
                                    // e.g. 0.5 gives 0.5 × 0.6 + 0.4 = 0.7. Other types are
                                    // on/off: 1.0 when the raw value is above zero, else 0.4.
                                    if (dataType == 16) {
                                        opacity = control.toFraction(value) * 0.6F + 0.4F;
                                    } else if (value > 0L) {
                                        opacity = 1.0F;
                                    }
                                    String controlId = control.getUniqueId();
                                    dots.add(new DotControlItem(controlId, opacity));
                                }
                            }
                            // Dots show only for loaded, online, non-dimmable units that have at
                            // least one control.
                            boolean showDots = unit.mode.isLoaded() && unit.online && !unit.isDimmable()
                                    && !controls.isEmpty();
                            boolean picked = (Boolean) pickPred.apply(child);
                            int slotIndex = ControlTypes.ordinal(slot);
                            // && binds tighter than ||, so the row stays at 1.0 unless the slot
                            // ordinal is 1, 3 or 4 and the child is not picked. Then it drops to
                            // 0.6 for the Occhio model and to 0.33 otherwise.
                            float alpha = slotIndex != 1 && slotIndex != 3 && slotIndex != 4 || picked ? 1.0F
                                    : DisplayUtils.model == Vendor.Occhio ? 0.6F : 0.33F;
                            // Each nested row gets its own decoration built from a dimension
                            // resource, not the shared spacing passed to createItem.
                            SpacingItemDecoration childSpacing = new SpacingItemDecoration(2131166053, context);
                            list.add(new UnitItem(id, drawable, iconAlpha, 0, color, glowAlpha, 0, null, 0, 0.0F, null,
                                    null, false, null, null, null, false, null, level, displayColor, lit, secondary,
                                    highlighted, dots, showDots, false, alpha, false, null, null, childSpacing));
                        }
                    }
                    Drawable checkbox = ContextCompat.getDrawable(context, 2131230892);
                    String groupKey = Integer.toString(item.groupId);
                    int color = context.getResources().getColor(2131099805, null);
                    // Reads the possibly swapped controllable, so a picked group shows the average
                    // of its picked children.
                    float level = controllable.getAverageLevel();
                    int ordinal = DisplayUtils.model.ordinal();
                    // The icon drops to 0.6 × 255 = 153 only when the model ordinal is 39 or 42
                    // and the level is zero; every other case is fully opaque.
                    int iconAlpha = Math.round((ordinal != 39 && ordinal != 42 || level > 0.0F ? 1.0F : 0.6F) * 255.0F);
                    Resources resources;
                    int sizeRes;
                    // A level above zero picks one dimension resource for the icon size and zero
                    // or below picks the other.
                    if (controllable.getAverageLevel() > 0.0F) {
                        resources = context.getResources();
                        sizeRes = 2131165362;
                    } else {
                        resources = context.getResources();
                        sizeRes = 2131165357;
                    }
                    int iconSize = resources.getDimensionPixelSize(sizeRes);
                    String name = item.name;
                    // Names starting with "$_" are keys for a localized name.
                    if (name != null && name.length() >= 2
                            ? TextUtils.equals(TextUtils.substring(name, 0, 2), "$_") : false) {
                        // The guard ensures "$_" sits at index 0, so the key is the name minus its
                        // first two characters, e.g. "$_kitchen" gives "kitchen". The lookup gets
                        // the key as its third argument too, and a result that is empty or equals
                        // the key keeps the raw name.
                        String key = TextUtils.substring(name, TextUtils.indexOf(name, "$_") + 2, name.length());
                        String localized = UiUtils.lookupString(context, key, key);
                        if (!TextUtils.equals(localized, key) && !TextUtils.isEmpty(localized)) {
                            name = localized;
                        }
                    }
                    int textColor = context.getResources().getColor(2131099806, null);
                    Edge checkboxEdge = DisplayUtils.getAlignment() == left ? start : end;
                    int slotIndex = ControlTypes.ordinal(slot);
                    // Slot ordinals 2 and above put the group row in editing mode.
                    boolean editing = slotIndex >= 2;
                    // Group rows pass 19 and the cell to the click listener, root rows pass 20
                    // with the network, and unit rows pass 21 with the unit.
                    ItemClickListener onClick = new ItemClickListener(lc, 19, item);
                    boolean picked = (Boolean) pickPred.apply(item);
                    int slotIndex1 = ControlTypes.ordinal(slot);
                    // Group rows stay opaque for slot ordinals 0, 2 and 4 or when picked; any
                    // other ordinal with an unpicked group gives 0.33, a different set from the
                    // unit rows.
                    float alpha = slotIndex1 != 0 && slotIndex1 != 2 && slotIndex1 != 4 && !picked ? 0.33F : 1.0F;
                    // The spec gets both the cell and the controllable, so a drag acts on the
                    // picked-children collection when one was built.
                    GroupActionSpec action = new GroupActionSpec(sel, slot, item, controllable, 6);
                    DragListenerHolder holder = new DragListenerHolder(action);
                    View.OnDragListener listener = (View view, DragEvent event) -> tc.onDrag(view, event);
                    return new GroupItem(groupKey, color, iconAlpha, iconSize, name, textColor, 1.0F, checkbox,
                            checkboxEdge, editing, onClick, alpha, holder, listener, list, spacing);
                }
            case 2:
                {
                    String key = item.network.id;
                    String title = UiUtils.getString(context, 2131821515);
                    // Units come from the network's presenter. The count is blank when there are
                    // none, so an empty list shows no badge text, while 3 units show "3".
                    ValueAdapter nearby = item.network.presenter;
                    String count = !nearby.getUnits().isEmpty() ? String.valueOf(nearby.getUnits().size()) : "";
                    float level = nearby.getLevel();
                    int color = context.getResources().getColor(2131099733, null);
                    LightingColorFilter filter = new LightingColorFilter(0, color);
                    int badgeTextColor = context.getResources().getColor(2131100490, null);
                    int iconPadding = UiUtils.dpToPx(context, DisplayUtils.model == reggiani ? 18 : 24);
                    String itemKey = StringFormat.concat("nearby:", key);
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), 2131231220);
                    Resources resources = context.getResources();
                    BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
                    int iconAlpha = Math.round(DisplayUtils.dimScale(level > 0.0F ? 1.0F : 0.33F) * 255.0F);
                    int iconColor = context.getResources().getColor(2131099732, null);
                    int glowAlpha = Math.round(DisplayUtils.brightenScale(level > 0.0F ? 1.0F : 0.33F) * 255.0F);
                    int textColor = context.getResources().getColor(2131099822, null);
                    GradientDrawable badgeShape = new GradientDrawable();
                    // Shape 0 is GradientDrawable's rectangle; the badge is filled with a colour
                    // resource and wrapped before use.
                    badgeShape.setShape(0);
                    badgeShape.setColor(context.getResources().getColor(2131100489, null));
                    Drawable badge = DrawableUtil.wrap(badgeShape);
                    // Nearby rows always put the badge at the bottom, while root rows place it by
                    // layout alignment.
                    Edge badgeEdge = Edge.BOTTOM;
                    // As in the "all" row, only raw slot 5 fades the row, and the action spec is
                    // tagged 6 here instead of 5.
                    float alpha = slot == 5 ? 0.33F : 1.0F;
                    ItemActionSpec action = new ItemActionSpec(sel, nearby, slot, 6);
                    DragListenerHolder holder = new DragListenerHolder(action);
                    View.OnDragListener listener = (View view, DragEvent event) -> tc.onDrag(view, event);
                    return new NearbyUnitItem(itemKey, drawable, filter, iconAlpha, iconPadding, iconColor, glowAlpha,
                            title, textColor, 1.0F, count, badgeTextColor, badge, badgeEdge, level, alpha, holder,
                            listener, spacing);
                }
            case 3:
                {
                    Network2 network = item.network;
                    RoomPhoto photo = network.image;
                    Bitmap bitmap;
                    // A network photo, when present, replaces the default drawable and sets
                    // padding to zero; otherwise a drawable resource is decoded and padded like
                    // the other rows. Either one is scaled to 256.
                    if (photo != null) {
                        bitmap = photo.loadPhoto(null);
                    } else {
                        bitmap = null;
                    }
                    int iconPadding = bitmap == null
                            ? UiUtils.dpToPx(context, DisplayUtils.model == reggiani ? 18 : 24) : 0;
                    int slotIndex = ControlTypes.ordinal(slot);
                    int unitCount;
                    // Slot ordinals 0 and 2 count the network's grid units. Ordinal 3 with a scene
                    // uses the scene's getIndexIn for this network, and anything else gives 0. A
                    // count of zero or less becomes "", so no badge text shows.
                    if (slotIndex != 0 && slotIndex != 2) {
                        if (slotIndex != 3 || sc == null) {
                            unitCount = 0;
                        } else {
                            unitCount = ((Scene) sc.value).getIndexIn(network);
                        }
                    } else {
                        unitCount = network.getGridUnitCount();
                    }
                    String count = unitCount > 0 ? String.valueOf(unitCount) : "";
                    boolean picked;
                    // Raw slot 4 ignores the predicate and treats the network as picked whenever
                    // it has a count.
                    if (slot == 4) {
                        picked = !TextUtils.isEmpty(count);
                    } else {
                        picked = (Boolean) pickPred.apply(item);
                    }
                    byte[] data = UiUtils.data;
                    int badgeTextColor = context.getResources().getColor(2131100576, null);
                    String key = network.id;
                    Bitmap icon = UiUtils.scaleBitmap(bitmap == null
                            ? BitmapFactory.decodeResource(context.getResources(), 2131231060) : bitmap, 256);
                    Resources resources = context.getResources();
                    BitmapDrawable drawable = new BitmapDrawable(resources, icon);
                    int iconColor = context.getResources().getColor(2131100491, null);
                    int iconSize = context.getResources().getDimensionPixelSize(2131165362);
                    String description = network.name;
                    int textColor = context.getResources().getColor(2131099822, null);
                    int slotIndex1 = ControlTypes.ordinal(slot);
                    // Slot ordinals 3 and 4 use a different checkbox drawable from the other
                    // slots; the unit row makes the same choice.
                    Drawable checkbox = ContextCompat.getDrawable(context,
                            slotIndex1 != 3 && slotIndex1 != 4 ? 2131230892 : 2131231176);
                    Edge checkboxEdge = DisplayUtils.getAlignment() == left ? start : end;
                    int slotIndex2 = ControlTypes.ordinal(slot);
                    // Ordinal 2 is always checked, ordinal 3 follows picked, and every other
                    // ordinal is unchecked.
                    boolean checked = slotIndex2 != 2 ? slotIndex2 != 3 ? false : picked : true;
                    ItemClickListener onClick = new ItemClickListener(lc, 20, network);
                    GradientDrawable badgeShape = new GradientDrawable();
                    badgeShape.setShape(0);
                    badgeShape.setColor(context.getResources().getColor(2131099697, null));
                    Drawable badge = DrawableUtil.wrap(badgeShape);
                    // The badge goes on the edge opposite the checkbox, so the two never share a
                    // side.
                    Edge badgeEdge = DisplayUtils.getAlignment() == left ? end : start;
                    boolean hasCount = !TextUtils.isEmpty(count);
                    float level = network.getLevel();
                    CompositeController connection = network.controller;
                    // The level shows only when the network's controller is online and the row has
                    // a count; highlighting also needs network.isHighlighted().
                    boolean showLevel = connection.isOnline() && !TextUtils.isEmpty(count);
                    float secondary = network.getSecondaryLevel();
                    boolean highlighted = connection.isOnline() && !TextUtils.isEmpty(count)
                            && network.isHighlighted();
                    int slotIndex3 = ControlTypes.ordinal(slot);
                    // Ordinals 0 and 2 are always opaque and ordinal 4 is always 0.33. Others are
                    // 0.33 unless picked; e.g. ordinal 3 and picked gives (true && true && false),
                    // so 1.0.
                    float alpha = slotIndex3 != 0 && slotIndex3 != 2 && (slotIndex3 == 4 || !picked) ? 0.33F : 1.0F;
                    // Root rows drag with a DeviceNameSource built from the selection listener and
                    // network instead of an action spec.
                    DeviceNameSource source = new DeviceNameSource(sel, network);
                    DragListenerHolder holder = new DragListenerHolder(source);
                    View.OnDragListener listener = (View view, DragEvent event) -> tc.onDrag(view, event);
                    return new RootItem(key, drawable, iconPadding, iconColor, 255, iconSize, description, textColor,
                            1.0F, checkbox, checkboxEdge, checked, onClick, count, badgeTextColor, badge, badgeEdge,
                            hasCount, level, showLevel, secondary, highlighted, alpha, holder, listener, spacing);
                }
            default:
                {
                    Unit unit = item.unit;
                    int iconRes = 0;
                    // Takes the icon of the first ControlPriority whose priorityValue equals the
                    // unit's priority; no match leaves 0, which means no priority icon.
                    for (ControlPriority dashViewPriorityDot : ControlPriority.values()) {
                        if (dashViewPriorityDot.priorityValue == unit.priority) {
                            iconRes = dashViewPriorityDot.iconRes;
                            break;
                        }
                    }
                    Drawable priorityIcon;
                    if (iconRes == 0) {
                        priorityIcon = null;
                    } else {
                        String themeName;
                        // Three specific icon resources have themed variants, looked up by name as
                        // drawables in a separate package; getIdentifier returns 0 when none
                        // exists.
                        if (iconRes == 2131231040) {
                            themeName = "icon_help_theme";
                        } else if (iconRes == 2131231001) {
                            themeName = "icon_automation_theme";
                        } else if (iconRes == 2131230997) {
                            themeName = "icon_app_settings_theme";
                        } else {
                            themeName = null;
                        }
                        int identifier;
                        if (themeName != null) {
                            identifier = context.getResources().getIdentifier(themeName, "drawable", "veldenia.occhio");
                        } else {
                            identifier = 0;
                        }
                        if (identifier != 0) {
                            // A themed id that resolves but cannot load is caught and handled like
                            // a missing one, so the plain icon is used.
                            try {
                                priorityIcon = ContextCompat.getDrawable(context, identifier);
                            } catch (Resources.NotFoundException e) {
                                priorityIcon = null;
                            }
                        } else {
                            priorityIcon = null;
                        }
                        // Fall back to the plain icon, tinted.
                        if (priorityIcon == null) {
                            priorityIcon = ContextCompat.getDrawable(context, iconRes);
                            if (priorityIcon != null) {
                                // mutate gives this drawable its own state, so the tint does not
                                // reach other users of the same resource.
                                priorityIcon = priorityIcon.mutate();
                                int tint = ContextCompat.getColor(context, 2131099822);
                                priorityIcon.setColorFilter(new LightingColorFilter(0, tint));
                            }
                        }
                    }
                    ArrayList controls = unit.mode.getControlsSorted();
                    String id = Integer.toString(unit.deviceId);
                    Bitmap bitmap = UiUtils.scaleBitmap(unit.getIcon(), 256);
                    Resources resources = context.getResources();
                    BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
                    int iconAlpha = Math.round((unit.mode.isLoaded() && unit.online
                            ? unit.isDimmable() ? DisplayUtils.dimScale(unit.getAverageLevel()) : 1.0F : 0.6F) * 255.0F);
                    int iconSize = context.getResources().getDimensionPixelSize(2131165362);
                    // The offset is one dimension resource plus the icon size just read.
                    int iconOffset = context.getResources().getDimensionPixelSize(2131166055) + iconSize;
                    int color = context.getResources().getColor(2131100566, null);
                    int glowAlpha = Math.round((unit.mode.isLoaded() && unit.online && unit.isDimmable()
                            ? DisplayUtils.brightenScale(unit.getAverageLevel()) : 0.6F) * 255.0F);
                    boolean loaded = unit.mode.isLoaded();
                    int sizeRes = 2131165357;
                    int leadSize;
                    // The larger dimension is used only for a loaded, online, dimmable unit whose
                    // level is above zero; every other case keeps the preset smaller one.
                    if (loaded && unit.online && unit.isDimmable()) {
                        Resources sizeResources;
                        if (unit.getAverageLevel() > 0.0F) {
                            sizeResources = context.getResources();
                            sizeRes = 2131165362;
                        } else {
                            sizeResources = context.getResources();
                        }
                        leadSize = sizeResources.getDimensionPixelSize(sizeRes);
                    } else {
                        leadSize = context.getResources().getDimensionPixelSize(2131165357);
                    }
                    String name = unit.name();
                    Cell parent = item.parent;
                    Resources colorResources;
                    int colorRes;
                    // Units directly inside a group cell get a different text colour from
                    // top-level units.
                    if (parent != null && parent.cellType == CellType.CellTypeGroup) {
                        colorResources = context.getResources();
                        colorRes = 2131099821;
                    } else {
                        colorResources = context.getResources();
                        colorRes = 2131099822;
                    }
                    int textColor = colorResources.getColor(colorRes, null);
                    // Text is drawn at half opacity while the fixture is not loaded or the unit is
                    // offline.
                    float textAlpha = unit.mode.isLoaded() && unit.online ? 1.0F : 0.5F;
                    int slotIndex = ControlTypes.ordinal(slot);
                    Drawable checkbox = ContextCompat.getDrawable(context,
                            slotIndex != 3 && slotIndex != 4 ? 2131230892 : 2131231176);
                    Edge checkboxEdge = DisplayUtils.getAlignment() == left ? start : end;
                    // The predicate is always evaluated but kept only for slot ordinals 3 and 4.
                    // Ordinal 2 shows the device's own selection and is false with no device. All
                    // other ordinals are unchecked.
                    boolean checked = (Boolean) pickPred.apply(item);
                    int slotIndex1 = ControlTypes.ordinal(slot);
                    if (slotIndex1 != 2) {
                        if (slotIndex1 != 3 && slotIndex1 != 4) {
                            checked = false;
                        }
                    } else {
                        checked = unit.getDevice() != null && unit.getDevice().isSelected();
                    }
                    ItemClickListener onClick = new ItemClickListener(lc, 21, unit);
                    Edge statusEdge = DisplayUtils.getAlignment() == left ? end : start;
                    boolean editable = unit.mode.isLoaded() && unit.online && unit.context.isEditable();
                    // May be null when no status applies, or "" only for a null unit, which this
                    // branch would already have dereferenced.
                    String status = statusText(context, unit);
                    float level = unit.getAverageLevel();
                    Fixture fixture;
                    int displayColor;
                    if (unit.mode.getPrimaryColorControl() == null && (fixture = unit.mode).brightnessControl == null
                            && fixture.colorTemperatureControl == null && fixture.whiteBalanceControl == null) {
                        displayColor = -1;
                    } else {
                        displayColor = unit.getColor();
                    }
                    boolean lit = unit.mode.isLoaded() && unit.online && unit.isDimmable();
                    float secondary = unit.getOpacity();
                    boolean highlighted = DisplayUtils.model.ordinal() == 4 && unit.mode.isLoaded() && unit.online
                            && unit.isActive();
                    ArrayList dots = new ArrayList<>();
                    Bits128 state;
                    if (unit.getState() != null) {
                        state = unit.getState().copy();
                    } else {
                        state = null;
                    }
                    if (state != null) {
                        for (FixtureControl control : (ArrayList<FixtureControl>) controls) {
                            long value = control.readValue(state);
                            int dataType = control.getDataType();
                            float opacity = 0.4F;
                            if (dataType == 16) {
                                opacity = control.toFraction(value) * 0.6F + 0.4F;
                            } else if (value > 0L) {
                                opacity = 1.0F;
                            }
                            String controlId = control.getUniqueId();
                            dots.add(new DotControlItem(controlId, opacity));
                        }
                    }
                    boolean showDots = unit.mode.isLoaded() && unit.online && !unit.isDimmable() && !controls.isEmpty();
                    // Uses the raw slot: the spinner shows only in slot 1 while the fixture status
                    // is loading.
                    boolean loading = slot == 1 && unit.mode.status == FixtureStatus.FixtureStatusLoading;
                    boolean picked = (Boolean) pickPred.apply(item);
                    int slotIndex2 = ControlTypes.ordinal(slot);
                    // Same dimming rule as the nested unit rows, with dimAlpha as the 0.33
                    // fallback.
                    float alpha = slotIndex2 != 1 && slotIndex2 != 3 && slotIndex2 != 4 || picked ? 1.0F
                            : DisplayUtils.model == Vendor.Occhio ? 0.6F : dimAlpha;
                    // A null filter never excludes; otherwise the row is excluded when the filter
                    // rejects the cell.
                    boolean excluded = f != null && !f.accepts(item);
                    // The unit row's action spec carries the unit itself with tag 7, unlike the
                    // collection or nearby specs.
                    ItemActionSpec action = new ItemActionSpec(sel, unit, slot, 7);
                    DragListenerHolder holder = new DragListenerHolder(action);
                    View.OnDragListener listener = (View view, DragEvent event) -> tc.onDrag(view, event);
                    return new UnitItem(id, drawable, iconAlpha, iconOffset, color, glowAlpha, leadSize, name,
                            textColor, textAlpha, checkbox, checkboxEdge, checked, onClick, priorityIcon, statusEdge,
                            editable, status, level, displayColor, lit, secondary, highlighted, dots, showDots, loading,
                            alpha, excluded, holder, listener, spacing);
                }
        }
    }
}
