/*
 * Runs the top level of the app's screens for one activity: it follows the lifecycle, swaps
 * fragments in the content area, applies vendor themes and tints, and drives a periodic poll.
 * onCreate registers with the domain, applies the theme and creates the home page
 * (scannerFragment). onStart shows that page and, when licensed, starts a timer task and refreshes
 * the selected networks; onStop and onDestroy undo this. Each poll pass, through run() and
 * pollDevices, updates status overlays from the cloud and Bluetooth connectors, may show one
 * prompt, announces new devices or bridges, and lets updateScanner open a network on its own. The
 * flags navigating, allowNavigation and networksShown gate that automatic navigation, and
 * returnToSplash resets them. scannerViews holds help views tagged with their containers, which
 * several methods remove, restore and lay out again.
 */
package veldenia.ambi.pages;




import model.Network2;
import app.model.SiteGroup;
import app.model.Scene;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import app.bluetooth.gatt.BaseGateway;
import app.bluetooth.gatt.BtDeviceConnection;
import app.bluetooth.gatt.DoneCallback;
import app.bluetooth.gatt.ResultHandler;
import app.cloud.network.CloudRequest;
import app.core.DelegatingHolder;
import app.device.Device;
import app.dispatch2.ActionTask;
import app.hue.GatewayState;
import app.hue.HueGateway;
import app.layout.RelayoutListener;
import app.log.DeviceLog;
import app.log.DialogClickListener;
import app.log.DisplayUtils;
import app.log.MultiModeRunnable;
import app.log.SoftInputDialogFragment;
import app.messaging.DeferredAction;
import app.model.Controllable;
import app.model.DeviceTracker;
import app.model.FirmwareGrade;
import app.model.Fixture;
import app.model.FixtureControl;
import app.model.KeyRole;
import app.model.NetworkStatus;
import app.model.SliderControl;
import app.model.ThrottledUpdater;
import app.model.Unit;
import app.model.UserAccount;
import app.model.Vendor;
import app.startup.StartupTask;
import app.tasks.DispatchTask;
import app.ui.dialog.ShapedDialogBuilder;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.gateway.hue.HueConnector;
import veldenia.ambi.gcm.Gcm;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * run() is the poll entry that wraps pollDevices. The network and domain callbacks overridden
 * below are reached through the domain listener that onCreate registers and onDestroy removes.
 */
public class UI extends EmptyEventListener implements androidx.lifecycle.DefaultLifecycleObserver, Runnable {
    /**
     * Shared by all instances. The constructor loads it from the "previousNetwork" preference and
     * falls back to the value already held. updateScanner uses it to reopen the last network when
     * the domain prefers the previous one.
     */
    public static String lastNetworkName;
    public BaseScreenFragment currentPage;
    /**
     * getOcchioPage builds this once and keeps it for reuse. occhioPage below points to it only
     * while the panel counts as shown; closeOcchio clears that pointer but keeps this cache.
     */
    public DimmerView occhioPageCache;
    public DimmerView occhioPage;
    /**
     * The one ControlsPage that showControls reuses and hideControls detaches. A detached instance
     * stays here, so the next showControls can attach it again instead of adding a new one.
     */
    public ControlsPage casaControlsFragment;
    public WebView helpWebView;
    /**
     * onStart creates the timer and its task together, and only when the timer is null. stopTimer
     * cancels and nulls both, so at most one poll schedule exists per start.
     */
    public Timer refreshTimer;
    public DispatchTask refreshTask;
    /**
     * Set when pollDevices opens the device found page. While it is non-null, pollDevices returns
     * after its device collection step, so that pass skips bridge offers and home page updates.
     */
    public DeviceAssignFragment deviceFoundPage;
    /**
     * True once an automatic navigation (network open, login, device or bridge page) has started.
     * pollDevices then stops offering bridges and narrows device collection. onStart and
     * returnToSplash reset it.
     */
    public boolean navigating;
    /**
     * These three counts feed the home page badges through updateScannerCounts. All three being
     * zero is one condition for the scan help dialog.
     */
    public int networkCount;
    public int bluetoothDeviceCount;
    public int hueGatewayCount;
    /**
     * Set by showNetworks and cleared only by returnToSplash. While it is set, updateScanner makes
     * no automatic choice of network.
     */
    public boolean networksShown;
    /**
     * Limits the scan help dialog to one showing between two calls of returnToSplash.
     */
    public boolean scanHelpShown;
    public boolean polling;
    /**
     * The scan help dialog from pollDevices. cancelToast dismisses and clears it before every
     * automatic navigation.
     */
    public SoftInputDialogFragment pendingDialog;
    /**
     * scanTicks counts poll passes that found no overlay and no visible controls page;
     * returnToSplash resets it. lastScanTick is copied from it on each pass where the home page is
     * not visible, so the difference counts passes since the home page came back into view.
     */
    public int scanTicks;
    public int lastScanTick;
    /**
     * The network that updateScanner or returnToSplash picked to open. openNetwork receives it
     * ahead of the last logged in network found in the scan.
     */
    public Network2 selectedNetwork;
    /**
     * Time of the last automatic device found page, used for the ten second gap in pollDevices.
     */
    public long lastDeviceFoundTime;
    public GridHelpDialog overlayPage;
    /**
     * Set by changeTheme to the theme's background drawable, which is cropped to the screen for
     * one vendor code.
     */
    public Drawable background;
    /**
     * Released and cleared by onStop.
     */
    public ConnectionController scheduledTask;
    /**
     * The home page fragment, created in onCreate. Most poll, scanner and navigation methods
     * return early or skip steps while it is null.
     */
    public ConfigPage scannerFragment;
    public PageActionBar splashScreen;
    /**
     * foundDevices is also the lock for both lists. refreshNotifiedDevices, clearNotifications and
     * the marking loop in pollDevices change them only inside blocks synchronized on it.
     */
    public final ArrayList foundDevices = new ArrayList<>();
    /**
     * Bluetooth devices already announced. A device in this list gets no new device found page
     * until clearNotifications empties it.
     */
    public final ArrayList notifiedDevices = new ArrayList<>();
    /**
     * Help button views inflated by attachPage, each tagged with the container ViewGroup it
     * belongs in. attachPage keeps at most one per container; other methods add, remove or lay
     * them out again by that tag.
     */
    public final ArrayList scannerViews = new ArrayList<>();
    public final Casa casa;
    public final androidx.fragment.app.FragmentManager fragmentManager;
    public final SharedPreferences preferences;
    public final Gcm gcm;
    public final Domain domain;
    public final CloudConnector cloudConnector;
    public final BluetoothConnector bluetoothConnector;
    public final HueConnector hueConnector;
    public final FirebaseAnalytics analytics;
    /**
     * Must be true for updateScanner to open anything by itself. Every page that the user or the
     * poll opens clears it, and returnToSplash sets it again.
     */
    public boolean allowNavigation;
    /**
     * Allows a single automatic login attempt on a login-failed network per onStart.
     */
    public boolean firstOpen;

    /**
     * Every collaborator is assigned before the lifecycle registration at the end. A lifecycle
     * that is already past creation delivers its catch-up events (onCreate, onStart) to a new
     * observer during addObserver.
     */
    public UI(androidx.lifecycle.Lifecycle lifecycle, Casa casa, androidx.fragment.app.FragmentManager fragmentManager, SharedPreferences sharedPreferences, Gcm gcm, Domain domain, CloudConnector cloudConnector, BluetoothConnector bluetoothConnector, HueConnector hueConnector, FirebaseAnalytics firebaseAnalytics) {
        this.casa = casa;
        this.fragmentManager = fragmentManager;
        this.preferences = sharedPreferences;
        this.gcm = gcm;
        this.domain = domain;
        this.cloudConnector = cloudConnector;
        this.bluetoothConnector = bluetoothConnector;
        this.hueConnector = hueConnector;
        this.analytics = firebaseAnalytics;
        allowNavigation = true;
        firstOpen = true;
        lastNetworkName = sharedPreferences.getString("previousNetwork", lastNetworkName);
        lifecycle.addObserver(this);
    }

    /**
     * Replaces the fragment in the page's own container and tags it with str. z also pushes the
     * change on the back stack under str so Back undoes it; z2 asks for the slide animations.
     */
    public static void showPage(Casa casa, BaseScreenFragment baseScreenFragment, String str, boolean z, boolean z2) {
        androidx.fragment.app.FragmentTransaction transaction = UiUtils.beginTransaction(casa.getSupportFragmentManager());
        // Animations run only for a page that is not nested and is either pushed on the back stack
        // or has no parent screen. For example, z2 true and z false with a parent screen set gives
        // no animation.
        if (z2 && ((z || baseScreenFragment.parentScreen == null) && !baseScreenFragment.isNested())) {
            transaction.setCustomAnimations(2130837538, 2130837540, 2130837539, 2130837541);
        }
        transaction.setReorderingAllowed(true);
        transaction.replace(baseScreenFragment.getContainerId(), baseScreenFragment, str);
        if (z) {
            transaction.addToBackStack(str);
        }
        transaction.commit();
    }

    /**
     * Returns the first control of the units' common controller that has data type 16 and the name
     * "$control_pos_h", cast to SliderControl. Returns null when the controllable is not uniform,
     * when findCommonController gives null, or when no control matches.
     */
    public static SliderControl findControlPositionSetting(Controllable controllable) {
        boolean uniform = controllable.isUniform();
        Fixture fixture = ControlsPage.findCommonController(controllable.getUnits());
        if (uniform && fixture != null) {
            for (FixtureControl fixtureControl : (ArrayList<FixtureControl>) fixture.getControls()) {
                if (fixtureControl.getDataType() == 16) {
                    String name = fixtureControl.getName();
                    if (name.equals("$control_pos_h")) {
                        return (SliderControl) fixtureControl;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns true after opening the upgrade page over the caller, so callers can stop. Returns
     * false when the network is null, lacks the manager role, or has a high enough protocol
     * version. The required version is i capped at 5 for the regular firmware grade and at 11 for
     * other grades.
     */
    public static boolean showNetworkUpgradeIfNeeded(Casa casa, Network2 network2, BaseScreenFragment baseScreenFragment, View view, int i) {
        if (network2 != null && network2.hasRole(KeyRole.RoleManager)) {
            if (network2.grade == FirmwareGrade.FirmwareGradeRegular) {
                // Example: with i = 7, regular grade and protocolVersion 4, the cap gives min(7,
                // 5) = 5 and 4 < 5, so the page opens. With protocolVersion 5 nothing opens.
                if (network2.protocolVersion >= Math.min(i, 5)) {
                    return false;
                }
            } else {
                int firmwareVersion = network2.protocolVersion;
                if (firmwareVersion >= Math.min(i, 11)) {
                    return false;
                }
            }
            // The page comes back set up as a fresh upgrade of this network at stage 1, with empty
            // fixture and switch lists.
            FirmwareUpgradePage firmwareUpgradePage = (FirmwareUpgradePage) openPage(casa, "NetworkUpgradePage", FirmwareUpgradePage.class, true, true, baseScreenFragment, view, BaseScreenFragment.rectOf(400, 600));
            firmwareUpgradePage.device = network2;
            firmwareUpgradePage.stage = 1;
            firmwareUpgradePage.fixtures = new ArrayList<>();
            firmwareUpgradePage.switches = new ArrayList<>();
            return true;
        }
        return false;
    }

    /**
     * A ViewGroup is handled through its first child only. A TextView keeps its visibility but
     * loses its start compound drawable, and the other three stay in place. Any other view is set
     * to 8, View.GONE.
     */
    public static void hideView(View view) {
        if (view instanceof ViewGroup) {
            hideView(((ViewGroup) view).getChildAt(0));
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Drawable[] compoundDrawablesRelative = textView.getCompoundDrawablesRelative();
            if (compoundDrawablesRelative != null && compoundDrawablesRelative[0] != null) {
                compoundDrawablesRelative[0] = null;
                textView.setCompoundDrawablesRelative(null, compoundDrawablesRelative[1], compoundDrawablesRelative[2], compoundDrawablesRelative[3]);
            }
        } else {
            view.setVisibility(8);
        }
    }

    /**
     * Returns the fragment the caller should configure in both cases. On a phone layout, or
     * without an anchor view and rect, the page replaces its container through showPage. On a
     * tablet it becomes the content of a PopupArrowFragment added over android.R.id.content and
     * pushed under "Popup"; z and z2 are then not used.
     */
    public static BaseScreenFragment openPage(Casa casa, String str, Class cls, boolean z, boolean z2, BaseScreenFragment baseScreenFragment, View view, Rect rect) {
        if (!casa.isTabletLayout() || view == null || rect == null) {
            BaseScreenFragment page = BaseScreenFragment.initFragment(casa, cls.getName(), baseScreenFragment, view, rect, false);
            showPage(casa, page, str, z, z2);
            return page;
        }
        PopupArrowFragment popupArrowFragment = (PopupArrowFragment) BaseScreenFragment.initFragment(casa, PopupArrowFragment.class.getName(), baseScreenFragment, view, rect, false);
        // The content page's parent is the popup itself, and it gets no anchor or rect of its own.
        popupArrowFragment.contentFragment = BaseScreenFragment.initFragment(casa, cls.getName(), popupArrowFragment, null, null, false);
        androidx.fragment.app.FragmentTransaction transaction = UiUtils.beginTransaction(casa.getSupportFragmentManager());
        transaction.setReorderingAllowed(true);
        transaction.add(android.R.id.content, popupArrowFragment, "Popup");
        transaction.addToBackStack("Popup");
        transaction.commit();
        return popupArrowFragment.contentFragment;
    }

    /**
     * The second flag of applyVendorTint comes from DisplayUtils.isStandard() at each call.
     */
    public final void updateViewTint(View view, boolean z, boolean z2) {
        applyVendorTint(view, z, DisplayUtils.isStandard(), z2);
    }

    /**
     * Does nothing for a null controllable or one without units. For two display model ordinals,
     * each call shows a new ControlListFragment dialog. For all others, the single ControlsPage is
     * attached or reused, pointed at controllable, and given doneCallback as host, which
     * hideControls later calls.
     */
    public final void showControls(Controllable controllable, int i, DoneCallback doneCallback) {
        if (controllable == null || controllable.getUnits().isEmpty()) {
            return;
        }
        int ordinal = DisplayUtils.model.ordinal();
        androidx.fragment.app.FragmentManager fragmentManager = this.fragmentManager;
        if (ordinal != 39 && ordinal != 42) {
            // Closing the dimmer panel first keeps it and the controls page from showing together.
            closeOcchio();
            androidx.fragment.app.Fragment existing = fragmentManager.findFragmentByTag("CasaControls");
            boolean isControlsPage = existing instanceof ControlsPage;
            ControlsPage controlsPage;
            // A ControlsPage under "CasaControls" that is visible is reused without any
            // transaction.
            if (isControlsPage && existing.isVisible()) {
                // On this path only the page's fields change below, and the help views stay
                // attached.
                controlsPage = (ControlsPage) existing;
                this.casaControlsFragment = controlsPage;
            } else {
                // Otherwise the page found under the tag is attached again, or else the cached
                // page. Only when neither exists is a new page added with container id 0, which
                // places it in no container view.
                androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (isControlsPage) {
                    transaction.attach(existing);
                    this.casaControlsFragment = (ControlsPage) existing;
                } else {
                    ControlsPage cached = this.casaControlsFragment;
                    if (cached == null) {
                        String name = ControlsPage.class.getName();
                        transaction.add(0, this.casaControlsFragment = (ControlsPage) BaseScreenFragment.initFragment(casa, name, null, null, null, false), "CasaControls");
                    } else {
                        transaction.attach(cached);
                    }
                }
                // commit only schedules the transaction, so the fields below are set on the
                // instance before it runs. The help views are then taken out of their containers;
                // hideControls puts them back.
                transaction.commit();
                removeOcchioViews();
                controlsPage = this.casaControlsFragment;
            }
            controlsPage.model = controllable;
            // Only mode 2 turns showControls on; other modes leave the value from an earlier call.
            if (i == 2) {
                controlsPage.showControls = true;
            }
            // A Unit is selected itself. A non-composite group with exactly one unit selects that
            // unit, and one with more units selects none. A composite keeps the previous
            // selection.
            if (controllable instanceof Unit) {
                controlsPage.selection = (Unit) controllable;
            } else if (!controllable.isComposite()) {
                List list = controlsPage.model.getUnits();
                if (list.size() == 1) {
                    controlsPage.selection = (Unit) list.get(0);
                } else {
                    controlsPage.selection = null;
                }
            }
            controlsPage.children.clear();
            controlsPage.host = doneCallback;
        } else {
            // This path neither closes the dimmer panel nor touches the shared ControlsPage, so
            // hideControls does not act on this dialog.
            ControlListFragment controlListFragment = new ControlListFragment();
            controlListFragment.group = controllable;
            controlListFragment.mode = i;
            if (controllable instanceof Unit) {
                controlListFragment.device = (Unit) controllable;
            } else if (!controllable.isComposite()) {
                List list = controllable.getUnits();
                if (list.size() == 1) {
                    controlListFragment.device = (Unit) list.get(0);
                } else {
                    controlListFragment.device = null;
                }
            }
            controlListFragment.scale = 10.0f;
            controlListFragment.show(fragmentManager, "CasaControls");
        }
    }

    /**
     * A null view does nothing, and a ViewGroup passes its first child back through updateViewTint
     * with z3 false. When z is false or z2 is true, the view is tinted by vendor; otherwise
     * hideView hides it.
     */
    public final void applyVendorTint(View view, boolean z, boolean z2, boolean z3) {
        if (view == null) {
            return;
        }
        if (view instanceof ViewGroup) {
            updateViewTint(((ViewGroup) view).getChildAt(0), z, false);
            return;
        }
        if (!z || z2) {
            Vendor vendor = Vendor.Duravit;
            Vendor vendor2 = Vendor.Schreder;
            Domain domain = this.domain;
            // Only a domain matching one of the listed vendors gets a filter. The vendor in local
            // vendor takes brandFilter; vendor2 takes accentFilter unless z3 is set; the last
            // listed vendor takes accentFilter; every other listed vendor, and vendor2 with z3,
            // takes primaryFilter. Other domains get null, and the view is left as it is.
            LightingColorFilter lightingColorFilter = domain.matchesVendor(Vendor.Osram, Vendor.Tridonic, Vendor.Zumtobel, Vendor.RIDI, Vendor.Sylvania, Vendor.SylvaniaDark, Vendor.PRACHT, Vendor.Siteco, vendor, vendor2, Vendor.DesignOffices, Vendor.LuceLight, Vendor.Glamox) ? domain.matchesVendor(vendor) ? UiUtils.brandFilter : (!domain.matchesVendor(vendor2) || z3) ? domain.matchesVendor(Vendor.Glamox) ? UiUtils.accentFilter : UiUtils.primaryFilter : UiUtils.accentFilter : null;
            if (lightingColorFilter != null) {
                if (view instanceof TextView) {
                    Drawable[] compoundDrawablesRelative = ((TextView) view).getCompoundDrawablesRelative();
                    if (compoundDrawablesRelative != null && compoundDrawablesRelative[0] != null) {
                        // mutate() gives this drawable its own state, so the filter does not
                        // spread to other views that share the same drawable resource.
                        compoundDrawablesRelative[0].mutate().setColorFilter(lightingColorFilter);
                    }
                } else if (view instanceof ImageView) {
                    ((ImageView) view).setColorFilter(lightingColorFilter);
                }
            }
            return;
        }
        hideView(view);
    }

    /**
     * Acts only on the domain's selected network. The loading dialog is refreshed, and a network
     * that was not found or failed to log in is deselected through switchNetwork, which returns to
     * the home page.
     */
    @Override
    public final void onNetworkLoaded(Network2 network2) {
        if (network2 == this.domain.selectedNetwork) {
            getLoadingDialog().refreshWith(casa, 2000, null);
            NetworkStatus networkStatus = network2.status;
            if (networkStatus == NetworkStatus.NetworkStatusNotFound) {
                switchNetwork(null, true);
            } else if (networkStatus == NetworkStatus.NetworkStatusLoginFailed) {
                switchNetwork(null, true);
            }
        }
    }

    /**
     * Each view goes through updateViewTint; a null or empty array does nothing.
     */
    public final void applyTintToAll(View[] viewArr, boolean z, boolean z2) {
        if (viewArr == null || viewArr.length <= 0) {
            return;
        }
        for (View view : viewArr) {
            updateViewTint(view, z, z2);
        }
    }

    /**
     * Clearing allowNavigation stops updateScanner from opening a network on its own while this
     * page is up. The page gets the network that updateScanner last picked, which may be null.
     */
    public final void showNearbyDevices(View view, BaseScreenFragment baseScreenFragment) {
        this.allowNavigation = false;
        Rect rect = BaseScreenFragment.rectOf(400, 600);
        ((NetworkPage) openPage(this.casa, "NearbyDevicesPageV2", NetworkPage.class, true, true, baseScreenFragment, view, rect)).setGateway(this.casa, this.selectedNetwork);
    }

    /**
     * Opens the list of nearby units that can be added, as the automatic device notification in
     * pollDevices does, but from the home page's row.
     */
    public final void showAddDevice(View view, BaseScreenFragment baseScreenFragment) {
        this.allowNavigation = false;
        Rect rect = BaseScreenFragment.rectOf(400, 600);
        // Unlike the automatic path in pollDevices, this does not store the page in
        // deviceFoundPage or mark any device as notified.
        openPage(this.casa, "DeviceFoundPage", DeviceAssignFragment.class, true, true, baseScreenFragment, view, rect);
    }

    /**
     * Lazily creates the one PayloadHolder under a lock on its class. onStop drops the instance,
     * so the first call after that builds a new one.
     */
    public final synchronized PayloadHolder getAlertManager() {
        Casa casa = this.casa;
        PayloadHolder holder;
        synchronized (PayloadHolder.class) {
            if (PayloadHolder.instance == null) {
                PayloadHolder.instance = new PayloadHolder(casa);
            }
            holder = PayloadHolder.instance;
        }
        return holder;
    }

    /**
     * Detached help views are put back at index 0 of their container; their elevation keeps them over the page.
     * Nothing happens while help is available.
     */
    public final void reattachViews() {
        if (this.domain.isHelpAvailable()) {
            return;
        }
        // Each view goes back only into the container in its tag, and only when it is missing from
        // it. A relayout listener is added in that case, but a view still held by another parent
        // is not moved.
        for (View view : (ArrayList<View>) this.scannerViews) {
            ViewGroup viewGroup = (ViewGroup) view.getTag();
            if (viewGroup != null && viewGroup.indexOfChild(view) == -1) {
                viewGroup.addOnLayoutChangeListener(new RelayoutListener(3, view));
                if (view.getParent() == null) {
                    viewGroup.addView(view, 0);
                }
            }
        }
    }

    /**
     * networksShown stays set until returnToSplash, so the automatic choice in updateScanner stays
     * off after the list closes. The list receives the domain, a title string and the home page.
     */
    public final void showNetworks(View view, BaseScreenFragment baseScreenFragment) {
        this.allowNavigation = false;
        this.networksShown = true;
        Rect rect = BaseScreenFragment.rectOf(400, 600);
        NetworkListPage networkListPage = (NetworkListPage) openPage(this.casa, "showNetworks", NetworkListPage.class, true, true, baseScreenFragment, view, rect);
        Casa casa = this.casa;
        networkListPage.init(casa.domain, UiUtils.getString(casa, 2131821941), this.scannerFragment);
    }

    /**
     * Uses the same lazy singleton pattern as getAlertManager, for the MultiHolder loading dialog;
     * onStop refreshes and drops it.
     */
    public final synchronized MultiHolder getLoadingDialog() {
        Casa casa = this.casa;
        MultiHolder holder;
        synchronized (MultiHolder.class) {
            if (MultiHolder.instance == null) {
                MultiHolder.instance = new MultiHolder(casa);
            }
            holder = MultiHolder.instance;
        }
        return holder;
    }

    /**
     * The runnable is handed to the dialog's listener instead of running here. openNetwork uses
     * this to delay opening a pro network until the dialog is answered.
     */
    public final void confirmProWarning(Runnable runnable) {
        DialogActionListener listener = new DialogActionListener(14, runnable);
        ShapedDialogBuilder builder = UiUtils.createDialog(this.casa, 2131821680, null, 2131820727, null, 2131820677, listener, -1, null);
        UiUtils.showDialog(this.casa, "ProWarningDialog", builder, true);
    }

    /**
     * While the dimmer dialog is showing, the current page is returned unchanged. Otherwise the
     * cached DimmerView is built once, with its mirrored flag taken from a vendor match. The help
     * views are then removed, and the cache becomes the shown page, which hasOverlay reports.
     */
    public final DimmerView getOcchioPage() {
        if (DimmerView.dialogShowing) {
            DimmerView page = this.occhioPage;
            if (page != null) {
                return page;
            }
        }
        if (this.occhioPageCache == null) {
            DimmerView dimmerView = new DimmerView();
            this.occhioPageCache = dimmerView;
            dimmerView.casa = this.casa;
            dimmerView.domain = this.casa.domain;
            dimmerView.mirrored = dimmerView.domain.matchesVendor(Vendor.Occhio);
        }
        removeOcchioViews();
        return this.occhioPage = this.occhioPageCache;
    }

    /**
     * Cancels the task before the timer and nulls both, so onStart builds a fresh schedule. With
     * nothing running, it only clears polling and logs.
     */
    public final void stopTimer() {
        TimerTask task = this.refreshTask;
        if (task != null) {
            task.cancel();
            this.refreshTask = null;
        }
        Timer timer = this.refreshTimer;
        if (timer != null) {
            timer.purge();
            this.refreshTimer.cancel();
            this.refreshTimer = null;
        }
        this.polling = false;
        DeviceLog.info(this + "stopTimer");
    }

    @Override
    public final void onDomainChanged(Domain domain) {
        // Events from any other domain are ignored.
        if (domain == this.domain) {
            refreshOverlayViews();
        }
    }

    /**
     * Only when the domain matches the vendor tested here are three icon ids swapped for other
     * ids. All other ids, and all ids for other vendors, come back unchanged.
     */
    public final int remapIcon(int i) {
        if (this.casa.domain.matchesVendor(Vendor.Tobias)) {
            if (i != 2131231036) {
                if (i == 2131231048) {
                    return 2131231115;
                }
                if (i == 2131231092) {
                    return 2131231116;
                }
            } else {
                i = 2131231114;
            }
        }
        return i;
    }

    /**
     * Refills foundDevices from the connector only when the connector exists and is not
     * backgrounded; otherwise the earlier contents stay. Returns a new list with the contents, so
     * callers never hold the shared one.
     */
    public final ArrayList refreshNotifiedDevices() {
        synchronized (this.foundDevices) {
            BluetoothConnector bluetoothConnector = this.bluetoothConnector;
            if (bluetoothConnector != null && !bluetoothConnector.backgrounded) {
                this.foundDevices.clear();
                this.bluetoothConnector.collectConnectable(this.foundDevices, this.notifiedDevices);
            }
        }
        return new ArrayList<>(this.foundDevices);
    }

    /**
     * Badges change only from the second poll pass on, and from then on scannerFragment must be
     * set. Bluetooth devices and HueConnector bridges share one badge: 3 devices and 1 bridge show
     * 4.
     */
    public final void updateScannerCounts() {
        if (this.scanTicks >= 2) {
            ConfigPage homeFragment = this.scannerFragment;
            int deviceCount = this.bluetoothDeviceCount + this.hueGatewayCount;
            ConfigPage.setBadgeCount(homeFragment.projectsCountView, this.networkCount);
            ConfigPage.setBadgeCount(homeFragment.sitesCountView, deviceCount);
            ConfigPage.setBadgeCount(homeFragment.usersCountView, this.domain.getUserUnits().size());
        }
    }

    /**
     * Returns true only when an update dialog was shown. A version no newer than the app's, as
     * compared by parseVersionCode, shows nothing. A non-forced update shows once per version,
     * remembered in domain.shownUpgrade; a forced one shows on every call that reaches it. A
     * missing version skips the age test, so the forced object built in pollDevices always shows.
     */
    public final boolean showUpdateDialog(JSONObject jSONObject) {
        if (jSONObject == null || jSONObject.length() == 0) {
            return false;
        }
        String version = jSONObject.optString("version", null);
        Casa casa = this.casa;
        if (version != null && DisplayUtils.parseVersionCode(casa.getAppVersion()) >= DisplayUtils.parseVersionCode(version)) {
            return false;
        }
        boolean forced = jSONObject.optBoolean("forced");
        Domain domain = this.domain;
        if (!forced) {
            // Example: with shownUpgrade "4.2", a non-forced version "4.2" returns false. Version
            // "4.3" shows the dialog, and "4.3" is stored before it opens.
            if (Objects.equals(version, domain.shownUpgrade)) {
                return false;
            }
        }
        if (version != null) {
            if (!Objects.equals(domain.shownUpgrade, version)) {
                domain.shownUpgrade = version;
                domain.save();
            }
        }
        int title = forced ? 2131820595 : 2131820598;
        int message = forced ? 2131820594 : 2131820597;
        StoreLinkDialogListener listener = new StoreLinkDialogListener(this, 1);
        // A forced update passes -1 for the negative button, where a non-forced one passes a
        // string id. The neutral button's listener receives the whole update object.
        int negative = forced ? -1 : 2131820638;
        ShapedDialogBuilder builder = UiUtils.createDialog(this.casa, title, null, message, null, 2131820667, listener, negative, null);
        builder.setNeutralButton(2131820675, new DialogClickListener(this, 21, jSONObject));
        UiUtils.showDialog(casa, "Update", builder, false);
        return true;
    }

    /**
     * Compares tags by identity and returns the first help view bound to viewGroup, or null.
     */
    public final View findViewFor(ViewGroup viewGroup) {
        for (View view : (ArrayList<View>) this.scannerViews) {
            if (view.getTag() == viewGroup) {
                return view;
            }
        }
        return null;
    }

    /**
     * Only a controls page with a non-zero alpha that is hidden is hidden. Alpha goes to 0 first,
     * which pollDevices reads as hidden.
     */
    public final void hideControls() {
        // The host is told the page is done with true. The page is then detached rather than
        // removed, so showControls can attach it again, and the help views are put back.
        androidx.fragment.app.Fragment controls = this.casaControlsFragment;
        if (controls != null && !controls.isHidden()) {
            View view = this.casaControlsFragment.getView();
            if (view != null && view.getAlpha() != 0.0f) {
                ControlsPage controlsPage = this.casaControlsFragment;
                View pageView = controlsPage.getView();
                if (pageView != null) {
                    pageView.setAlpha(0.0f);
                }
                DoneCallback doneCallback = controlsPage.host;
                if (doneCallback != null) {
                    doneCallback.onDone(true);
                }
                controlsPage.onHidden();
                androidx.fragment.app.FragmentTransaction transaction = UiUtils.beginTransaction(this.fragmentManager);
                transaction.detach(this.casaControlsFragment);
                transaction.commit();
                reattachViews();
            }
        }
    }

    /**
     * The unit the shared controls page acts on (its selection, as showControls sets it); null
     * leaves it acting on its whole model. Nothing happens while no controls page exists.
     */
    public final void setActiveUnit(Unit unit) {
        ControlsPage controlsPage = this.casaControlsFragment;
        // onSelectionChanged runs only when the unit actually differs, so setting the same unit
        // twice notifies once.
        if (controlsPage != null && controlsPage.selection != unit) {
            controlsPage.selection = unit;
            controlsPage.onSelectionChanged(unit);
        }
    }

    @Override
    public final void onNetworkUpdated(Network2 network2) {
        // For the selected network only, the loading dialog's label is rewritten with the
        // network's name, or an empty string when the name is null.
        if (network2 == this.domain.selectedNetwork) {
            MultiHolder loadingDialog = getLoadingDialog();
            String name = network2.name;
            Object[] args = {name == null ? "" : name};
            Casa casa = this.casa;
            String text = UiUtils.formatString(casa, 2131822293, args);
            ((LabelledLoadingView) loadingDialog.primary).setLabelText(text);
            loadingDialog.refreshView(0, casa, true);
        }
    }

    /**
     * The views stay in scannerViews so reattachViews can put them back later. A view that is not
     * in its tagged container is skipped.
     */
    public final void removeOcchioViews() {
        for (View view : (ArrayList<View>) this.scannerViews) {
            ViewGroup viewGroup = (ViewGroup) view.getTag();
            if (viewGroup != null && viewGroup.indexOfChild(view) != -1) {
                viewGroup.removeView(view);
            }
        }
    }

    /**
     * Acts only when a dimmer page exists and is marked shown, and clearing occhioPage first makes
     * hasOverlay false. Without the dialog, the panel is dismissed directly. With it, mode 7 is
     * set, the touch listener is removed, and the DimmerView is posted to its own handler before
     * the dialog is cancelled and dropped. Help views are restored last.
     */
    public final void closeOcchio() {
        DimmerView cache = this.occhioPageCache;
        if (cache != null && this.occhioPage != null) {
            this.occhioPage = null;
            if (!DimmerView.dialogShowing) {
                cache.onDismissPanel();
            } else {
                cache.mode = 7;
                View view = cache.dialogView;
                if (view != null) {
                    view.setOnTouchListener(null);
                }
                Handler handler = cache.handler;
                if (handler != null && cache.dialog != null) {
                    handler.post(cache);
                    cache.dialog.cancel();
                    cache.dialog = null;
                }
            }
            reattachViews();
        }
    }

    /**
     * While any of these holds, pollDevices does not count the tick and skips its prompts and
     * navigation for that pass.
     */
    public final Boolean hasOverlay() {
        return this.occhioPage != null || this.overlayPage != null || UiUtils.helpVisible || this.helpWebView != null;
    }

    /**
     * When no license is required (the app's variant shows no welcome step) the default is true. A
     * stored "license" preference overrides the default either way.
     */
    public final boolean isLicensed() {
        boolean defaultValue = !this.casa.appMode.vendorInfo.welcome;
        return this.preferences.getBoolean("license", defaultValue);
    }

    /**
     * A vendor id that is not enabled is replaced by the configured default. An id matching no
     * Vendor still sets the configuration but leaves DisplayUtils.model at Veldenia.
     */
    public final void changeTheme(int i) {
        UiUtils.trace("changeTheme " + i);
        Domain domain = this.domain;
        // The vendor id is first checked against the domain's enabled set. A disabled id falls
        // back to the app mode's vendor code before the lookup below.
        boolean enabled = domain.enabledVendors.get(i);
        Casa casa = this.casa;
        if (!enabled) {
            DeviceLog.warn("illegal vendor, force default theme");
            i = casa.appMode.vendor.code;
        }
        Vendor[] vendors = Vendor.values();
        int length = vendors.length;
        int index = 0;
        Vendor vendor;
        while (true) {
            if (index >= length) {
                vendor = Vendor.Veldenia;
                break;
            }
            vendor = vendors[index];
            if (vendor.code == i) {
                break;
            }
            index++;
        }
        DisplayUtils.model = vendor;
        Configuration configuration = casa.getResources().getConfiguration();
        DeviceLog.info(this + " configuration0 " + configuration);
        // The mcc field carries the vendor theme so vendor specific resources are picked
        configuration.mcc = i + 800;
        Locale locale = configuration.locale;
        String language = locale != null ? locale.getLanguage() : null;
        String str = domain.preferredUiLanguage;
        // The locale is replaced when its language differs from preferredUiLanguage, which is
        // split at the hyphen. "de-AT" gives Locale("de", "AT"), "fr" gives Locale("fr", ""), and
        // null gives the default locale.
        if (!Objects.equals(language, str)) {
            String[] strArrSplit = str != null ? str.split("-") : new String[0];
            String str2 = strArrSplit.length > 0 ? strArrSplit[0] : "";
            String str3 = strArrSplit.length > 1 ? strArrSplit[1] : "";
            configuration.locale = str != null ? new Locale(str2, str3) : Locale.getDefault();
        }
        DeviceLog.info(this + " configuration1 " + configuration);
        // The colors below are read after updateConfiguration, so they resolve against the new
        // vendor theme and locale. Each LightingColorFilter(0, color) multiplies every colour
        // channel by zero and adds the color, turning any drawn pixel into that color while
        // keeping its alpha.
        casa.getResources().updateConfiguration(configuration, null);
        UiUtils.primaryColor = casa.getResources().getColor(2131099811, null);
        UiUtils.accentColor = casa.getResources().getColor(2131099812, null);
        UiUtils.highlightColor = casa.getResources().getColor(2131099813, null);
        UiUtils.backgroundColor = casa.getResources().getColor(2131100553, null);
        UiUtils.dividerColor = casa.getResources().getColor(2131099828, null);
        UiUtils.iconColor = casa.getResources().getColor(2131100512, null);
        UiUtils.warningColor = casa.getResources().getColor(2131099700, null);
        UiUtils.primaryFilter = new LightingColorFilter(0, UiUtils.primaryColor);
        UiUtils.accentFilter = new LightingColorFilter(0, UiUtils.accentColor);
        new LightingColorFilter(0, UiUtils.highlightColor);
        new LightingColorFilter(0, UiUtils.backgroundColor);
        UiUtils.iconFilter = new LightingColorFilter(0, UiUtils.iconColor);
        new LightingColorFilter(0, UiUtils.dividerColor);
        UiUtils.warningFilter = new LightingColorFilter(0, UiUtils.warningColor);
        UiUtils.trace("changeBackground");
        // The first background resource is tested only for being a bitmap. When it is one, the
        // second resource is loaded and used in its place.
        Drawable drawable = UiUtils.loadDrawable(casa.getResources(), 2131230850);
        UiUtils.trace("changeBackground, background loaded");
        if (drawable instanceof BitmapDrawable) {
            drawable = UiUtils.loadDrawable(casa.getResources(), 2131230851);
            UiUtils.trace("changeBackground, background image loaded");
        }
        if (i == 3 && (drawable instanceof BitmapDrawable)) {
            DeviceLog.info("bg " + drawable);
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int widthPixels = casa.getResources().getDisplayMetrics().widthPixels;
            int heightPixels = casa.getResources().getDisplayMetrics().heightPixels;
            DeviceLog.info("w=" + width + " h=" + height + " W=" + widthPixels + " H=" + heightPixels);
            // Example: a 1200 by 2000 bitmap on a 1080 by 1920 screen is cut from (60, 40) at 1080
            // by 1920. A bitmap no larger than the screen stays whole.
            if (width > widthPixels || height > heightPixels) {
                // Crop the centre of the image to the screen size
                Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, width > widthPixels ? (width - widthPixels) / 2 : 0, height > heightPixels ? (height - heightPixels) / 2 : 0, Math.min(width, widthPixels), Math.min(height, heightPixels));
                drawable = new BitmapDrawable(casa.getResources(), croppedBitmap);
            }
            UiUtils.trace("changeBackground, background cropped");
        }
        this.background = drawable;
        UiUtils.trace("changeBacground, done");
    }

    /**
     * Nothing happens once the activity is destroyed. A non-empty back stack is popped back to its
     * first entry before the bottom navigation page opens on a back stack entry of its own name,
     * whose pop (close on its tabs, the back key) leads back to the home page.
     */
    public final void showNetworkDetail(Network2 network2, SiteGroup site, boolean z) {
        Casa casa = this.casa;
        if (casa.isDestroyed()) {
            return;
        }
        androidx.fragment.app.FragmentManager supportFragmentManager = casa.getSupportFragmentManager();
        if (supportFragmentManager.getBackStackEntryCount() > 0) {
            supportFragmentManager.popBackStack(supportFragmentManager.getBackStackEntryAt(0).getId(), androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        String name = BottomNavPage.class.getName();
        // With no parent, anchor or rect, openPage always takes the full page path, even on
        // tablets, and z only controls the animation. The page starts on its default menu id.
        BottomNavPage bottomNavPage = (BottomNavPage) openPage(this.casa, name, BottomNavPage.class, true, z, null, null, null);
        bottomNavPage.network = network2;
        bottomNavPage.group = site;
        bottomNavPage.tabIndex = bottomNavPage.getDefaultMenuId();
    }

    @Override
    public final void onStop(androidx.lifecycle.LifecycleOwner owner) {
        // Undoes onStart. The attach listener is removed and polling stops. Then the scan help
        // dialog, the status overlay (posted twice to the UI thread, with modes 0 and 1) and the
        // loading dialog are closed. Both singletons are dropped so the next start builds new
        // ones.
        Casa casa = this.casa;
        this.fragmentManager.removeFragmentOnAttachListener(casa);
        stopTimer();
        cancelToast();
        PayloadHolder payloadHolder = PayloadHolder.instance;
        if (payloadHolder != null) {
            StatusOverlayView statusOverlayView = (StatusOverlayView) payloadHolder.payload;
            casa.runOnUiThread(new StatusCallback(statusOverlayView, casa, 0));
            StatusOverlayView statusOverlayView2 = (StatusOverlayView) PayloadHolder.instance.payload;
            casa.runOnUiThread(new StatusCallback(statusOverlayView2, casa, 1));
            PayloadHolder.instance = null;
        }
        MultiHolder multiHolder = MultiHolder.instance;
        if (multiHolder != null) {
            multiHolder.refreshWith(casa, 0, null);
            MultiHolder.instance = null;
        }
        ConnectionController connectionController = this.scheduledTask;
        if (connectionController != null) {
            connectionController.release();
            this.scheduledTask = null;
        }
    }

    public final void changeScale(int i, boolean z) {
        Casa casa = this.casa;
        Configuration configuration = casa.getResources().getConfiguration();
        // mcc is read before changeTheme and compared after it. Since changeTheme writes i + 800
        // into it, a difference means a different vendor code was applied.
        int previousMcc = configuration.mcc;
        changeTheme(i);
        // splashScreen is rebuilt, and all help views are removed and forgotten, so attachPage
        // inflates new ones under the new theme.
        this.splashScreen = new PageActionBar(casa, false);
        removeOcchioViews();
        this.scannerViews.clear();
        if (previousMcc != configuration.mcc) {
            DeviceLog.info(this + " changing theme");
            // Only with z and an existing home page does a real theme change return to it. A demo
            // network is rebuilt from the domain instead of being reused.
            if (z && this.scannerFragment != null) {
                Domain domain = this.domain;
                Network2 network2 = domain.selectedNetwork;
                if (network2 != null && network2.isDemo()) {
                    returnToSplash(domain.buildDemoNetwork());
                } else {
                    returnToSplash(network2);
                }
            }
        }
    }

    @Override
    public final void onNetworkClosed(Network2 network2) {
        // Only the closing of the selected network sends the UI back to the home page.
        if (network2 == this.domain.selectedNetwork) {
            returnToSplash(network2);
        }
    }

    public final void openNetwork(Network2 network2, boolean z) {
        DeviceLog.info(this + "openNetwork");
        // The DeferredAction carries the network and the flag. A pro network runs it only through
        // the confirmation dialog; any other network runs it now.
        DeferredAction deferredAction = new DeferredAction(this, network2, z);
        if (network2 != null && network2.isPro()) {
            confirmProWarning(deferredAction);
        } else {
            deferredAction.run();
        }
    }

    @Override
    public final void onDestroy(androidx.lifecycle.LifecycleOwner owner) {
        // Help views are forgotten, device notices and their flags are cleared, and the domain
        // listener from onCreate is removed.
        this.scannerViews.clear();
        clearNotifications();
        this.splashScreen = null;
        this.domain.removeListener(this);
    }

    /**
     * A scene of a site group is shown with the group and no network; any other scene is shown
     * with its own network. onDisplay runs on the scene before the page is committed. The page
     * replaces the whole content area and goes on the back stack under its class name.
     */
    public final void showDeviceDetails(Scene scene) {
        String name = SceneTabsPage.class.getName();
        Casa casa = this.casa;
        SceneTabsPage sceneDetailPage = (SceneTabsPage) BaseScreenFragment.initFragment(casa, name, null, null, null, false);
        Network2 network2 = scene.getNetworkGroup() != null ? null : scene.network;
        SiteGroup site = scene.getNetworkGroup();
        sceneDetailPage.presenter = new DelegatingHolder(scene);
        sceneDetailPage.network = network2;
        sceneDetailPage.group = site;
        sceneDetailPage.tabIndex = sceneDetailPage.getDefaultTab();
        ((Scene) sceneDetailPage.presenter.primary).onDisplay();
        androidx.fragment.app.FragmentTransaction transaction = UiUtils.beginTransaction(casa.getSupportFragmentManager());
        transaction.setReorderingAllowed(true);
        transaction.replace(android.R.id.content, sceneDetailPage, name);
        transaction.addToBackStack(name);
        transaction.commit();
    }

    public final void updateScanner(boolean z) {
        Domain domain = this.domain;
        if (domain == null || this.scannerFragment == null) {
            return;
        }
        // Counts visible networks whose controller is online: accessible ones as logged in, and
        // those with a failed login separately. Their sum is networkCount. Navigation happens only
        // with z, after more than three ticks, with allowNavigation set and no network list shown.
        int loggedInCount = 0;
        int loginFailedCount = 0;
        Network2 loginFailedNetwork = null;
        Network2 loggedInNetwork = null;
        for (Network2 network2 : (ArrayList<Network2>) domain.getNetworks()) {
            if (network2.isVisible() && network2.controller.isOnline()) {
                if (network2.isAccessible()) {
                    loggedInCount++;
                    loggedInNetwork = network2;
                    continue;
                }
                if (network2.status == NetworkStatus.NetworkStatusLoginFailed) {
                    loginFailedCount++;
                    loginFailedNetwork = network2;
                }
            }
        }
        // Example: two accessible networks and one failed login give networkCount 3. With no
        // selected network, the network list then opens instead of a network.
        this.networkCount = loggedInCount + loginFailedCount;
        updateScannerCounts();
        if (z && this.scanTicks > 3 && this.allowNavigation && !this.networksShown) {
            // The previous network is kept only when it is accessible and online. When the domain
            // does not prefer it, any earlier choice is dropped.
            if (domain.preferPreviousNetwork) {
                String lastNetworkName = UI.lastNetworkName;
                if (lastNetworkName != null && this.selectedNetwork == null) {
                    Network2 network2 = domain.findOrCreateNetwork(lastNetworkName, false);
                    this.selectedNetwork = network2;
                    if (network2 != null && (!network2.isAccessible() || !this.selectedNetwork.controller.isOnline())) {
                        this.selectedNetwork = null;
                    }
                }
            } else {
                this.selectedNetwork = null;
            }
            if (this.networkCount > 1 && this.selectedNetwork == null) {
                cancelToast();
                View root = this.scannerFragment.getView();
                showNetworks(root != null ? root.findViewById(2131297246) : null, this.scannerFragment);
                return;
            }
            // With no logged in and no selected network, a login-failed network gets one login
            // attempt per start. Otherwise the selected network, or else the last logged in one
            // found, is opened.
            if (loggedInNetwork == null && this.selectedNetwork == null) {
                if (loginFailedNetwork != null && this.firstOpen) {
                    this.firstOpen = false;
                    this.navigating = true;
                    cancelToast();
                    loginFailedNetwork.login(new ResultHandler(this, 14, loginFailedNetwork));
                }
            } else {
                this.navigating = true;
                cancelToast();
                Network2 network2 = this.selectedNetwork;
                openNetwork(network2 != null ? network2 : loggedInNetwork, false);
            }
        }
    }

    public final void refreshOverlayViews() {
        // Only views currently inside their tagged container are touched. They are removed while
        // help is available; otherwise they are laid out again with a fresh listener.
        for (View view : (ArrayList<View>) this.scannerViews) {
            ViewGroup viewGroup = (ViewGroup) view.getTag();
            if (viewGroup != null && viewGroup.indexOfChild(view) != -1) {
                if (this.domain.isHelpAvailable()) {
                    viewGroup.removeView(view);
                    continue;
                }
                viewGroup.addOnLayoutChangeListener(new RelayoutListener(3, view));
                view.requestLayout();
            }
        }
    }

    public final void clearNotifications() {
        // Each Bluetooth device's needsRefresh flag is reset only while a connector exists. Both
        // lists are then emptied under the foundDevices lock, so every device can be announced
        // again.
        synchronized (this.foundDevices) {
            if (this.bluetoothConnector != null) {
                for (Device device : (ArrayList<Device>) this.foundDevices) {
                    if (!device.isBluetooth()) {
                        continue;
                    }
                    ((BtDeviceConnection) device).needsRefresh = false;
                }
            }
            this.foundDevices.clear();
            this.notifiedDevices.clear();
            DeviceLog.info(this + "usernotified cleared");
        }
    }

    @Override
    public final void onStart(androidx.lifecycle.LifecycleOwner owner) {
        // Puts the home page into the content area only when it is empty, so a page the fragment
        // manager restored stays.
        ConfigPage homeFragment = this.scannerFragment;
        androidx.fragment.app.FragmentManager fragmentManager = this.fragmentManager;
        if (homeFragment != null) {
            androidx.fragment.app.Fragment current = fragmentManager.findFragmentById(android.R.id.content);
            DeviceLog.info(this + "addScanner cur " + current + " scanner " + this.scannerFragment);
            if (current == null) {
                androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setReorderingAllowed(true);
                transaction.setCustomAnimations(2130837538, 2130837540, 2130837539, 2130837541);
                transaction.replace(android.R.id.content, this.scannerFragment, ConfigPage.class.getName());
                transaction.commit();
            }
            DeviceLog.info(this + "addScanner done");
        }
        // Without a license, the home page is shown but no polling, refresh or startup work
        // begins.
        if (!isLicensed()) {
            return;
        }
        refreshNotifiedDevices();
        this.firstOpen = true;
        this.navigating = false;
        Casa casa = this.casa;
        // Removing before adding keeps the activity registered only once, even when onStart runs
        // again without onStop.
        fragmentManager.removeFragmentOnAttachListener(casa);
        fragmentManager.addFragmentOnAttachListener(casa);
        // The task first runs 500 ms after scheduling, then every 1000 ms for as long as the timer
        // lives.
        if (this.refreshTimer == null) {
            this.refreshTimer = new Timer();
            DispatchTask dispatchTask = this.refreshTask = new DispatchTask(13, this);
            this.refreshTimer.schedule(dispatchTask, 500L, 1000L);
        }
        Domain domain = this.domain;
        Network2 network2 = domain.selectedNetwork;
        // The selected network and every network of the selected site group are refreshed, then
        // the startup task runs on a new thread.
        if (network2 != null) {
            network2.refresh();
        }
        SiteGroup site = domain.selectedUnits;
        if (site != null) {
            for (Network2 siteNetwork : (List<Network2>) site.networks) {
                siteNetwork.refresh();
            }
        }
        new Thread(new StartupTask(1)).start();
    }

    @Override
    public final void onCreate(androidx.lifecycle.LifecycleOwner owner) {
        // Registering first lets domain events reach this UI. The theme is applied while
        // scannerFragment is still null, so changeScale cannot return to a home page that does not
        // exist yet.
        Domain domain = this.domain;
        domain.addListener(this);
        changeScale(domain.getVendorId(), true);
        String name = ConfigPage.class.getName();
        this.scannerFragment = (ConfigPage) BaseScreenFragment.initFragment(this.casa, name, null, null, null, false);
    }

    public final void decorateScannerView(View view, BaseScreenFragment baseScreenFragment) {
        // For one vendor, a help view on the home page has its background drawable mutated and
        // recoloured. The icon is tinted with a color chosen by whether the page is the home page,
        // and the view is made visible.
        ImageView imageView = (ImageView) view.findViewById(2131296823);
        Casa casa = this.casa;
        Domain domain = this.domain;
        if (domain != null && domain.matchesVendor(Vendor.Siteco) && (baseScreenFragment instanceof ConfigPage)) {
            GradientDrawable drawable = (GradientDrawable) imageView.getBackground().mutate();
            drawable.setColor(UiUtils.getColor(casa, 2131100563));
            imageView.setBackground(drawable);
        }
        UiUtils.setTintedImage(casa, imageView, 2131231040, (baseScreenFragment instanceof ConfigPage) ? 2131100516 : 2131099810);
        imageView.setVisibility(0);
        // HelpClickListener reads the page from the button's tag.
        view.findViewById(2131296830).setTag(baseScreenFragment);
    }

    @Override
    public final void run() {
        // Any Throwable from pollDevices is logged instead of thrown to the caller. polling is
        // cleared whether the pass finished, returned early or failed.
        try {
            pollDevices();
        } catch (Throwable th) {
            DeviceLog.error(this + " run: " + th, th);
        } finally {
            this.polling = false;
        }
    }

    public final void returnToSplash(Network2 network2) {
        DeviceLog.info(this + "returnToSplashScreen " + network2);
        // Without a home page nothing changes, not even the flags.
        if (this.scannerFragment == null) {
            return;
        }
        // Resets all navigation state, including scanTicks, so updateScanner again waits more than
        // three ticks before opening anything.
        this.allowNavigation = true;
        this.networksShown = false;
        this.navigating = false;
        this.scanHelpShown = false;
        this.scanTicks = 0;
        Domain domain = this.domain;
        Network2 match = null;
        // A visible demo network is rebuilt, and any other visible network is matched by id among
        // the domain's networks. A match becomes the selection. A hidden or unmatched network puts
        // the current non-demo selection back into the domain, and null clears the selection.
        if (network2 != null && network2.isVisible()) {
            if (network2.isDemo()) {
                match = domain.buildDemoNetwork();
            } else {
                String id = network2.id;
                for (Network2 candidate : (ArrayList<Network2>) domain.getNetworks()) {
                    if (Objects.equals(id, candidate.id)) {
                        match = candidate;
                        break;
                    }
                }
            }
        }
        if (match != null) {
            this.selectedNetwork = match;
        } else if (network2 != null) {
            Network2 selected = this.selectedNetwork;
            if (selected != null && !selected.isDemo()) {
                domain.addNetwork(this.selectedNetwork);
            }
        } else {
            this.selectedNetwork = null;
        }
        if (this.casa.isDestroyed()) {
            return;
        }
        androidx.fragment.app.FragmentManager fragmentManager = this.fragmentManager;
        if (fragmentManager == null) {
            return;
        }
        // The top back stack entry is popped at once. The home page then replaces the content area
        // with no tag and no back stack entry.
        fragmentManager.popBackStackImmediate();
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setReorderingAllowed(true);
        transaction.replace(android.R.id.content, this.scannerFragment, null);
        transaction.commit();
    }

    @Override
    public final String toString() {
        return "UI: ";
    }

    public final void cancelToast() {
        // Dismisses the scan help dialog if one is pending, and does nothing else.
        SoftInputDialogFragment softInputDialogFragment = this.pendingDialog;
        if (softInputDialogFragment != null) {
            UiUtils.dismissDialog(softInputDialogFragment);
            this.pendingDialog = null;
        }
    }

    public final void switchNetwork(Network2 network2, boolean z) {
        Domain domain = this.domain;
        // Selecting the network that is already selected changes nothing here. A demo network
        // being left is disconnected. Deselecting with z returns to the home page, passing the old
        // network only if its controller is still online.
        Network2 previous = domain.selectedNetwork;
        if (previous == network2) {
            previous = null;
        } else {
            domain.selectedNetwork = network2;
        }
        if (previous != null && previous.isDemo()) {
            previous.disconnect();
        }
        if (domain.selectedNetwork == null && previous != null && z) {
            returnToSplash(!previous.controller.isOnline() ? null : previous);
        }
        // Selecting a network clears the site group through setCurrentScene, which deselects the
        // network only for a non-null group, so the two calls never recurse.
        if (domain.selectedNetwork != null) {
            setCurrentScene(null);
        }
    }

    public final void pollDevices() {
        // The pass runs only while the timer exists, the activity is alive and a Bluetooth
        // connector exists. Otherwise it logs and stops the timer, so a pass after stop or destroy
        // also ends the schedule.
        if (this.refreshTimer != null && !this.casa.isFinishingOrDestroyed() && this.bluetoothConnector != null) {
            this.gcm.syncGcm();
            CloudConnector cloudConnector = this.cloudConnector;
            int pendingRequests;
            // Pending cloud requests are counted under the lock of the request list; offline
            // (background) requests do not count.
            synchronized (cloudConnector.pendingRequests) {
                pendingRequests = 0;
                for (CloudRequest request : (ArrayList<CloudRequest>) cloudConnector.pendingRequests) {
                    if (!request.offline) {
                        pendingRequests++;
                    }
                }
            }
            CloudConnector cloudConnector2 = this.cloudConnector;
            boolean connectionLost = cloudConnector2.connectionLost;
            boolean connected = cloudConnector2.isNetworkAvailable();
            PayloadHolder alertManager = getAlertManager();
            int messageId;
            // The status text depends on connection state: one message while connected, another
            // when the connection was lost or no network is available.
            if (!connectionLost && connected) {
                messageId = 2131821438;
            } else {
                messageId = 2131821442;
            }
            // With pending requests, the message is shown with the busy flag set only when
            // connected. A lost connection with no pending requests shows the message once, clears
            // the flag so the next pass does not repeat it, and posts a task 7000 ms later. With
            // neither, the status overlay is hidden.
            if (pendingRequests > 0) {
                Activity activity = this.casa;
                boolean busy = !connectionLost && connected;
                String text = UiUtils.getString(activity, messageId);
                StatusOverlayView statusOverlayView = (StatusOverlayView) alertManager.payload;
                activity.runOnUiThread(new DeferredActionRunnable(statusOverlayView, activity, text, busy, 0));
            } else if (connectionLost) {
                this.cloudConnector.connectionLost = false;
                Activity activity = this.casa;
                String text = UiUtils.getString(activity, messageId);
                StatusOverlayView statusOverlayView = (StatusOverlayView) alertManager.payload;
                activity.runOnUiThread(new DeferredActionRunnable(statusOverlayView, activity, text, false, 0));
                Casa casa = this.casa;
                ThrottledUpdater.handler.postDelayed(new ActionTask(alertManager, 23, casa), 7000);
            } else {
                Casa casa = this.casa;
                StatusOverlayView statusOverlayView = (StatusOverlayView) alertManager.payload;
                casa.runOnUiThread(new StatusCallback(statusOverlayView, casa, 1));
            }
            PayloadHolder statusManager = getAlertManager();
            Network2 network2 = this.domain.selectedNetwork;
            int connectionPhase;
            BaseGateway baseGateway;
            // Without a selected network or its Bluetooth controller, phase 1 is used. The mapped
            // phase either hides the status overlay (0, 4, 5, 8) or shows one of five messages.
            if (network2 != null && (baseGateway = network2.controller.bluetoothController) != null) {
                connectionPhase = baseGateway.connectionPhase;
            } else {
                connectionPhase = 1;
            }
            int phase = types.ControlTypes.ordinal(connectionPhase);
            Casa casa = this.casa;
            switch (phase) {
                case 0:
                case 4:
                case 5:
                case 8: {
                    StatusOverlayView statusOverlayView = (StatusOverlayView) statusManager.payload;
                    casa.runOnUiThread(new StatusCallback(statusOverlayView, casa, 0));
                    break;
                }
                case 1:
                    statusManager.showMessage(2131821437, casa, false);
                    break;
                case 2:
                    statusManager.showMessage(2131821440, casa, false);
                    break;
                case 3:
                    statusManager.showMessage(2131821439, casa, true);
                    break;
                case 6:
                    statusManager.showMessage(2131821443, casa, true);
                    break;
                case 7:
                    statusManager.showMessage(2131821441, casa, false);
                    break;
                default:
                    break;
            }
            // The rest of the pass runs only when there is no overlay and no visible controls page
            // with non-zero alpha. Passes that stop here do not advance scanTicks.
            if (!hasOverlay()) {
                androidx.fragment.app.Fragment controls = this.casaControlsFragment;
                if (controls != null && !controls.isHidden()) {
                    View view = this.casaControlsFragment.getView();
                    if (view != null && view.getAlpha() != 0.0f) {
                        return;
                    }
                }
                this.scanTicks++;
                DeviceTracker deviceTracker = this.domain.devicePersister;
                Casa context = this.casa;
                String[] permissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
                int locationGranted = 0;
                // locationGranted ends at 1 when either permission is granted. With only coarse
                // location, the first pass leaves 0 and the second sets 1.
                for (int index = 0; index < 2; index++) {
                    String permission = permissions[index];
                    if (locationGranted == 0 && androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != 0) {
                        locationGranted = 0;
                    } else {
                        locationGranted = 1;
                    }
                }
                // Geocode the location at most once a week
                if (locationGranted != 0 && System.currentTimeMillis() - deviceTracker.lastTime >= 604800000L) {
                    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                    com.google.android.gms.location.FusedLocationProviderClient locationClient = deviceTracker.locationClient;
                    locationClient.getLastLocation().addOnSuccessListener(context, new CallbackAdapter(deviceTracker, 19, geocoder));
                }
                TimeUnit.DAYS.toMillis(15L);
                TimeUnit.HOURS.toMillis(1L);
                BluetoothConnector bluetoothConnector = this.bluetoothConnector;
                JSONObject object;
                // In connector state 2, an init object holding only a forced update is built and
                // the state moves to 3, so this happens once. Otherwise the domain's stored init
                // data is used.
                if (bluetoothConnector.connectionState == 2) {
                    object = new JSONObject();
                    JSONObject update = new JSONObject();
                    try {
                        update.put("forced", true);
                        object.put("update", update);
                        bluetoothConnector.connectionState = 3;
                    } catch (JSONException e) {
                        DeviceLog.error("fake init data " + e, e);
                    }
                } else {
                    object = bluetoothConnector.domain.initData;
                }
                // At most one prompt runs per pass. A shown update dialog ends the pass; otherwise
                // a message of the day whose published time differs from domain.shownMotd is shown
                // and ends it.
                if (object != null && object.length() != 0) {
                    JSONObject update = object.optJSONObject("update");
                    JSONObject motd = object.optJSONObject("motd");
                    if (showUpdateDialog(update)) {
                        return;
                    }
                    if (motd != null && motd.length() != 0) {
                        String subject = motd.optString("subject", null);
                        String message = motd.optString("message", null);
                        long published = motd.optLong("published");
                        if (published != this.domain.shownMotd) {
                            DomainSelectListener listener = new DomainSelectListener(this, published);
                            UiUtils.showMessageDialog(this.casa, "MOTD", subject, message, 2131820677, listener, -1, null);
                            return;
                        }
                    }
                }
                Domain domain = this.domain;
                Network2 selected = domain.selectedNetwork;
                // Applies to admins only, when the domain enables firmware notices and the
                // network's security options allow updates. lastUpdateNotify is stamped before the
                // dialog, so the next pass does not repeat it.
                if (selected != null && selected.hasRole(KeyRole.RoleAdmin) && domain.showFWUpdateEnabled && selected.securityOptionsOrDefault().allowUpdates) {
                    long currentTimeMillis = System.currentTimeMillis();
                    BaseGateway gateway = selected.controller.bluetoothController;
                    // Remind admins of available firmware updates at most every four days
                    if (gateway != null && gateway.device.needsUpdate() && currentTimeMillis - selected.lastUpdateNotify > 345600000L) {
                        selected.lastUpdateNotify = currentTimeMillis;
                        selected.onExport(null);
                        DialogClickListener positive = new DialogClickListener(this, 20, selected);
                        DialogButtonListener2 negative = new DialogButtonListener2(3);
                        UiUtils.showConfirmDialog(this.casa, "updateNotify", 2131822371, 2131822346, 2131820715, positive, 2131820685, negative);
                        return;
                    }
                }
                BluetoothConnector bluetoothConnector2 = this.bluetoothConnector;
                // The labelled block lets the device steps stop early with break while the bridge
                // and home page steps below still run. Only the return at the block's end skips
                // them.
                deviceCheck: {
                    if (bluetoothConnector2 != null && !bluetoothConnector2.backgrounded && this.scannerFragment != null) {
                        ArrayList devices = (ArrayList) bluetoothConnector2.copyDevices();
                        // bluetoothDeviceCount is refreshed before the notification setting is
                        // checked, so the badge follows the scan even with notices turned off.
                        this.bluetoothDeviceCount = devices.size();
                        updateScannerCounts();
                        Domain domain2 = this.domain;
                        if (!domain2.deviceNotificationDisabled) {
                            if (this.casa.appMode.vendorInfo.allowAutoThemes && !domain2.closing && domain2.getVendorId() < 0) {
                                // Take over the theme of the first logged in device of an enabled vendor
                                for (Object item : devices) {
                                    Device device = (Device) item;
                                    int vendorId;
                                    if (device instanceof BtDeviceConnection) {
                                        // Masking with 0xff keeps the low eight bits as a value
                                        // from 0 to 255. A raw 0x1A3 gives 0xA3 (163), and a
                                        // negative byte becomes positive.
                                        vendorId = ((BtDeviceConnection) device).vendorId & 0xff;
                                    } else {
                                        vendorId = 0;
                                    }
                                    // The id is saved to the domain only when it differs.
                                    // changeScale still runs for the first qualifying device, and
                                    // the loop stops there.
                                    if (vendorId > 0 && device.getNetwork() != null && device.getNetwork().isAccessible() && domain2.enabledVendors.get(vendorId)) {
                                        if (vendorId != domain2.vendorId) {
                                            domain2.vendorId = vendorId;
                                            domain2.save();
                                        }
                                        changeScale(vendorId, true);
                                        break;
                                    }
                                }
                            }
                            // While navigating, or when the scanner is not visible, collection only
                            // goes on if deviceFoundPage is set and is neither visible nor being removed.
                            if (this.navigating || !this.scannerFragment.isVisible()) {
                                androidx.fragment.app.Fragment foundPage = this.deviceFoundPage;
                                if (foundPage == null || foundPage.isVisible() || this.deviceFoundPage.isRemoving()) {
                                    break deviceCheck;
                                }
                            }
                            this.bluetoothConnector.collectConnectable(this.foundDevices, this.notifiedDevices);
                            // Announcing needs more than three ticks. Each Bluetooth device that
                            // is neither flagged needsRefresh nor already notified gets flagged
                            // and recorded, and any such device counts as new.
                            if (!this.foundDevices.isEmpty() && this.scanTicks > 3) {
                                ArrayList found = this.foundDevices;
                                ArrayList notified = this.notifiedDevices;
                                boolean newDevice;
                                synchronized (found) {
                                    newDevice = false;
                                    for (Device device : (ArrayList<Device>) found) {
                                        if (!device.isBluetooth()) {
                                            continue;
                                        }
                                        BtDeviceConnection btDeviceConnection = (BtDeviceConnection) device;
                                        if (btDeviceConnection.needsRefresh || notified.contains(btDeviceConnection)) {
                                            continue;
                                        }
                                        btDeviceConnection.needsRefresh = true;
                                        if (!notified.contains(btDeviceConnection)) {
                                            notified.add(btDeviceConnection);
                                        }
                                        newDevice = true;
                                    }
                                }
                                if (newDevice) {
                                    cancelToast();
                                    // Only one page opens at a time, and only when at least 10 s
                                    // have passed since the last. With lastDeviceFoundTime 100000
                                    // and now 105000, 110000 > 105000, so nothing opens. Opening
                                    // the page stops further automatic navigation.
                                    if (this.deviceFoundPage == null) {
                                        long currentTimeMillis = System.currentTimeMillis();
                                        if (this.lastDeviceFoundTime + 10000L > currentTimeMillis) {
                                            break deviceCheck;
                                        }
                                        this.lastDeviceFoundTime = currentTimeMillis;
                                        this.navigating = true;
                                        this.allowNavigation = false;
                                        ConfigPage homeFragment = this.scannerFragment;
                                        this.deviceFoundPage = (DeviceAssignFragment) openPage(this.casa, "DeviceFoundPage", DeviceAssignFragment.class, true, true, homeFragment, homeFragment.findAnchorView(), BaseScreenFragment.rectOf(400, 600));
                                    }
                                }
                            }
                            // While a device found page exists, the pass ends here.
                            if (this.deviceFoundPage != null) {
                                return;
                            }
                        }
                    }
                }
                if (!this.navigating) {
                    BluetoothConnector bluetoothConnector3 = this.bluetoothConnector;
                    if (bluetoothConnector3 != null && !bluetoothConnector3.backgrounded && this.scannerFragment != null) {
                        HueConnector hueConnector = this.hueConnector;
                        HueGateway unpairedGateway;
                        int gatewayCount;
                        // Counts the bridges and keeps the first unpaired one not yet marked
                        // dirty. Without discovery support, the count is 0.
                        if (hueConnector.supportsDiscovery()) {
                            unpairedGateway = null;
                            gatewayCount = 0;
                            for (HueGateway hueGateway : (ArrayList<HueGateway>) hueConnector.copyBridges()) {
                                gatewayCount++;
                                if (hueGateway.state == GatewayState.GatewayUnpaired && !hueGateway.dirty && unpairedGateway == null) {
                                    unpairedGateway = hueGateway;
                                }
                            }
                        } else {
                            unpairedGateway = null;
                            gatewayCount = 0;
                        }
                        this.hueGatewayCount = gatewayCount;
                        updateScannerCounts();
                        // Marking the bridge dirty before opening its page keeps it from being
                        // offered again on later passes.
                        if (!this.domain.deviceNotificationDisabled && (this.scanTicks > 3 && unpairedGateway != null)) {
                            unpairedGateway.dirty = true;
                            cancelToast();
                            this.allowNavigation = false;
                            this.navigating = true;
                            ConfigPage homeFragment = this.scannerFragment;
                            View anchor = homeFragment.findAnchorView();
                            Rect rect = BaseScreenFragment.rectOf(400, 480);
                            ConnectingPage connectingPage = (ConnectingPage) openPage(this.casa, "HueGatewayPage", ConnectingPage.class, true, true, homeFragment, anchor, rect);
                            connectingPage.gateway = unpairedGateway;
                            connectingPage.selectedUnit = null;
                            connectingPage.selectedUnits = new ArrayList<>();
                            return;
                        }
                    }
                }
                androidx.fragment.app.Fragment scanner = this.scannerFragment;
                if (scanner != null && scanner.isVisible()) {
                    ConfigPage homeFragment = this.scannerFragment;
                    BluetoothConnector connector = ((Casa) homeFragment.requireActivity()).bluetoothConnector;
                    homeFragment.deviceCount = connector != null ? connector.getDeviceCount() : 0;
                    ConnectivityManager connectivityManager = homeFragment.connectivityManager;
                    if (connectivityManager != null) {
                        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                        // getType() == 1 is ConnectivityManager.TYPE_WIFI, so a connected network
                        // of another type sets only networkConnected.
                        homeFragment.wifiConnected = activeNetworkInfo != null && activeNetworkInfo.getType() == 1 && activeNetworkInfo.isConnected();
                        homeFragment.networkConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
                    }
                    // Bridge discovery starts only on the pass where Wi-Fi becomes connected,
                    // since wasWifiConnected holds the previous pass's value.
                    if (homeFragment.wifiConnected && !homeFragment.wasWifiConnected && ((Casa) homeFragment.requireActivity()).hueConnector.supportsDiscovery()) {
                        ((Casa) homeFragment.requireActivity()).hueConnector.startMeetHueDiscovery(false);
                    }
                    homeFragment.wasWifiConnected = homeFragment.wifiConnected;
                    boolean cloudReachable = ((Casa) homeFragment.requireActivity()).domain.isCloudEnabled() || homeFragment.wifiConnected;
                    // The warning panel hides only if there are devices, cloud or Wi-Fi access,
                    // and a connected network. Otherwise each sub-warning is shown (0) or made
                    // invisible (4) on its own.
                    // The warning panel is the home page's footer row; its three rows warn, in
                    // order, of no Bluetooth devices, no cloud access and no network.
                    if (homeFragment.deviceCount > 0 && cloudReachable && homeFragment.networkConnected) {
                        homeFragment.footerLayout.setVisibility(4);
                    } else {
                        homeFragment.footerLayout.setVisibility(0);
                        homeFragment.aboutCountView.setVisibility(homeFragment.deviceCount == 0 ? 0 : 4);
                        homeFragment.alertsCountView.setVisibility(cloudReachable ? 4 : 0);
                        homeFragment.scenesCountView.setVisibility(!homeFragment.networkConnected ? 0 : 4);
                    }
                    // The user's email is shown as the name when known; a null account or email
                    // leaves the text unchanged.
                    UserAccount userAccount = ((Casa) homeFragment.requireActivity()).domain.user;
                    if (userAccount != null) {
                        String displayName = userAccount.email;
                        if (displayName != null) {
                            homeFragment.userNameView.setText(displayName);
                        }
                    }
                    homeFragment.updateDiagnosticBanner();
                    // Navigation is allowed once more than five ticks have passed since the home
                    // page came back. The scan help shows once more than ten have passed with
                    // nothing found. Example: with lastScanTick 4, scanTicks 10 allows navigation,
                    // and scanTicks 15 also allows the help.
                    updateScanner(this.scanTicks - this.lastScanTick > 5);
                    if (this.scanTicks - this.lastScanTick > 10 && this.networkCount <= 0 && this.bluetoothDeviceCount <= 0 && this.hueGatewayCount <= 0 && !this.scanHelpShown) {
                        this.scanHelpShown = true;
                        DialogButtonListener2 positive = new DialogButtonListener2(3);
                        StoreLinkDialogListener negative = new StoreLinkDialogListener(this, 0);
                        this.pendingDialog = UiUtils.showConfirmDialog(this.casa, "scanHelp", -1, 2131822140, 2131820677, positive, 2131820703, negative);
                    }
                    updateScannerCounts();
                } else {
                    // With the home page hidden, the counts still update without navigation.
                    // lastScanTick follows scanTicks, so the delays above restart when the page
                    // shows again.
                    updateScanner(false);
                    this.lastScanTick = this.scanTicks;
                }
            }
            return;
        }
        DeviceLog.info("Thread still running");
        stopTimer();
    }

    public final void setCurrentScene(SiteGroup site) {
        Domain domain = this.domain;
        // A non-null site group deselects the network without returning to the home page; null
        // only clears the group.
        if (domain.selectedUnits != site) {
            domain.selectedUnits = site;
        }
        if (domain.selectedUnits != null) {
            switchNetwork(null, false);
        }
    }

    public final void applyTint(View view, boolean z) {
        updateViewTint(view, z, false);
    }

    public final void attachPage(BaseScreenFragment baseScreenFragment) {
        // A null page only takes the help views out of their containers.
        this.currentPage = baseScreenFragment;
        if (baseScreenFragment == null) {
            removeOcchioViews();
            return;
        }
        // An existing help view for the page's content group is laid out again. A new one is
        // inflated only while help is not available, matching refreshOverlayViews, which removes
        // these views once help becomes available.
        ViewGroup containerView = baseScreenFragment.findContentGroup();
        if (containerView != null) {
            View existing = findViewFor(containerView);
            if (existing != null) {
                containerView.addOnLayoutChangeListener(new RelayoutListener(3, existing));
                existing.requestLayout();
            } else if (findViewFor(containerView) == null) {
                Domain domain = this.domain;
                if (domain != null && !domain.isHelpAvailable()) {
                    Casa casa = this.casa;
                    View viewInflate = casa.getLayoutInflater().inflate(2131492968, (ViewGroup) null);
                    UiUtils.setTintedImage(casa, (ImageView) viewInflate.findViewById(2131296823), 2131231040, 2131099810);
                    View helpButton = viewInflate.findViewById(2131296830);
                    helpButton.setOnClickListener(new HelpClickListener(this, viewInflate, helpButton));
                    containerView.addOnLayoutChangeListener(new RelayoutListener(3, viewInflate));
                    // The MultiModeRunnable runs at once with an ActionTask for the container and
                    // view. The tag is set afterwards, and any older view for the same container
                    // is dropped from the list, so one remains per container.
                    new MultiModeRunnable(viewInflate, casa, new ActionTask(containerView, 25, viewInflate)).run();
                    viewInflate.setTag(containerView);
                    View previous = findViewFor((ViewGroup) viewInflate.getTag());
                    ArrayList scannerViews = this.scannerViews;
                    if (previous != null && previous != viewInflate) {
                        scannerViews.remove(previous);
                    }
                    scannerViews.add(viewInflate);
                }
            }
        }
        // The view found for the container, new or old, is decorated for currentPage and then
        // positioned by ScannerViewPositioner. With no view, the method ends.
        View view = findViewFor(containerView);
        if (view == null) {
            return;
        }
        decorateScannerView(view, this.currentPage);
        new ScannerViewPositioner(this, containerView, view).run();
    }
}
