/*
 * Single Consumer whose action is chosen by kind, with first and second holding the inputs that
 * action needs. Kind 0 fills a list with scene items for a scene edit page, kind 1 moves a device
 * record from the first state to the second, and the other kinds submit a task carrying the list
 * to a scan or listener session, along with a Boolean or the current discovery-time text.
 */
package veldenia.ambi.pages;

import app.actions.TaskRunner;
import app.base.ComponentBase;
import app.device.DeviceRecord;
import app.device.DeviceState;
import app.check.ListItem;
import app.ui.listeners2.SceneItemFactory;
import app.recyclerview.SpacingItemDecoration;
import app.device.sync.ListenerSession;
import app.device.sync.ScanSession;
import app.device.sync.ViewUpdateTask;
import app.vnode.NodeController;

import veldenia.ambi.ui.Casa;

import java.util.List;
import java.util.function.Consumer;

public final class ResultConsumer implements Consumer {
    public final int kind;
    public final Object second;
    public final Object first;

    /**
     * Owner becomes first and items second; the types they must have depend on kind.
     */
    public ResultConsumer(Object owner, List items, int kind) {
        this.kind = kind;
        this.first = owner;
        this.second = items;
    }

    // kind 1: turns OLD_DEVICE records into OFFLINE
    public ResultConsumer() {
        this.kind = 1;
        this.first = DeviceState.OLD_DEVICE;
        this.second = DeviceState.OFFLINE;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0: // SceneItemFactory
                SceneItemFactory sceneListFactory = (SceneItemFactory) obj;
                int i = 0;
                while (true) {
                    SceneEditPage sceneEditPage = (SceneEditPage) this.first;
                    // Exactly 20 items, indexed 0 to 19, are built against the page's scene holder
                    // and appended to the list.
                    if (i >= 20) return;
                    ListItem sceneItem = sceneListFactory.createSceneItem((Casa) sceneEditPage.requireActivity(), ((Casa) sceneEditPage.requireActivity()).domain.getSelectedVendor(), sceneEditPage.sceneHolder, i, new SpacingItemDecoration(), new PhotoPickerCallback(sceneEditPage, 3));
                    ((List) this.second).add(sceneItem);
                    i++;
                }
            case 1: // DeviceRecord
                DeviceRecord controlRule = (DeviceRecord) obj;
                // Identity comparison on the enum: records in any other state are left unchanged.
                if (controlRule.state == (DeviceState) this.first) {
                    controlRule.state = (DeviceState) this.second;
                }
                return;
            case 2: // Boolean
                Boolean flag = (Boolean) obj;
                ComponentBase scanSession = (ScanSession) this.first;
                scanSession.submitTask(new TaskRunner(scanSession, (List) this.second, flag, 8));
                return;
            default: // Boolean
                Boolean value = (Boolean) obj;
                ListenerSession listenerSession = (ListenerSession) this.first;
                // The discovery-time text is read when the value arrives, not when the consumer is
                // built.
                String discoveryTimeText = listenerSession.hub.controller.getDiscoveryTimeText();
                listenerSession.submitTask(new ViewUpdateTask(listenerSession, (List) this.second, discoveryTimeText, 1));
        }
    }
}
