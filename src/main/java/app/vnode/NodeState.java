/*
 * Holds one virtual node's entry in a controller's table: the node unit's id (0 once removed),
 * type, DALI address, insertion order and DALI identity data. toJson serialises it for the
 * controller's "vnode.set" setting, while typeLabel and addressLabel turn type and address into
 * short display text.
 */
package app.vnode;

import android.text.TextUtils;

import veldenia.ambi.pages.AddressFormat;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class NodeState {
    public JSONObject json;
    /**
     * 0–63 are usable addresses; 240 is the constructor default for unassigned, and addNode can
     * store 255 when no address was free.
     */
    public int daliAddress;
    public int order;
    public VNodeType type;
    public int unitId;
    public String randomAddress;
    public long daliSerial;
    public long daliGtin;

    public NodeState(int i) {
        this.daliAddress = 240;
        this.randomAddress = null;
        this.unitId = i;
    }

    /**
     * Switches on ordinal, not code; the two agree for the ten defined types, and
     * VNodeType_Undefined (ordinal 10) gets an empty label.
     */
    public static String typeLabel(VNodeType vNodeType) {
        switch (vNodeType.ordinal()) {
            case 0:
                return "DIM";
            case 1:
                return "TW";
            case 2:
                return "XY";
            case 3:
                return "EM";
            case 4:
                return "XY TW";
            case 5:
                return "RGB";
            case 6:
                return "RGB W";
            case 7:
                return "RGBW TW";
            case 8:
                return "RGB WW CW";
            case 9:
                return "RGB TW";
            default:
                return "";
        }
    }

    /**
     * Returns null for a removed node. The same JSONObject is refilled on each call, so a
     * randomAddress put earlier stays even after the field is emptied; type and daliAddress are
     * stored as strings, unit and order as numbers, and JSON errors are ignored.
     */
    public final JSONObject toJson() {
        if (this.unitId == 0) {
            return null;
        }
        if (this.json == null) {
            this.json = new JSONObject();
        }
        try {
            this.json.put("unit", this.unitId);
            this.json.put("type", Integer.toString(this.type.code));
            this.json.put("daliAddress", Integer.toString(this.daliAddress));
            this.json.put("order", this.order);
            this.json.put("daliSerial", Long.toString(this.daliSerial));
            this.json.put("daliGtin", Long.toString(this.daliGtin));
            String str = this.randomAddress;
            if (!TextUtils.isEmpty(str)) {
                this.json.put("randomAddress", str);
            }
        } catch (JSONException unused) {
        }
        return this.json;
    }

    /**
     * Values 0–63 become an "A" label and 128–143 (high nibble 0x80) a "G" label via
     * AddressFormat.concat; 240 shows "A(?)", 255 shows "-", and any other value is hex, so 200
     * gives "xC8".
     */
    public final String addressLabel() {
        int i = this.daliAddress;
        if (i > 63) {
            if ((i & 240) == 128) {
                Locale locale = Locale.US;
                return AddressFormat.concat("G", i);
            } else if (i == 240) {
                return "A(?)";
            } else {
                if (i == 255) {
                    return "-";
                }
                return String.format(Locale.US, "x%02X", new Object[]{Integer.valueOf(i)});
            }
        } else {
            Locale locale3 = Locale.US;
            return AddressFormat.concat("A", i);
        }
    }
}
