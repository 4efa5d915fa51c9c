/*
 * Function whose kind picks the mapping: mode 0 turns a Device into a list item for a
 * ConnectionState, and other modes register a DALI device as a new node in a hub's controller.
 */
package app.ui.handlers;

import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import app.dali.DaliDevice;
import app.device.Device;
import app.hub.Hub;
import app.devices.items.DeviceItemFactory;
import app.model.Unit;
import app.model.MacAddress;
import app.vnode.NodeController;
import app.vnode.VNodeConfig;

import java.util.Objects;
import java.util.function.Function;

public final class DomainMapper implements Function {

    public final Object domain;
    public final Object item;
    public final int kind;

    public DomainMapper(Object obj2, int i, Object obj) {
        kind = i;
        domain = obj2;
        item = obj;
    }

    @Override
    public final Object apply(Object object) {
        switch (kind) {
            case 0: {
                Device device = (Device) object;
                ConnectionState state = (ConnectionState) domain;
                MacAddress selectedAddress = (MacAddress) state.pendingItems;
                MacAddress deviceAddress = device.getAddress2();
                byte[] table = UiUtils.byteTable;
                // Selection is an address match against the MacAddress held in the state's
                // pendingItems; Objects.equals treats two null addresses as equal.
                boolean selected = Objects.equals(selectedAddress, deviceAddress);
                Domain model = (Domain) state.domain;
                Casa casa = model.casa;
                boolean unitIgnored = model.isUnitIgnored(device);
                boolean closing = model.closing;
                boolean showUpdates = model.showFWUpdateEnabled;
                return DeviceItemFactory.createDeviceItem(casa, device, (Unit) item, null, selected, unitIgnored,
                        closing, showUpdates);
            }

            default: {
                DaliDevice dali = (DaliDevice) object;
                Hub page = (Hub) domain;
                NodeController controller = page.controller;
                VNodeConfig config = (VNodeConfig) item;
                // Creates a node of the config's type and adds it with the config and the DALI
                // device; the controller's result is what the mapping returns.
                return controller.addNode(config, controller.createVNode(config.type), dali);
            }
        }
    }
}
