package app.actions;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import app.log.Callback;
import app.log.ValueItem;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.model.Domain;

import java.util.concurrent.Executors;

/**
 * Holder whose constructor picks its role:
 * <ul>
 * <li>the views of a page or card, kept as plain objects that the page casts (a group card:
 * root and four views; a virtual node card: indicator, icon, detail, title and check; the edit
 * page: root, frame, list, text field, its layout and icon);</li>
 * <li>the account and feedback work of the cloud settings: the domain and cloud connector, a
 * background executor and the main-thread handler on which results are published;</li>
 * <li>the view model of the NFC reader page: the network, the reader, the read credentials and
 * the reader's messages as live data;</li>
 * <li>the bounds of a value being built into FloatValues (min, max, step, offset, scale).</li>
 * </ul>
 */
public final class FloatBuilder {

    public final int kind;

    // views
    public Object root;
    public Object first;
    public Object second;
    public Object third;
    public Object fourth;
    public Object indicator;
    public Object icon;
    public Object detail;
    public Object title;
    public Object check;
    public Object frame;
    public Object recyclerView;
    public Object editText;
    public Object inputLayout;
    public Object input;
    public Object textInputLayout;
    public Object iconView;
    public Object firstInput;
    public Object secondInput;

    // cloud settings
    public Object domain;
    public Object cloudConnector;
    public Object executor;
    public Object handler;

    // NFC reader view model
    public Object network;
    public Object reader;
    public Object pendingData;
    public MutableLiveData store;

    // value bounds
    public Object min;
    public Object max;
    public Object step;
    public Object offset;
    public Object scale;

    /**
     * Five views of a card. Kind 3, a group card: root, the delete icon, the child list, the label
     * and the image. Kind 6, a virtual node card: the condition indicator, the icon, the detail
     * text, the title text and the check mark.
     */
    public FloatBuilder(Object a, Object b, Object c, Object d, Object e, int kind) {
        this.kind = kind;
        if (kind == 6) {
            this.indicator = a;
            this.icon = b;
            this.detail = c;
            this.title = d;
            this.check = e;
            this.first = a;
            this.second = b;
            this.third = c;
            this.fourth = d;
        } else {
            this.root = a;
            this.first = b;
            this.second = c;
            this.third = d;
            this.fourth = e;
        }
    }

    /** The edit page: root, the frame, the list, the name field, its layout and the icon. */
    public FloatBuilder(Object root, Object frame, Object recyclerView, Object editText, Object inputLayout, Object iconView) {
        this.kind = 7;
        this.root = root;
        this.frame = frame;
        this.recyclerView = recyclerView;
        this.editText = editText;
        this.inputLayout = inputLayout;
        this.input = editText;
        this.textInputLayout = inputLayout;
        this.iconView = iconView;
        this.firstInput = editText;
        this.first = frame;
        this.second = recyclerView;
        this.third = editText;
        this.fourth = inputLayout;
    }

    /** The cloud settings' work: reports are built on a background thread, results published on the main one. */
    public FloatBuilder(Domain domain, CloudConnector cloudConnector) {
        this.kind = 1;
        this.domain = domain;
        this.cloudConnector = cloudConnector;
        this.executor = Executors.newSingleThreadScheduledExecutor();
        this.handler = new Handler(Looper.getMainLooper());
    }

    /** The NFC reader page's view model for the network, read through the reader. */
    public FloatBuilder(Object network, Object pendingData, Object reader) {
        this.kind = 2;
        this.network = network;
        this.pendingData = pendingData;
        this.reader = reader;
    }

    /** Hands the item to the listener on the main thread. */
    public void publish(ValueItem item, Callback listener) {
        ((Handler) this.handler).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(item);
            }
        });
    }

    /** The credentials read from a tag, created on first use. */
    public MutableLiveData getOrCreateStore() {
        if (this.store == null) {
            this.store = new MutableLiveData();
        }
        return this.store;
    }

    public MutableLiveData getLiveData() {
        return getOrCreateStore();
    }
}
