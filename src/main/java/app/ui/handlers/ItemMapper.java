/*
 * Function whose kind picks how an element becomes display data. Hue gateways become gateway
 * items, units become device items, words get their display case, node states become units or
 * DeviceRecord rows, and field arrays become a match flag. source supplies the context each case
 * casts it to, such as a ConnectionState, a network, a view or a session whose hub controller
 * resolves units. The two NodeState-to-record cases build the same row and differ only in the
 * device state.
 */
package app.ui.handlers;


import model.Network2;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.text.TextUtils;

import app.device.sync.DeviceSession;
import app.device.sync.ListenerSession;
import app.heartbeat.DeviceItemHelper;
import app.hue.HueGateway;
import app.log.DisplayUtils;
import app.messaging.MessagingHelper;
import app.model.Unit;
import app.device.DeviceRecord;
import app.device.DeviceState;
import text.StringFormat;
import app.vnode.NodeController;
import app.vnode.NodeState;
import app.vnode.VNodeType;

import veldenia.ambi.core.view.UITextView;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.main.nearby.items.GatewayItem;
import veldenia.ambi.util.UiUtils;

import java.util.Locale;
import java.util.function.Function;

public final class ItemMapper implements Function {

    public final Object source;
    public final int kind;

    /**
     * mode picks the case in apply; source is cast to whatever that case needs.
     */
    public ItemMapper(int mode, Object source) {
        kind = mode;
        this.source = source;
    }

    @Override
    public final Object apply(Object object) {
        switch (kind) {
            case 0: {
                HueGateway gw = (HueGateway) object;
                ConnectionState state = (ConnectionState) this.source;
                Domain domain = (Domain) state.domain;
                Casa host = domain.casa;
                domain.getSelectedVendor();
                String mac = gw.mac;
                int icon;
                // A gateway that has failed at least once gets a different icon resource.
                if (gw.failCount > 0)
                    icon = 2131230996;
                else
                    icon = 2131231131;
                byte[] table = UiUtils.byteTable;
                Bitmap bitmap = BitmapFactory.decodeResource(host.getResources(), icon);
                LightingColorFilter filter = DisplayUtils.getColorFilter();
                int color = host.getResources().getColor(2131100555, null);
                Network2 network = gw.network;
                String networkName;
                // A gateway with no network shows a string resource as its name and uses a
                // separate color.
                if (network == null) {
                    networkName = UiUtils.getString(host, 2131820986);
                } else {
                    networkName = network.name;
                }
                final int networkColor;
                if (gw.network == null)
                    networkColor = host.getResources().getColor(2131099828, null);
                else
                    networkColor = host.getResources().getColor(2131099690, null);

                return new GatewayItem(mac, gw, bitmap, filter, gw.mac, color, networkName, networkColor);
            }

            case 1: {
                Unit unit = (Unit) object;
                MessagingHelper helper = (MessagingHelper) this.source;
                Casa host = ((Domain) helper.first).casa;

                // A missing or disabled device is passed as null, so the helper receives only the
                // unit.
                if (unit.device == null || !unit.device.isEnabled())
                    return DeviceItemHelper.createDeviceItem(host, unit, null);
                else
                    return DeviceItemHelper.createDeviceItem(host, unit, unit.device);
            }

            case 2: {
                String word = (String) object;
                UITextView view = (UITextView) this.source;
                // Words not in the view's list are lowercased with Locale.ROOT, avoiding
                // locale-specific case rules; e.g. Hello becomes hello, while a listed word keeps
                // its case.
                if (!view.words.contains(word)) {
                    return word.toLowerCase(Locale.ROOT);
                }
                return word;
            }

            case 3: {
                NodeState node = (NodeState) object;
                int unitId = node.unitId;
                Network2 network = (Network2) this.source;
                // Looks up the unit with the node's unit id in the network held as source.
                return network.findUnitById(unitId);
            }

            case 4: {
                String[] fields = (String[]) object;
                // Returns a Boolean that is true when the third field equals source; the array
                // needs at least three entries, and TextUtils.equals treats two nulls as equal.
                return TextUtils.equals(fields[2], (String) this.source);
            }

            case 5: {
                NodeState node = (NodeState) object;
                DeviceSession session = (DeviceSession) this.source;
                // Rows built here always carry OLD_DEVICE, whatever the unit's online state.
                DeviceState state = DeviceState.OLD_DEVICE;
                int daliAddress = node.daliAddress;
                int unitId = node.unitId;
                NodeController controller = session.hub.controller;
                Unit unit;
                // Without a network in the controller, the node is treated as having no unit.
                if (controller.getNetwork() != null) {
                    unit = controller.getNetwork().findUnitById(unitId);
                } else {
                    unit = null;
                }

                long serial = node.daliSerial;
                long gtin = node.daliGtin;
                int unitNumber = node.unitId;
                Bitmap icon = unit != null ? unit.getIcon() : null;
                String name = unit != null ? unit.name() : "";
                String label = "-";
                VNodeType type;
                // With no unit, the row shows an empty name, no icon, the label - and the
                // undefined type, so the description reads [-] followed by two spaces and the
                // undefined type's label.
                if (unit != null) {
                    label = node.addressLabel();
                    type = node.type;
                } else {
                    type = VNodeType.VNodeType_Undefined;
                }

                Locale locale = Locale.US;
                String description = StringFormat.concat("[", label, "]  ", NodeState.typeLabel(type));

                return new DeviceRecord(daliAddress, serial, gtin, unitNumber, icon, name, description, state);
            }

            default: {
                NodeState node = (NodeState) object;
                ListenerSession session = (ListenerSession) this.source;
                int unitId = node.unitId;
                NodeController controller = session.hub.controller;
                Unit unit;
                if (controller.getNetwork() != null) {
                    unit = controller.getNetwork().findUnitById(unitId);
                } else {
                    unit = null;
                }

                int daliAddress = node.daliAddress;
                long serial = node.daliSerial;
                long gtin = node.daliGtin;
                int unitNumber = node.unitId;
                Bitmap icon = unit != null ? unit.getIcon() : null;
                String name = unit != null ? unit.name() : "";
                String label = "-";
                VNodeType type;
                if (unit != null) {
                    label = node.addressLabel();
                    type = node.type;
                } else {
                    type = VNodeType.VNodeType_Undefined;
                }

                Locale locale = Locale.US;
                String description = StringFormat.concat("[", label, "]  ", NodeState.typeLabel(type));
                // Unlike mode 5, the state is ONLINE only when the unit exists and is online;
                // otherwise it is OLD_DEVICE.
                DeviceState state = unit != null && unit.online ? DeviceState.ONLINE : DeviceState.OLD_DEVICE;

                return new DeviceRecord(daliAddress, serial, gtin, unitNumber, icon, name, description, state);
            }
        }
    }
}
