/*
 * Runs a menu screen of rows that open sub pages, with count badges on some rows. onPrepareStart
 * tints buttons, wires their clicks, hides rows by network, site group and role, and captures the
 * badge views. On a top-level page it also restores the sub page on top of the back stack, or
 * replays a click on the remembered row. onClick keeps a single highlighted row and opens the
 * matching page. Domain callbacks, live only between onResume and onPause, all lead to
 * refreshCounts. refresh2 builds a help dialog whose rows follow what is currently visible.
 */
package veldenia.ambi.pages;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;


import model.Network2;
import app.model.SiteGroup;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import app.log.DisplayUtils;
import veldenia.ambi.util.UiUtils;
import app.device.Device;
import app.bluetooth.gatt.ResultHandler;
import app.model.FixtureType;
import app.model.KeyRole;
import app.model.Unit;
import app.model.UserAccount;
import app.log.DeviceLog;
import app.messaging.MessagingHelper;
import sorting.CommandComparator;
import app.pairing.SelectionState;

import java.util.ArrayList;
import java.util.Collections;

public class MorePage extends BaseScreenFragment implements Refreshable {
    /**
     * Badge views stay null until onPrepareStart finds them; setBadgeCount ignores null, so
     * refreshCounts is harmless before then.
     */
    public TextView gatewayCountView;
    public TextView fixtureCountView;
    public TextView itemCountView;
    public TextView unitCountView;
    public TextView groupCountView;
    public TextView sceneCountView;
    public TextView connectorCountView;

    /**
     * selectedView is the highlighted row. selectedId is the row replayed on the next start, by
     * default the row that opens ScheduleListPage.
     */
    public View selectedView;
    public int selectedId = 2131297112;

    /**
     * A non-null fixture (network) or user (site group) decides which rows, badges and titles
     * appear.
     */
    public Network2 fixture;
    public Domain domain;
    public SiteGroup user;

    @Override
    public final void refresh2() {
        View view = getView();
        if (view == null) {
            return;
        }

        GridHelpDialog dialog = GridHelpDialog.create((Casa) requireActivity(), this.parentScreen);

        LightingColorFilter filter = UiUtils.iconFilter;

        dialog.addIconRow(2131231012, 2131821293, filter);

        if (this.fixture != null) {
            if (view.findViewById(2131297123).getVisibility() == View.VISIBLE) {
                dialog.addIconRow(2131231110, 2131821297, filter);
            }
            if (view.findViewById(2131297115).getVisibility() == View.VISIBLE) {
                dialog.addIconRow(2131231096, 2131821294, filter);
            }
            if (view.findViewById(2131297086).getVisibility() == View.VISIBLE) {
                dialog.addIconRow(2131231037, 2131821288, filter);
            }

            dialog.addIconRow(2131231060, 2131821290, filter);

        } else if (this.user != null) {
            dialog.addIconRow(2131231103, 2131821295, filter);
        }

        // The site account counts only when site mode is on. The admin row needs an admin site
        // group, or else a non-demo admin network plus a signed-in site account with a session.
        UserAccount user = this.domain != null && this.domain.siteEnabled ? this.domain.user : null;
        if (this.user != null && this.user.getRole().includes(KeyRole.RoleAdmin)) {
            dialog.addIconRow(2131231083, 2131821292, filter);

        } else if (this.fixture != null && this.fixture.isDemo() == false && this.fixture.hasRole(KeyRole.RoleAdmin) && user != null && user.session != null) {
            dialog.addIconRow(2131231083, 2131821292, filter);
        }

        dialog.addIconRow(2131231101, 2131821289, filter);
        dialog.addIconRow(2131231060, 2131821291, filter);

        // The two site rows depend on the activity's domain, not on this.domain.
        if (((Casa) requireActivity()).domain.siteEnabled) {
            dialog.addIconRow(2131231103, 2131821296, filter);
            dialog.addIconRow(2131230992, 2131821286, filter);
        }

        dialog.addIconRow(2131230997, 2131821287, filter);
        dialog.addIconRow(2131231047, 2131821285, filter);

        dialog.show(((Casa) requireActivity()).getSupportFragmentManager(), "MoreHelp");
    }

    /**
     * Counts of zero or less hide the badge, so 3 shows "3" and 0 removes it from the layout; a
     * null view is ignored.
     */
    public static void setBadgeCount(TextView view, int nr) {
        if (view != null) {
            if (nr > 0) {
                view.setVisibility(View.VISIBLE);
                view.setText(String.valueOf(nr));
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DeviceLog.debug(this + "onCreateView ");
        // Inflated without attaching; the container only supplies layout parameters.
        return inflater.inflate(2131493007, container, false);
    }

    @Override
    public final void onPrepareStart() {
        View view = getView();
        if (view == null) {
            return;
        }

        // themed buttons
        int[] themedButtons = new int[] {
                2131297114,
                2131297125,
                2131297117,
                2131297088,
                2131297089,
                2131297119,
                2131297118,
                2131297082,
                2131297111,
                2131297122,
                2131297078,
                2131297079,
                2131297077
        };
        // Dark styling is passed only when DisplayUtils.model's ordinal is not 41; otherwise
        // false.
        for (int id : themedButtons) {
            View item = view.findViewById(id);
            ((Casa) requireActivity()).ui.applyVendorTint(item, true, DisplayUtils.model.ordinal() != 41 ? DisplayUtils.isDarkStyle() : false, false);
        }

        // Each id here must exist in the layout, because the found view is used without a null
        // check. Every listed button gets this page as its click listener.
        int[] filteredButtons = new int[] {
                2131297112,
                2131297123,
                2131297115,
                2131297086,
                2131297089,
                2131297119,
                2131297118,
                2131297080,
                2131297109,
                2131297120,
                2131297078,
                2131297079,
                2131297077
        };

        // Read-only only when a network is present and below the manager role; with no network every row
        // counts as writable.
        boolean readOnly = this.fixture != null && !this.fixture.hasRole(KeyRole.RoleManager);

        // make buttons clickable
        for (int id : filteredButtons) {
            View item = view.findViewById(id);
            item.setOnClickListener(this);

            // Each case uses size 0, so it toggles the row and the header view just before it.
            switch (id) {
                case 2131297078:
                    setSiblingsVisible(0, item, ((Casa) requireActivity()).domain.siteEnabled && !readOnly);
                    break;

                case 2131297079:
                    setSiblingsVisible(0, item, !readOnly);
                    break;

                case 2131297080:
                    // The connector badge gets no color filter; the row is hidden only when
                    // read-only and never shown again here.
                    this.connectorCountView = styleTextView(item, 2131297081, null);
                    if (readOnly) {
                        setSiblingsVisible(0, item, false);
                    }
                    break;

                case 2131297086:
                    setSiblingsVisible(0, item, this.fixture != null);
                    this.gatewayCountView = styleTextView(item, 2131297087, UiUtils.badgeFilter);
                    break;

                case 2131297089:
                    // This row is for a network only; it hides whenever a site group is set.
                    setSiblingsVisible(0, item, this.fixture != null && this.user == null);
                    break;

                case 2131297109:
                    this.sceneCountView = styleTextView(item, 2131297110, UiUtils.badgeFilter);
                    setSiblingsVisible(0, item, !readOnly);
                    break;

                case 2131297112:
                    this.fixtureCountView = styleTextView(item, 2131297113, UiUtils.badgeFilter);
                    // The schedule row is never hidden; it only gets its badge view.
                    break;

                case 2131297115:
                    setSiblingsVisible(0, item, this.fixture != null);
                    this.itemCountView = styleTextView(item, 2131297116, UiUtils.badgeFilter);
                    break;

                case 2131297118:
                    // Same admin rule as the help row, but this branch also requires the network
                    // to belong to a site, whose access list the row opens.
                    UserAccount user = this.domain != null && this.domain.siteEnabled ? this.domain.user : null;
                    boolean show = false;
                    if (this.user != null && this.user.getRole().includes(KeyRole.RoleAdmin)) {
                        show = true;

                    } else if (this.fixture != null && this.fixture.isDemo() == false && this.fixture.site != null && this.fixture.hasRole(KeyRole.RoleAdmin) && user != null && user.session != null) {
                        show = true;
                    }
                    setSiblingsVisible(0, item, show);
                    break;

                case 2131297119:
                    setSiblingsVisible(0, item, this.user != null);
                    break;

                case 2131297120:
                    setSiblingsVisible(0, item, ((Casa) requireActivity()).domain.siteEnabled && !readOnly);
                    this.groupCountView = styleTextView(item, 2131297121, UiUtils.badgeFilter);
                    break;

                case 2131297123:
                    setSiblingsVisible(0, item, this.fixture != null);
                    this.unitCountView = styleTextView(item, 2131297124, UiUtils.badgeFilter);
                    break;

                default:
                    break;
            }
        }

        // load default view
        if (isTopLevel()) {
            View selectedButton = view.findViewById(this.selectedId);

            // find the sub page on top of the back stack, unless it is the bottom navigation page
            Fragment page = null;
            FragmentManager manager = ((Casa) requireActivity()).getSupportFragmentManager();
            // The top back stack entry names its fragment tag; the BottomNavPage entry means no
            // sub page is open.
            if (manager.getBackStackEntryCount() > 0) {
                FragmentManager.BackStackEntry t = manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1);
                if (!TextUtils.equals(t.getName(), BottomNavPage.class.getName())) {
                    page = manager.findFragmentByTag(t.getName());
                }
            }
            if (page != null) {
                FragmentManager pageManager = ((Casa) requireActivity()).getSupportFragmentManager();
                // A detach followed by an attach, committed separately, rebuilds an added page's
                // view so it redraws for the current state.
                if (page.isAdded()) {
                    FragmentTransaction hideTransaction = UiUtils.beginTransaction(pageManager);
                    hideTransaction.detach(page);
                    hideTransaction.commit();
                    FragmentTransaction showTransaction = pageManager.beginTransaction();
                    showTransaction.attach(page);
                    showTransaction.commit();
                } else {
                    // A page that is not added is put back into this page's container under its
                    // own tag.
                    FragmentTransaction replaceTransaction = UiUtils.beginTransaction(pageManager);
                    replaceTransaction.replace(this.getContainerId(), page, page.getTag());
                    replaceTransaction.commit();
                }
                // The remembered button is highlighted without a click, so the restored sub page
                // is not closed and reopened.
                if (this.selectedView != selectedButton) {
                    if (this.selectedView != null) {
                        this.selectedView.setSelected(false);
                    }
                    selectedButton.setSelected(true);
                    this.selectedView = selectedButton;
                }

            } else {
                // With no sub page to restore, a replayed click selects the remembered row and
                // opens its page.
                this.onClick(selectedButton);
            }
        }
    }

    /**
     * Toggles the view, the child just before it (its header) and size children after it. Example:
     * size 0 with the view at index 4 toggles indices 3 and 4. The view needs a ViewGroup parent
     * and must not be its first child.
     */
    public static void setSiblingsVisible(int size, View view, boolean visible) {
        int vis = visible ? View.VISIBLE : View.GONE;
        ViewGroup parent = (ViewGroup) view.getParent();

        View header = parent.getChildAt(parent.indexOfChild(view) - 1);
        for (int i = 1; i <= size; i++) {
            View sibling = parent.getChildAt(parent.indexOfChild(view) + i);
            sibling.setVisibility(vis);
        }
        view.setVisibility(vis);
        header.setVisibility(vis);
    }

    public final void closeSubPages() {
        // pop the back stack down to the BottomNavPage
        FragmentManager manager = ((Casa) requireActivity()).getSupportFragmentManager();
        // popBackStack is asynchronous, so the count stays the same during the loop. Walking i
        // downward reads each entry once and queues one pop per entry above BottomNavPage.
        // Example: [BottomNavPage, A, B] queues two pops.
        for (int i = manager.getBackStackEntryCount(); i > 0; i--) {
            FragmentManager.BackStackEntry t = manager.getBackStackEntryAt(i - 1);
            if (TextUtils.equals(t.getName(), BottomNavPage.class.getName())) {
                break;
            }
            manager.popBackStack();
        }
    }

    /**
     * Returns the badge TextView under siblingView, or null if that id is not a TextView.
     */
    public final TextView styleTextView(View siblingView, int id, LightingColorFilter colorFilter) {
        View view = siblingView.findViewById(id);
        if (view instanceof TextView) {
            TextView textView = (TextView) view;

            // mutate gives this badge its own background state, so the tint and stroke do not
            // spread to other views sharing the drawable.
            Drawable bd = textView.getBackground().mutate();

            if (colorFilter != null && bd instanceof GradientDrawable) {
                GradientDrawable gd = (GradientDrawable) bd;

                gd.setColorFilter(colorFilter);
                gd.setStroke(0, ((Casa) requireActivity()).getResources().getColor(2131099698, null));
            }
            // When the front color is white, badge text turns black.
            if (UiUtils.frontColor == Color.WHITE) {
                textView.setTextColor(Color.BLACK);
            }

            return textView;
        }
        return null;
    }

    /**
     * The class name is passed as the page name, and !isTopLevel() when this page is nested.
     * Callers cast the result to pageClass and set its fields right after opening it.
     */
    public final BaseScreenFragment openPage(final Class pageClass, Rect bounds) {
        BaseScreenFragment page = UI.openPage((Casa) requireActivity(), pageClass.getName(), pageClass, !isTopLevel(), true, this, null, bounds);
        return page;
    }

    @Override
    public final void onPause() {
        super.onPause();
        ((Casa) requireActivity()).domain.removeListener(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        ((Casa) requireActivity()).domain.addListener(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Saves the highlighted row for the next onPrepareStart, or the schedule row if none.
        this.selectedId = this.selectedView != null ? this.selectedView.getId() : 2131297112;
    }

    @Override
    public final void onClick(View view) {
        DeviceLog.info(this + " onClick view=" + view);
        // The close tag is the one setupToolbarButtons gives its text slot. Close pops every sub
        // page, then this page itself.
        if (view.getTag() == "back") {
            ((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
            return;
        } else if (view.getTag() == "close") {
            this.closeSubPages();
            ((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
            return;
        }

        // On a top-level page, only one row stays highlighted, and any open sub pages are popped
        // before the new one opens.
        if (isTopLevel()) {
            if (this.selectedView != view) {
                if (this.selectedView != null) {
                    this.selectedView.setSelected(false);
                }
                view.setSelected(true);
                this.selectedView = view;
            }

            this.closeSubPages();
        }

        int id = view.getId();
        switch (id) {

            case 2131297077:
                ((Casa) requireActivity()).cloudConnector.executeWhenConnected(new GalleryCallbacks(this));
                break;

            case 2131297078:
                this.openPage(UserEditPage.class, BaseScreenFragment.rectOf(400, 600));
                break;

            case 2131297079:
                this.openPage(FeedbackPage.class, null);
                break;

            case 2131297080: {
                // The returned page is given the activity and this network before it is shown.
                NetworkPage np = (NetworkPage) this.openPage(NetworkPage.class, null);
                np.setGateway((Casa) requireActivity(), this.fixture);
                break;
            }

            case 2131297086: {
                FixtureListPage flp = (FixtureListPage) this.openPage(FixtureListPage.class, null);
                flp.gatewayState = this.fixture;
                break;
            }

            case 2131297089:
                if (this.fixture != null) {
                    this.fixture.requireRole(KeyRole.RoleManager, new ActionCallback2(4, this));
                }
                break;

            case 2131297109: {
                NetworkListPage nlf = (NetworkListPage) this.openPage(NetworkListPage.class, null);
                nlf.init(((Casa) requireActivity()).domain, UiUtils.getString((Casa) requireActivity(), 2131821941), new GalleryCallbacks(this));
                // Any non-demo network marks the list as restricted.
                if (this.fixture != null && !this.fixture.isDemo()) {
                    nlf.restricted = true;
                }
                break;
            }

            case 2131297112: {
                ScheduleListPage sl = (ScheduleListPage) this.openPage(ScheduleListPage.class, null);
                sl.title = UiUtils.getString((Casa) requireActivity(), 2131822171);
                break;
            }

            case 2131297115: {
                DeviceSelectionPage dselPage = (DeviceSelectionPage) this.openPage(DeviceSelectionPage.class, null);
                Casa casa = (Casa) requireActivity();
                // Each open starts a fresh selection over a MessagingHelper built from the domain
                // and the bluetooth connector.
                dselPage.selection = new SelectionState(new MessagingHelper(casa.domain, casa.bluetoothConnector, 1));
                break;
            }

            case 2131297118: {
                // Built with initFragment instead of openPage, and parented to this page only when
                // top-level. Its fields must be set before loadAcl runs.
                SitePrivilegesPage privilegesPage = (SitePrivilegesPage) BaseScreenFragment.initFragment((Casa) requireActivity(), SitePrivilegesPage.class.getName(), isTopLevel() ? this : null, null, null, false);
                Casa casa = (Casa) requireActivity();
                privilegesPage.resultHandler = new ResultHandler(this, 9, privilegesPage);
                Domain casaDomain = casa.domain;
                SiteGroup selectedSite = casaDomain.selectedUnits;
                privilegesPage.site = selectedSite;
                Network2 selectedNetwork = casaDomain.selectedNetwork;
                privilegesPage.network = selectedNetwork;
                // site selection comes from the selected site or else from the selected network
                privilegesPage.siteParent = selectedSite != null ? selectedSite : selectedNetwork != null ? selectedNetwork.site : null;
                privilegesPage.loadAcl(casa, null);
                break;
            }

            case 2131297119: {
                SiteEditFragment fp2 = (SiteEditFragment) this.openPage(SiteEditFragment.class, null);
                UserAccount user = ((Casa) requireActivity()).domain.user;
                SiteGroup site = this.user;
                // The editor's fields are reset. A null site group leaves creating true, so the
                // page makes a new site instead of editing one.
                fp2.nameField = null;
                fp2.descriptionField = null;
                fp2.view = null;
                fp2.changed = false;
                fp2.creating = false;
                fp2.user = user;
                fp2.site = site;
                fp2.creating = site == null;
                break;
            }

            case 2131297120:
                this.openPage(SiteListPage.class, BaseScreenFragment.rectOf(400, 600));
                break;

            case 2131297123:
                this.openPage(SwitchListPage.class, null);
                break;

            default:
                break;
        }
    }

    @Override
    public final void onDataReset() {
        this.refreshCounts();
    }

    @Override
    public final void onDomainLoaded() {
        this.refreshCounts();
    }

    @Override
    public final void onNetworkUpdated(Network2 fixture) {
        this.refreshCounts();
    }

    @Override
    public final void onNetworkChanged(Network2 fixture) {
        this.refreshCounts();
    }

    @Override
    public final void onNetworkStateChanged(Network2 fixture) {
        this.refreshCounts();
    }

    @Override
    public final void onUnitUpdated(Unit item) {
        this.refreshCounts();
    }

    @Override
    public final void onUnitChanged(Unit item) {
        this.refreshCounts();
    }

    @Override
    public final void onDeviceChanged(Device controller) {
        this.refreshCounts();
    }

    @Override
    public final void onDeviceAdded(Device controller) {
        this.refreshCounts();
    }

    public final void refreshCounts() {
        // Does nothing unless isVisible() is true, so badge views are only touched while it holds.
        if (isVisible()) {
            // With no connector, or with a backgrounded one, the badge gets 0 and hides.
            setBadgeCount(this.connectorCountView, ((Casa) requireActivity()).bluetoothConnector != null && (!((Casa) requireActivity()).bluetoothConnector.m_backgroundBackgrounded) ? ((Casa) requireActivity()).bluetoothConnector.getDeviceCount() : 0);
            setBadgeCount(this.sceneCountView, this.domain != null ? this.domain.getReadyNetworks().size() : 0);
            setBadgeCount(this.groupCountView, this.domain != null ? this.domain.getUserUnits().size() : 0);
            // The count comes from the network's sorted units; without a network it comes from the
            // site group's units, and with neither it is 0.
            setBadgeCount(this.fixtureCountView, this.fixture != null ? this.fixture.getSortedUnits().size() : (this.user == null ? 0 : this.user.collectUnits().size()));
            setBadgeCount(this.unitCountView, this.fixture != null ? this.fixture.unitsWithControls(false).size() : 0);
            setBadgeCount(this.itemCountView, this.fixture != null ? this.fixture.unitsWithRotary(false).size() : 0);

            int gatewayCount = 0;
            if (this.fixture != null) {
                // Sorting does not change the count. Example: 2 gateway units and a
                // gatewayImageIndex other than 1 give a badge of 3.
                ArrayList<Unit> gateways = this.fixture.unitsOfType(FixtureType.FixtureTypeGateway);
                Collections.sort(gateways, new CommandComparator(15));
                gatewayCount = gateways.size();

                int gatewayImageIndex = this.fixture.gatewayImageIndex();
                if (gatewayImageIndex != 1) {
                    gatewayCount++;
                }
            }
            setBadgeCount(this.gatewayCountView, gatewayCount);
        }
    }

    @Override
    public final void setupToolbarButtons() {
        super.setupToolbarButtons();

        // Example: with no network and no site group, the title is the fixed string resource. A
        // name that fails hasText becomes "".
        String title = this.fixture != null ? this.fixture.name : this.user != null ? this.user.siteName : UiUtils.getString((Casa) requireActivity(), 2131822296);
        if (!UiUtils.hasText(title)) {
            title = "";
        }

        PageActionBar ab = obtainToolbarController();
        // At top level, the title goes to the ui's splashScreen controller, while this page's bar
        // shows the fixed title and a close slot wired to onClick; nested pages show the title
        // themselves.
        if (isTopLevel()) {
            PageActionBar ctrl = ((Casa) requireActivity()).ui.splashScreen;
            if (ctrl != null) {
                ctrl.setTitle(title);
            }

            if (ab != null) {
                ab.setTitleRes(2131822296);
                ab.showTextSlot(UiUtils.getString((Casa) requireActivity(), 2131820643), "close", null, this);
            }

        } else if (ab != null) {
            ab.setTitle(title);
        }

        // Counts are refreshed each time the toolbar is rebuilt.
        this.refreshCounts();
    }
}
