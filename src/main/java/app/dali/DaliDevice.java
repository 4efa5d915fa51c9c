/*
 * Represents one DALI control gear on a bus as a record whose attributes hold its saved state,
 * while fields cache the same values for quick access: memory banks, status bytes, group mask,
 * address and type tags. Setters write both the field and the matching attribute. getSerial and
 * getGtin instead fill their caches lazily from memory bank 0, falling back to the attributes.
 * fromJson restores the fields from saved JSON and fills banks and status only when they are not
 * already cached. The tag list decides which DeviceReader is built, and together with ODM, model
 * and gateway data in bank 0 it forms the display name.
 */
package app.dali;



import model.Network2;
import app.model.Scene;
import android.text.TextUtils;

import app.log.DeviceLog;
import app.model.BaseRecord;
import app.model.Cell;
import app.model.Fixture;
import app.model.Unit;
import errors.ErrorLog;
import text.StringFormat;
import app.vnode.NodeState;

import veldenia.ambi.pages.AddressFormat;
import veldenia.ambi.pages.PayloadHolder;
import veldenia.ambi.util.UiUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import org.json.JSONObject;

public final class DaliDevice extends BaseRecord {

    /** The bus to which the physical device is attached */
    public DaliBus bus;
    /**
     * Holder whose payload is this device; fromJson copies each key of the holder's description
     * map from the JSON into this record's attributes through that payload link.
     */
    public final PayloadHolder dataRecord;

    // Stored in a record attributes but cached for faster access.
    public byte[] memoryBank0;
    /**
     * Bank 1 bytes; fromJson fills this from JSON only while it is still null.
     */
    public byte[] memoryBank1;
    public long gtin;           /* Cached product GTIN */
    /**
     * 0, 1 and -1 count as unknown, so getSerial derives the value again on each call until it
     * finds any other value.
     */
    public long serial;
    /**
     * Only byte 0 is used, by getStatusCode, which gives 255 when this is null or empty.
     */
    public byte[] status;
    public String model;
    /**
     * parseTags and addTag keep this free of empty and duplicate entries; all-digit entries are
     * device types read by getDeviceTypeCode.
     */
    public ArrayList tags;      /* Device type tags, may be null */
    public String tagString;    /* Tags joined by ':', cached; may be null */

    /** Record name at construction. */
    public final String deviceName;

    /** Cached group mask, -1 if unknown */
    public int groups;

    /**
     * Values above 63 are not short addresses: isAddressable and isInvalid reject them, and
     * fromJson uses 255 when no address was saved.
     */
    public int address;  /* DALI address on the bus */

    /**
     * When no name is given, one is built from the address. The group mask starts at -1, meaning
     * unknown, and the address is kept both in the field and as the address attribute.
     */
    public DaliDevice(DaliBus bus, int address, String name) {
        super(name != null ? name : AddressFormat.withIndex("DALI.A", address));
        this.bus = bus;
        gtin = 0;
        serial = 0;
        groups = -1;
        deviceName = this.name;

        PayloadHolder h = new PayloadHolder(23, false);
        h.payload = this;
        dataRecord = h;

        this.address = address;
        setAttribute(Integer.toString(address), ATTRIB_ADDRESS);

        DeviceLog.info("Init DALIDevice: " + deviceName);
    }

    public static final String ATTRIB_OFFLINE = "offline";
    public static final String ATTRIB_NOADDR = "noaddr";
    public static final String ATTRIB_GROUPS = "groups";
    public static final String ATTRIB_ADDRESS = "address";
    public static final String ATTRIB_ADDRESS_ERROR = "address_error";
    public static final String ATTRIB_STATUS = "status";
    public static final String ATTRIB_SERIAL = "serial";
    public static final String ATTRIB_MODEL = "model";
    public static final String ATTRIB_CHAR = "device_type";

    /**
     * Byte offset of the 6-byte GTIN in memory bank 0, so bank 0 needs at least 9 bytes before
     * getGtin reads it.
     */
    static final int GTIN_OFFSET = 3;


    /**
     * Returns the attribute name of the given memory bank.
     */
    public static String memoryBankName(int bank) {
        return AddressFormat.withIndex("_MB", bank);
    }

    /**
     * Format gear status value to string
     */
    public static String statusToString(int status) {
        // 0xFF is the value getStatusCode returns when no status is known, so it prints as N/A
        // rather than as a list of flags.
        if (status == 0xFF) { return "N/A"; }

        StringBuilder sb = new StringBuilder(60);
        sb.append(String.format(Locale.US, "%02X", status));

        // Index i names bit i, and the loop below lists set flags from bit 7 down to bit 0; for
        // example 0x84 gives "84, Powered, ON".
        String[] flags = new String[] {
            "Gear Failure", "Lamp Failure", "ON", "Limit Err",
            "Fading", "Reset", "NoAddr", "Powered"
        };

        for (int i = flags.length - 1; i >= 0; --i) {
            if ((status >> i & 1) != 0) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(flags[i]);
            }
        }

        return sb.toString();
    }

    /**
     * Applies the product info looked up by GTIN to the device and reports changed values
     * to the listener, if any.
     */
    public static void applyProductInfo(long gtin, DaliDevice dali, DaliListener callback) {
        // The GTIN is reported before the table lookup, whatever the lookup finds.
        if (callback != null) {
            callback.onPropertySet(dali, "GTIN", UiUtils.toIdString(gtin));
        }

        final HashMap desc = ManufacturerTable.infoFor(gtin);

        String deviceType = (String) desc.get(ATTRIB_CHAR);
        String odm = (String) desc.get("ODM");
        String model = (String) desc.get(ATTRIB_MODEL);

        if (odm != null) {
            dali.setAttribute(odm, "ODM");
            if (callback != null) {
                callback.onPropertySet(dali, "ODM", odm);
            }
        }

        // With a device type from the table that tag is added; without one, a DEXAL tag is
        // dropped. The listener hears about it only when the list actually changed, because both
        // calls return false when nothing changes.
        boolean invalidate = deviceType != null
            ? dali.addTag(deviceType)
            : dali.removeTag("DEXAL");
        if (invalidate && callback != null) {
            callback.onPropertySet(dali, ATTRIB_CHAR, dali.getTagString());
        }

        if (model != null) {
            // The model goes into both the field and the attribute, so getDisplayName and the
            // stored attributes agree.
            dali.model = model;
            dali.setAttribute(model, ATTRIB_MODEL);
            if (callback != null) {
                callback.onPropertySet(dali, ATTRIB_MODEL, dali.model);
            }
        }
    }

    /**
     * Get cached memory bank as buffer
     */
    public byte[] readMemoryBank(int bank) {
        final String name = memoryBankName(bank);

        // The attribute is a hex string when writeMemoryBank stored it, or a raw byte array if it
        // was stored that way; any other type, or no attribute, gives null.
        Object value = getAttribute(name);

        if (value instanceof String) {
            return UiUtils.parseHex((String) value);
        } else if (value instanceof byte[]) {
            return (byte[]) value;
        }

        return null;
    }

    public boolean removeTag(String tag) {
        // Clearing tagString makes getTagString rebuild the joined text before it is stored.
        // Removing the last tag leaves an empty list, which getTagString turns into null.
        if (tags != null && tags.contains(tag)) {
            tags.remove(tag);
            this.tagString = null;
            setAttribute(this.getTagString(), ATTRIB_CHAR);

            return true;
        }

        return false;
    }


    public boolean isInvalid() {
        // A device with no serial and no bank 0 has never been read. Otherwise it is invalid when
        // its address is not a short address, when it is marked no-address, or when it is offline.
        final boolean inaccessible = getSerial() == 0 && memoryBank0 == null;

        if (inaccessible || address > 63) {
            return true;
        }

        return !(isAddressable() && !getBoolean(ATTRIB_OFFLINE));
    }

    public void eraseDetails() {
        ErrorLog.appendAndLog(new StringBuilder("Erase UnitDetails "), deviceName);

        // Every attribute is cleared, address and serial included, and the record is marked dirty.
        // Zeroing gtin and serial makes their getters derive them again instead of returning stale
        // cached values.
        this.attributes.clear();
        setDirty(true);

        this.memoryBank0 = null;
        this.gtin = 0;
        this.serial = 0;
    }

    /**
     * Takes the device off its bus: its details are erased, it leaves the bus map and the bus is
     * marked dirty so that the removal is saved.
     */
    public final void remove() {
        eraseDetails();
        DaliBus owner = this.bus;
        if (owner != null) {
            // Removal takes place under the map's own lock, and the device is keyed by its record
            // name.
            synchronized (owner.devicesByKey) {
                owner.devicesByKey.remove(this.name);
            }
            owner.setDirty(true);
        }
    }

    public long getSerial() {
        // The cached value is returned only when it is not one of the unknown markers 0, 1 or -1.
        if (serial != 0 && serial != 1 && serial != -1) {
            return serial;
        }

        // The serial is 8 bytes at offset 11, so bank 0 needs at least 19 bytes. Otherwise the
        // serial attribute is parsed, and text that does not parse gives 0.
        if (memoryBank0 != null && memoryBank0.length >= 19) {
            serial = UiUtils.readUnsigned(memoryBank0, 11, 8);
        } else {
            Object attrib = getAttribute(ATTRIB_SERIAL);

            try {
                serial = UiUtils.parseLong(attrib);
            } catch (NumberFormatException err) {
                serial = 0;
            }
        }

        // Gateway serials of this GTIN: clear the second lowest byte
        if (getGtin() == 222487895867392L && (serial & ~0xFFFFFFFFFF00L) == -3865777330144149249L) {
            serial &= ~0xFF00L;
        }

        return serial;
    }

    /**
     * @return "SERIAL." followed by the serial number as id text
     */
    public final String getSerialLabel() {
        return "SERIAL." + this.getSerialText();
    }

    public String getSerialText() {
        return UiUtils.toIdString(this.getSerial());
    }

    public void setNoAddress(boolean arg) {
        setAttribute(arg ? null : true, DaliDevice.ATTRIB_NOADDR);
    }

    public void setGroups(int arg) {
        // A negative value means unknown and is kept as -1. Other values keep only the low 16
        // bits, one bit per group, so 0x1FFFF becomes 0xFFFF.
        if (arg < 0) {
            this.groups = -1;
        } else {
            this.groups = arg & 0xFFFF;
        }

        setAttribute(Integer.toString(this.groups), DaliDevice.ATTRIB_GROUPS);
    }

    /**
     * Stores a memory bank as hex attribute. Bank 0 is padded to 27 bytes and also
     * refreshes the serial and GTIN attributes.
     */
    public byte[] writeMemoryBank(int bank, byte[] data) {
        // Bank 0 gets special handling. Shorter data is zero-padded to 27 bytes (20 bytes become
        // 27, with 7 trailing zeros), and serial and GTIN are reset and read again from the new
        // bank so their attributes match it.
        if (bank == 0) {
            this.memoryBank0 = data != null && data.length < 27
                ? Arrays.copyOf(data, 27)
                : data;

            this.serial = 0;
            this.gtin = 0;
            setAttribute(this.getSerialText(), ATTRIB_SERIAL);
            setAttribute(UiUtils.toIdString(this.getGtin()), "GTIN");

            // The padded array is the one stored and returned, so callers that cache the return
            // value hold the same bytes as memoryBank0.
            data = this.memoryBank0;
        }

        final String name = memoryBankName(bank);
        setAttribute(UiUtils.toHex(data), name);

        return data;
    }

    /**
     * Marks the device offline.
     */
    public void setOffline(boolean arg) {
        if (arg) {
            DeviceLog.info("Mark device OFFLINE: " + this);
        }

        setAttribute(arg, DaliDevice.ATTRIB_OFFLINE);
    }

    public void setStatus(byte[] value) {
        this.status = value;
        setAttribute(UiUtils.toHex(this.status), DaliDevice.ATTRIB_STATUS);
    }

    public boolean hasTag(String tag) {
        return (this.tags != null && this.tags.contains(tag));
    }

    public final Unit getUnit() {
        return bus.unit.unit;
    }

    @Override
    public void fromJson(JSONObject jsonObj) {
        super.fromJson(jsonObj);

        final PayloadHolder h = this.dataRecord;
        if (h != null) {
            // Each key of the holder's description map is copied from the JSON into the payload
            // record, which is this device; a key that is missing from the JSON gives null from
            // opt.
            for (String k: (Set<String>) (PayloadHolder.getDescriptionMap().keySet())) {
                Object value = jsonObj.opt(k);
                BaseRecord record = (BaseRecord) h.payload;
                DeviceLog.debug("Device data " + record.name + ", set " + k + " = " + value);
                record.setAttribute(value, k);
            }
        }

        // Status and the memory banks are taken from JSON only when they are not already cached,
        // so values already held on this object are not overwritten.
        if (status == null) {
            status = UiUtils.parseHex(jsonObj.optString(ATTRIB_STATUS));
        }

        final String number = jsonObj.optString(ATTRIB_ADDRESS, null);
        if (number != null) {
            // Integer.decode accepts decimal, 0x-prefixed hex or leading-zero octal text; for
            // example "0x1F" gives 31.
            address = Integer.decode(number);
        } else {
            address = 255;   // Avoids clash with a real address
            setNoAddress(false);
            setAttribute(null, DaliDevice.ATTRIB_ADDRESS_ERROR);
        }

        final String entry = jsonObj.optString(ATTRIB_GROUPS, null);
        if (entry != null) {
            groups = Integer.decode(entry);
        }

        model = jsonObj.optString(ATTRIB_MODEL, null);

        if (memoryBank0 == null) {
            String text = jsonObj.optString(memoryBankName(0), null);
            // writeMemoryBank pads bank 0 and refreshes the serial and GTIN attributes, and its
            // return value becomes the cached bank.
            memoryBank0 = writeMemoryBank(0, UiUtils.parseHex(text));
        }

        if (memoryBank1 == null) {
            String text = jsonObj.optString(memoryBankName(1), null);
            memoryBank1 = writeMemoryBank(1, UiUtils.parseHex(text));
        }

        final String desc = jsonObj.optString(ATTRIB_CHAR, null);
        // Tags are rebuilt from the colon-separated device type text, and a missing entry clears
        // them.
        parseTags(desc);
    }

    /** Cached GTIN, read from memory bank 0 or the GTIN attribute */
    public long getGtin() {
        // 0 and 1 count as unknown, as does 0xFFFFFFFFFFFF (six 0xFF bytes), so those values are
        // read again on each call.
        if (gtin > 1 && gtin != 0xFFFFFFFFFFFFL) {
            return gtin;
        }

        // Six bytes starting at GTIN_OFFSET 3 end at byte 8, which is why at least 9 bytes are
        // needed.
        if (memoryBank0 != null && memoryBank0.length >= 9) {
            gtin = UiUtils.readUnsigned(memoryBank0, GTIN_OFFSET, 6);
        } else {
            Object attrib = getAttribute("GTIN");

            try {
                gtin = UiUtils.parseLong(attrib);
            } catch (NumberFormatException err) {
                gtin = 0;
            }
        }

        return gtin;
    }

    public boolean addTag(String tag) {
        // Empty tags and tags already present are refused with false, so callers see true only for
        // a real change.
        if (tag.isEmpty()) {
            return false;
        }

        if (tags == null) {
            tags = new ArrayList<>();
        } else if (tags.contains(tag)) {
            return false;
        }

        tags.add(tag);

        this.tagString = null;
        setAttribute(this.getTagString(), ATTRIB_CHAR);

        return true;
    }

    /**
     * The device type code from the numeric type tags: 254 when the gear reported none, the type
     * when it reported one, 255 when it reported several.
     */
    public int getDeviceTypeCode() {
        // Only all-digit tags count; for example, tags DEXAL and 6 give 6, while tags 6 and 8 give
        // 255.
        int code = 254;
        int count = 0;
        if (tags != null) {
            for (Object tag : tags) {
                String text = (String) tag;
                if (!text.isEmpty() && text.chars().allMatch(Character::isDigit)) {
                    code = Integer.parseInt(text);
                    count++;
                }
            }
        }
        return count > 1 ? 255 : code;
    }

    public String getAddressLabel() {
        // Short addresses print as A followed by decimal, others as x followed by two hex digits:
        // 5 gives A5 and 255 gives xFF.
        return String.format(Locale.US, address <= 63 ? "A%d" : "x%02X",
            address);
    }

    public boolean isAddressable() {
        if (address > 63) {
            return false;  // Broadcast or group address
        }

        return !getBoolean(ATTRIB_NOADDR);
    }

    public void parseTags(String description) {
        if (description == null) {
            tags = null;
        } else {
            // Empty terms from leading, trailing or doubled colons are skipped along with repeats,
            // so "6::6:DEXAL" yields 6 and DEXAL.
            String[] array = description.split(":");
            tags = new ArrayList();

            for (String term : array) {
                if (!Objects.equals(term, "") && !tags.contains(term)) {
                    tags.add(term);
                }
            }

            // A description with only empty terms ends as null rather than an empty list, the same
            // as a missing description.
            if (tags.isEmpty()) {
                tags = null;
            }
        }

        // The joined-text cache is cleared so getTagString rebuilds it from the new list.
        this.tagString = null;
    }

    public DeviceReader createReader() {
        // No reader is built without a bus or while the bus's role manager is not idle.
        if (bus == null || !bus.isRoleManagerIdle()) {
            return null;
        }

        DeviceReader reader;

        // Tags are checked in this order, so a device tagged both SR and 51 gets the SR reader; a
        // device with none of these tags gets null.
        if (this.hasTag("SR")) {
            reader = new PhilipsSrReader(this);
        } else if (this.hasTag("51") ||
                   this.hasTag("52") ||
                   this.hasTag("50") ||
                   this.hasTag("49")) {
            reader = new Dali2DeviceReader(this);
        } else if (this.hasTag("DEXAL")) {
            reader = new TridonicDeviceReader(this);
        } else {
            reader = null;
        }

        return reader;
    }

    public String getTagString() {
        if (this.tagString == null && this.tags != null) {
            // An empty list yields null, not an empty string.
            this.tagString = this.tags.isEmpty() ? null : String.join(":", this.tags);
        }

        return this.tagString;
    }

    @Override
    public String toString() {
        Unit unit = this.getUnit();
        if (unit != null && unit.context != null) {
            return String.format(Locale.US, "DALIDevice #%d (%s) on unit @%d:%s", this.address,
                this.getSerialLabel(), unit.deviceId, unit.context.name);
        } else {
            return String.format(Locale.US, "DALIDevice #%d (%s)", this.address,
                this.getSerialLabel());
        }
    }

    public final int getStatusCode() {
        // Only the first status byte counts; 255 means none is known, which statusToString shows
        // as N/A.
        return (status == null || status.length == 0) ? 255 : (int) status[0] & 0xFF;
    }

    /**
     * Unknown groups (-1) read as an empty mask.
     */
    public final int getGroupMask() {
        // ATTRIB_GROUPS
        return this.groups < 0 ? 0 : this.groups & 0xFFFF;
    }

    public String getGroupsLabel() {
        // ATTRIB_GROUPS
        if (this.groups < 0) {
            return "?";
        } else if (this.groups == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder(60);

        // Bit i set means membership of group i, so 0x0005 gives "G0, G2".
        for (int m = this.groups, i = 0; m > 0; m >>= 1, ++i) {
            if ((m & 1) != 0) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append("G").append(i);
            }
        }

        return sb.toString();
    }


    /**
     * Builds the display name from ODM, model and tags. Gateway devices show their target,
     * devices of a virtual node show the host unit in front.
     */
    public String getDisplayName() {
        String odm = UiUtils.cleanName(getOdm());
        String model = UiUtils.cleanName(this.model);

        String dginfo = null;
        int hostUnitId = 0;
        String name;

        final Unit unit = this.getUnit();
        final Fixture mode = unit != null ? unit.mode : null;
        final boolean isDaliMode = mode != null && mode.isDaliDevice();

        // When the unit runs a DALI device mode, a virtual node with this address names its host
        // unit, shown as [name], or as [-] when the host has no name.
        if (isDaliMode && unit.getNodeController() != null) {
            for (Object item : unit.getNodeController().nodes.values()) {
                NodeState vnode = (NodeState) item;
                if (vnode.daliAddress == this.address) {
                    hostUnitId = vnode.unitId;
                    Unit hostUnit = unit.context.findUnitById(hostUnitId);
                    dginfo = ErrorLog.concat("[",
                        hostUnit != null && !TextUtils.isEmpty(hostUnit.name()) ? hostUnit.name() : "-", "]");

                    break;
                }
            }
        }

        byte[] data = memoryBank0;

        // Bank 0 longer than 20 bytes is checked for one of the two GTINs listed, and only those
        // decode a target from the serial.
        if (data != null && data.length > 20) {
            long gtin = UiUtils.readUnsigned(data, GTIN_OFFSET, 6);

            if (gtin == 222487895867392L || gtin == 6430082060120L) {
                long serial     = UiUtils.readUnsigned(data, 11, 8);
                // Byte 16 lies inside the serial and gives the target's unit, group or scene ID.
                int  dgwId      = data[16] & 0xFF;

                Network2 context = unit != null ? unit.context : null;
                // Target names are looked up only for a gateway-mode unit that has a network
                // context.
                final boolean noTargetDisplay = context == null || mode == null || !mode.isGateway();

                String targetObjectName = null;

                // Target type is held in the top 16 bits of the serial
                switch ((int) (serial >> 48 & 0xFFFF) - 0xCA5A) {
                    // For a unit target in DALI device mode, the host unit found above is used;
                    // otherwise the ID from byte 16 is used. The target's name, address label, IDs
                    // and group are also stored as attributes.
                    case 0:
                        name = "Unit";
                        if (noTargetDisplay) {
                            targetObjectName = null;
                        } else {
                            if (!isDaliMode) {
                                hostUnitId = dgwId;
                            }
                            Unit targetUnit = context.findUnitById(hostUnitId);
                            if (targetUnit != null) {
                                targetObjectName = targetUnit.name();

                                this.putAttribute(targetObjectName, "unitName");

                                Integer vhost = targetUnit.getIntSetting("vnode.host", null);
                                String vhostLabel = null;

                                if (vhost != null) {
                                    try {
                                        // A missing host unit or node controller throws here and
                                        // is only logged, which leaves the unit address as the
                                        // label below.
                                        NodeState state = targetUnit.context.findUnitById(vhost).getNodeController().getNode(targetUnit);

                                        vhostLabel = String.format(Locale.US, "Unit %d DALI %s @%d",
                                            state.unitId, state.addressLabel(), vhost);

                                    } catch (NullPointerException err) {
                                        DeviceLog.warn("Invalid vnode.host=" + vhost + " reference on " + targetUnit);
                                    }
                                }

                                if (vhostLabel == null) {
                                    vhostLabel = targetUnit.address != null ? targetUnit.address.toString() : "";
                                }

                                this.putAttribute(vhostLabel, "unitAddress");
                                this.putAttribute(hostUnitId, "unitID");
                                this.putAttribute(targetUnit.groupId, "unitGroupID");

                                Cell targetGroup = context.findGroupById(targetUnit.groupId);

                                this.putAttribute(targetGroup != null ? targetGroup.name : "", "unitGroup");
                            } else {
                                targetObjectName = null;
                            }
                        }
                        break;
                    case 1:
                        name = "Group";
                        if (noTargetDisplay) {
                            targetObjectName = null;
                        } else {
                            Cell targetGroup = context.findGroupById(dgwId);
                            targetObjectName = targetGroup != null ? targetGroup.name : "";
                        }
                        break;
                    case 2:
                        name = "Scene";
                        if (noTargetDisplay) {
                            targetObjectName = null;
                        } else {
                            Scene targetScene = context.findScene(dgwId);
                            targetObjectName = targetScene != null ? targetScene.name : "";
                        }
                        break;
                    case 3:
                        name = "Network";
                        break;
                    default:
                        // Unknown target types leave name null and fall through to the ODM and
                        // model naming below.
                        name = null;
                }

                if (!TextUtils.isEmpty(name)) {
                    if (hasTag("1")) {
                        name = StringFormat.prefix("EM: ", name);
                    }

                    if (dginfo != null) {
                        // With a virtual node host, the host label and the gateway ID are shown
                        // instead of the target; otherwise the result reads like "[DGW] ➜ Group[3]
                        // name".
                        return String.format(Locale.US, "%s \u279c [DGW: %d]", dginfo, dgwId);
                    } else {
                        return String.format(Locale.US, "[DGW] \u279c %s[%d] %s",
                            name, dgwId, targetObjectName != null ? targetObjectName : "");
                    }
                }
            }
        }

        // ODM is put in front unless the model already contains it
        if (odm != null && model != null
                && !model.toLowerCase(Locale.US).contains(odm.toLowerCase(Locale.US))) {
            name = StringFormat.join(odm, " ", model);
        } else {
            name = null;
        }

        // Fallbacks in order: model alone, then ODM alone, then DT followed by the tag string (for
        // example DT6:DEXAL) passed through cleanName.
        if (name == null) {
            name = model;
        }

        if (name == null) {
            name = odm;
        }

        if (name == null) {
            final String tags = getTagString();

            name = tags != null
                ? UiUtils.cleanName("DT".concat(tags))
                : null;
        }

        // The virtual node label is put in front of whatever name was found, or stands alone when
        // none was found.
        if (name == null) {
            return dginfo != null ? dginfo : "";
        } else if (dginfo != null) {
            return StringFormat.join(dginfo, " \u279c ", name);
        } else {
            return name;
        }
    }

    public String getOdm() {
        Object attrib = getAttribute("ODM");

        // An ODM attribute that is not a string is treated as absent.
        return attrib instanceof String ? (String) attrib : null;
    }
}
