package app.messaging;

import android.view.Choreographer;

import androidx.lifecycle.MutableLiveData;

import app.bluetooth.gatt.BtDeviceConnection;
import app.bluetooth.gatt.DoneCallback;
import app.cloud.network.CloudRequest;
import app.cloud.network.StatusMapper;
import app.log.DeviceLog;
import swipe.TaggedWrapper;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.gateway.cloud.CloudConnector;

import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;

/**
 * Holder whose kind picks its role:
 * <ul>
 * <li>the views of a list row or small view (kinds 5 to 20): the root and up to three child views,
 * as first/second/third and under the names the row's renderer reads them by;</li>
 * <li>the frame scheduler of the spring animations: posts a frame callback on the Choreographer
 * that runs the handler's commit runnable (kind 0);</li>
 * <li>the view model of the switch list: the MessagingHelper that loads and configures, with the
 * device list and the status result as live data (kind 1);</li>
 * <li>a device crash report read over Bluetooth (kind 22): onData posts it to the cloud as
 * feedback, and the connection's crash record is cleared once the cloud has it.</li>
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

    // frame scheduler
    public Object choreographer;
    public Object frameCallback;
    public Object wrapper;

    // switch list view model
    public Object helper;
    public Object target;
    public final MutableLiveData devices = new MutableLiveData(new ArrayList());
    public final MutableLiveData status = new MutableLiveData();

    /** A root view and its three child views, in the order the row's layout lists them. */
    public GenericItemBinding(Object root, Object a, Object b, Object c, int kind) {
        this.kind = kind;
        this.root = root;
        setViews(a, b, c);
        switch (kind) {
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
                this.content = b;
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

    // ---- crash report ----

    /**
     * The crash record read from the device; null when the read failed. A record is posted to the
     * cloud as feedback; the answer comes back through a TaggedWrapper around this binding.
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
            JSONObject body = new JSONObject();
            body.put("type", "crash");
            body.put("device", connection.name());
            body.put("data", hex.toString());
            CloudRequest request = new CloudRequest(new URL(cloud.baseUrl, "feedback"), cloud);
            request.method = "POST";
            request.setJsonBody(body);
            request.responseHandler = new StatusMapper(callback, 14);
            request.errorCallback = new StatusMapper(callback, 15);
            request.start();
        } catch (Exception e) {
            DeviceLog.error("crash report " + e, e);
            callback.onResult(1, null);
        }
    }
}
