/*
 * Lists the domain's ready networks as inflated cells, optionally narrowed by a UnitMatcher, and
 * lets the user open, refresh, delete or re-authenticate them. init supplies the domain, title and
 * action handler before the page starts. onPrepareStart registers as a domain listener, wires the
 * header buttons and builds the list, and onStop unregisters. Domain callbacks either update one
 * cell's syncing state, drop a cell, or post a PageRefreshTask2 through scheduleRefresh. A manual
 * refresh sets refreshing, which holds back those rebuilds while syncNextNetwork synchronizes the
 * networks one at a time. The flag is cleared once its queue is empty.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.bluetooth.gatt.ResultHandler;
import app.log.DeviceLog;
import app.log.DialogClickListener;
import app.ui.dialog.ShapedDialogBuilder;
import app.model.FirmwareGrade;
import app.model.Fixture;
import app.model.FixtureStatus;
import app.model.KeyRole;
import app.model.NetworkStatus;
import app.model.NetworkType;
import app.model.Vendor;

import veldenia.ambi.R;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class NetworkListPage extends BaseScreenFragment implements View.OnLongClickListener, Refreshable {
    /**
     * Set by init; onPrepareStart dereferences it at once, so init has to be called first.
     */
    public Domain domain;
    /**
     * True unless the activity's selected network exists and is a demo one; combined with no
     * filter, it shows the add button.
     */
    public boolean restricted;

    public String title;
    /**
     * True while a manual refresh walks the networks: scheduleRefresh returns early, and
     * onNetworkDeleted only clears the spinners of loaded networks.
     */
    public boolean refreshing;
    public ActionHandler pageListener;
    /**
     * The cell or header button whose popup is open. Popup option clicks act on its tag, and
     * onResume marks it selected again.
     */
    public View selectedView;
    /**
     * Sorted working list filled by loadNetworks; cells are rebuilt from a copy of it.
     */
    public final ArrayList<Network2> networks = new ArrayList<>();
    /**
     * When set, only matching networks are listed, the add button is hidden, cells get no
     * long-click menu and the help dialog shows a single row.
     */
    public UnitMatcher networkFilter;

    @Override
    public void onPrepareStart() {
        domain.addListener(this);
        Network2 network = ((Casa) requireActivity()).domain.selectedNetwork;
        // A missing selected network counts as restricted, so a null selection can still show the
        // add button.
        this.restricted = network == null || !network.isDemo();
        // Everything below needs the inflated layout; without a view or its first child, no
        // listeners are wired and the list is not built.
        if (getView() != null && ((ViewGroup) getView()).getChildAt(0) != null) {
            View root = ((ViewGroup) getView()).getChildAt(0);
            LinearLayout typeButtons = root.findViewById(R.id.typeButtons);
            LinearLayout cloudButton = root.findViewById(R.id.cloudButton);
            LinearLayout addButton = root.findViewById(R.id.addButton);
            typeButtons.setOnClickListener(this);
            cloudButton.setOnClickListener(this);
            if (this.restricted && this.networkFilter == null) {
                addButton.setOnClickListener(this);
                addButton.setVisibility(View.VISIBLE);
            } else {
                addButton.setVisibility(View.GONE);
            }
            // Reaches the add button's icon two levels down so that it is tinted with the other
            // two header icons.
            View addIcon = ((ViewGroup) addButton.getChildAt(0)).getChildAt(0);
            ((Casa) requireActivity()).ui.applyTintToAll(new View[]{
                    typeButtons.getChildAt(0),
                    cloudButton.getChildAt(0),
                    addIcon}, true, false);

            // Loading has to come before the rebuild, which draws from the freshly filled networks
            // list.
            loadNetworks();
            refreshNetworkList();
        }
    }

    @Override
    public View createChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DeviceLog.debug(this + "onCreateView");
        return inflater.inflate(2131493050, container, false);
    }

    @Override
    public void refresh2() {
        GridHelpDialog dialogFragment = GridHelpDialog.create((Casa) requireActivity(), this.parentScreen);
        LightingColorFilter filter = UiUtils.iconFilter;
        dialogFragment.addIconRow(2131231060, 2131821321, filter);
        if (networkFilter == null) {
            dialogFragment.addIconRow(2131231113, 2131821326, filter);
            dialogFragment.addIconRow(android.R.drawable.ic_delete, 2131821313, null);
            dialogFragment.addIconRow(2131230993, 2131821311, filter);
            dialogFragment.addIconRow(2131231069, 2131821322, filter);
        }
        dialogFragment.show(((Casa) requireActivity()).getSupportFragmentManager(), "NetworkListPageHelp");
    }

    @Override
    public void setupToolbarButtons() {
        super.setupToolbarButtons();
        PageActionBar toolbar = this.obtainToolbarController();
        if (toolbar != null) {
            toolbar.setTitle(this.title);
            // The icon carries the tag "refresh" that onClick handles; the last argument is TRUE
            // here and FALSE once a refresh starts.
            toolbar.showTrailingText("", "refresh", UiUtils.loadResourceIcon(((Casa) requireActivity()).getResources(), 2131231113), this, Boolean.TRUE);
        }
    }

    public void loadNetworks() {
        // The list is rebuilt from scratch on each call, so entries cannot pile up.
        this.networks.clear();
        ArrayList<Network2> availableNetworks = ((Casa) requireActivity()).domain.getReadyNetworks();
        if (this.networkFilter != null) {
            for (Network2 network : availableNetworks) {
                if (this.networkFilter.matches(network)) {
                    this.networks.add(network);
                }
            }
        } else {
            this.networks.addAll(availableNetworks);
        }

        // Uses Network2's natural ordering.
        Collections.sort(this.networks);
    }

    public void refreshNetworkList() {
        if (getView() == null) {
            return;
        }
        ViewGroup networkContainer = getView().findViewById(R.id.networkContent);
        DeviceLog.info(this + "doUpdateList " + networks.size());
        // All cells are dropped and recreated. With no networks, the first two children of the
        // root's first child are hidden and nothing is added.
        networkContainer.removeAllViews();
        if (networks.isEmpty()) {
            ViewGroup footer = (ViewGroup) ((ViewGroup) getView()).getChildAt(0);
            footer.getChildAt(0).setVisibility(View.GONE);
            footer.getChildAt(1).setVisibility(View.GONE);
            return;
        }
        ViewGroup footer = (ViewGroup) ((ViewGroup) getView()).getChildAt(0);
        footer.getChildAt(0).setVisibility(View.VISIBLE);
        footer.getChildAt(1).setVisibility(View.VISIBLE);
        // The loop runs over a copy, so it is independent of later changes to networks.
        ArrayList<Network2> networksCopy = new ArrayList<>(networks);
        for (Network2 network : networksCopy) {
            View cell = ((Casa) requireActivity()).getLayoutInflater().inflate(2131493049, null);
            // The network is the cell's tag. onClick, onLongClick and setCellSyncing read it back,
            // and the update callbacks locate the cell with findViewWithTag.
            cell.setTag(network);
            cell.setOnClickListener(this);
            if (this.networkFilter == null) {
                cell.setLongClickable(true);
                cell.setOnLongClickListener(this);
            }
            ImageView statusIcon = cell.findViewById(2131297177);
            // A failed login always wins. Otherwise sync states 2, 4 and 5 get the third icon,
            // and any other code gets the second. Because && binds tighter than ||, an online
            // controller always yields the second icon.
            if (network.status == NetworkStatus.NetworkStatusLoginFailed) {
                statusIcon.setImageBitmap(BitmapFactory.decodeResource(((Casa) requireActivity()).getResources(), 2131231084));
            } else if (network.syncState != 5
                    && network.syncState != 4
                    && network.syncState != 2
                    || network.controller.isOnline()) {
                statusIcon.setImageBitmap(BitmapFactory.decodeResource(((Casa) requireActivity()).getResources(), 2131231060));
            } else {
                statusIcon.setImageBitmap(BitmapFactory.decodeResource(((Casa) requireActivity()).getResources(), 2131231014));
            }

            // An offline controller is drawn at half opacity whichever icon was chosen. The name
            // that follows gets a star only while the domain is closing and the controller has a
            // DMX controller.
            statusIcon.setAlpha(network.controller.isOnline() ? 1.0f : 0.5f);
            ((Casa) requireActivity()).ui.updateViewTint(statusIcon, false, false);
            ((TextView) cell.findViewById(2131297178)).setText(network.name + ((((Casa) requireActivity()).domain.closing && network.controller.dmxController != null) ? " \u2605" : ""));
            setCellSyncing(cell, network.isSyncing());
            networkContainer.addView(cell);
        }
    }

    public void setCellSyncing(final View cell, boolean syncing) {
        final ProgressBar indicator = cell.findViewById(2131297174);
        final View icon = cell.findViewById(2131297175);
        // While syncing, the cell is disabled and the progress bar replaces the icon, so taps are
        // blocked until syncing ends.
        if (syncing) {
            cell.setEnabled(false);
            indicator.setVisibility(View.VISIBLE);
            icon.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);
            cell.setEnabled(true);
        }

        Network2 network = (Network2) cell.getTag();
        TextView subscription = cell.findViewById(2131297176);
        int numberOfDevices = ((ArrayList) network.getUnits()).size();
        // Joins the grade's label with a formatted unit count. The label is looked up in
        // FirmwareGrade.ICON_IDS by the grade's ordinal, so that array needs one entry per grade.
        subscription.setText(UiUtils.getString((Casa) requireActivity(), FirmwareGrade.ICON_IDS[network.grade.ordinal()]) + "\n" + UiUtils.getFormattedString((Casa) requireActivity(), 2131821968, numberOfDevices));
        // A shared network that is not private has the whole subtitle replaced by one fixed
        // string.
        if (network.shared && network.type != NetworkType.NetworkTypePrivate) {
            subscription.setText(2131821939);
        }
    }

    public void openNetworkPage(FirmwareGrade type) {
        try {
            // An IllegalArgumentException while opening or setting up the page is logged, and this
            // page stays as it is.
            NetworkSettingsPage networkPage = (NetworkSettingsPage) UI.openPage((Casa) requireActivity(), "NetworkPage", NetworkSettingsPage.class, true, true, this.parentScreen, null, null);
            networkPage.setup(((Casa) requireActivity()).domain, null, type, 1, pageListener);
        } catch (IllegalArgumentException ex) {
            DeviceLog.error(this + " NetworkPage creation failed.", ex);
        }
    }

    public void removeNetworkCell(View view) {
        // Expects a cell tagged with a Network2. The network is removed from the model and the
        // working list, and the cell is removed from the container only while the view exists.
        Network2 network = (Network2) view.getTag();
        network.remove();
        networks.remove(network);
        if (getView() != null) {
            ViewGroup parent = (ViewGroup) getView().findViewById(R.id.networkContent);
            parent.removeView(view);
        }
    }

    public void confirmDeleteNetwork(View layout) {
        Network2 network = (Network2) layout.getTag();
        LayoutInflater inflater = ((Casa) requireActivity()).getLayoutInflater();
        View dialogView = inflater.inflate(2131492942, null);
        TextInputLayout passwordInputLayout = dialogView.findViewById(2131297362);

        passwordInputLayout.setHint("");
        TextInputEditText passwordInput = dialogView.findViewById(2131297361);
        // Numeric input, since the user has to type the numeric code from the message.
        passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        passwordInput.setText("");
        // Number shown in the message that has to be entered to confirm the deletion
        Random rand = new Random(System.currentTimeMillis());
        // nextInt(1000) gives 0 to 999, for example 42. ConfirmDialogListener2 receives it
        // together with the input field, the network and the cell.
        final int code = rand.nextInt(1000);
        // The first part of the message differs for networks with and without an id.
        String message = UiUtils.getString((Casa) requireActivity(), network.id != null ? 2131821891 : 2131821890) + "\n\n" + UiUtils.getFormattedString((Casa) requireActivity(), 2131821889, Integer.valueOf(code));
        ShapedDialogBuilder dialog = UiUtils.buildDialog((Casa) requireActivity(), 2131821888, null, -1, message, 2131820719, new ConfirmDialogListener2(this, passwordInput, code, network, layout), 2131820676, null);
        dialog.setView(dialogView);
        UiUtils.showDialog((Casa) requireActivity(), "deleteNetwork", dialog, true);
    }

    public void init(Domain domain, String pageTitle, ActionHandler listener) {
        this.domain = domain;
        this.title = pageTitle;
        this.pageListener = listener;
        // Reset here; onPrepareStart recomputes it from the selected network.
        this.restricted = false;
    }

    @Override
    public void onClick(View v) {
        DeviceLog.info(this + "onClick " + v);
        if (v.getTag() == "back") {
            ((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
        } else if (v.getTag() == "refresh") {
            // Stays true until syncNextNetwork empties its queue, holding back scheduled rebuilds
            // in the meantime.
            this.refreshing = true;
            if (((Casa) requireActivity()).hueConnector.supportsDiscovery()) {
                ((Casa) requireActivity()).hueConnector.startMeetHueDiscovery(true);
            }

            PageActionBar toolbar = this.obtainToolbarController();
            if (toolbar != null) {
                // The refresh icon is shown again with FALSE for as long as the refresh runs.
                toolbar.showTrailingText("", "refresh", UiUtils.loadResourceIcon(((Casa) requireActivity()).getResources(), 2131231113), this, Boolean.FALSE);
            }

            Domain domain = this.domain;
            // Fixtures marked as not found are reloaded from the server before the networks are
            // recovered and synced.
            for (Fixture fixture : domain.getFixtureList()) {
                if (fixture.status == FixtureStatus.FixtureStatusNotFound) {
                    domain.loadFixtureFromServer(fixture, null);
                }
            }

            this.domain.recoverNetworks();
            // A copy is passed because syncNextNetwork consumes its list by removing the head at
            // each step.
            this.syncNextNetwork(new ArrayList<>(this.networks));
        } else if (v.getId() == R.id.typeButtons) {
            this.selectedView = v;
            v.setSelected(true);
            
            AnchoredPopupFragment popup;
            // The type popup's options depend on the domain's vendor, and its dismissal goes to
            // SelectionDismissListener kind 0.
            if (this.domain.matchesVendor(Vendor.Occhio)) {
                popup = AnchoredPopupFragment.create((Casa) requireActivity(), null);
                popup.addOption((Casa) requireActivity(), 2131821931, new NetworkClickListener(this, 0));
                popup.addOption((Casa) requireActivity(), 2131821818, new NetworkClickListener(this, 1));
            } else {
                popup = AnchoredPopupFragment.create((Casa) requireActivity(), ((Casa) requireActivity()).getString(2131821940));
                // This page handles that option itself. selectedView was set just above, so the id
                // reaches the fallback branch below, which opens the extended-grade network page.
                popup.addOption((Casa) requireActivity(), 2131820974, this);
                popup.addOption((Casa) requireActivity(), 2131821818, new NetworkClickListener(this, 2));
            }

            popup.showAnchored((Casa) requireActivity(), "SelectNetworkType", v, new SelectionDismissListener(this, 0));
        } else if (v.getId() == R.id.cloudButton) {
            this.domain.cloudConnector.open("");
        } else if (v.getId() == R.id.addButton) {
            // A demo network is built once and kept as the button's tag, so later clicks hand the
            // same one to the action handler.
            if (v.getTag() == null) {
                v.setTag(((Casa) requireActivity()).domain.buildDemoNetwork());
            }

            if (this.pageListener != null) {
                this.pageListener.handle((Casa) requireActivity(), v);
            }
        } else {
            Object tag = v.getTag();
            if (tag instanceof Network2) {
                Network2 network = (Network2) tag;
                // Loaded networks go to the action handler, and login-failed ones retry login
                // through ResultHandler kind 11. Any other status is ignored.
                if (network.status == NetworkStatus.NetworkStatusLoaded) {
                    if (this.pageListener != null) {
                        this.pageListener.handle((Casa) requireActivity(), v);
                    }
                } else if (network.status == NetworkStatus.NetworkStatusLoginFailed) {
                    network.login(new ResultHandler(this, 11, v));
                }
            } else if (this.selectedView != null) {
                if (v.getId() == 2131820652) {
                    // This delete needs the random code to be typed in. The next id uses a plain
                    // confirmation handled by DialogClickListener kind 11.
                    this.confirmDeleteNetwork(this.selectedView);
                } else if (v.getId() == 2131820665) {
                    View layout = this.selectedView;
                    UiUtils.showConfirmDialog((Casa) requireActivity(), "deleteNetwork", UiUtils.getString((Casa) requireActivity(), 2131821887), UiUtils.getString((Casa) requireActivity(), 2131821832), 2131820719, new DialogClickListener(this, 11, layout), 2131820676, null);
                } else if (v.getId() == 2131820684) {
                    Network2 network = (Network2) this.selectedView.getTag();
                    if (network != null) {
                        // A selected view without a network tag is skipped.
                        network.askForPassword(false, KeyRole.RoleDenied, 0, null, true);
                    }
                } else if (v.getId() == 2131820976) {
                    this.openNetworkPage(FirmwareGrade.FirmwareGradeRegular);
                } else if (v.getId() == 2131820974) {
                    this.openNetworkPage(FirmwareGrade.FirmwareGradeExtended);
                } else if (v.getId() == 2131821818) {
                    AboutPage aboutPage = (AboutPage) UI.openPage((Casa) requireActivity(), "AboutPage", AboutPage.class, true, true, this.parentScreen, null, null);
                    aboutPage.pageName = "firmwareGrade";
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Network2) {
            Network2 network = (Network2) tag;
            // A network with neither the admin role nor an id gets no popup, but the long click is
            // still consumed.
            if (network.hasRole(KeyRole.RoleAdmin) || network.id != null) {
                AnchoredPopupFragment popup = AnchoredPopupFragment.create((Casa) requireActivity(), null);
                if (network.hasRole(KeyRole.RoleAdmin)) {
                    popup.addOption((Casa) requireActivity(), 2131820652, this);
                }
                if (network.id != null) {
                    popup.addOption((Casa) requireActivity(), 2131820665, this);
                    popup.addOption((Casa) requireActivity(), 2131820684, this);
                }

                this.selectedView = v;
                v.setSelected(true);
                popup.showAnchored((Casa) requireActivity(), "Network", v, new SelectionDismissListener(this, 1));
            }

            return true;
        }
        // Views not tagged with a network return false, leaving the long click unhandled.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the highlight of the view whose popup was open.
        if (this.selectedView != null) {
            this.selectedView.setSelected(true);
        }
    }

    @Override
    public void onNetworkSynced(Network2 network) {
        this.scheduleRefresh();
    }

    @Override
    public void onNetworkUpdated(Network2 network) {
        // A loaded network just shows its spinner. Any other is removed from the list along
        // with its cell.
        if (network.isLoaded()) {
            updateCellSyncing(network, true);
        } else {
            View cell = null;
            if (getView() != null) {
                ViewGroup parent = (ViewGroup) getView().findViewById(R.id.networkContent);
                cell = parent.findViewWithTag(network);
            }
            this.networks.remove(network);
            if (cell != null) {
                ViewManager parent = (ViewManager) cell.getParent();
                if (parent != null) {
                    parent.removeView(cell);
                }
            }
        }
    }

    @Override
    public void onDomainLoaded() {
        this.scheduleRefresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the addListener call in onPrepareStart.
        this.domain.removeListener(this);
    }

    @Override
    public void onNetworkStateChanged(Network2 network) {
        this.scheduleRefresh();
    }

    @Override
    public void onNetworkDeleted(Network2 network) {
        if (network.isLoaded()) {
            // During a refresh, only the spinner of a loaded network is cleared. Otherwise the
            // whole list is rebuilt later.
            if (this.refreshing) {
                updateCellSyncing(network, false);
            } else {
                this.scheduleRefresh();
            }
        } else {
            View cell = null;
            if (getView() != null) {
                ViewGroup parent = getView().findViewById(R.id.networkContent);
                cell = parent.findViewWithTag(network);
            }
            this.networks.remove(network);
            if (cell != null) {
                ViewManager parent = (ViewManager) cell.getParent();
                if (parent != null) {
                    parent.removeView(cell);
                }
            }
        }
    }

    @Override
    public void onNetworkConnected() {
        this.scheduleRefresh();
    }

    /**
     * Takes the head of outstanding and passes the shortened list to ConfirmListener with that
     * network. The list is changed in place, so with three networks it holds two after the first
     * step. An empty list ends the refresh.
     */
    public void syncNextNetwork(List<Network2> outstanding) {
        if (outstanding.isEmpty()) {
            // An empty queue clears refreshing and, if the page is visible, posts a full rebuild
            // with task kind 1 on the UI thread.
            this.refreshing = false;
            if (this.isVisible()) {
                ((Casa) requireActivity()).runOnUiThread(new PageRefreshTask2(this, 1));
            }

            return;
        }
        final Network2 network = outstanding.remove(0);
        // A not-found network is flagged for resolving by uuid before the dispatch and sync that follow.
        if (network.status == NetworkStatus.NetworkStatusNotFound) {
            network.needsResolve = true;
        }

        // Listeners get event 31 for this network before its synchronization starts.
        network.dispatchToListeners(31, network);
        network.synchronize(new ConfirmListener(this, network, outstanding));
    }

    public void updateCellSyncing(Network2 network, boolean syncing) {
        View cell = null;
        if (getView() != null && network != null) {
            ViewGroup parent = getView().findViewById(R.id.networkContent);
            cell = parent.findViewWithTag(network);
        }

        // Nothing happens when the view is missing, the network is null or the network has no
        // cell.
        if (cell == null) {
            return;
        }
        DeviceLog.info(this + " syncingNetwork " + network.name + " " + syncing + " cell " + cell);

        setCellSyncing(cell, syncing);
    }

    public void scheduleRefresh() {
        // Skipped during a manual refresh, which rebuilds once at its end, and also when the page
        // is not visible.
        if (this.refreshing) {
            return;
        }

        if (this.isVisible()) {
            ((Casa) requireActivity()).runOnUiThread(new PageRefreshTask2(this, 0));
        }
    }
}
