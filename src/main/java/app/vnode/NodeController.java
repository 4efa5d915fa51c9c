/*
 * Keeps the table of virtual nodes hosted by one controller unit, keyed by each node unit's device
 * id. The table is mirrored in three places: the controller's "vnode.set" setting, back-reference
 * settings on each node unit, and a binary packet sent to the controller. addNode and removeNode
 * change the table, but removal only zeroes a node's unitId, so the entry stays and later exports
 * write "[null]" for it. DALI addresses 0–63 are tracked in a 64-bit mask rebuilt from active
 * nodes. getSortedNodes caches the active nodes in insertion order until a change clears the
 * cache.
 */
package app.vnode;


import model.Network2;
import app.messaging.ActionConsumer;

import app.log.BigEndianDataOutputStream;

import android.icu.text.DateFormat;
import android.text.TextUtils;

import app.ble.PacketSender;

import app.dali.DaliDevice;

import app.log.DeviceLog;

import java.io.IOException;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import app.model.Unit;
import app.model.Fixture;

import veldenia.ambi.util.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class NodeController {
    public Unit unit;
    /**
     * Bit n set means DALI address n belongs to an active node; computeAddressMask rebuilds it
     * from scratch, so a bit reserved by nextDaliAddress lasts only until the next rebuild unless
     * a node takes that address.
     */
    public long addressMask;
    /**
     * Cache for getSortedNodes; null means stale, and addNode and removeNode set it to null.
     */
    public List sortedNodes;
    /**
     * Maps a node unit's device id to its NodeState; no method of this class removes entries,
     * removal only zeroes unitId.
     */
    public HashMap nodes;
    public int state;
    /**
     * Highest order handed out so far; addNode increments it before use, so node orders rise in
     * the order nodes were added.
     */
    public int maxOrder;
    /** How many DALI devices the controller's licence covers ("license.devn"); scans past it are refused. */
    public int scanCount;

    /**
     * Rebuilds the mask, then shifts it right bit by bit to find the lowest free address, reserves
     * that bit and returns its index; for example a mask of 0b1011 gives 2. Returns 255 when all
     * 64 addresses are taken.
     */
    public final int nextDaliAddress() {
        long computeAddressMask = computeAddressMask();
        for (int i = 0; i < 64; i++) {
            if ((computeAddressMask & 1) == 0) {
                this.addressMask |= 1L << i;
                return i;
            }
            computeAddressMask >>= 1;
        }
        return 255;
    }

    public static String describeUnit(Unit unit) {
        Fixture mode = unit.mode;
        String label;
        if (mode != null) {
            String str = mode.model;
            String substring = null;
            int openIndex = str.indexOf("(");
            int closeIndex = str.indexOf(")");
            // Takes the text inside the first "(" and first ")" only when at least two characters
            // lie between them; "VNode (TW)" gives "TW", while "(A)" is rejected.
            if (openIndex != -1 && closeIndex != -1 && openIndex + 1 < closeIndex - 1) {
                substring = str.substring(openIndex + 1, closeIndex);
            }
            if (substring == null) {
                // Fallback: the whole model string with every "VNode" removed.
                substring = str.replace("VNode", "");
            }
            label = !TextUtils.isEmpty(substring) ? substring : "";
        } else {
            label = "";
        }
        // Produces for example "Unit 12: TW", or "Unit 12: " when the unit has no fixture.
        return String.format(Locale.US, "Unit %d: %s", new Object[]{Integer.valueOf(unit.deviceId), label});
    }

    /**
     * A unit counts as orphaned when its "vnode.host" setting is missing or 0, or names a device
     * id the network cannot find; a null unit is not orphaned.
     */
    public static boolean isOrphaned(Unit unit) {
        if (unit == null) {
            return false;
        }
        int intValue = UiUtils.getJsonValue(unit.settings, "vnode.host", 0, Integer.class).intValue();
        if (intValue == 0) {
            return true;
        }
        return unit.context.findUnitById(intValue) == null;
    }

    /**
     * A virtual node is driven through its host controller, so it is controllable when the host's
     * unit is; any other unit when it is itself controllable.
     */
    public static boolean isControllable(Unit unit) {
        NodeController host = unit.getVirtualNodeHost();
        if (host != null && host.unit != null) {
            return host.unit.isControllable();
        }
        return unit.isControllable();
    }

    /**
     * Fixture ids 100–109 map to type codes 0–9, the inverse of createVNode's code + 100; any
     * other id, like an unknown code, yields VNodeType_Dim.
     */
    public static VNodeType typeFromModel(Fixture fixture) {
        int i = fixture.fixtureId;
        if (i >= 100 && i <= 109) {
            return VNodeType.fromCode(i - 100);
        }
        return VNodeType.VNodeType_Dim;
    }

    /**
     * Registers a unit as a node of this controller and writes the matching settings on both
     * units. Returns null when the config type is Undefined or either unit is missing; adding a
     * device id that is already present replaces its entry.
     */
    public final NodeState addNode(VNodeConfig vNodeConfig, Unit unit, DaliDevice daliDevice) {
        VNodeType vNodeType = vNodeConfig.type;
        if (vNodeType == VNodeType.VNodeType_Undefined) {
            return null;
        }
        Unit unit2 = this.unit;
        if (unit2 == null || unit == null) {
            return null;
        }
        Fixture mode = unit.mode;
        // The cached sorted list no longer matches once a node is added.
        this.sortedNodes = null;
        int i = vNodeConfig.address;
        // A discovered DALI device's address wins over the configured one; 255 from either source
        // means take the next free address.
        if (daliDevice != null) {
            i = daliDevice.address;
        }
        if (i == 255) {
            i = nextDaliAddress();
        }
        int deviceId = unit.deviceId;
        NodeState nodeState = new NodeState(deviceId);
        // 240 is already the NodeState default, so it is left as is.
        if (240 != i) {
            nodeState.daliAddress = i;
        }
        nodeState.type = vNodeType;
        int i2 = this.maxOrder + 1;
        this.maxOrder = i2;
        nodeState.order = i2;
        // The node must be in the table before exportNodes runs, or "vnode.set" would omit it.
        this.nodes.put(deviceId, nodeState);
        if (daliDevice != null) {
            nodeState.daliSerial = daliDevice.getSerial();
            nodeState.daliGtin = daliDevice.getGtin();
            nodeState.randomAddress = (String) daliDevice.attributes.get("random_address");
        }
        unit2.putSetting(ZonedDateTime.now().format(DateTimeFormatter.ISO_INSTANT), "vnode.updated");
        exportNodes(unit2.settings);
        // Back-reference that isOrphaned reads to find the host.
        unit.putSetting(unit2.deviceId, "vnode.host");
        unit.putSetting(vNodeType.code, "vnode.nodeType");
        unit.putSetting(mode != null ? mode.model : "", "vnode.nodeModel");
        unit.putSetting(nodeState.daliAddress, "vnode.daliAddress");
        String str = nodeState.randomAddress;
        if (!TextUtils.isEmpty(str)) {
            unit.putSetting(str, "vnode.randomAddress");
        }
        // Only the tunable-white types get colour-temperature limits, stored both as given and as
        // Kelvin values from UiUtils.toKelvins.
        if (vNodeType == VNodeType.VNodeType_TW || vNodeType == VNodeType.VNodeType_XY_TW || vNodeType == VNodeType.VNodeType_RGBW_TW || vNodeType == VNodeType.VNodeType_RGB_TW) {
            unit.putSetting(vNodeConfig.warmest, "tc.warmest");
            unit.putSetting(vNodeConfig.coolest, "tc.coolest");
            unit.putSetting(vNodeConfig.phyWarmest, "tc.phyWarmest");
            unit.putSetting(vNodeConfig.phyCoolest, "tc.phyCoolest");
            unit.putSetting(UiUtils.toKelvins(vNodeConfig.warmest), "cct.minKelvins");
            unit.putSetting(UiUtils.toKelvins(vNodeConfig.coolest), "cct.maxKelvins");
            unit.putSetting(UiUtils.toKelvins(vNodeConfig.phyWarmest), "cct.phyMinKelvins");
            unit.putSetting(UiUtils.toKelvins(vNodeConfig.phyCoolest), "cct.phyMaxKelvins");
        }
        unit2.markChanged(true, true);
        return nodeState;
    }

    /**
     * Resets the mask and lets AddressBitSetter set one bit per active node below address 64; the
     * result is also left in addressMask.
     */
    public final long computeAddressMask() {
        this.addressMask = 0;
        this.nodes.forEach(new AddressBitSetter(this));
        DeviceLog.info("NC " + this.unit.deviceId + ": address map " + this.addressMask);
        return this.addressMask;
    }

    /**
     * Writes every table entry, active or not, under "vnode.set" as an object keyed by device id
     * string.
     */
    public final void exportNodes(JSONObject jSONObject) {
        try {
            JSONObject jSONObject2 = new JSONObject();
            for (Map.Entry entry : (Set<Map.Entry>) this.nodes.entrySet()) {
                NodeState nodeState = (NodeState) entry.getValue();
                Unit findUnitById = getNetwork().findUnitById(((Integer) entry.getKey()).intValue());
                // An entry is written as the node's JSON only while its unit still exists in the
                // network and the node is active; otherwise the string "[null]" is written.
                jSONObject2.put(Integer.toString(((Integer) entry.getKey()).intValue()),
                        findUnitById != null && nodeState.unitId != 0 ? nodeState.toJson() : "[null]");
            }
            jSONObject.put("vnode.set", jSONObject2);
        } catch (JSONException e) {
            DeviceLog.error("Failed export node controller ", e);
        }
    }

    public final String getDiscoveryTimeText() {
        // The stored value is seconds; the int is widened to long before multiplying by 1000, so a
        // value near 2 billion does not overflow.
        long millis = ((long) UiUtils.getJsonValue(this.unit.settings, "dc.discovery.timestamp", 0, Integer.class).intValue()) * 1000;
        if (millis > 0) {
            // Style 1 is LONG for the date and 3 is SHORT for the time; a missing or zero
            // timestamp gives null.
            return DateFormat.getDateTimeInstance(1, 3, Locale.getDefault()).format(new Date(millis));
        }
        return null;
    }

    public final Network2 getNetwork() {
        Unit unit = this.unit;
        if (unit != null) {
            return unit.context;
        }
        return null;
    }

    /**
     * Returns null for an unknown unit, and also returns entries of removed nodes, whose unitId is
     * 0.
     */
    public final NodeState getNode(Unit unit) {
        return (NodeState) this.nodes.get(unit.deviceId);
    }

    /**
     * The returned list is the cached one, rebuilt only after addNode or removeNode cleared it.
     */
    public final List getSortedNodes() {
        List list = this.sortedNodes;
        if (list != null) {
            return list;
        }
        // Active nodes only, in the order they were added
        List list2 = (List) this.nodes.values().stream()
                .filter(node -> ((NodeState) node).unitId != 0)
                .sorted((first, second) -> Integer.compare(((NodeState) first).order, ((NodeState) second).order))
                .collect(Collectors.toList());
        this.sortedNodes = list2;
        return list2;
    }

    /**
     * Does nothing unless the controller unit and its network exist; z is passed on to removeNode
     * for each node.
     */
    public final void removeAllNodes(boolean z) {
        Unit unit = this.unit;
        Network2 network = unit != null ? unit.context : null;
        if (unit != null && network != null) {
            // removeNode leaves the map's keys in place, so every entry is visited once.
            for (Integer num : (Set<Integer>) this.nodes.keySet()) {
                removeNode(num.intValue(), z);
            }
            // removeNode does not rewrite "vnode.set", so it is exported once here after the loop.
            exportNodes(unit.settings);
            unit.markChanged(true, true);
        }
    }

    /**
     * Device id 0 is ignored. The node is marked inactive rather than deleted, which frees its
     * address bit and clears the sorted cache.
     */
    public final void removeNode(int i, boolean z) {
        if (i == 0) {
            return;
        }
        Network2 network = getNetwork();
        Unit findUnitById = network.findUnitById(i);
        NodeState nodeState = (NodeState) this.nodes.get(i);
        if (nodeState != null) {
            nodeState.unitId = 0;
            this.sortedNodes = null;
        }
        // With z true an existing unit is deleted from the network; with z false it is kept and
        // detached from this controller by blanking its host and address settings.
        if (findUnitById == null || z) {
            if (findUnitById != null) {
                network.removeUnit(findUnitById);
                return;
            }
            return;
        }
        findUnitById.putSetting("[null]", "vnode.host");
        findUnitById.putSetting("[null]", "vnode.daliAddress");
        findUnitById.markChanged(false, true);
    }

    /**
     * Builds a new, unnamed-yet unit from the fixture template for the type (fixture id code +
     * 100) and names it with describeUnit. Returns null with no controller unit, an Undefined
     * type, or a failed template import; the unit is not added to the node table, which is
     * addNode's job.
     */
    public final Unit createVNode(VNodeType vNodeType) {
        if (this.unit == null) {
            return null;
        }
        if (vNodeType == VNodeType.VNodeType_Undefined) {
            return null;
        }
        Network2 network = this.unit.context;
        Fixture fixtureById = network.domain.getFixture(vNodeType.code + 100);
        Unit unit = new Unit(network);
        // A new unit starts with device id 0 so it is treated as not yet assigned.
        if (unit.deviceId != 0) {
            unit.deviceId = 0;
            unit.markChanged(false, false);
        }
        if (!unit.importFixtureTemplate(fixtureById)) {
            return null;
        }
        unit.setName(describeUnit(unit));
        return unit;
    }

    /**
     * Hands the node list to the controller unit, as exportToDevice does; the consumer gets true
     * once the unit answers.
     */
    public final void requestNodes(Consumer consumer) {
        exportToDevice(consumer);
    }

    /** Sends the node table to the controller unit, as exportToDevice does. */
    public final void exportSettings(Consumer consumer) {
        exportToDevice(consumer);
    }

    /**
     * Builds the node table packet and sends it as command 142 with up to 4 retries and no delay.
     * Layout: header bytes 1, node count, 0, 0, then unitId, type code, DALI address and 0 for
     * each active node in order, so two nodes make 12 bytes.
     */
    public final void exportToDevice(Consumer consumer) {
        PacketSender sender = new PacketSender(this.unit);
        List list = getSortedNodes();
        byte[] payload;
        // Header: version, node count, two reserved bytes; then four bytes per node
        try (BigEndianDataOutputStream out = new BigEndianDataOutputStream(260)) {
            out.writeByte(1);
            out.writeByte(list.size());
            out.writeByte(0);
            out.writeByte(0);
            for (NodeState nodeState : (List<NodeState>) list) {
                DeviceLog.info("exportNC: uID=" + nodeState.unitId + ", type=" + nodeState.type + ", addr=" + nodeState.daliAddress);
                out.writeByte(nodeState.unitId);
                out.writeByte(nodeState.type.code);
                out.writeByte(nodeState.daliAddress);
                out.writeByte(0);
            }
            payload = out.toByteArray2();
        } catch (IOException e) {
            DeviceLog.error("Failed to export controller settings", e);
            payload = null;
        }
        // The caller's consumer is handed on through ActionConsumer together with this controller.
        ActionConsumer callback = new ActionConsumer(this, consumer);
        sender.payload = payload;
        sender.command = 142;
        sender.callback = callback;
        sender.delay = 0;
        sender.retries = 4;
        sender.acknowledge = false;
        sender.send();
    }
}
