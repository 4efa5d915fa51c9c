package veldenia.ambi.pages;

import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.cloud.network.ConfirmCallback;
import app.cloud.network.ResultCallback;
import app.device.Device;
import app.dispatch2.IntActionTask;
import app.log.DeviceLog;
import app.model.ControllerStatus;
import app.model.ParameterOption;
import app.recyclerview.ViewBinder;
import app.window.InsetsHolder;
import app.window.InsetsListener;
import com.google.android.gms.internal.measurement.P1_2;
import model.Network2;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.base.items.RadioButtonItem;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A callback whose kind, fixed at construction, picks the page it serves and what target holds:
 * <ul>
 * <li>1: the tab titles of a TabbedPagerFragment;</li>
 * <li>2: the result of a role change on the UserListPage;</li>
 * <li>3: the start of a FirmwareUpgradePage's upgrade, once the cloud can be reached;</li>
 * <li>4: the scan button in the header of a VirtualNodesPage;</li>
 * <li>6, 7: a row of the EnOcean switch pager's tag type and faceplate lists;</li>
 * <li>8, 9: the return from the NFC settings to an NFC reader page;</li>
 * <li>12: the networks a Device may be attached to (those of its firmware grade);</li>
 * <li>14: a click on an option of a RadioOptionPage;</li>
 * <li>15: a network's Rigado gateway, fetched to hand it the network's new key (a P1_2 request:
 * the network and the key);</li>
 * <li>16: the page of a reboot schedule row (held only);</li>
 * <li>17: the closing of the event popup of the ScheduleListPage;</li>
 * <li>18: the dead time picked for a CasaSettingsPage;</li>
 * <li>20: the user reloaded for the SiteListPage;</li>
 * <li>21: the window insets that place a StatusOverlayView above the navigation bar;</li>
 * <li>22: the outcome of pairing on a pairing page, run on the UI thread;</li>
 * <li>23: the closing of the access popup of the UserPrivilegesPage.</li>
 * </ul>
 * Each method acts for the kinds it serves; called for another kind it does nothing.
 */
public final class CallbackAdapter2 implements TabLayoutMediator.TabConfigurationStrategy, ResultCallback,
        ViewBinder, ActivityResultCallback<ActivityResult>, UnitMatcher, OnDismissCallback, SceneCreateCallback,
        ConfirmCallback, InsetsListener {

    public final int kind;
    public final Object target;

    public CallbackAdapter2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /** Kind 1: a tab shows the title of its page. */
    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
        if (this.kind == 1) {
            TabbedPagerFragment fragment = (TabbedPagerFragment) this.target;
            tab.setText(fragment.getPageTitle(fragment.requireContext(), position));
        }
    }

    /**
     * Kind 2: after a role change the role rows are drawn again from the entry, which holds the
     * new role only when the change went through. Kind 20: the site list is built again from the
     * reloaded user. Kind 22: the pairing result goes to the page.
     */
    @Override
    public void onResult(int status, Object data) {
        switch (this.kind) {
            case 2:
            case 20:
                prepareOnUi((BaseScreenFragment) this.target);
                return;
            case 15:
                sendKeyToGateway(status, data);
                return;
            case 22:
                onResult(status);
                return;
            default:
                return;
        }
    }

    /**
     * Kind 15: the gateway's app settings (status 8) take the new key for the network entry they
     * hold and are written back to the gateway; any other answer leaves the gateway as it is.
     */
    private void sendKeyToGateway(int status, Object data) {
        P1_2 request = (P1_2) this.target;
        Network2 network = (Network2) request.p;
        ControllerStatus gateway = status == 8 ? ControllerStatus.fromJson((JSONObject) data) : null;
        if (gateway == null || gateway.appSettings == null) {
            DeviceLog.info(network + " gateway key not sent, status " + status);
            return;
        }
        gateway.appSettings.h = (String) request.r;
        network.domain.casa.rigadoConnector.exportAppSettings(gateway, new ResultCallback() {
            @Override
            public void onResult(int exportStatus, Object exportData) {
                DeviceLog.info(network + " gateway key sent, status " + exportStatus);
            }
        });
    }

    /**
     * Kind 3: with the cloud reachable, the upgrade starts: the action gives way to the progress
     * and the network's fixtures are refreshed first.
     */
    @Override
    public void onConfirm(boolean yes) {
        if (this.kind == 3 && yes) {
            FirmwareUpgradePage page = (FirmwareUpgradePage) this.target;
            page.actionText.setAlpha(0f);
            page.progressBar.setAlpha(1f);
            page.statusText.setAlpha(1f);
            page.refreshFixtures();
        }
    }

    /** Kind 21: the navigation bar's height sets the overlay's bottom margin. */
    @Override
    public InsetsHolder onApplyWindowInsets(View view, InsetsHolder insets) {
        if (this.kind == 21) {
            return StatusOverlayView.applyWindowInsets((StatusOverlayView) this.target, insets);
        }
        return insets;
    }

    /** The page builds its rows again on the UI thread, if it is still shown. */
    private static void prepareOnUi(BaseScreenFragment page) {
        Casa casa = (Casa) page.getActivity();
        if (casa == null) {
            return;
        }
        casa.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (page.isAdded()) {
                    page.onPrepareStart();
                }
            }
        });
    }

    public void deliver(int status, Object data) {
        onResult(status, data);
    }

    /** Kind 22: the pairing page shows the outcome (code) on the UI thread. */
    public void onResult(int code) {
        if (this.kind == 22) {
            Fragment fragment = (Fragment) this.target;
            Casa casa = (Casa) fragment.getActivity();
            if (casa != null) {
                casa.runOnUiThread(new IntActionTask(fragment, code, 4));
            }
        }
    }

    public void onRunOnUi(int code) {
        onResult(code);
    }

    /**
     * Kind 14: the clicked option becomes the selection and is handed to the page's listener.
     * Kind 4: the virtual nodes page's header button cancels the running scan, or asks to start one.
     */
    @Override
    public void bindView(View view, Object item) {
        if (this.kind == 6 || this.kind == 7) {
            // A row of the EnOcean switch pager names a faceplate of the catalogue by its id: kind
            // 6 (FaceplateListPage) takes it as the switch's tag type and moves on; kind 7
            // (FaceplateListPage2) takes it as the switch's faceplate and saves it to the unit.
            FaceplatePagerPage page = (FaceplatePagerPage) this.target;
            viewmodel.PageViewModel model = page.faceplateHolder;
            faceplate.FaceplateKey key = (faceplate.FaceplateKey) java.util.Arrays.stream(faceplate.FaceplateKey.VALUES)
                    .filter(new app.faceplate.FaceplateIdFilter(((veldenia.ambi.ui.main.enocean.items.FaceplateItem) item).index, 0))
                    .findFirst().orElse(faceplate.FaceplateKey.NotSet);
            if (this.kind == 6) {
                model.setTagInfo(new faceplate.TagInfo(key.name));
                page.nextPage();
            } else if (model.unit != null) {
                // Saved on the reader's worker (PageTask3), then the pager closes as its back does.
                PagerFragment pager = (PagerFragment) page.getParentFragment();
                Casa casa = (Casa) page.requireActivity();
                model.faceplateData().setValue(key);
                model.reader.executor.execute(new PageTask3(model.reader, model.unit.mode.fixtureId, model.unit, key, (app.log.Callback) result -> {
                    veldenia.ambi.util.UiUtils.closePage(pager.getView(), casa, pager.parentScreen);
                    casa.getSupportFragmentManager().popBackStack();
                }, 1));
            }
            return;
        }
        if (this.kind == 4) {
            VirtualNodesPage page = (VirtualNodesPage) this.target;
            app.device.sync.DeviceGroup group = page.viewModel.getValue();
            VirtualNodesPage.onPairingResult(page, group != null && group.isActive());
            return;
        }
        if (this.kind == 14) {
            RadioOptionPage page = (RadioOptionPage) this.target;
            RadioButtonItem row = (RadioButtonItem) item;
            for (ParameterOption option : (ArrayList<ParameterOption>) page.options.options) {
                if (java.util.Objects.equals(option.getLabel(), row.title)) {
                    page.selectedOption = option;
                    if (page.selectionListener != null) {
                        page.selectionListener.onOptionSelected(option);
                    }
                    page.refreshIfVisible();
                    return;
                }
            }
        }
    }

    /** Kinds 8 and 9: back from the NFC settings, the page shows the reader's new state. */
    @Override
    public void onActivityResult(ActivityResult result) {
        if (this.kind == 8 || this.kind == 9) {
            ((CasaListPage) this.target).refreshIfVisible();
        }
    }

    /** Kind 12: a network takes the device when it has the device's firmware grade. */
    @Override
    public boolean matches(Network2 network) {
        if (this.kind == 12) {
            return network.grade == ((Device) this.target).getFirmwareGrade();
        }
        return true;
    }

    /**
     * Kind 17: the long-pressed event row is shown unselected again. Kind 23: the long-pressed
     * access entry is let go (an option picked has already taken it).
     */
    @Override
    public void onDismiss() {
        if (this.kind == 17) {
            View view = ((ScheduleListPage) this.target).selectedView;
            if (view != null) {
                view.setSelected(false);
            }
        } else if (this.kind == 23) {
            ((UserPrivilegesPage) this.target).selectedAcl = null;
        }
    }

    /** Kind 18: the picked dead time; the page writes it when its settings are saved. */
    @Override
    public void onSceneCreated(int duration, Casa casa) {
        if (this.kind == 18) {
            ((CasaSettingsPage) this.target).deadTime = duration;
        }
    }
}
