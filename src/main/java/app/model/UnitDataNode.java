/*
 * Per-unit record that adds optional DALI bus, DALI gateway and energy children to the base record
 * fields. fromJson creates each child lazily when its section is present and updates it in place.
 * toJsonObject writes the children back together with the unit's name, address and fixture
 * details, and setDirty passes the dirty flag to every child that exists. isActive tells whether
 * anything still holds a dirty flag, and reset drops the bus and energy data, then reads an empty
 * object.
 */
package app.model;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.dali.DaliBus;
import app.dali.DaliDevice;
import app.dali.DaliGateway;
import app.log.DeviceLog;

public final class UnitDataNode extends BaseRecord {
    public DaliBus dali;
    public DaliGateway daliGateway;
    public EnergyNode energy;
    public final UnitDetails owner;

    /**
     * The identifier is the unit address in hex, or an empty string when the unit has no address.
     */
    public UnitDataNode(UnitDetails owner) {
        super(((owner.unit.address != null) ? owner.unit.address.toHexString() : ""));
        this.owner = owner;
    }

    @Override
    public final JSONObject toJsonObject() {
        // Starts from the base export; any JSONException below is logged, and whatever was written
        // up to that point is returned.
        JSONObject export = super.toJsonObject();
        try {
            if (dali != null) {
                export.put("DALI", dali.toJsonObject());
            }
            if (daliGateway != null) {
                export.put("DALIGW", daliGateway.toJson());
            }
            if (energy != null) {
                export.put("energy", energy.toJsonObject());
            }
            Unit unit = owner.unit;
            export.put("name", unit.name());
            MacAddress address = unit.address;
            if (address != null) {
                export.put("address", address.toHexString());
            }
            Fixture fixture = unit.mode;
            if (fixture != null) {
                // fixture_model and fixture are written together, and only when a model is known;
                // OEM is written for every fixture.
                String model = fixture.model;
                if (model != null) {
                    export.put("fixture_model", model);
                    export.put("fixture", fixture.fixtureId);
                }
                export.put("OEM", fixture.vendor);
            }
        } catch (JSONException e) {
            DeviceLog.error(this + " export: " + e, e);
        }
        return export;
    }

    @Override
    public final void fromJson(JSONObject options) {
        JSONObject bus;
        JSONObject jsonObject = null;
        super.fromJson(options);
        if (options != null) {
            bus = options.optJSONObject("DALI");
        } else {
            bus = null;
        }
        UnitDetails owner = this.owner;
        if (bus != null) {
            DaliBus dali2 = this.dali;
            if (dali2 == null) {
                dali2 = new DaliBus(owner);
                this.dali = dali2;
            }
            dali2.fromJson(bus);
        }

        JSONObject jsonObject2;
        if (options != null) {
            jsonObject2 = options.optJSONObject("energy");
        } else {
            jsonObject2 = null;
        }
        if (jsonObject2 != null) {
            EnergyNode energy2 = this.energy;
            if (energy2 == null) {
                energy2 = new EnergyNode("energy");
                this.energy = energy2;
            }
            if (energy2 != null) {
                energy2.fromJson(jsonObject2);
            }
        }
        if (options != null) {
            jsonObject = options.optJSONObject("DALIGW");
        }
        if (jsonObject != null) {
            DaliGateway daliGateway2 = this.daliGateway;
            if (daliGateway2 == null) {
                daliGateway2 = new DaliGateway(owner);
                this.daliGateway = daliGateway2;
            }
            daliGateway2.fromJson(jsonObject);
        }
    }

    @Override
    public final void setDirty(boolean dirty) {
        super.setDirty(dirty);
        DaliBus dali_device_count = this.dali;
        if (dali_device_count != null) {
            dali_device_count.setDirty(dirty);
        }
        if (daliGateway != null) {
            daliGateway.setDirty(dirty);
        }
        if (energy != null) {
            energy.setDirty(dirty);
        }
    }

    /**
     * True when this node, the bus, a qualifying bus device, the gateway or the energy record is
     * dirty. The gateway and energy checks appear in both branches, so they run whether or not a
     * bus exists.
     */
    public final boolean isActive() {
        if (dirty) {
            return true;
        }
        DaliBus bus = this.dali;
        if (bus != null) {
            if (bus.dirty) {
                return true;
            }
            // only devices with a known serial or GTIN count
            for (DaliDevice device : bus.snapshotDevices()) {
                // A dirty device with serial 0 and GTIN 0 is ignored; a dirty device with serial 0
                // and a nonzero GTIN counts.
                if ((device.getSerial() != 0 || device.getGtin() != 0) && device.dirty) {
                    return true;
                }
            }
            if (daliGateway != null && daliGateway.dirty) {
                return true;
            }
            if (energy != null && energy.dirty) {
                return true;
            }
            return false;
        }
        if (daliGateway != null && daliGateway.dirty) {
            return true;
        }
        if (energy != null && energy.dirty) {
            return true;
        }
        return false;
    }

    /**
     * Resets and drops the bus, then clears the energy attributes and marks them dirty before
     * dropping that record. Last it runs fromJson on an empty object, which recreates no child;
     * the gateway is kept.
     */
    public final void reset() {
        DaliBus dali2 = this.dali;
        if (dali2 != null) {
            dali2.reset();
            this.dali = null;
        }
        EnergyNode energy2 = this.energy;
        if (energy2 != null) {
            energy2.attributes.clear();
            energy2.setDirty(true);
            this.energy = null;
        }
        fromJson(new JSONObject());
    }

    /** After a fixture change nothing read for the old fixture holds: drops it as reset() does. */
    public final void invalidate() {
        reset();
    }
}
