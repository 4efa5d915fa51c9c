package app.actions;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.MutableLiveData;

import app.check.ViewFinder;
import app.log.Callback;
import app.log.ValueItem;
import model.Network2;
import veldenia.ambi.R;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Holder whose constructor picks its role:
 * <ul>
 * <li>the views of a page or card, kept as plain objects that the page casts (a group card:
 * root and four views; a virtual node card: indicator, icon, detail, title and check; the edit
 * page: root, frame, list, text field, its layout and icon), or inflated from a layout of their
 * own (a settings row, kind 4; the Wi-Fi credentials of a gateway dialog, kind 5);</li>
 * <li>the account and feedback work of the cloud settings: the domain and cloud connector, a
 * background executor and the main-thread handler on which results are published; login sends
 * a message (feedback or an invitation) to the cloud's feedback upload;</li>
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
    public Object titleView;
    public Object summary;
    public Object valueView;
    public Object arrowView;
    public Object badge;
    public Object label;

    // cloud settings
    public Object domain;
    public Object cloudConnector;
    public Object executor;
    public Object handler;

    // NFC reader view model
    public Object network;
    public Object unit;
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

    /** Views inflated from a layout of their own, bound by the static inflate methods. */
    private FloatBuilder(int kind, Object root) {
        this.kind = kind;
        this.root = root;
    }

    /**
     * A settings row: icon, title, summary, value, arrow and badge (hidden until shown). A row
     * shows the parts its page fills; the rest stay empty.
     */
    public static FloatBuilder inflate(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.binding_setting_row, parent, false);
        FloatBuilder binding = new FloatBuilder(4, root);
        binding.icon = ViewFinder.requireChildViewById(root, R.id.binding_row_icon);
        binding.iconView = binding.icon;
        binding.title = ViewFinder.requireChildViewById(root, R.id.binding_row_title);
        binding.titleView = binding.title;
        binding.summary = ViewFinder.requireChildViewById(root, R.id.binding_row_summary);
        binding.valueView = ViewFinder.requireChildViewById(root, R.id.binding_row_value);
        binding.arrowView = ViewFinder.requireChildViewById(root, R.id.binding_row_arrow);
        binding.badge = ViewFinder.requireChildViewById(root, R.id.binding_row_badge);
        return binding;
    }

    /**
     * The Wi-Fi credentials of a gateway dialog: a label, the network name (input, in inputLayout)
     * and the password (firstInput). A dialog for a known network hides the label and the name.
     */
    public static FloatBuilder inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.binding_wifi_credentials, null, false);
        FloatBuilder binding = new FloatBuilder(5, root);
        binding.label = ViewFinder.requireChildViewById(root, R.id.binding_wifi_label);
        binding.inputLayout = ViewFinder.requireChildViewById(root, R.id.binding_wifi_ssid_layout);
        binding.input = ViewFinder.requireChildViewById(root, R.id.binding_wifi_ssid);
        binding.editText = binding.input;
        binding.secondInput = binding.input;
        binding.textInputLayout = ViewFinder.requireChildViewById(root, R.id.binding_wifi_password_layout);
        binding.firstInput = ViewFinder.requireChildViewById(root, R.id.binding_wifi_password);
        return binding;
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
    public FloatBuilder(Object network, Object unit, Object reader) {
        this.kind = 2;
        this.network = network;
        this.unit = unit;
        this.reader = reader;
    }

    /**
     * Sends a message from email to the cloud's feedback upload, on the background executor; the
     * listener hears the state (ItemKey) as it goes. withDiagnostics adds the app's diagnostics;
     * withNetwork adds the selected network's, handed on through a ProgressCallback.
     */
    public void login(Casa casa, String email, String message, boolean withDiagnostics, boolean withNetwork, Callback listener) {
        // A "#" command is run instead of sent; its reply is shown as the finished state's text.
        String reply = runCommand(message);
        if (reply != null) {
            publish(new ValueItem(new ItemKey(3, 0, reply)), listener);
            return;
        }
        Network2 network = ((Domain) this.domain).selectedNetwork;
        if (withNetwork && network != null) {
            ProgressCallback progress = new ProgressCallback(this, listener, casa, email, message, withDiagnostics);
            ((ScheduledExecutorService) this.executor).execute(new Runnable() {
                @Override
                public void run() {
                    progress.onValue(1.0F, network.exportDiagnostic());
                }
            });
        } else {
            ((ScheduledExecutorService) this.executor).execute(new DiagnosticsReporter(this, casa, email, message, withDiagnostics, null, listener));
        }
    }

    /**
     * Runs the debug command that the message starts with (DebugCommandHandler, by kind) and
     * returns its reply; null when the message names none. Registered are the commands whose
     * names the handlers give: "#update from" (kind 12), "#filter" (7) and "#extra" (11).
     */
    public String runCommand(String message) {
        String[] names = {"#update from ", "#filter", "#extra"};
        int[] kinds = {12, 7, 11};
        for (int i = 0; message != null && i < names.length; i++) {
            if (message.startsWith(names[i])) {
                return (String) new DebugCommandHandler(this, kinds[i]).apply(message);
            }
        }
        return null;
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
