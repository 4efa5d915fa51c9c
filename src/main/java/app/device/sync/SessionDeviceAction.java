package app.device.sync;

import java.util.function.Consumer;

import app.device.DeviceRecord;
import app.hub.Hub;
import app.log.DeviceLog;
import app.ui.handlers.DomainMapper;
import app.vnode.NodeController;
import app.vnode.VNodeConfig;

/**
 * Applies one record of a confirmed virtual node list to the session's node controller. Kind 0
 * drops the node of a removed record (its unit stays, detached from the host); kind 1 adds a node
 * for a new record, from the DALI device with its serial and the node settings that the run
 * cached under that serial.
 */
public final class SessionDeviceAction implements Consumer {
    public final ListenerSession session;
    public final int kind;

    public SessionDeviceAction(ListenerSession session, int kind) {
        this.session = session;
        this.kind = kind;
    }

    @Override
    public final void accept(Object item) {
        DeviceRecord record = (DeviceRecord) item;
        Hub hub = this.session.hub;
        NodeController controller = hub.controller;
        switch (this.kind) {
            case 0:
                controller.removeNode(record.unitNumber, false);
                // As removeAllNodes does, the host's node table is saved after the removal.
                if (controller.unit != null) {
                    controller.exportNodes(controller.unit.settings);
                    controller.unit.markChanged(true, true);
                }
                return;
            case 1: {
                VNodeConfig config = (VNodeConfig) hub.cache.get(record.serial);
                if (config == null) {
                    DeviceLog.info("no node settings read for " + record);
                    return;
                }
                // The node unit is made from its type's fixture (NodeController.createVNode): this
                // run, a worker thread, waits for the cloud's profile of the fixture first.
                app.model.Fixture fixture = controller.getNetwork().domain.getFixture(config.type.code + 100);
                try {
                    for (int i = 0; i < 100 && fixture.model == null && fixture.status == app.model.FixtureStatus.FixtureStatusLoading; i++) {
                        Thread.sleep(50);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                hub.findDevice(record.serial).map(new DomainMapper(hub, 1, config));
                return;
            }
            default:
                throw new IllegalStateException("no session device action of kind " + this.kind);
        }
    }
}
