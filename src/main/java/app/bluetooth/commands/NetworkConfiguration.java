package app.bluetooth.commands;



import model.Network2;
import app.model.Scene;
import net.torranor.NetworkSettings;

import app.log.BigEndianDataOutputStream;

import app.bluetooth.gatt.DeviceAction;
import app.bluetooth.gatt.ConfigEntry;
import app.bluetooth.gatt.DataWriter;
import app.bluetooth.gatt.ConfigType;
import app.bluetooth.gatt.ConnectionState;
import app.bluetooth.gatt.ConfigSyncRequest;
import app.bluetooth.gatt.BaseGateway;
import app.bluetooth.gatt.BtDeviceConnection;
import app.bluetooth.gatt.ResultHandler;

import android.graphics.PointF;
import android.util.SparseArray;

import veldenia.ambi.model.ControlPoint;

import app.dali.DaliGateway;

import app.log.DeviceLog;
import app.log.VarIntDataInput;

import app.ui.handlers.ResultCallback;
import app.ui.ButtonSlot;

import sorting.CommandComparator;

import veldenia.ambi.util.UiUtils;

import types.ControlTypes;

import faceplate.FaceplateKey;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import app.model.KeyRole;
import java.util.Objects;

import app.model.ControlAction;
import app.model.SmartSwitchControl;
import app.model.ControlActionType;
import app.model.ManualControl;
import app.model.Bits128;
import app.model.ControlPriority;
import app.model.SwitchConfig;
import app.model.DateType;
import app.model.SwitchScheme;
import app.model.DaylightMode;
import app.model.SensorSettings;
import app.model.DateTimeSchedule;
import app.model.Parameter;
import app.model.TimeWeekday;
import app.model.ParameterDirection;
import app.model.ChangeEvent;
import app.model.Unit;
import app.model.UnitTitle;
import app.model.UnitStartupMode;
import app.model.Controller;
import app.model.IndexedSlot;
import app.model.FirmwareGrade;
import app.model.RegularScene;
import app.model.TimeSchedule;
import app.model.Fixture;
import app.model.FixtureControl;
import app.model.AnimationScene;
import app.model.FixtureType;
import app.model.ControlPointGraph;
import app.model.Beacon;
import app.model.ButtonAction;
import app.model.ManualControlBehaviour;
import app.model.SceneCondition;
import app.model.SceneMember;
import app.model.SceneRef;
import app.model.ControllerSettings;
import app.model.CircadianProfile;
import app.model.SensorControl;
import app.model.TemperatureControl;
import app.model.ConditionalScene;
import app.model.ButtonConfig;
import app.model.KeyStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entries live in a SparseArray keyed by id, so getEntries, and with it rebuild's size sum,
 * checkConflicts and synchronize, visits them in ascending id order; for example unit entry 0x005
 * comes before scene entry 0x101, which comes before switch entry 0x305.
 */
public final class NetworkConfiguration {
    /**
     * Highest sequence number seen by parseNotify, reset to 0 by closeSession. Each entry listed
     * in a notify also stores that notify's sequence number as its gatewayGeneration.
     */
    public int lastNotifySeq;
    /**
     * When true, the next synchronize clears it and calls rebuild; an empty entries map has the
     * same effect.
     */
    public boolean rebuildNeeded;
    /**
     * Gate for synchronize: set when a notify ends with id 0, cleared by closeSession and just
     * before an entry is sent, so one entry goes out each time the flag is raised.
     */
    public boolean readyToSync;
    /**
     * Estimated share of the gateway's capacity in use, computed by rebuild as the padded total
     * size over getMaxSize; for example 28672 bytes in kind 1 give 28672 / 57344 = 0.5.
     */
    public float loadFactor;
    /**
     * Snapshot list built lazily by getEntries. It has to be set to null whenever entries gains or
     * loses a key, as getOrCreateEntry and rebuild do, or getEntries keeps returning the old list.
     */
    public ArrayList<ConfigEntry> entryCache;
    /**
     * Fixed at construction; every build method, buildAdminSettings and getMaxSize switch on it.
     */
    public final int kind; // 1: fragment based entries, otherwise legacy entries
    /**
     * checkConflicts sets 2 or 3 and closeSession returns it to 1; synchronize sends nothing while
     * it is 3.
     */
    public int conflictState; // 1: unknown, 2: no conflict, 3: conflict
    public final Network2 network;
    /**
     * Network generation at the last rebuild, 0 before the first. When rebuild sees a different
     * nonzero value it clears all entries instead of marking them deleted.
     */
    public int lastGen;
    /**
     * Config entries by id; also the monitor closeSession holds while resetting the gateway-side
     * fields.
     */
    public final SparseArray<ConfigEntry> entries;
    /**
     * Raw notify payloads waiting for synchronize, which parses and then clears them while holding
     * this list's monitor.
     */
    public final ArrayList<VarIntDataInput> pendingNotifies;

    /**
     * Starts with conflict state unknown, no entries and lastGen 0, so the first synchronize
     * rebuilds everything, and readyToSync stays false until a notify ends.
     */
    public NetworkConfiguration(Network2 network, int kind) {
        this.kind = kind;
        this.conflictState = 1;
        this.network = network;
        this.lastGen = 0;
        this.entries = new SparseArray<>(32);
        this.pendingNotifies = new ArrayList<>();
    }

    /**
     * Writes a member count byte followed by one deviceId byte per member unit; writeByte keeps
     * only the low 8 bits, so 300 members would give a count byte of 44.
     */
    public static void writeElementIds(Scene s, BigEndianDataOutputStream bds) throws IOException {
        List<Unit> siblings = s.getMemberUnits();
        int btarget = siblings.size();
        bds.writeByte(btarget);
        for (Unit sibling : siblings) {
            bds.writeByte(sibling.deviceId);
        }
    }

    /**
     * Writes three bytes: the linked unit's deviceId and the bit offset and bit length of its
     * mode's lux control, or two zeros when that mode has none. Used both for fragment 17 in
     * buildUnit and for the option data in buildUnitLegacy.
     */
    public static void writeLinkedSensor(Unit linked, BigEndianDataOutputStream bds) throws IOException {
        bds.writeByte(linked.deviceId);
        FixtureControl lc = linked.mode.luxControl;
        if (lc != null) {
            bds.writeByte(lc.bitOffset);
            bds.writeByte(lc.bitLength);
        } else {
            bds.writeByte(0);
            bds.writeByte(0);
        }
    }

    /**
     * Encodes the target of a switch action: a unit, a group or a list of scenes.
     */
    public static void writeSwitchTarget(IndexedSlot target, BigEndianDataOutputStream bds) throws IOException {
        // A null target becomes type 0 with an empty list. Otherwise the type ordinal comes first,
        // then a count: 1 followed by the unit's deviceId or the group's groupId, the unit winning
        // when both are set, or else the number of scenes followed by their sceneIds; two scenes 3
        // and 9 give type, 2, 3, 9.
        if (target == null) {
            bds.writeByte(0);
            bds.writeByte(0);
            return;
        }
        bds.writeByte(target.getType().ordinal());
        if (target.unit != null) {
            bds.writeByte(1);
            bds.writeByte(target.unit.deviceId);
        } else if (target.group != null) {
            bds.writeByte(1);
            bds.writeByte(target.group.groupId);
        } else {
            // copyScenes is called again for the loop, so the count and the ids come from two
            // calls whose results have to agree.
            bds.writeByte(target.copyScenes().size());
            for (Scene s : (List<Scene>) target.copyScenes()) {
                bds.writeByte(s.sceneId);
            }
        }
    }

    /**
     * Finds a number of scene members with close unit ids that can be encoded as a bit mask.
     * The returned members are removed from the given list.
     */
    public static ArrayList<SceneMember> takeCompactRun(ArrayList<SceneMember> src) {
        // Returns null on an empty list, which is how the run loop in buildSceneEntry ends. The
        // result always starts with the first member and takes the leading members 0 to start, so
        // list order is kept.
        if (src.isEmpty())
            return null;
        final ArrayList<SceneMember> tmp = new ArrayList<>();
        int start = 0;
        SceneMember s0 = src.get(0);
        tmp.add(s0);
        int units = src.size();
        // with more than 3 units, pick the run with the lowest number of bytes per unit
        if (units > 3) {
            // For each candidate end index last, size estimates the bytes for a run covering
            // members 0 to last: two bytes plus one mask byte per eight ids after the first, and
            // value is that size per member. Ids are taken to rise along the list. Example ids 10,
            // 11, 12, 14, 30: last 1 gives 2/2, last 2 gives 3/3, last 3 gives 3/4 = 0.75 and last
            // 4 gives 5/5, so start ends at 3.
            int base = s0.unit.deviceId + 1;
            int last = 1;
            float current = 999.0f;
            while (last < units) {
                int end = src.get(last).unit.deviceId;
                int size = 2 + (end - base + (8 - 1)) / 8;
                int endBound = last + 1;
                float value = size / (float) endBound;
                // Strict less-than keeps the earliest end on ties; in the example the 1.0 at last
                // 2 does not replace last 1, while 0.75 at last 3 does.
                if (value < current) {
                    start = last;
                    current = value;
                }
                last++;
            }
            // the run pays off if it takes less than one byte per unit
            if (current < 1.0f)
                for (int i = 1; i <= start; i++)
                    tmp.add(src.get(i));
        }
        // The chosen members leave the caller's list, matched by equals. In the example 10, 11, 12
        // and 14 are returned and only 30 remains for the next call; with three or fewer members,
        // or no ratio below 1.0, only the first member is returned.
        for (SceneMember s : tmp)
            src.remove(s);
        return tmp;
    }

    /**
     * Takes the first member and all members having the same value apart from the read-only bits.
     * The returned members are removed from the given list.
     */
    public static ArrayList<SceneMember> takeSameValueRun(ArrayList<SceneMember> src) {
        // The first member is always taken, even when nothing matches it, and null comes back only
        // for an empty list. Bits below readOnlyLength are cleared on copies of both values before
        // comparing, so members that differ only there share a run; members with another
        // readOnlyLength or a null value stay in the list for later calls.
        if (src.isEmpty())
            return null;
        SceneMember s0 = src.remove(0);
        Bits128 value = s0.value;
        int bitStart = s0.unit.mode.readOnlyLength;
        final ArrayList<SceneMember> dst = new ArrayList<>();
        dst.add(s0);
        for (SceneMember s : src) {
            if (s.unit.mode.readOnlyLength == bitStart) {
                Bits128 other = s.value;
                if (other != null) {
                    Bits128 otherCopy = other.copy();
                    otherCopy.setBits(0, bitStart, 0L);
                    Bits128 valueCopy = value.copy();
                    valueCopy.setBits(0, bitStart, 0L);
                    if (otherCopy.equals(valueCopy))
                        dst.add(s);
                }
            }
        }
        // Takes the matched members out of the caller's list; s0 already left it through
        // remove(0).
        for (SceneMember s : dst)
            src.remove(s);
        return dst;
    }

    /**
     * Picks a packed four-entry order from UiUtils.rotate4 by the faceplate's ordinal, with flip
     * choosing the alternate order, and returns the 0,1,2,3 order for ordinals not listed.
     * buildSwitch places the low 8 bits of the result at bits 16 to 23 of its flag word.
     */
    public static int rotationCode(FaceplateKey profile, boolean flip) {
        int ordinal = profile.ordinal();
        int code1032 = UiUtils.rotate4(1, 0, 3, 2);
        int code2301 = UiUtils.rotate4(2, 3, 0, 1);
        int code1010 = UiUtils.rotate4(1, 0, 1, 0);
        int code0101 = UiUtils.rotate4(0, 1, 0, 1);
        int code3210 = UiUtils.rotate4(3, 2, 1, 0);
        int code0123 = UiUtils.rotate4(0, 1, 2, 3);
        // Several ordinals share results: 1, 3, 4, 5, 9, 16 and 20 give 3,2,1,0 when flipped and
        // 0,1,2,3 otherwise, while 6, 11 and 13 swap that pairing.
        switch (ordinal) {
            case 0:
            case 2:
            case 8:
                return flip ? code1010 : code0101;
            case 1:
            case 3:
            case 20:
                return flip ? code3210 : code0123;
            case 4:
            case 5:
                return flip ? code3210 : code0123;
            case 6:
                return flip ? code0123 : code3210;
            case 7:
                return flip ? code0101 : code1010;
            case 9:
            case 16:
                return flip ? code3210 : code0123;
            case 10:
            case 17:
                return flip ? code1032 : code2301;
            case 11:
                return flip ? code0123 : code3210;
            case 12:
                return flip ? code2301 : code1032;
            case 13:
                return flip ? code0123 : code3210;
            case 14:
                return flip ? UiUtils.rotate4(3, 2, 0, 1) : UiUtils.rotate4(1, 0, 2, 3);
            case 15:
                return flip ? UiUtils.rotate4(0, 1, 3, 2) : UiUtils.rotate4(2, 3, 1, 0);
            case 18:
                return flip ? UiUtils.rotate4(3, 1, 2, 0) : UiUtils.rotate4(0, 2, 1, 3);
            case 19:
                return flip ? UiUtils.rotate4(2, 1, 3, 0) : UiUtils.rotate4(0, 3, 1, 2);
            default:
                return code0123;
        }
    }

    /**
     * Adds the general fragment for fixture f to entry e, shared by buildUnit and buildSwitch; it
     * only writes the fragment and leaves buildFromFragments to the caller.
     */
    public void buildUnitFragment(Unit u, ConfigEntry e, Fixture f) {
        try {
            int stateLength = f.stateLength;
            // General unit fragment: mode, state length, group id, a flags byte, a push button
            // byte, then three bytes per control. Exceptions are logged and the fragment keeps
            // whatever was written.
            BigEndianDataOutputStream bds = e.addFragment(ControlTypes.toCode(2));
            // offset 0: mode and state length
            bds.writeByte(f.stateMode);
            // Only the low 8 bits of the state length survive writeByte.
            bds.writeByte(stateLength);
            // offset 2: group id
            bds.writeByte(u.groupId);

            ArrayList<FixtureControl> controls = f.getControls();
            // offset 3: control count, battery present, lux control present, rotary switch present
            int c0 = controls.size() & 0x1f;
            // Flag byte example: 3 controls, a battery control and a rotary switch without lux
            // control give 3 | 0x20 | 0x80 = 0xA3. The lux bit stays clear when maxLux is 255 or
            // 1001 or the fixture has daylight control, even with a lux control. The count in bits
            // 0 to 4 is provisional and is replaced after the control loop.
            int unit_flags = c0;
            unit_flags |= ((f.batteryControl != null ? 1 : 0) << 5);
            unit_flags |= ((f.luxControl != null && !(f.maxLux == 255 || f.maxLux == 1001 || f.hasDaylightControl) ? 1 : 0) << 6);
            unit_flags |= ((f.hasRotarySwitch ? 1 : 0) << 7);

            // The position of the flags byte is kept so the count of controls actually written can
            // be patched in afterwards.
            int offset = bds.getCount();
            bds.writeByte(unit_flags);
            // Push button byte: bits 0 to 3 hold the button count, falling back to 1 for a fixture
            // with a push button and then to the number of modes for a battery switch; bits 4 to 6
            // hold scheme ordinal plus 1 for a battery switch with a known scheme; bit 7 marks a
            // DALI luminaire. No buttons, a battery switch with 3 modes and scheme ordinal 1 give
            // 3 | 2 << 4 = 0x23.
            int pc = f.pushButtonCount;
            if (pc == 0) {
                pc = f.hasPushButton ? 1 : 0;
            }
            if (pc == 0 && f.isBatterySwitch()) {
                pc = u.getModes().size();
            }

            // Masking to 4 bits happens before the scheme and DALI bits are added, so a count of
            // 17 is written as 1.
            pc &= 0x0f;
            SwitchScheme scheme = f.switchScheme;
            if (f.type == FixtureType.FixtureTypeBatterySwitch && scheme != SwitchScheme.SwitchSchemeUnknown) {
                int index = scheme.ordinal() + 1;
                pc |= ((index & 7) << 4);
            }
            String mode = f.mode;
            // The DALI bit needs a mode string containing DALI, a luminaire, and at least one of:
            // level controls, sorted controls, state mode 23 or a readOnlyLength of 0.
            if (mode != null && mode.contains("DALI") && f.isLuminaire()
                    && (!f.getLevelControls().isEmpty() || !f.getControlsSorted().isEmpty() || f.stateMode == 23 || f.readOnlyLength == 0))
                pc |= 0x80;
            bds.writeByte(pc);
            int count = 0;
            // Controls are skipped when their code is 255 or more (data type 24 counts as 256, so
            // it is always skipped), when the code is 0 or 22, when a code 14 control is a
            // SensorControl with daylight control, or when bitLength is 0 or at least 32. Each
            // kept control adds three bytes: bit offset, type code masked to 5 bits and bit length
            // masked to 5 bits.
            for (FixtureControl control : controls) {
                int controlType = control.getDataType();
                if ((controlType == 24 ? 256 : ControlTypes.toCode(controlType)) >= 255)
                    continue;
                int type = ControlTypes.toCode(control.getDataType());
                if (type == 0 || (type != 14 ? type == 22 : control instanceof SensorControl && ((SensorControl) control).hasDaylightControl))
                    continue;
                int range = control.bitLength;
                if (range == 0 || range >= 32)
                    continue;
                bds.writeByte(control.bitOffset);
                controlType = control.getDataType();
                type = controlType == 24 ? 256 : ControlTypes.toCode(controlType);
                bds.writeByte(type & 0x1f);
                bds.writeByte(control.bitLength & 0x1f);
                // Stopping at 31 keeps the count within the 5 bits it has in the flags byte.
                count += 1;
                if (count == 31)
                    break;
            }
            // patch the real number of written controls into the flags
            bds.writeByteAt((unit_flags & ~0x1f) | count, offset);
        } catch (Exception ex) {
            // A failure is logged and the partly written fragment stays in the entry; the caller
            // still combines fragments.
            DeviceLog.error(this + " buildUnit: UnitFragmentGeneral: " + ex, ex);
        }
    }

    /**
     * Builds daylight entry 0x600 | sceneId for a scene whose dimmer mode is not none; with mode
     * none the entry is never requested, so rebuild leaves it marked deleted. Both scene builders
     * call this after the regular scene entry.
     */
    public final void buildDaylightScene(Scene s) {
        if (s.getDimmer() == DaylightMode.DaylightModeNone) {
            return;
        }
        ConfigEntry e = getEntryIfStale(0x600 | s.sceneId, s.revision);
        if (e == null)
            return;
        try {
            BigEndianDataOutputStream bds = new BigEndianDataOutputStream(64);
            DaylightMode dimmer = s.getDimmer();
            if (dimmer != null) {
                // Header byte: dimmer ordinal in the low bits, action type ordinal shifted left by
                // 3, 0x40 when dirty and 0x80 for flag G. Version byte 2 and this header are
                // written only when a dimmer is present.
                int lvl = dimmer.ordinal();
                if (s.isFlagG())
                    lvl |= 0x80;
                if (s.isDirty())
                    lvl |= 0x40;
                if (s.getAction() != null) {
                    lvl |= s.getAction().type.ordinal() << 3;
                }
                bds.writeByte(2);
                bds.writeByte(lvl);
            }

            // Basic mode writes two swapped shorts from getUnused and getDisplayMode, a zero value
            // byte and an automation byte. Other modes write the count, level times 10 floored
            // (2.57 gives 25), progress scaled to a byte, a reserved zero, and 0x80 when an action
            // graph with points exists.
            if (dimmer == DaylightMode.DaylightModeBasic) {
                bds.writeSwappedShort(s.getUnused());
                bds.writeSwappedShort(s.getDisplayMode());
                bds.writeByte(s.getZeroValue());
                bds.writeByte(s.isAutomation() ? 1 : 0);
            } else {
                bds.writeSwappedShort(s.getCount());
                bds.writeByte((int) (Math.floor(s.getLevel() * 10.0f)));
                bds.writeByte(Math.round(s.getProgress() * 2.55f));
                bds.writeByte(0);    //reserved
                ControlPointGraph action = s.getAction();
                bds.writeByte((action != null && action.size() != 0 ? 0x80 : 0x00));
            }
            // Scale is treated as a percentage mapped to a byte: 100 gives 255 and 20 gives 51.
            int value = Math.round(s.getScale() * 2.55f);
            bds.writeByte(value);
            // The unit count is a placeholder patched after the loop, since only siblings whose
            // mode has a lux control are listed, three bytes each: deviceId, bit offset and bit
            // length.
            int pos0 = bds.getCount();
            bds.writeByte(0);
            int units = 0;
            for (Unit u : (List<Unit>) s.getSiblings()) {
                FixtureControl control = u.mode.luxControl;
                if (control != null) {
                    bds.writeByte(u.deviceId);
                    bds.writeByte(control.bitOffset);
                    bds.writeByte(control.bitLength);
                    units++;
                }
            }
            bds.writeByteAt(units, pos0);

            // Only open loop, pass-through and closed loop modes append control points, and only
            // when the scene has an action graph: a point count byte, then three bytes per point.
            if (dimmer == DaylightMode.DaylightModeOpenLoop || dimmer == DaylightMode.DaylightModePassThrough || dimmer == DaylightMode.DaylightModeClosedLoop) {
                ControlPointGraph graph = s.getAction();
                if (graph != null) {
                    int count = graph.size();
                    bds.writeByte(count);
                    // In pass-through mode a copy of the graph is scaled by the first sibling's
                    // maxLux divided by 100, so the scene's own graph is left unchanged; maxLux
                    // 500 scales by 5, while no siblings or a maxLux below 1 keeps the graph as it
                    // is.
                    if (dimmer == DaylightMode.DaylightModePassThrough) {
                        Fixture f;
                        if (s.getSiblings().isEmpty()) {
                            f = null;
                        } else {
                            f = ((Unit) s.getSiblings().get(0)).mode;
                        }
                        if (f != null && f.maxLux >= 1) {
                            ControlPointGraph copy = new ControlPointGraph();
                            graph.copy(copy);
                            copy.scale(f.maxLux / 100f);
                            graph = copy;
                        }
                    }
                    for (int i = 0; i < count; i++) {
                        PointF point = graph.pointAt(i);
                        // Example: x 300 gives 0xAC then 0x02, and y 100 gives 255; x values of
                        // 16384 and more lose their upper bits.
                        int pval = Math.round(point.x);
                        // lux value as two 7-bit groups, the first one marked with the high bit
                        bds.writeByte(pval & 0x7f | 0x80);
                        bds.writeByte((pval >>> 7) & 0x7f);
                        bds.writeByte(Math.round(point.y * 2.55f));
                    }
                }
            }
            // Data is replaced only when the whole encoding succeeded; on an exception the entry
            // keeps its previous data.
            e.data = bds.toByteArray2();
        } catch (Exception ex) {
            DeviceLog.error(this + "buildScene " + ex, ex);
        }
    }

    /**
     * One JSON object per entry with its id, local generation, revision and deleted flag, and the
     * gateway's three values under keys prefixed with g. A JSONException leaves a partly filled
     * object, which is still added to the array.
     */
    public final JSONArray buildDiagnostics() {
        JSONArray array = new JSONArray();
        for (ConfigEntry entry : getEntries()) {
            JSONObject object = new JSONObject();
            try {
                object.put("k", entry.id);
                object.put("g", entry.generation);
                object.put("r", entry.revision);
                object.put("d", entry.deleted);
                object.put("gg", entry.gatewayGeneration);
                object.put("gr", entry.gatewayRevision);
                object.put("gd", entry.gatewayDeleted);
            } catch (JSONException ex) {
                DeviceLog.error(entry + " buildDiagnostics " + ex, ex);
            }
            array.put(object);
        }
        return array;
    }

    /**
     * Only kind 1 writes gateway entry 0x900 | deviceId, holding fragment 30: a 32-bit flag word
     * and a 256-bit unit mask.
     */
    public void buildGateway(Unit u) {
        ConfigEntry e = null;
        switch (this.kind) {
            case 1: {
                e = getEntryIfStale(0x900 | u.deviceId, u.revision);
                if (e != null) {
                    DaliGateway gateway = u.getDaliGateway();
                    if (gateway != null) {
                        try {
                            BigEndianDataOutputStream bds = e.addFragment(30);
                            ControlPriority priority = gateway.controlPriority;
                            // Bit 0 is always set and bits 24 to 27 carry the control priority
                            // value, using the manual priority when none or undefined is set; the
                            // remaining bits follow the gateway's option booleans, several of
                            // which set more than one bit.
                            int flags = 0x01 |
                                    ((priority == null || priority == ControlPriority.ControlPriorityUndefined ? ControlPriority.ControlPriorityManual : priority).priorityValue & 0x0f) << 24;
                            if (gateway.bit3Enabled || gateway.bit4Enabled)
                                flags |= 0x10;
                            if (gateway.bit4Enabled) flags |= 0x20;
                            if (gateway.bit4Enabled) flags |= 0x40;
                            if (gateway.bit3Enabled) flags |= 0x80;
                            if (gateway.bit3Enabled) flags |= 0x100;
                            if (gateway.bit3Enabled) flags |= 0x2000;
                            if (gateway.bit6Enabled) flags |= 0x1000;
                            if (gateway.bit7Enabled) flags |= 0x4000;
                            if (gateway.bit8Enabled) flags |= 0x8000;
                            if (gateway.bit10Enabled) flags |= 0x400;
                            if (gateway.bit10Enabled) flags |= 0x800;
                            if (gateway.dt1Enabled || Objects.equals(u.mode.getStyleProperty("emergency", "$dali_options"), "enabled"))
                                flags |= 0x10000;
                            bds.writeSwappedInt(flags);
                            RegularScene daliScene = gateway.currentScope();
                            // Eight 32-bit words form a 256-bit mask with bit id % 32 of word id /
                            // 32 set for each unit in the current scope, so unit 37 sets bit 5 of
                            // word 1. With no scope every bit is set; ids of 256 and above are
                            // left out.
                            int[] mask = new int[8];
                            if (daliScene == null)
                                Arrays.fill(mask, 0xffffffff);
                            else {
                                // all units of the current scope are marked in a 256 bit mask
                                for (SceneMember member : (List<SceneMember>) daliScene.getSceneList()) {
                                    int id = member.unit.deviceId;
                                    if (id < 256) {
                                        mask[id / 32] |= 1 << (id % 32);
                                    }
                                }
                            }
                            for (int i = 0; i < 8; i++) {
                                bds.writeSwappedInt(mask[i]);
                            }
                            // Fragments are combined only after the mask is written; an exception
                            // earlier is logged and skips this step.
                            e.buildFromFragments();
                        } catch (Exception ex) {
                            DeviceLog.error(this + "buildGateway " + ex, ex);
                        }
                    }
                }
                return;
            }
            default:
                return;
        }
    }

    public final void ignoreUnit(Unit u) {
    }

    /**
     * Kind 1 builds the control options and, on a network where the local side has the admin role,
     * the security settings entry 1284 and the key store entry 1283. Other kinds build only the
     * control options, so 1283 and 1284 are never requested there and rebuild leaves them marked
     * deleted.
     */
    public void buildAdminSettings() {
        switch (kind) {
            case 1: {
                buildControlOptions();
                BigEndianDataOutputStream bds;
                if (network.hasRole(KeyRole.RoleAdmin)) {
                    ControllerSettings controllerSettings = network.securityOptionsOrDefault();
                    ConfigEntry e = getEntryIfStale(1284, controllerSettings.revision);
                    if (e != null) {
                        // Settings byte example: allowUnpair and allowUpdates give 0x01 | 0x08 =
                        // 0x09; bits 5 and 6 are never set.
                        int settings = (controllerSettings.allowUnpair ? 0x01 : 0x00) |
                                (controllerSettings.allowFlickUnpair ? 0x02 : 0x00) |
                                (controllerSettings.allowAdminUnpair ? 0x04 : 0x00) |
                                (controllerSettings.allowUpdates ? 0x08 : 0x00) |
                                (controllerSettings.alwaysVisible ? 0x10 : 0x00) |
                                (controllerSettings.enableDebugMode ? 0x80 : 0x00);
                        // Layout version 1: settings byte, payload size, rounded saturation,
                        // visibility time, tx power ordinal and a 16-bit firmware restriction
                        // value, nine bytes in all.
                        bds = new BigEndianDataOutputStream(9);
                        try {
                            bds.writeByte(1);
                            bds.writeByte(settings);
                            bds.writeByte(controllerSettings.payloadSize);
                            bds.writeByte(Math.round(controllerSettings.saturation));
                            bds.writeByte(controllerSettings.visibilityTime);
                            bds.writeByte(controllerSettings.radioTxPower.ordinal());
                            bds.writeShort(controllerSettings.firmwareRestrictions);
                        } catch (IOException ex) {
                            DeviceLog.error(this + " buildGeneralSettings " + ex, ex);
                        }
                        e.data = bds.toByteArray2();
                    }
                    // use the pending key store unless it has been changed
                    KeyStore keyStore = network.pendingKeyStore != null && !network.pendingKeyStore.changed ? network.pendingKeyStore : network.keyStore;
                    // Without any key store the entry takes revision 1 and null data, so it exists
                    // but carries nothing.
                    e = getEntryIfStale(1283, keyStore != null ? keyStore.revision : 1);
                    if (e != null) {
                        e.data = keyStore != null ? keyStore.toBytes() : null;
                    }
                }
                return;
            }
            default:
                buildControlOptions();
                return;
        }
    }

    /**
     * Builds the beacon entry 1281 and, from protocol version 3 on, the manual control entry 1282.
     * Both use the settings count as their revision, so any change to it rebuilds both; neither is
     * requested when its object is missing.
     */
    public final void buildControlOptions() {
        NetworkSettings netOptions = network.getSettings();
        Beacon beacon = (Beacon) netOptions.data;
        if (beacon != null) {
            ConfigEntry e = getEntryIfStale(1281, netOptions.count);
            if (e != null) {
                BigEndianDataOutputStream bds = new BigEndianDataOutputStream(32);
                try {
                    bds.writeByte(2);
                    bds.writeByte(beacon.enabled ? 1 : 0);
                    // The UUID is used only as a 36-character string: its dashes are removed and
                    // the 32 hex digits become 16 bytes. Any other length, or no UUID, gives 16
                    // zero bytes.
                    byte[] uuid = beacon.uuid != null && beacon.uuid.length() == 36 ? UiUtils.hexToBytes(beacon.uuid.replace("-", "")) : new byte[16];
                    bds.write(uuid);
                    bds.writeShort(beacon.major);
                    bds.writeShort(beacon.minor);
                    bds.writeByte(beacon.power);
                    bds.writeByte(ControlTypes.toCode(beacon.txPower));
                } catch (IOException ex) {
                    DeviceLog.error(this + " buildGeneralSettings " + ex, ex);
                }
                e.data = bds.toByteArray2();
            }
        }
        if (network.protocolVersion >= 3) {
            ManualControl manualControl = (ManualControl) netOptions.extra;
            if (manualControl != null) {
                ConfigEntry e = getEntryIfStale(1282, netOptions.count);
                if (e != null) {
                    BigEndianDataOutputStream bds = new BigEndianDataOutputStream(32);
                    // Flags: bit 0 last levels, bit 1 timers after startup, bits 2 to 4 behaviour
                    // ordinal, bit 5 enabled; enabled with last levels and behaviour ordinal 2
                    // gives 0x01 | 0x08 | 0x20 = 0x29.
                    int flags = (manualControl.useLastLevels ? 1 : 0) |
                            (manualControl.activateTimersAfterStartup ? 2 : 0);
                    ManualControlBehaviour behaviour = manualControl.behaviour;
                    if (behaviour != null) {
                        flags |= (behaviour.ordinal() & 7) << 2;
                    }
                    if (manualControl.enabled)
                        flags |= 0x20;
                    try {
                        bds.writeByte(1);
                        bds.writeByte(flags);
                        bds.writeVarInt(manualControl.startupDuration);
                        bds.writeVarInt(manualControl.tapDuration);
                        bds.writeVarInt(manualControl.dimDuration);
                        bds.writeVarInt(manualControl.fadeout);
                        // One record per TimeWeekday value in enum order: day start and end bytes,
                        // then two varint timeouts. manualControl.weekdays is expected to hold a
                        // schedule for every weekday, since the match is read without a null
                        // check.
                        for (TimeWeekday weekday : TimeWeekday.values()) {
                            TimeSchedule timeSchedule = null;
                            for (TimeSchedule s : (List<TimeSchedule>) manualControl.weekdays) {
                                if (s.weekday == weekday) {
                                    timeSchedule = s;
                                    break;
                                }
                            }
                            bds.writeByte(timeSchedule.dayStart);
                            bds.writeByte(timeSchedule.dayEnd);
                            bds.writeVarInt(timeSchedule.dayTimeout);
                            bds.writeVarInt(timeSchedule.nightTimeout);
                        }
                        // The two trailing bytes come from network parameters, defaulting to 1 for
                        // sensorsDeadTime and 0 for disableSensors.
                        Integer b = (Integer) UiUtils.getTypedParam(network.parameters, "sensorsDeadTime", 1, Integer.class);
                        bds.writeByte(b);
                        b = (Integer) UiUtils.getTypedParam(network.parameters, "disableSensors", 0, Integer.class);
                        bds.writeByte(b);
                    } catch (IOException ex) {
                        DeviceLog.error(this + " buildGeneralSettings " + ex, ex);
                    }
                    e.data = bds.toByteArray2();
                    DeviceLog.info(this + " buildGeneralSettings control options " + UiUtils.bytesToHex(e.data));
                }
            }
        }
    }

    /**
     * Kind 1 builds switch entry 0x300 | deviceId from fragments for visible units; other kinds
     * use buildSwitchLegacy. rebuild calls this for battery switches and generic sensors; hidden
     * units are not requested, so their entry ends up deleted.
     */
    public void buildSwitch(Unit u) {
        switch (kind) {
            case 1: {
                if (!u.hidden) {
                    ConfigEntry e = getEntryIfStale(0x300 | u.deviceId, u.revision);
                    if (e != null) {
                        try {
                            SwitchConfig switchConfig = u.getSwitchConfigOrCreate();

                            Fixture f = u.mode;
                            boolean smartSwitch = f.isSceneFixture();
                            boolean sensor = f.isGenericSensor();

                            BigEndianDataOutputStream bds = null;
                            int c0 = 0;
                            int c2;
                            // c0 gets bit i for each of the 8 button slots holding a switch action
                            // while toggling is disabled, and stays 0 when toggling is enabled.
                            for (int i = 0; i < 8; i++) {
                                ControlAction swCmd = switchConfig.findSwitch(i, false);
                                if (swCmd != null && switchConfig.toggleDisabled)
                                    c0 |= 1 << i;
                            }
                            c2 = 0;
                            // c2 flag word: bit 1 security key and faceplate code from bit 2
                            // (smart switches and sensors), 0x40 or 0x80 by default board, 0x100
                            // long press all off, 0x200 toggle disabled, 0x400 battery, 0x800 lux,
                            // 0x8000 inverted press on scene fixtures with faceplate code 6 to 10,
                            // and the rotation code in bits 16 to 23. It is written as a varint.
                            if (smartSwitch || sensor) {
                                c2 = u.securityKey != null ? 2 : 0;
                                c2 |= ControlTypes.toCode(u.faceplateType()) << 2;
                            }
                            if (smartSwitch) {
                                int rotation = rotationCode(u.getFaceplate(), u.isFaceplateRotated());
                                c2 |= (rotation & 0xFF) << 16;
                            }
                            int fwgroup = 0;
                            if (u.mode.getDefaultBoard() == 5)
                                fwgroup = 0x80;
                            else
                                fwgroup = 0x40;
                            c2 |= fwgroup;
                            if (switchConfig.longPressAllOff)
                                c2 |= 0x100;
                            if (switchConfig.toggleDisabled)
                                c2 |= 0x200;
                            if (switchConfig.isInvertedPressState()) {
                                boolean inverted = false;
                                if (f.isSceneFixture()) {
                                    int faceplate = ControlTypes.toCode(f.getFaceplateType());
                                    inverted = faceplate >= 6 && faceplate <= 10;
                                }
                                if (inverted)
                                    c2 |= 0x8000;
                            }
                            if (f.batteryControl != null)
                                c2 |= 0x0400;
                            if (f.luxControl != null)
                                c2 |= 0x0800;
                            // Fragment 20 holds c2, c0, the number of modes masked to 5 bits and
                            // the switch scheme index. Non battery switches always send scheme
                            // unknown, and an index outside 0 to 15 becomes 0xff, which the 5-bit
                            // mask turns into 31.
                            int pc = u.getModes().size();
                            FixtureType type = f.type;
                            SwitchScheme scheme = (type == FixtureType.FixtureTypeBatterySwitch) ? f.switchScheme : SwitchScheme.SwitchSchemeUnknown;

                            bds = e.addFragment(20);
                            bds.writeVarInt(c2);
                            bds.writeByte(c0);
                            bds.writeByte(pc & 0x1F);
                            int index = scheme.ordinal();
                            if (index < 0 || index > 15)
                                index = 0xff;
                            bds.writeByte(index & 0x1F);

                            // send token
                            if (u.securityKey != null) {
                                // Fragment 21 is written only with a security key: the unit's
                                // address bytes followed by the key decoded from hex.
                                bds = e.addFragment(21);
                                bds.write(u.address.bytes);
                                bds.write(UiUtils.hexToBytes(u.securityKey));
                            }

                            // The general unit fragment follows, then fragment 22 + i for each
                            // button slot 0 to 7 holding an action other than none, so slot 3
                            // lands in fragment 25.
                            buildUnitFragment(u, e, u.mode);
                            // one fragment per configured button
                            for (int i = 0; i < 8; i++) {
                                ControlAction swCmd = switchConfig.findSwitch(i, false);
                                if (swCmd != null && swCmd.getType() != ControlActionType.ControlActionTypeNone)
                                    e.addFragment(22 + i).write(swCmd.toBinary(true));
                            }

                            // Presence settings go into fragment 9 after their disabled parameter
                            // is refreshed from the presence.disabled setting; here the action is
                            // encoded with toBinary(true), unlike buildUnit.
                            if (u.mode.hasPresenceSensor) {
                                ControlAction cmd = u.getPresenceSensor();
                                if (cmd != null) {
                                    cmd.putParameter(u.getBooleanSetting("presence.disabled") ? 1 : 0, "disabled");
                                    bds = e.addFragment(9);
                                    try {
                                        bds.write(cmd.toBinary(true));
                                    } catch (IOException ex) {
                                        DeviceLog.error(this + " builPassiveUnit: UnitFragmentPresenceSensor: " + ex, ex);
                                    }
                                }
                            }
                            // The daylight sensor settings get enabled from lux.disabled and are
                            // stored back on the unit before fragment 16 is written, so building
                            // also updates the unit.
                            if (u.mode.luxControl != null) {
                                SensorSettings config = u.getDaylightSensor();
                                if (config != null) {
                                    config.enabled = !u.getBooleanSetting("lux.disabled");
                                    u.setDaylightSensor(config);
                                    bds = e.addFragment(16);
                                    try {
                                        bds.write(config.toBinary());
                                    } catch (IOException ex) {
                                        DeviceLog.error(this + " buildPassiveUnit: UnitFragmentDaylightSensor: " + ex, ex);
                                    }
                                }
                            }
                            // Fragments are combined only at the end; an exception anywhere above
                            // is logged and skips this step.
                            e.buildFromFragments();
                        } catch (Exception ex) {
                            DeviceLog.error(this + "buildSwitch " + ex, ex);
                        }
                    }
                }
                return;
            }
            default:
                buildSwitchLegacy(u);
                return;
        }
    }

    /**
     * Flat legacy switch layout, version 2: flag byte c0, a button count of 4 with an action
     * ordinal and target byte per button, three zero bytes, a flags byte, the optional key
     * material, then scene element data for buttons that control a unit element. Hidden units are
     * not requested and so end up deleted.
     */
    public final void buildSwitchLegacy(Unit u) {
        if (u.hidden)
            return;
        ConfigEntry e = getEntryIfStale(0x300 | u.deviceId, u.revision);
        if (e == null)
            return;
        try {
            SwitchConfig switchConfig = u.getSwitchConfigOrCreate();
            BigEndianDataOutputStream bds = new BigEndianDataOutputStream(15);
            bds.writeByte(2);
            // c0: bit 0 exclusive scenes, bit 1 security key and faceplate code from bit 2 on
            // scene fixtures, plus 0x40 or 0x80 by default board.
            int c0 = (switchConfig != null && switchConfig.exclusiveScenes) ? 1 : 0;
            if (u.mode.isSceneFixture()) {
                if (u.securityKey != null)
                    c0 |= 2;
                c0 |= ControlTypes.toCode(u.faceplateType()) << 2;
            }

            int fwgroup = 0;
            if (u.mode.getDefaultBoard() == 5)
                fwgroup = 0x80;
            else
                fwgroup = 0x40;
            c0 |= fwgroup;
            bds.writeByte(c0);

            // write 4 buttons
            bds.writeByte(4);
            for (int i = 0; i < 4; i++) {
                ButtonConfig bcfg = switchConfig != null ? switchConfig.findButton(i, false) : null;
                ButtonAction a;
                // A missing button, or one without an action value, is written as two zero bytes.
                bds.writeByte(
                        bcfg != null && (a = (ButtonAction) bcfg.action.value) != null ? a.ordinal() : 0);
                bds.writeByte(bcfg != null ? bcfg.target : 0);
            }

            bds.writeByte(0);
            bds.writeByte(0);
            bds.writeByte(0);
            // flags
            int flags = switchConfig != null ? (switchConfig.longPressAllOff ? 0x01 : 0x00) |
                    (switchConfig.toggleDisabled ? 0x02 : 0x00)
                    : 0;
            // Flags: 0x01 long press all off, 0x02 toggle disabled; 0 without a switch config.
            bds.writeByte(flags);
            // key material
            if (u.securityKey != null) {
                bds.write(u.address.bytes);
                bds.write(UiUtils.hexToBytes(u.securityKey));
            }
            // unit element targets of firmware buttons
            for (int i = 0; i < 4; i++) {
                // Only buttons whose action is the firmware unit element action add data: the
                // control found by the slot index on the target unit's mode, or null when the
                // target is not a unit.
                ButtonConfig bcfg = switchConfig != null ? switchConfig.findButton(i, false) : null;
                if (bcfg != null) {
                    ButtonSlot slot = bcfg.action;
                    if ((ButtonAction) slot.value == ButtonAction.ButtonActionControlUnitElementFirmware) {
                        Object target = bcfg.actionTarget;
                        Unit t = target instanceof Unit ? (Unit) target : null;
                        FixtureControl c = t != null && t.mode != null ? t.mode.findControlByIndex(slot.getIndex()) : null;
                        ControlAction.writeSceneElement(c, bds, false);
                    }
                }
            }
            e.data = bds.toByteArray2();
        } catch (Exception ex) {
            DeviceLog.error(this + "buildSwitch " + ex, ex);
        }
    }

    /**
     * Kind 1 writes scene entry 0x100 | sceneId in version 4: the circadian profile byte, then one
     * group per shared value, each as value size, value bytes, a length byte and a unit id list.
     * Both kinds then build the daylight entry.
     */
    public void buildSceneEntry(RegularScene s) {
        switch (this.kind) {
            case 1: {
                ConfigEntry e = getEntryIfStale(0x100 | s.sceneId, s.revision);
                if (e != null) {
                    try {
                        BigEndianDataOutputStream bds = new BigEndianDataOutputStream(128);
                        bds.writeByte(4);
                        bds.writeByte(s.circadianProfile);

                        // only base units, no parts
                        ArrayList<SceneMember> copy = new ArrayList<>();
                        // Only base units with partIndex 0 are copied, and the copy is sorted with
                        // CommandComparator(4) before grouping, so the scene's own list is left
                        // untouched.
                        for (SceneMember s0 : (List<SceneMember>) s.getSceneList()) {
                            if (s0.unit.partIndex == 0)
                                copy.add(s0);
                        }
                        Collections.sort(copy, new CommandComparator(4));

                        while (true) {
                            // group all members having the same value
                            ArrayList<SceneMember> chunk = takeSameValueRun(copy);
                            if (chunk == null)
                                break;
                            SceneMember first = chunk.get(0);
                            Bits128 value = first.value;
                            // blank out read-only bits
                            int readOnlyLength = first.unit.mode.readOnlyLength;
                            if (readOnlyLength > 0) {
                                value = value.copy();
                                value.setBits(0, readOnlyLength, 0L);
                            }
                            // The value written is the first member's with read-only bits cleared,
                            // which takeSameValueRun makes equal for every member of the group.
                            bds.writeByte(value.size);
                            value.writeTo(bds);
                            // placeholder for the length of the unit list
                            int countPos = bds.getCount();
                            bds.writeByte(0);
                            // pos0 marks the end of the last run that fitted, so truncation can
                            // cut back to it.
                            int pos0 = bds.getCount();
                            while (true) {
                                // unit ids, either single or as a base id followed by a bit mask
                                ArrayList<SceneMember> subChunk = takeCompactRun(chunk);
                                if (subChunk == null)
                                    break;
                                int subCount = subChunk.size();
                                int id = subChunk.get(0).unit.deviceId;
                                // A single id is written alone; a longer run is the first id,
                                // 0xff, a mask length and a bit mask of the other ids relative to
                                // first id + 1. Ids 10, 11, 12, 14 give base 11, nseq (14 - 11 +
                                // 8) / 8 = 1 and bits 0, 1 and 3, so 10, 0xff, 1, 0x0B.
                                bds.writeByte(id);
                                if (subCount > 1) {
                                    int last = subChunk.get(subCount - 1).unit.deviceId;
                                    bds.writeByte(0xff);
                                    int base = id + 1;
                                    int nseq = (last - base + 8) / 8;
                                    bds.writeByte(nseq);
                                    byte[] seq = new byte[nseq];
                                    for (int i = 1; i < subCount; i++) {
                                        int v = subChunk.get(i).unit.deviceId - base;
                                        seq[v / 8] |= 1 << (v % 8);
                                    }
                                    bds.write(seq);
                                }
                                int pos1 = bds.getCount();
                                // Past 511 bytes the buffer is copied up to pos0 and the run loop
                                // stops, dropping the run that overflowed and the remaining runs
                                // of this group.
                                if (pos1 > 511) {
                                    // segment size exceeded, truncate to the last complete run
                                    BigEndianDataOutputStream truncated = new BigEndianDataOutputStream(511);
                                    truncated.write(bds.getBuffer(), 0, pos0);
                                    bds = truncated;
                                    break;
                                }
                                pos0 = pos1;
                            }
                            // write length of unit list back
                            bds.writeByteAt(bds.getCount() - countPos - 1, countPos);
                        }
                        e.data = bds.toByteArray2();
                    } catch (Exception ex) {
                        DeviceLog.error(this + "buildScene " + ex, ex);
                    }
                }
                buildDaylightScene(s);
                return;
            }
            default:
                buildSceneEntryLegacy(s);
                return;
        }
    }

    /**
     * Legacy scene layout version 3: for each distinct value a count byte, the value size, the ids
     * of all base units with exactly that value, then the value; the circadian profile byte comes
     * last. Values are compared whole, read-only bits included, and members without a value or
     * with a part index are skipped. Members 1 = v, 2 = w, 3 = v give 2, size, 1, 3, v and then 1,
     * size, 2, w.
     */
    public final void buildSceneEntryLegacy(RegularScene s) {
        ConfigEntry e = getEntryIfStale(0x100 | s.sceneId, s.revision);
        if (e != null) {
            try {
                BigEndianDataOutputStream bds = new BigEndianDataOutputStream(64);
                bds.writeByte(3);
                ArrayList<SceneMember> members = s.getSceneList();
                ArrayList<SceneMember> done = new ArrayList<>();
                // done holds members already written under an earlier value; the first member of a
                // group is not added to it, but later groups only search forward from their own
                // first member.
                for (SceneMember sm0 : members) {
                    if (sm0.unit.partIndex != 0 || done.contains(sm0))
                        continue;
                    Bits128 value = sm0.value;
                    if (value == null)
                        continue;
                    int len0 = bds.getCount();
                    // placeholder for the number of addresses
                    bds.writeByte(0);
                    bds.writeByte(value.size);
                    bds.writeByte(sm0.unit.deviceId);
                    int addrCount = 1;
                    for (SceneMember sm1 : members.subList(members.indexOf(sm0) + 1, members.size())) {
                        if (sm1.unit.partIndex > 0 || done.contains(sm1))
                            continue;
                        Bits128 value1 = sm1.value;
                        // members with an identical value share the command
                        if (Objects.equals(value1, value)) {
                            bds.writeByte(sm1.unit.deviceId);
                            done.add(sm1);
                            addrCount++;
                        }
                    }
                    value.writeTo(bds);
                    bds.writeByteAt(addrCount, len0);
                }
                bds.writeByte(s.circadianProfile);
                e.data = bds.toByteArray2();
            } catch (Exception ex) {
                DeviceLog.error(this + "buildScene " + ex, ex);
            }
        }
        buildDaylightScene(s);
    }

    /**
     * Kind 1 builds unit entry deviceId (area 0) from fragments for visible base units; other
     * kinds use buildUnitLegacy. Optional fragments appear only when the fixture or unit has the
     * matching feature, and each write failure is logged while the rest continues.
     */
    public void buildUnit(Unit u) {
        switch (kind) {
            case 1: {
                ConfigEntry e = null;
                if (!u.hidden && u.partIndex <= 0) {
                    e = getEntryIfStale(u.deviceId, u.revision);
                }
                if (e == null)
                    return;
                Fixture f = u.mode;

                buildUnitFragment(u, e, f);

                // Up to four modes give fragments 2 to 5 with their effective fallback state; mode
                // 0 is always written and the others only when enabled, so a disabled mode 2
                // leaves fragment 4 out.
                ArrayList<UnitTitle> titles = u.copyModes();
                int size = titles.size();
                int i = 0;
                try {
                    for (i = 0; i < 4 && i < size; i++) {
                        UnitTitle title = titles.get(i);
                        // skip non-primary modes that are disabled
                        if (i == 0 || title.enabled) {
                            BigEndianDataOutputStream bds = e.addFragment(2 + i);
                            title.getEffectiveFallback().writeTo(bds);
                        }
                    }
                } catch (Exception e0) {
                    DeviceLog.error(this + " buildUnit: UnitFragmentDefaultMode: " + e0, e0);
                }

                // Beacon fragments 10 to 13 carry major, minor, tx power code and measured power,
                // each left out at 0, 0, 1 and 0 respectively; c2 gets 0x20 when the beacon is
                // enabled.
                Beacon beacon = u.beacon;
                int c2;
                if (beacon != null) {
                    c2 = beacon.enabled ? 0x20 : 0x00;
                    if (beacon.major > 0) {
                        DataOutputStream dos = e.addFragment(10);
                        try {
                            dos.writeShort(beacon.major);
                        } catch (IOException ex0) {
                            DeviceLog.error(this + " buildUnit: UnitFragmentBeaconMajor: " + ex0, ex0);
                        }
                    }
                    if (beacon.minor > 0) {
                        DataOutputStream dos = e.addFragment(11);
                        try {
                            dos.writeShort(beacon.minor);
                        } catch (IOException ex0) {
                            DeviceLog.error(this + " buildUnit: UnitFragmentBeaconMinor: " + ex0, ex0);
                        }
                    }
                    if (beacon.txPower != 1) {
                        DataOutputStream dos = e.addFragment(12);
                        try {
                            dos.writeByte(ControlTypes.toCode(beacon.txPower));
                        } catch (IOException ex0) {
                            DeviceLog.error(this + " buildUnit: UnitFragmentBeaconTxPower: " + ex0, ex0);
                        }
                    }
                    if (beacon.power != 0) {
                        DataOutputStream dos = e.addFragment(13);
                        try {
                            dos.writeByte(beacon.power);
                        } catch (IOException ex0) {
                            DeviceLog.error(this + " buildUnit: UnitFragmentBeaconMeasuredPower: " + ex0, ex0);
                        }
                    }
                } else {
                    c2 = 0;
                }
                BigEndianDataOutputStream bds = null;
                // Fragment 14 lists tag, length and encoded bytes for each write-direction
                // parameter that is not write-only, and is opened only when the first such
                // parameter appears. A change event on the unit with the same tag overrides the
                // fixture value, and encodings longer than 8 bytes are dropped.
                if (f.hasParameters()) {
                    for (Parameter param : (List<Parameter>) f.getParameters()) {
                        if (param.isWriteOnly() || param.direction != ParameterDirection.ParameterDirectionWrite)
                            continue;
                        if (bds == null) { // lazy open bds
                            bds = e.addFragment(14);
                        }
                        int tag = param.tag;
                        ChangeEvent ev = null;
                        for (ChangeEvent evt : (List<ChangeEvent>) u.parameters) {
                            if (evt.tag == tag) {
                                ev = evt;
                                break;
                            }
                        }
                        byte[] data = param.encode(ev != null ? ev.value : param.value);
                        if (data.length <= 8) {
                            try {
                                bds.writeByte(param.tag);
                                bds.writeByte(data.length);
                                bds.write(data, 0, data.length);
                            } catch (IOException ex0) {
                                DeviceLog.error(this + " buildUnit: UnitFragmentParameters: " + ex0, ex0);
                            }
                        }
                    }
                }

                // dgfFlags collects bit 0 startup last, bits 1 and 2 behaviour ordinal, bit 3
                // dimmable switch and bit 5 beacon enabled; fragment 15 writes it only after all
                // of these are set.
                int dgfFlags = c2 | (u.behaviour.ordinal() & 3) << 1;

                // smart switch data.
                if (f.hasSmartSwitch) {
                    // Fragment 6 holds the smart switch action when the fixture supports one and
                    // the unit has it.
                    ControlAction cfg = u.smartSwitch;
                    if (cfg != null) {
                        bds = e.addFragment(6);
                        try {
                            bds.write(cfg.toBinary(false));
                        } catch (IOException ex0) {
                            DeviceLog.error(this + " buildUnit: UnitFragmentSmartSwitch: " + ex0, ex0);
                        }
                    }
                }

                // push button actions, collecting the toggle-disabled buttons as bit flags
                int buttonFlags;
                if (f.hasPushButton) {
                    bds = e.addFragment(7);
                    buttonFlags = 0;
                    try {
                        // Each of pushButtonCount buttons adds its action to fragment 7; a count
                        // of 0 leaves it empty. With the unit's button toggling disabled, each
                        // button sets bit i of buttonFlags, which goes into fragment 15.
                        int count = f.pushButtonCount;
                        buttonFlags = 0;
                        for (int i0 = 0; i0 < count; i0++) {
                            ControlAction cfg = u.getPushButton(i0);
                            if (u.pushButtonToggleDisabled)
                                buttonFlags |= (1 << i0);
                            bds.write(cfg.toBinary(false));
                        }
                    } catch (IOException ex0) {
                        DeviceLog.error(this + " buildUnit: UnitFragmentPushButtons: " + ex0, ex0);
                    }
                } else {
                    buttonFlags = 0;
                }

                // Fragment 32 appears only when an existing presence sensor or lux control is
                // disabled: bit 0 presence disabled, bit 1 lux disabled, both read from the
                // settings even for a feature the fixture lacks.
                boolean hasPresence = f.hasPresenceSensor;
                boolean hasLux = f.luxControl != null;
                if ((hasPresence && u.getBooleanSetting("presence.disabled"))
                        || (hasLux && u.getBooleanSetting("lux.disabled"))) {
                    bds = e.addFragment(32);
                    try {
                        int flags = (u.getBooleanSetting("presence.disabled") ? 0x01 : 0x00) |
                                (u.getBooleanSetting("lux.disabled") ? 0x02 : 0x00);
                        bds.writeByte(flags);
                    } catch (IOException ex0) {
                        DeviceLog.error(this + " buildUnit: UnitFragmentExtraControl: " + ex0, ex0);
                    }
                }

                // Fragment 9 gets the presence action encoded with toBinary(false), after its
                // disabled parameter is refreshed.
                if (hasPresence) {
                    ControlAction cmd = u.getPresenceSensor();
                    if (cmd != null) {
                        cmd.putParameter(u.getBooleanSetting("presence.disabled") ? 1 : 0, "disabled");
                        bds = e.addFragment(9);
                        try {
                            bds.write(cmd.toBinary(false));
                        } catch (IOException ex0) {
                            DeviceLog.error(this + " buildUnit: UnitFragmentPresenceSensor: " + ex0, ex0);
                        }
                    }
                }

                // The startup mode bit has to be set here, before fragment 15 writes dgfFlags.
                if (u.startupMode == UnitStartupMode.UnitStartupModeLast)
                    dgfFlags |= 0x01;
                // As in buildSwitch, enabled is recomputed and stored back on the unit before
                // fragment 16 is written.
                if (hasLux) {
                    SensorSettings settings = u.getDaylightSensor();
                    if (settings != null) {
                        settings.enabled = !u.getBooleanSetting("lux.disabled");
                        u.setDaylightSensor(settings);
                        bds = e.addFragment(16);
                        try {
                            bds.write(settings.toBinary());
                        } catch (IOException ex0) {
                            DeviceLog.error(this + " buildUnit: UnitFragmentDaylightSensor: " + ex0, ex0);
                        }
                    }
                }
                // linked sensor/dimmer
                Unit linked = u.getLinkedSensor();
                // Fragment 17 holds the linked unit's id and lux control position from
                // writeLinkedSensor; fragment 18 a positive manual control timeout as a varint.
                if (linked != null) {
                    bds = e.addFragment(17);
                    try {
                        writeLinkedSensor(linked, bds);
                    } catch (IOException ex0) {
                        DeviceLog.error(this + " buildUnit: UnitFragmentLinkedSensor: " + ex0, ex0);
                    }
                }
                if (u.timeout > 0) {
                    bds = e.addFragment(18);
                    try {
                        bds.writeVarInt(u.timeout);
                    } catch (IOException ex0) {
                        DeviceLog.error(this + " buildUnit: UnitFragmentManualControlTimeout: " + ex0, ex0);
                    }
                }

                // Fragment 19: gain below 100 scaled by 2.55 and truncated, so 50 gives 127.
                if (u.gain < 100.0f) {
                    DataOutputStream dos = e.addFragment(19);
                    try {
                        dos.writeByte((int) (u.gain * 2.55f));
                    } catch (IOException ex0) {
                        DeviceLog.error(this + " buildUnit: UnitFragmentDaylightGain: " + ex0, ex0);
                    }
                }

                // Fragment 8 holds the rotary switch action when the fixture has one and the unit
                // provides it.
                if (f.hasRotarySwitch) {
                    ControlAction rotary = u.getRotarySwitch();
                    if (rotary != null) {
                        bds = e.addFragment(8);
                        try {
                            bds.write(rotary.toBinary(false));
                        } catch (IOException ex0) {
                            DeviceLog.error(this + " buildUnit: UnitFragmentRotarySwitch: " + ex0, ex0);
                        }
                    }
                }

                if (u.isDimmableSwitch()) {
                    dgfFlags |= 0x08;
                }
                // Fragment 15: dgfFlags as 16 bits, startup minimum, minimum and maximum levels
                // scaled by 255 and truncated (0.5 gives 127), the toggle-disabled button bits
                // from fragment 7, the daylightDimmers setting and the startup scene byte.
                try {
                    bds = e.addFragment(15);
                    bds.writeShort(dgfFlags);
                    bds.writeByte((int) (u.startupMinLevel * 255.0f));
                    bds.writeByte((int) (u.minLevel * 255.0f));
                    bds.writeByte((int) (u.maxLevel * 255.0f));
                    bds.writeByte(buttonFlags);
                    bds.writeByte(u.getIntSetting("daylightDimmers", 0));
                    bds.writeByte(u.startupScene);
                } catch (Exception e0) {
                    DeviceLog.error(this + " buildUnit: UnitFragmentDimConfig: " + e0, e0);
                }

                // Fragment 31 needs a color temperature control; negative unit limits fall back to
                // the control's kelvin range.
                if (f.colorTemperatureControl != null) {
                    try {
                        bds = e.addFragment(31);
                        int min = u.minKelvins;
                        if (min < 0)
                            min = u.mode.colorTemperatureControl.minKelvin;
                        int max = u.maxKelvins;
                        if (max < 0)
                            max = u.mode.colorTemperatureControl.maxKelvin;
                        int warm = u.getIntSetting("tc.warmest", -1);
                        int cool = u.getIntSetting("tc.coolest", -1);
                        // kelvin to mired, rounded
                        if (warm == -1)
                            warm = min > 15 ? (1000000 + min / 2) / min : 0;
                        if (cool == -1)
                            cool = max > 15 ? (1000000 + max / 2) / max : 0;
                        // Warmest comes from the minimum kelvin and coolest from the maximum: 2700
                        // K gives (1000000 + 1350) / 2700 = 370 mired and 6500 K gives 154. Limits
                        // of 15 K or less give 0, which also keeps the division away from zero.
                        bds.writeSwappedShort(warm);
                        bds.writeSwappedShort(cool);
                        bds.writeByte(TemperatureControl.encodeTemperature(min));
                        bds.writeByte(TemperatureControl.encodeTemperature(max));
                    } catch (Exception e0) {
                        DeviceLog.error(this + " buildUnit: UnitFragmentDimConfig: " + e0, e0);
                    }
                }

                // All fragments added above are combined into the entry data here, after every
                // section has been tried.
                e.buildFromFragments();
                return;
            }
            default:
                buildUnitLegacy(u);
                return;
        }
    }

    /**
     * Legacy unit layout version 5 in one buffer. The 16-bit flags placeholder at start is filled
     * in at the end, because which optional sections follow is only known once they are written.
     */
    public final void buildUnitLegacy(Unit u) {
        ConfigEntry e = null;
        if (!u.hidden && u.partIndex <= 0) {
            e = getEntryIfStale(u.deviceId, u.revision);
        }
        if (e == null)
            return;
        try {
            Fixture f = u.mode;
            int state = f.stateLength;
            BigEndianDataOutputStream bds = new BigEndianDataOutputStream(64);

            // Version 5 layout: state mode varint, state length, group id, current state and
            // 16-bit flags. The optional parts follow in the order written below, and the flag
            // bits tell which are present.
            bds.writeByte(5);
            // State mode is a varint while state length and group id are single bytes; the current
            // state after them is the first mode's fallback, or the fixture's current state when
            // the unit has no modes.
            bds.writeVarInt(u.mode.stateMode);
            bds.writeByte(state);
            bds.writeByte(u.groupId);

            // write current state
            ArrayList<UnitTitle> titles = u.copyModes();
            (!titles.isEmpty() ? titles.get(0).getEffectiveFallback() : f.getCurrentState()).writeTo(bds);
            // placeholder 16 bits for flags
            int start = bds.getCount();
            bds.writeShort(0);
            int level = 0;
            // Modes 1 to 3 set flag bits 0 to 2 when enabled and append their fallback state;
            // enabled modes 1 and 3 give 0x05.
            for (int i = 1; i < Math.min(4, titles.size()); i++) {
                UnitTitle s = titles.get(i);
                if (s.enabled) {
                    level |= (1 << i - 1);
                    s.getEffectiveFallback().writeTo(bds);
                }
            }
            // Before protocol 3 the first push button target (bit 3) and the smart switch actions
            // (bit 4) are written inline; a missing smart switch is replaced by a none action, so
            // bit 4 is always set there.
            if (network.protocolVersion < 3) {
                if (f.hasPushButton) {
                    level |= (1 << 3);
                    writeSwitchTarget(u.getPushButton(0), bds);
                }

                SmartSwitchControl swCmd = u.smartSwitch;
                if (swCmd == null) {
                    swCmd = new SmartSwitchControl(u, ControlActionType.ControlActionTypeNone);
                }
                level |= (1 << 4);
                swCmd.buildActions().writeTo(bds);
            }

            // optional beacon data
            Beacon beacon = u.beacon;
            // Beacon bits: 5 enabled, 6 major, 7 minor, 8 measured power; major, minor and power
            // are written only when nonzero.
            if (beacon != null) {
                if (beacon.enabled) {
                    level |= (1 << 5);
                }
                if (beacon.major > 0) {
                    level |= (1 << 6);
                    bds.writeShort(beacon.major);
                }
                if (beacon.minor > 0) {
                    level |= (1 << 7);
                    bds.writeShort(beacon.minor);
                }
                if (beacon.power != 0) {
                    level |= (1 << 8);
                    bds.writeByte(beacon.power);
                }
            }
            // Bit 9 marks a parameter list: a count byte written before the first parameter and
            // patched afterwards, then tag, length and data for each write-direction parameter
            // with at most 8 encoded bytes. With no such parameter nothing is written and bit 9
            // stays clear.
            if (f.hasParameters()) {
                int paramPos = bds.getCount();
                int paramCount = 0;
                for (Parameter param : (List<Parameter>) f.getParameters()) {
                    if (param.direction != ParameterDirection.ParameterDirectionWrite)
                        continue;
                    int tag = param.tag;
                    ChangeEvent ev = null;
                    for (ChangeEvent evt : (List<ChangeEvent>) u.parameters) {
                        if (evt.tag == tag) {
                            ev = evt;
                            break;
                        }
                    }
                    byte[] data = param.encode(ev != null ? ev.value : param.value);
                    if (data.length <= 8) {
                        // placeholder for the parameter count
                        if (paramCount == 0)
                            bds.writeByte(0);
                        bds.writeByte(param.tag);
                        bds.writeByte(data.length);
                        bds.write(data, 0, data.length);
                        paramCount++;
                    }
                }
                if (paramCount > 0) {
                    bds.writeByteAt(paramCount, paramPos);
                    level |= 0x200;
                }
            }
            // Levels are rounded here, so 0.5 gives 128, unlike the truncation in buildUnit.
            bds.writeByte(Math.round(u.startupMinLevel * 255.0f));
            bds.writeByte(Math.round(u.minLevel * 255.0f));
            bds.writeByte(Math.round(u.maxLevel * 255.0f));
            // Bit 10 is always set; bit 11 adds a tx power code byte when the beacon's tx power is
            // not 1.
            int flags = level | 0x400;
            if (beacon != null) {
                int txPower = beacon.txPower;
                if (txPower != 1) {
                    flags = level | 0xc00;
                    bds.writeByte(ControlTypes.toCode(txPower));
                }
            }
            // From protocol 3 on, bit 15 is set and a varint option mask precedes the option data.
            // The data is collected in odata first because the mask has to come before it but is
            // complete only after every option is checked.
            if (network.protocolVersion >= 3) {
                flags = 0x8000 | flags;

                BigEndianDataOutputStream odata = new BigEndianDataOutputStream(32);
                ManualControlBehaviour behaviour = u.behaviour;
                // Option mask: bit 0 smart switch, 1 push buttons, 2 presence, 3 startup last, 4
                // to 6 behaviour ordinal, 7 daylight sensor, 8 linked sensor, 9 timeout, 10 gain,
                // 11 rotary switch, 12 dimmable switch.
                int optlevel;
                if (behaviour != null) {
                    optlevel = (behaviour.ordinal() & 7) << 4;
                } else {
                    optlevel = 0;
                }
                ControlAction switchConfig = u.smartSwitch;
                ControlAction pConfig = u.getPresenceSensor();
                if (f.hasSmartSwitch && switchConfig != null) {
                    optlevel |= 0x01;
                    odata.write(switchConfig.toBinary(false));
                }
                if (f.hasPushButton) {
                    optlevel |= 0x02;
                    // At most four push button actions follow their count byte.
                    int count = Math.min(4, f.pushButtonCount);
                    odata.writeByte(count);
                    for (int i0 = 0; i0 < count; i0++) {
                        odata.write(u.getPushButton(i0).toBinary(false));
                    }
                }
                if (f.hasPresenceSensor && pConfig != null) {
                    optlevel |= 0x04;
                    odata.write(pConfig.toBinary(false));
                }
                if (u.startupMode == UnitStartupMode.UnitStartupModeLast) {
                    optlevel |= 0x08;
                }
                if (f.luxControl != null) {
                    optlevel |= 0x80;
                    odata.write(u.getDaylightSensor().toBinary());
                }
                Unit linkedSensor = u.getLinkedSensor();
                if (linkedSensor != null) {
                    optlevel |= 0x100;
                    writeLinkedSensor(linkedSensor, odata);
                }
                int manualTimeout = u.timeout;
                if (manualTimeout > 0) {
                    optlevel |= 0x200;
                    odata.writeVarInt(manualTimeout);
                }
                float gain = u.gain;
                if (gain < 100.0f) {
                    optlevel |= 0x400;
                    odata.writeByte((int) (gain * 2.55));
                }
                if (u.mode.hasRotarySwitch) {
                    optlevel |= 0x800;
                    odata.write(u.getRotarySwitch().toBinary(false));
                }
                bds.writeVarInt(u.isDimmableSwitch() ? optlevel | 0x1000 : optlevel);

                byte[] buffer = odata.getBuffer();
                if (buffer != null)
                    bds.write(buffer, 0, odata.getCount());
            } else {
                // Before protocol 3, buttons 2 to 4 append switch targets and set flag bits: two
                // buttons give 0x1000, three give 0x3000, four add 0x4000; the section ends with a
                // zero varint.
                int pushButtonCount = f.pushButtonCount;
                if (pushButtonCount >= 2) {
                    int next = flags | 0x1000;
                    writeSwitchTarget(u.getPushButton(1), bds);
                    if (pushButtonCount >= 3) {
                        flags |= 0x3000;
                        writeSwitchTarget(u.getPushButton(2), bds);
                    } else {
                        flags = next;
                    }
                    if (pushButtonCount >= 4) {
                        flags |= 0x4000;
                        writeSwitchTarget(u.getPushButton(3), bds);
                    }
                }
                bds.writeVarInt(0);
            }

            // write flags
            byte[] buffer = bds.getBuffer();
            if (buffer != null) {
                // Flags go big-endian straight into the buffer at start, the position recorded
                // before the two placeholder bytes; 0x8C01 becomes 0x8C then 0x01.
                buffer[start] = (byte) ((flags >> 8) & 0xff);
                buffer[start + 1] = (byte) (flags & 0xff);
            }
            e.data = bds.toByteArray2();
        } catch (Exception ex) {
            DeviceLog.error(this + "buildUnit " + ex, ex);
        }
    }

    // Sets the conflict state to yes if the gateway holds a newer version of any entry.
    public final void checkConflicts() {

        // A conflict is an entry whose gateway meta from packedMeta is greater than the local
        // packed value and which is not deleted on both sides. Local generation 3, revision 5, not
        // deleted packs to 3 << 16 | 5 << 1 = 0x3000A.
        boolean added = false;

        for (ConfigEntry entry : getEntries()) {
            int mine = entry.generation << 16 | entry.revision << 1 | (entry.deleted ? 1 : 0);
            if (entry.deleted && entry.gatewayDeleted || entry.packedMeta() <= mine)
                continue;

            int id = entry.id;
            // The entry type is the id's high part; anything outside ConfigType.ALL counts as a
            // unit.
            int etype = id >> 8;
            ConfigType type;
            if (etype >= 0 && etype < ConfigType.ALL.length)
                type = ConfigType.ALL[etype];
            else
                type = ConfigType.ConfigTypeUnit;
            if (type == ConfigType.ConfigTypeUnit || type == ConfigType.ConfigTypePassiveUnit) {
                // ignore conflicts on units if the gateway wins
                int unitId = id & 0xff;
                // For unit and passive unit entries the low byte is the unit id. The entry is
                // ignored when the network generation and unit revision, packed the same way, are
                // at least the gateway's and the entry type disagrees with the unit's mode: a unit
                // entry for a battery switch, or a passive unit entry for anything else.
                Unit unit = network.findUnitById(unitId);
                if (unit != null) {
                    boolean gatewayWins = (network.generation << 16 | unit.revision << 1) >= entry.packedMeta();
                    boolean passiveFixture = unit.mode.isBatterySwitch();
                    if (type == ConfigType.ConfigTypeUnit && passiveFixture && gatewayWins)
                        continue;
                    if (type == ConfigType.ConfigTypePassiveUnit && !passiveFixture && gatewayWins)
                        continue;
                }
            }
            DeviceLog.info(this + " conflict: entry: " + entry);
            added = true;
        }
        // With no entries, or none left after the checks, the state becomes 2.
        conflictState = added ? 3 : 2;
    }

    /**
     * Ends a gateway session: readyToSync is cleared and conflict state set to unknown, so nothing
     * is sent until a new notify ends with id 0, and every entry's gateway side is reset to
     * generation 0, revision 0, deleted.
     */
    public final void closeSession() {
        synchronized (entries) {
            DeviceLog.info(this + " opened " +
                    (conflictState == 1 ? "ConflictStateUnknown" :
                            conflictState == 2 ? "ConflictStateNo" :
                                    conflictState == 3 ? "ConflictStateYes" :
                                            "null"));
            setReadyToSync(false);
            conflictState = 1;

            lastNotifySeq = 0;
            for (ConfigEntry entry : getEntries()) {
                entry.gatewayRevision = 0;
                entry.gatewayGeneration = 0;
                entry.gatewayDeleted = true;
            }
        }
    }

    /**
     * Runs one sync step: rebuild when needed, apply queued notifies, check the gates, then send
     * at most one entry, or, when readyToSync is still set afterwards, run one queued network
     * item.
     */
    public final void synchronize() {
        if (network.paused)
            return;

        // An empty entries map means nothing has been built, for example right after construction,
        // so it triggers a rebuild too.
        if (rebuildNeeded || entries.size() == 0) {
            rebuildNeeded = false;
            DeviceLog.info(this + " rebuild needed");
            rebuild();
        }

        // parse notifies and clean pending queue
        synchronized (pendingNotifies) {
            // Parsing happens while holding the list's monitor, so additions made under the same
            // monitor wait until the list has been cleared.
            for (VarIntDataInput notify : pendingNotifies)
                parseNotify(notify);
            pendingNotifies.clear();
        }
        // Nothing is sent before a notify has ended, while a conflict is recorded, without a
        // gateway or device, when an extended-grade device has flag 0x2000 set, when the device
        // protocol is above 11, or when the gateway settings mode is 2.
        if (!readyToSync)
            return;
        if (conflictState == 3)
            return;
        BaseGateway gateway = network.controller.bluetoothController;
        if (gateway == null)
            return;
        BtDeviceConnection device = gateway.device;
        if (device == null)
            return;
        if (device.getFirmwareGrade() == FirmwareGrade.FirmwareGradeExtended
                && (device.flags & 0x2000) != 0) {
            return;
        }
        if (device.protocolVersion > 11 || gateway.settings.mode == 2)
            return;

        for (ConfigEntry entry : getEntries()) {
            // Security settings and the key store go out only on networks where the local side has
            // the admin role.
            if ((entry.id == 1283 || entry.id == 1284) && !network.hasRole(KeyRole.RoleAdmin))
                continue;
            // skip if an update is still pending
            if (System.currentTimeMillis() - entry.timestamp < 5 * 1000L)
                continue;

            // check if gateway already has entry, or if an update is needed.
            boolean entryDeleted = entry.deleted;
            // Entries stamped less than 5000 ms ago were skipped above. An entry needs sending
            // when its local packed meta is greater than the gateway's; one deleted on both sides
            // never does. Entries go out in ascending id order, one per call.
            int entryMeta = entry.generation << 16 | entry.revision << 1 | (entryDeleted ? 1 : 0);
            boolean gwDeleted = entry.gatewayDeleted;
            boolean equal = (entryDeleted && gwDeleted || entryMeta <= entry.packedMeta());
            if (equal)
                continue;
            DeviceLog.info(this + "BT SYNC: " + entry);

            // The timestamp and the cleared readyToSync keep this entry from going out again at
            // once; the callback created next holds this configuration and the entry.
            entry.timestamp = System.currentTimeMillis();
            // avoid multiple updates being send without confirmation.
            setReadyToSync(false);

            ResultCallback callback = new ResultCallback(this, entry, gateway, 5);

            BtDeviceConnection connection = gateway.device;
            // Size hint: 27 bytes for the header plus the data length.
            int sz = 4 + 23 + (entry.data != null ? entry.data.length : 0);
            DataWriter writer = new DataWriter(gateway.device, 4, sz, true, 6);
            try {
                // Record: a command byte, 6 for legacy UUIDs and 11 otherwise, then varints for
                // generation, id and revision shifted left by one with bit 0 for deleted; deleted
                // entries carry no data. Revision 7 gives 14, or 15 when deleted.
                if (connection.legacyUuids)
                    writer.writeByte(6);
                else
                    writer.writeByte(11);
                writer.writeVarInt(entry.generation);
                writer.writeVarInt(entry.id);
                if (entry.deleted) {
                    writer.writeVarInt(entry.revision << 1 | 0x01);
                } else {
                    writer.writeVarInt(entry.revision << 1);
                    byte[] data = entry.data;
                    if (data != null)
                        writer.write(data);
                }
            } catch (Exception ex) {
                DeviceLog.error(gateway + "synchronize entry " + entry + " throws " + ex, ex);
                // The failure goes to the callback and the loop stops, so no other entry is tried
                // in this call.
                callback.onDone(false);
                break;
            }
            // The request is queued only on an opened connection, with 15000 in its timestamp
            // field and authentication required; otherwise the callback gets a failure at once.
            if (connection.state == ConnectionState.ConnectionOpened) {
                gateway.connectionPhase = 7;
                DeviceAction op = new ConfigSyncRequest(connection, writer);
                op.timestamp = 15000L;
                op.completion = new ResultHandler(gateway, 1, callback);
                op.authRequired = true;
                connection.enqueueOperation(op);
            } else {
                callback.onDone(false);
            }
            // Only the first entry that needs sending is handled per call.
            break;
        }
        // run next pending task.
        if (readyToSync) {
            // readyToSync stays true when the loop sent nothing, so queued network items run
            // between entry updates, one removed and run per call.
            ArrayList<Runnable> pending = network.queuedItems;
            if (!pending.isEmpty()) {
                Runnable action = pending.remove(0);
                action.run();
            }
        }
    }

    /**
     * Returns the cached list when present, otherwise copies the values in the SparseArray's
     * ascending key order. A getOrCreateEntry during iteration drops the cache but leaves the list
     * already in hand unchanged.
     */
    public final Collection<ConfigEntry> getEntries() {
        if (entryCache != null) {
            return entryCache;
        }
        ArrayList<ConfigEntry> list = new ArrayList<>();
        final SparseArray<ConfigEntry> data = this.entries;
        for (int i = 0, n = data.size(); i < n; i++) {
            list.add(data.valueAt(i));
        }
        entryCache = list;
        return list;
    }

    /**
     * New entries start deleted on both sides at the current network generation, so they count as
     * in sync until a builder clears deleted through getEntryIfStale; adding one invalidates
     * entryCache.
     */
    public final ConfigEntry getOrCreateEntry(int id) {
        ConfigEntry ce = entries.get(id);
        if (ce == null) {
            ce = new ConfigEntry();
            ce.generation = network.generation;
            ce.id = id;
            ce.gatewayDeleted = true;
            ce.deleted = true;
            entries.put(id, ce);
            entryCache = null;
        }
        return ce;
    }

    @Override
    public final String toString() {
        // Prefix of every log line: network id, generation and revision.
        return "NetworkConfiguration(" +
                network.id +
                ", gen=" + network.generation +
                ", rev=" + network.revision +
                "): ";
    }

    /**
     * Notify layout: a varint sequence number, then pairs of varint id and varint revision << 1 |
     * deleted, ended by id 0. The pair 0x101, 15 marks scene entry 0x101 as revision 7, deleted,
     * on the gateway.
     */
    public final void parseNotify(VarIntDataInput in) {
        DeviceLog.info(this + "parseNotify " + UiUtils.bytesToHex(in.getBuffer()));
        try {
            int nseq = in.readVarInt();
            if (nseq > lastNotifySeq)
                lastNotifySeq = nseq;
            while (in.available() > 0) {
                // id 0 ends the list
                int id = in.readVarInt();
                // Only the terminating id 0 runs checkConflicts and allows syncing; a notify that
                // runs out of bytes or throws first leaves readyToSync as it was.
                if (id == 0) {
                    checkConflicts();
                    setReadyToSync(true);
                    return;
                }
                int v = in.readVarInt();
                ConfigEntry e = getOrCreateEntry(id);
                // Each listed entry records the notify's sequence number as its gateway
                // generation; unknown ids are created.
                e.gatewayGeneration = nseq;
                e.gatewayRevision = v >> 1;
                e.gatewayDeleted = ((v & 0x01) == 0x01);
                // An entry without a local revision adopts the gateway's revision and deleted
                // flag, so it does not count as a local change.
                if (e.revision == 0) {
                    e.revision = e.gatewayRevision;
                    e.deleted = e.gatewayDeleted;
                }
                DeviceLog.info("parsed: " + e);
            }
        } catch (Exception ex) {
            DeviceLog.error(this + "parseNotify " + ex, ex);
        }
    }

    /**
     * Kind 1 allows 224 * 256 = 57344 bytes, other kinds 16384; rebuild divides its size estimate
     * by this.
     */
    public int getMaxSize() {
        switch (this.kind) {
            case 1:
                return 224 * 256;
            default:
                return getDefaultMaxSize();
        }
    }

    public final int getDefaultMaxSize() {
        return 16 * 1024;
    }

    /**
     * Marks the entry present, then returns null when its generation and revision are current and
     * it has data, and otherwise stamps the new revision and generation and returns it for the
     * caller to fill. Stored generation 4, revision 3 with data at network generation 4 gives null
     * for revision 3 and the entry for revision 4. Builders have to call this for every entry they
     * keep, even unchanged ones, because rebuild marks all entries deleted beforehand.
     */
    public final ConfigEntry getEntryIfStale(int id, int entryRev) {
        ConfigEntry ce = getOrCreateEntry(id);
        ce.deleted = false;
        int generation = network.generation;
        if (ce.generation >= generation && ce.revision >= entryRev && ce.data != null) {
            return null;
        }
        ce.revision = entryRev;
        ce.generation = generation;
        return ce;
    }

    /**
     * Rebuilds all stale config entries, recomputes the load factor and checks for conflicts.
     */
    public final void rebuild() {
        // A changed network generation, after a first build, drops all entries; otherwise all are
        // marked deleted and each builder's getEntryIfStale call revives the ones still in use,
        // leaving the rest deleted.
        if (lastGen > 0 && lastGen != network.generation) {
            entries.clear();
            entryCache = null;
        } else {
            // mark everything as deleted.
            for (ConfigEntry e : getEntries())
                e.deleted = true;
        }
        DeviceLog.info(this + "CONFIG: REBUILD lastGen=" + lastGen + " esize=" + entries.size());

        lastGen = network.generation;

        network.unitsOfType(FixtureType.FixtureTypeGateway).isEmpty();

        // Parts are skipped; battery switches and generic sensors get a switch entry, all other
        // units a unit entry, and gateways a gateway entry as well.
        for (Unit u : network.getUnits()) {
            if (u.partIndex > 0)
                continue;
            Fixture f = u.mode;
            if (f.isBatterySwitch() || f.isGenericSensor())
                buildSwitch(u);
            else {
                buildUnit(u);
                if (f.isGateway())
                    buildGateway(u);
            }
        }
        for (Scene scene : network.getScenes()) {
            // Scene types by ordinal: 0 regular scenes with their daylight entries, 1 animations
            // (0x400), 2 conditional scenes (0x700) from protocol 5 on; continue moves to the next
            // scene when an entry is current.
            switch (scene.getSceneType().ordinal()) {
                case 0: {
                    buildSceneEntry((RegularScene) scene);
                    break;
                }
                case 1: {
                    AnimationScene s = (AnimationScene) scene;
                    ConfigEntry e = getEntryIfStale(0x400 | s.sceneId, s.revision);
                    if (e == null)
                        continue;
                    try {
                        BigEndianDataOutputStream bds = new BigEndianDataOutputStream(64);
                        bds.writeByte(2);

                        // write element ids
                        writeElementIds(s, bds);

                        // Animation version 2: element ids, a flags byte of 1 for repeat or else 2
                        // for stay on, then per condition the scene id (0 when none), level times
                        // 255 rounded (0.5 gives 128) and a 16-bit duration.
                        int flags = s.repeat ? 1 : s.stayOn ? 2 : 0;
                        bds.writeByte(flags);
                        // conditions
                        List<SceneRef> conditions = s.getConditions();
                        bds.writeByte(conditions.size());
                        for (SceneRef condition : conditions) {
                            Scene c = condition.scene;
                            bds.writeByte(c != null ? c.sceneId : 0);
                            bds.writeByte(Math.round(
                                    condition.level * 255));
                            bds.writeShort(condition.duration);
                        }
                        e.data = bds.toByteArray2();
                    } catch (Exception ex) {
                        DeviceLog.error(this + "buildAnimation " + ex, ex);
                    }
                    break;
                }
                case 2: {
                    if (network.protocolVersion < 5)
                        break;
                    ConditionalScene sc = (ConditionalScene) scene;
                    ConfigEntry e = getEntryIfStale(0x700 | sc.sceneId, sc.revision);
                    if (e == null)
                        continue;

                    try {
                        BigEndianDataOutputStream bds = new BigEndianDataOutputStream(64);
                        // Conditional version 1: element ids, a zero flags byte, then per
                        // condition its packed 32-bit time, a 16-bit threshold and its scene refs.
                        bds.writeByte(1);
                        writeElementIds(sc, bds);
                        bds.writeByte(0); // flags
                        List<SceneCondition> conditions = sc.getSceneMembers();
                        bds.writeByte(conditions.size());
                        for (SceneCondition condition : conditions) {
                            bds.writeInt(condition.operator.toBits());
                            bds.writeShort(condition.threshold);
                            ArrayList<SceneRef> refs = condition.getSceneRefs();
                            bds.writeByte(refs.size());
                            for (SceneRef ref : refs) {
                                Scene c = ref.scene;
                                // Missing scenes are written as id 0; the level is rounded after
                                // scaling by 255.
                                bds.writeByte(c != null ? c.sceneId : 0);
                                bds.writeByte(Math.round(ref.level * 255));
                            }
                        }
                        e.data = bds.toByteArray2();
                    } catch (Exception ex) {
                        DeviceLog.error(this + "buildConditional " + ex, ex);
                    }

                    break;
                }
            }
        }

        // Controllers become entries 0x200 | index; protocol 3 and later use version 4, older
        // protocols version 2 with the controller's built commands.
        for (Controller controller : (ArrayList<Controller>) network.getEvents()) {
            ConfigEntry e = getEntryIfStale(0x200 | controller.index, controller.revision);
            if (e == null)
                continue;

            if (network.protocolVersion >= 3) {
                BigEndianDataOutputStream bds = new BigEndianDataOutputStream(20);
                try {
                    bds.writeByte(4);
                    bds.writeByte(0);
                    boolean autoResume = controller.isResumeAutomation();
                    // Flags: 0x01 enabled, 0x02 primary schedule, 0x04 secondary schedule or else
                    // 0x08 for a positive offset, 0x10 both schedules are dates, 0x20 autoResume
                    // field, 0x40 resume automation. The second 32-bit value is the secondary
                    // schedule or the offset clamped at 0.
                    int flags = (controller.enabled ? 0x01 : 0x00);
                    if (controller.autoResume)
                        flags |= 0x20;
                    DateTimeSchedule primaryLevel = controller.primaryLevel;
                    if (primaryLevel != null)
                        flags |= 0x02;
                    DateTimeSchedule secondaryLevel = controller.secondaryLevel;
                    if (secondaryLevel != null) {
                        flags |= 0x04;
                    } else if ((controller.offset > 0))
                        flags |= 0x08;
                    if ((primaryLevel != null && secondaryLevel != null) &&
                            primaryLevel.dateType == DateType.DateTypeDate &&
                            secondaryLevel.dateType == DateType.DateTypeDate)
                        flags |= 0x10;
                    if (autoResume)
                        flags |= 0x40;
                    bds.writeSwappedShort(flags);
                    bds.writeSwappedInt(controller.primaryLevel != null ? controller.primaryLevel.toBits() : 0);
                    bds.writeSwappedInt(controller.secondaryLevel != null ? controller.secondaryLevel.toBits() : Math.max(controller.offset, 0));

                    // The curve is written twice, then the scene ids of all refs and after them
                    // their levels scaled by 255 and truncated, so 0.5 gives 127.
                    bds.writeSwappedShort(controller.curve);
                    bds.writeSwappedShort(controller.curve);
                    ArrayList<SceneRef> refs = controller.getEntries();
                    bds.writeByte(refs.size());
                    for (SceneRef ref : refs) {
                        Scene c = ref.scene;
                        bds.writeByte(c != null ? c.sceneId : 0);
                    }
                    for (SceneRef ref : refs)
                        bds.writeByte((int) (ref.level * 255.0f));
                    // Four zero bytes follow when resume automation is on.
                    if (autoResume) {
                        bds.writeByte(0);
                        bds.writeByte(0);
                        bds.writeByte(0);
                        bds.writeByte(0);
                    }
                } catch (IOException ex) {
                    DeviceLog.error(controller + " buildEntry: " + ex, ex);
                }
                e.data = bds.toByteArray2();
            } else {
                BigEndianDataOutputStream bds = new BigEndianDataOutputStream(64);
                try {
                    bds.writeByte(2);
                    controller.buildCommands().writeTo(bds);
                } catch (IOException ex) {
                    DeviceLog.error(controller + " buildLegaceEntry " + ex, ex);
                }
                e.data = bds.toByteArray2();
            }
        }

        // circadian profiles
        if (network.protocolVersion >= 5)
            for (CircadianProfile profile : (List<CircadianProfile>) network.getCircadianProfiles()) {
                // From protocol 5 on, profiles become entries 0x800 | id: version 1, graph type,
                // point count, then per point x times 10 and y divided by 50 for a regular
                // firmware grade owner or passed through encodeTemperature. The point 6.5, 2700 on
                // a regular grade owner gives 65 and 54.
                ConfigEntry e = getEntryIfStale(0x800 | profile.id, profile.rev);
                if (e == null)
                    continue;

                BigEndianDataOutputStream bds = new BigEndianDataOutputStream(64);
                try {
                    bds.writeByte(1);
                    bds.writeByte(profile.graph.type.ordinal());
                    bds.writeByte(profile.graph.size());
                    for (ControlPoint point : profile.graph.copyPoints()) {
                        float px = point.x;
                        float py = point.y;
                        bds.writeByte(Math.round(px * 10f));
                        if (profile.owner.grade == FirmwareGrade.FirmwareGradeRegular)
                            bds.writeByte(Math.round(py / 50f));
                        else
                            bds.writeByte(Math.round(
                                    TemperatureControl.encodeTemperature(Math.round(py)))
                            );
                    }

                } catch (IOException ignored) {
                }
                // An IOException is ignored, and whatever was written becomes the data.
                e.data = bds.toByteArray2();
            }

        // Settings entries are built last among the entries.
        buildAdminSettings();

        // estimate the size of the whole configuration
        int size = 4;
        // Entries still deleted lose their data and take the current generation. Each entry counts
        // 8 bytes plus its data rounded up to 4, on top of 4 for the whole; 10 data bytes count as
        // 12 + 8 = 20.
        for (ConfigEntry e : getEntries()) {
            if (e.deleted) {
                e.generation = network.generation;
                e.data = null;
            }
            byte[] data = e.deleted ? null : e.data;
            int sz = (data != null) ? (data.length + 3) / 4 * 4 : 0;
            size += sz + 4 + 4;
        }
        loadFactor = size / (float) getMaxSize();

        // Conflicts are reevaluated against the new local metadata; readyToSync is left as it is.
        checkConflicts();
    }

    /**
     * Logs each change, since this flag gates synchronize.
     */
    public final void setReadyToSync(boolean active) {
        readyToSync = active;
        DeviceLog.info(this + " setReadyToSync " + active);
    }
}
