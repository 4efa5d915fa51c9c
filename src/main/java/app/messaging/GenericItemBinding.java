package app.messaging;

import android.view.Choreographer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.MutableLiveData;

import app.bluetooth.gatt.BtDeviceConnection;
import app.bluetooth.gatt.DoneCallback;
import app.check.ViewFinder;
import app.dispatch.TaskDispatcher;
import app.log.DeviceLog;
import app.log.TextItem;
import app.log.ValueItem;
import app.model.KeyRole;
import app.model.Unit;
import app.pairing.NodeResponseHandler;
import model.Network2;
import veldenia.ambi.R;
import swipe.TaggedWrapper;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.gateway.cloud.CloudConnector;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * Holder whose kind picks its role:
 * <ul>
 * <li>the views of a list row or small view (kinds 5 to 20): the root and up to three child views,
 * as first/second/third and under the names the row's renderer reads them by;</li>
 * <li>the views inflated from a layout of their own: a page's grid (kind 2: the list, the
 * night-mode icon and the empty image) and a section footer (kind 3: root, text and the spacer
 * shown when there is no text);</li>
 * <li>the frame scheduler of the spring animations: posts a frame callback on the Choreographer
 * that runs the handler's commit runnable (kind 0);</li>
 * <li>the view model of the switch list: the MessagingHelper that loads and configures, with the
 * device list and the status result as live data (kind 1), and runs an item's action once the
 * selected role is granted;</li>
 * <li>a device crash report read over Bluetooth (kind 22): onData sends it through the cloud's
 * feedback upload, and the connection's crash record is cleared once the cloud has it.</li>
 * </ul>
 * Views are kept as plain objects; each renderer casts them to the class its layout has.
 */
public final class GenericItemBinding {

    public final int kind;

    // views
    public Object root;
    public Object first;
    public Object second;
    public Object third;
    public Object view1;
    public Object view2;
    public Object view3;
    public Object firstView;
    public Object secondView;
    public Object thirdView;
    public Object image;
    public Object label;
    public Object icon;
    public Object title;
    public Object subtitle;
    public Object titleView;
    public Object subtitleView;
    public Object detailView;
    public Object content;
    public Object container;
    public Object text;
    public Object progress;
    public Object recyclerView;
    public Object iconView;
    public Object emptyView;
    public Object photoView;
    public Object actionButton;
    public Object swipeRefreshLayout;

    // frame scheduler
    public Object choreographer;
    public Object frameCallback;
    public Object wrapper;

    // a pager page's view-attach callback (MultiHolder kind 16 runs it): the fragment whose view
    // goes into container once made, and the FragmentStateAdapter that puts it there
    public Object owner;
    public Object adapter;

    // switch list view model
    public Object helper;
    public Object target;
    public final MutableLiveData devices = new MutableLiveData(new ArrayList());
    public final MutableLiveData status = new MutableLiveData();

    // twilight manager: the context, its location manager and the cached twilight state
    public Object context;
    public Object locationManager;
    public Object state;

    /** The twilight manager of automatic night mode: it reads the last known location. */
    public GenericItemBinding(android.content.Context context, android.location.LocationManager locationManager, Object state, int kind) {
        this.kind = kind;
        this.context = context;
        this.locationManager = locationManager;
        this.state = state;
    }

    /** A root view and its three child views, in the order the row's layout lists them. */
    public GenericItemBinding(Object root, Object a, Object b, Object c, int kind) {
        this.kind = kind;
        this.root = root;
        setViews(a, b, c);
        switch (kind) {
            case 2:
                // the page's grid, its night-mode icon and its empty image
                this.recyclerView = a;
                this.iconView = b;
                this.emptyView = c;
                break;
            case 5:
                // root, root again, the face plate image and its label
                this.image = b;
                this.label = c;
                break;
            case 12:
                this.subtitleView = a;
                this.titleView = b;
                this.detailView = c;
                break;
            case 14:
                // the send button, the list and the swipe-to-refresh layout around it
                this.actionButton = a;
                this.content = b;
                this.recyclerView = b;
                this.swipeRefreshLayout = c;
                break;
            case 18:
                this.subtitle = a;
                this.title = b;
                this.icon = c;
                break;
            default:
                break;
        }
    }

    /** Three views of a row or small view whose first view or container is its root. */
    public GenericItemBinding(Object a, Object b, Object c, int kind) {
        this.kind = kind;
        this.root = a;
        setViews(a, b, c);
        switch (kind) {
            case 3:
                // root, the footer text and the spacer
                this.content = b;
                this.text = b;
                break;
            case 6:
                // root, the photo and the list below it
                this.photoView = b;
                this.recyclerView = c;
                break;
            case 7:
                // root, the photo and its label
                this.image = b;
                this.label = c;
                break;
            case 13:
                this.icon = a;
                this.text = b;
                this.progress = c;
                break;
            case 17:
                // two status indicators and the layout that holds them
                this.root = c;
                this.container = c;
                break;
            default:
                break;
        }
    }

    /** The frame scheduler: each posted frame runs the commit runnable. */
    public GenericItemBinding(TaggedWrapper commitRunnable) {
        this.kind = 0;
        this.wrapper = commitRunnable;
        this.choreographer = Choreographer.getInstance();
        this.frameCallback = new app.animation.SpringFrameCallback(this);
    }

    /** The switch list's view model around its helper. */
    public GenericItemBinding(MessagingHelper helper) {
        this.kind = 1;
        this.helper = helper;
        this.target = helper;
    }

    /**
     * A crash report to read from connection and send for connector; handler hears whether it
     * went through.
     */
    public GenericItemBinding(BluetoothConnector connector, BtDeviceConnection connection, DoneCallback handler, int kind, boolean sent) {
        this.kind = kind;
        this.third = connector;
        this.first = connection;
        this.second = handler;
    }

    /** A page's grid: its list (laid out by a CenterFlexboxLayoutManager), night-mode icon and empty image. */
    public static GenericItemBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.binding_grid_page, parent, false);
        return new GenericItemBinding(root, ViewFinder.requireChildViewById(root, R.id.binding_recycler),
                ViewFinder.requireChildViewById(root, R.id.binding_icon), ViewFinder.requireChildViewById(root, R.id.binding_empty), 2);
    }

    /** A section footer: its text, and the spacer shown in its place when there is none. */
    public static GenericItemBinding inflateFooter(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.binding_section_footer, parent, false);
        return new GenericItemBinding(root, ViewFinder.requireChildViewById(root, R.id.binding_footer_text),
                ViewFinder.requireChildViewById(root, R.id.binding_footer_space), 3);
    }

    private void setViews(Object a, Object b, Object c) {
        this.first = a;
        this.second = b;
        this.third = c;
        this.view1 = a;
        this.view2 = b;
        this.view3 = c;
        this.firstView = a;
        this.secondView = b;
        this.thirdView = c;
    }

    // ---- switch list view model ----

    /** The devices shown by the switch list. */
    public MutableLiveData devices() {
        return this.devices;
    }

    public MutableLiveData getItems() {
        return this.devices;
    }

    /** The unit request that a configuration answered with. */
    public MutableLiveData status() {
        return this.status;
    }

    public MutableLiveData getSelected() {
        return this.status;
    }

    public MutableLiveData getUnitRequest() {
        return this.status;
    }

    /**
     * Runs an item's action for the unit once its network grants role: consumer gets the unit,
     * or null when the role is refused. The answer arrives on the helper's handler.
     */
    public void runWithRole(Unit unit, KeyRole role, Consumer consumer) {
        MessagingHelper helper = (MessagingHelper) this.helper;
        NodeResponseHandler handler = new NodeResponseHandler(consumer, 0);
        Network2 network = unit.getNetwork();
        if (network == null) {
            helper.postResult(new TextItem("Access denied."), handler);
            return;
        }
        network.requireRole(role, new DoneCallback() {
            @Override
            public void onDone(boolean success) {
                helper.postResult(success ? new ValueItem(unit) : new TextItem("Access denied."), handler);
            }
        });
    }

    // ---- crash report ----

    /**
     * The crash record read from the device; null when the read failed. A record goes through the
     * cloud's feedback upload (TaskDispatcher kind 18, once connected); the answer comes back
     * through a TaggedWrapper around this binding.
     */
    public void onData(byte[] data) {
        BtDeviceConnection connection = (BtDeviceConnection) this.first;
        DoneCallback handler = (DoneCallback) this.second;
        if (data == null || data.length == 0) {
            DeviceLog.info("no crash report from " + connection);
            handler.onDone(false);
            return;
        }
        BluetoothConnector connector = (BluetoothConnector) this.third;
        CloudConnector cloud = connector.activity.cloudConnector;
        TaggedWrapper callback = new TaggedWrapper(this.kind, this);
        try {
            StringBuilder hex = new StringBuilder(data.length * 2);
            for (byte b : data) {
                hex.append(String.format("%02x", b & 0xff));
            }
            // the feedback report's fields, with the crash record as its diagnostics
            JSONObject diagnostics = new JSONObject();
            diagnostics.put("device", connection.name());
            diagnostics.put("crash", hex.toString());
            JSONObject body = new JSONObject();
            body.put("variant", connector.activity.appMode.vendor.name());
            body.put("message", "Crash report " + connection.name());
            body.put("diagnostics", diagnostics);
            cloud.executeWhenConnected(new TaskDispatcher(cloud, body, callback, 18));
        } catch (Exception e) {
            DeviceLog.error("crash report " + e, e);
            callback.onResult(1, null);
        }
    }
}
