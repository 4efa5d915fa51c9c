/*
 * Routes one boolean completion, delivered through DoneCallback.onDone, to one of fourteen actions
 * picked by the kind code given at construction. target holds the object that action works on.
 * Each kind casts target to one fixed type, so a caller must pair the code with an object of that
 * type or the cast fails when onDone runs. Most kinds act only when success is true, but kinds 5,
 * 7 and 9 and the default branch run whatever the flag.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.content.Intent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.core.content.FileProvider;

import app.bluetooth.commands.NetworkConfiguration;
import app.bluetooth.gatt.DoneCallback;
import app.bluetooth.gatt.FirmwareUpdater;
import app.log.DeviceLog;
import app.log.SoftInputDialogFragment;
import app.model.FirmwareGrade;
import app.model.Unit;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import veldenia.ambi.pages.DialogActionHandler;
import types.ControlTypes;

public final class ActionCallback2 implements DoneCallback {
    /**
     * Selects the branch in onDone: 0 to 12 have their own cases, and any other value falls to the
     * default branch, which treats target as an UpdatePage.
     */
    public final int kind;
    /**
     * The object acted upon; its required type depends on kind, e.g. kind 1 needs a Unit and kind
     * 6 a Runnable.
     */
    public final Object target;

    public ActionCallback2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDone(boolean success) {
        Object delegate = this.target;
        switch (this.kind) {
            case 0: {
                PhotoGalleryPage page = (PhotoGalleryPage) delegate;
                if (success) {
                    // The new file is kept on page.photoFile and only its FileProvider content URI
                    // goes into the intent as the output extra. The authority is the package name
                    // plus ".fileprovider"; getUriForFile throws if no provider with that
                    // authority is declared.
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    page.photoFile = UiUtils.createImageFile((Casa) page.requireActivity());
                    intent.putExtra("output", FileProvider.getUriForFile((Casa) page.requireActivity(), ((Casa) page.requireActivity()).getPackageName() + ".fileprovider", page.photoFile));
                    page.captureLauncher.launch(intent);
                }
                return;
            }
            case 1:
                if (success) {
                    ((Unit) delegate).delete();
                }
                return;
            case 2: {
                FixtureListPage page = (FixtureListPage) delegate;
                if (success) {
                    // Open the settings page for the gateway kind (listMode, read from the network on start)
                    int controlType = ControlTypes.fromType(page.listMode);
                    if (controlType == 0) {
                        ((GatewaySettingsPage2) UI.openPage((Casa) page.requireActivity(), "GatewaySelectionPage",
                                GatewaySettingsPage2.class, true, true, page.parentScreen, null, null))
                                .gatewayState = page.gatewayState;
                    } else if (controlType == 1 || controlType == 2) {
                        ((TrashConfirmPage) UI.openPage((Casa) page.requireActivity(), "MobileGatewaySettingPage",
                                TrashConfirmPage.class, true, true, page.parentScreen, null, null))
                                .gatewayState = page.gatewayState;
                    } else if (controlType == 3) {
                        ((GatewaySettingsPage) UI.openPage((Casa) page.requireActivity(), "RigadoPage",
                                GatewaySettingsPage.class, true, true, page.parentScreen, null, null))
                                .gatewayState = page.gatewayState;
                    } else if (controlType == 4) {
                        ((GatewayDetailPage) UI.openPage((Casa) page.requireActivity(), "VeldeniaGatewayPage",
                                GatewayDetailPage.class, true, true, page.parentScreen, null, null))
                                .gatewayState = page.gatewayState;
                    }
                }
                return;
            }
            case 3: {
                BaseUnitPage page = (BaseUnitPage) delegate;
                if (success) {
                    page.setMode(3);
                }
                return;
            }
            case 4: {
                MorePage page = (MorePage) delegate;
                if (success) {
                    // The settings page opens even when page.fixture is null; it is then left
                    // without a network, canManage or brightness.
                    UnitSettingsPage unitSettings = (UnitSettingsPage) page.openPage(UnitSettingsPage.class, null);
                    Network2 fixture = page.fixture;
                    if (fixture != null) {
                        unitSettings.network = fixture;
                        unitSettings.canManage = true;
                        // Brightness comes from a NetworkConfiguration only when capabilities are
                        // enabled. The second constructor argument is 1 for FirmwareGradeExtended
                        // and 0 for every other grade.
                        if (fixture.capabilities.enabled) {
                            NetworkConfiguration configuration;
                            if (fixture.grade == FirmwareGrade.FirmwareGradeExtended) {
                                configuration = new NetworkConfiguration(fixture, 1);
                            } else {
                                configuration = new NetworkConfiguration(fixture, 0);
                            }
                            // loadFactor is read only after rebuild has run on the new
                            // configuration.
                            configuration.rebuild();
                            unitSettings.brightness = configuration.loadFactor;
                        }
                    }
                }
                return;
            }
            // applyNetworkSettings runs whether or not the operation succeeded.
            case 5:
                ((NetworkSettingsPage) delegate).applyNetworkSettings();
                return;
            case 6:
                if (success) {
                    ((Runnable) delegate).run();
                }
                return;
            case 7: {
                DialogActionHandler handler = (DialogActionHandler) delegate;
                // Runs regardless of success. The dialog field is cleared before reset, so a
                // second call finds null and skips both the dismissal and the reset.
                DeviceLog.info(handler + " keyStoreSynced");
                SoftInputDialogFragment fragment = handler.dialog;
                if (fragment != null) {
                    UiUtils.dismissQuietly(fragment);
                    handler.dialog = null;
                    handler.reset();
                }
                return;
            }
            case 8: {
                SceneEditPage page = (SceneEditPage) delegate;
                if (success) {
                    // Same capture flow as kind 0, but the file is kept on page.imageFile and the
                    // intent goes to galleryLauncher.
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    page.imageFile = UiUtils.createImageFile((Casa) page.requireActivity());
                    intent.putExtra("output", FileProvider.getUriForFile((Casa) page.requireActivity(), ((Casa) page.requireActivity()).getPackageName() + ".fileprovider", page.imageFile));
                    page.galleryLauncher.launch(intent);
                }
                return;
            }
            case 9: {
                SwitchListPage page = (SwitchListPage) delegate;
                // Ignores success and removes the observers held on viewModel.status() with the
                // page as owner.
                page.viewModel.status().removeObservers(page);
                return;
            }
            case 10:
                if (success) {
                    ((IdentifyBlinker) delegate).start();
                }
                return;
            case 11: {
                PhotoViewModel model = (PhotoViewModel) delegate;
                if (success) {
                    // Edit mode is set before the help and refresh calls, so both run with it
                    // already enabled.
                    model.inEditMode = true;
                    model.showHelpIfNeeded();
                    model.refreshIfVisible();
                }
                return;
            }
            case 12: {
                GalleryPage page = (GalleryPage) delegate;
                if (success) {
                    // A repeat call with editMode already true neither changes state nor notifies
                    // again.
                    if (!page.editMode) {
                        page.editMode = true;
                        page.notifyUpdate();
                    }
                }
                return;
            }
            default: {
                UpdatePage page = (UpdatePage) delegate;
                // Each icon gets its animation only if none is attached, so repeated calls do not
                // restart a running one; a repeat count of -1 is Animation.INFINITE, so it loops.
                if (page.iconLeft.getAnimation() == null) {
                    Animation animation = AnimationUtils.loadAnimation((Casa) page.requireActivity(), 2130772019);
                    animation.setRepeatCount(-1);
                    page.iconLeft.startAnimation(animation);
                }
                if (page.iconRight.getAnimation() == null) {
                    Animation animation = AnimationUtils.loadAnimation((Casa) page.requireActivity(), 2130772018);
                    animation.setRepeatCount(-1);
                    page.iconRight.startAnimation(animation);
                }
                FirmwareUpdater updater = page.updateState;
                // The updater holds this page before start is called.
                updater.page = page;
                updater.start();
                return;
            }
        }
    }
}
