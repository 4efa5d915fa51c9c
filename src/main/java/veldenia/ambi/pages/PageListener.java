/*
 * Acts as every listener a LampPage needs (dismiss, scene creation, fixture choice, activity
 * results, item selection and clicks), and each one writes into the page's unit or its UI state.
 * The mode field selects branches only in onResult and onActivityResult; the other methods ignore
 * it. Changes to the unit are followed by markChanged, and the icon is refreshed when the picture
 * changes.
 */
package veldenia.ambi.pages;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.activity.result.ActivityResult;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import app.model.Fixture;
import app.model.MultiStateListener;
import app.model.RoomPhoto;
import app.model.Unit;
import app.hub.Hub;
import app.messaging.MessagingHelper;
import app.vnode.NodeController;
import app.vnode.NodeState;
import app.vnode.NodeUpdateNotifier;
import app.vnode.VNodeType;

import java.io.File;
import java.util.List;

public final class PageListener implements OnDismissCallback, SceneCreateCallback, PageCallback2, androidx.activity.result.ActivityResultCallback, ItemsListener, View.OnClickListener {
    public final LampPage page;
    public final int mode;

    public PageListener(LampPage lampPage, int i) {
        this.mode = i;
        this.page = lampPage;
    }

    /**
     * The device number applies only if it is positive and differs from the controller's
     * scanCount, and it is stored only in the range 1 to 254. For example, 300 marks the unit
     * changed without storing it, while 0 or a negative value is ignored. Batch and timestamp are
     * each stored only when positive.
     */
    public void onLicenseInfo(int deviceNumber, long batch, long timestamp) {
        LampPage lampPage = this.page;
        if (deviceNumber > 0 && lampPage.unit.getNodeController().scanCount != deviceNumber) {
            NodeController nodeController = lampPage.unit.getNodeController();
            if (deviceNumber > 0 && deviceNumber < 255) {
                nodeController.scanCount = deviceNumber;
                nodeController.unit.putSetting(Integer.valueOf(deviceNumber & 255), "license.devn");
            }
            lampPage.unit.markChanged(true, false);
        }
        if (batch > 0) {
            lampPage.unit.putSetting(Long.valueOf(batch), "license.batch");
        }
        if (timestamp > 0) {
            lampPage.unit.putSetting(Long.valueOf(timestamp), "license.ts");
        } else {
            lampPage.getClass();
        }
    }

    @Override
    public void onDismiss() {
        LampPage lampPage = this.page;
        lampPage.selectedModeView = null;
        lampPage.behaviourMenuOpen = false;
        lampPage.longClickedView = null;
        View view = lampPage.getView();
        // The selected button's view is found by its tag before selectedButton is cleared, because
        // the lookup needs that tag; with no view attached, nothing is deselected.
        View findViewWithTag = view != null ? view.findViewWithTag(lampPage.selectedButton) : null;
        if (findViewWithTag != null) {
            findViewWithTag.setSelected(false);
        }
        lampPage.selectedButton = null;
    }

    @Override
    public void onResult(Fixture fixture) {
        // Mode 2 clears the unit's profile and then applies the fixture through setTemplateMode.
        switch (mode) {
            case 2:
                LampPage lampPage = this.page;
                lampPage.unit.setProfile(null);
                lampPage.unit.setTemplateMode(fixture);
                return;
            default:
                LampPage lampPage2 = this.page;
                if (lampPage2.unit.getVirtualNodeHost() != null) {
                    NodeController virtualNodeHost = lampPage2.unit.getVirtualNodeHost();
                    Unit unit = lampPage2.unit;
                    virtualNodeHost.getClass();
                    // Other modes act only when the unit has a virtual node host, the fixture is a
                    // legacy unit, the host knows the unit's node and the fixture maps to a
                    // defined VNodeType; if any check fails, the method returns without changes.
                    if (fixture != null && fixture.isLegacyUnit()) {
                        NodeState node = virtualNodeHost.getNode(unit);
                        if (node != null) {
                            VNodeType typeFromModel = NodeController.typeFromModel(fixture);
                            if (typeFromModel != VNodeType.VNodeType_Undefined) {
                                node.type = typeFromModel;
                                MultiStateListener.applyStateChange(unit, unit.mode, fixture);
                                // The node type and unit state are updated locally before the
                                // export starts with a NodeUpdateNotifier for this unit, node and
                                // fixture.
                                virtualNodeHost.exportToDevice(new NodeUpdateNotifier(virtualNodeHost, unit, node, fixture));
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public void onActivityResult(Object obj) {
        LampPage lampPage = this.page;
        switch (this.mode) {
            case 3:
                ActivityResult activityResult = (ActivityResult) obj;
                lampPage.getClass();
                // -1 is Activity.RESULT_OK; any other result leaves templateFile in place.
                if (activityResult.getResultCode() == -1) {
                    File file = lampPage.templateFile;
                    Bitmap bitmap = UiUtils.loadBitmap(file != null ? file.getAbsolutePath() : null, file, 200, true);
                    if (bitmap != null) {
                        RoomPhoto photo = lampPage.unit.context.createRoomPhoto();
                        photo.setPhoto(bitmap);
                        lampPage.unit.context.addRoomPhoto(photo, true);
                        lampPage.unit.setProfile(photo);
                        lampPage.refreshIcon();
                        // The temporary file is deleted and forgotten only after a bitmap was
                        // loaded from it; if loading fails, the file is kept.
                        UiUtils.deleteFile(lampPage.templateFile);
                        lampPage.templateFile = null;
                        return;
                    }
                    return;
                }
                return;
            default:
                // Other modes treat obj as a Uri; a null bitmap leaves the profile unchanged.
                Bitmap picked = UiUtils.loadBitmapFromUri((Casa) lampPage.requireActivity(), (Uri) obj, 200, true);
                if (picked != null) {
                    RoomPhoto photo2 = lampPage.unit.context.createRoomPhoto();
                    photo2.setPhoto(picked);
                    lampPage.unit.context.addRoomPhoto(photo2, true);
                    lampPage.unit.setProfile(photo2);
                    lampPage.refreshIcon();
                    return;
                }
                return;
        }
    }

    @Override
    public void onItemsChanged(Casa casa, List list) {
        LampPage lampPage = this.page;
        if (list != null) {
            lampPage.getClass();
            if (!list.isEmpty()) {
                Unit unit = lampPage.unit;
                Unit selected = (Unit) list.get(0);
                // The first item becomes the linked sensor, stored by deviceId or as 0 when that
                // item is null, and the unit is marked changed only when the link differs.
                if (selected == null && unit.linkedSensor > 0 || unit.getLinkedSensor() != selected) {
                    unit.linkedSensor = selected != null ? selected.deviceId : 0;
                    unit.markChanged(true, true);
                }
                return;
            }
        }
        // A null or empty list removes any linked sensor.
        Unit unit2 = lampPage.unit;
        if (unit2.linkedSensor > 0 || unit2.getLinkedSensor() != null) {
            unit2.linkedSensor = 0;
            unit2.markChanged(true, true);
        }
    }

    /**
     * Mode 8, the button of the virtual node header: opens the virtual node page of this node
     * controller, with its model running the DALI sessions on the controller's hub.
     */
    @Override
    public void onClick(View view) {
        LampPage lampPage = this.page;
        NodeController controller = lampPage.virtualNodeGroup;
        // Without a virtual node group, nothing opens.
        if (controller == null) {
            return;
        }
        Casa casa = (Casa) lampPage.requireActivity();
        VirtualNodesPage page = (VirtualNodesPage) UI.openPage(casa, "VirtualNodesPage", VirtualNodesPage.class, true, true, lampPage.parentScreen, null, null);
        // The view model is set on the page object returned by openPage, after the page has been
        // opened.
        page.viewModel = new MessagingHelper(casa.domain.scheduler, casa.domain.handler2, new Hub(controller));
    }

    @Override
    public void onSceneCreated(int i, Casa casa) {
        LampPage lampPage = this.page;
        Unit unit = lampPage.unit;
        // seconds to minutes
        int minutes = i / 60;
        // Integer division truncates, so 90 seconds becomes 1 minute and 59 becomes 0. The unit is
        // marked changed only when the minute value differs, while manual control is updated every
        // time.
        if (minutes != unit.timeout) {
            unit.timeout = minutes;
            unit.markChanged(true, false);
        }
        lampPage.updateManualControl();
    }
}
