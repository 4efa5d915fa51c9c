/*
 * Holds one value together with a type tag and implements several unrelated callback interfaces.
 * Each interface method casts value to the type it expects. Each constructor fixes the tag and the
 * value together: a content payload, a window, a slider dialog, a state flow, a renderer map, an
 * include source, a swipe behaviour or pager, and so on. A method whose cast does not match the
 * held value fails with ClassCastException, so each instance must be used only through the role
 * its constructor set up.
 */
package swipe;

import app.dispatch2.ActionTask;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.BaseGmsClient;

import app.touch.PressController;

import androidx.datastore.core.Data;
import androidx.datastore.core.Final;
import androidx.datastore.core.ReadException;
import androidx.datastore.core.State;
import androidx.datastore.core.UnInitialized;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import app.bluetooth.gatt.BtDeviceConnection;
import app.bluetooth.gatt.DoneCallback;

import android.content.ClipData;
import android.os.IInterface;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.ContentInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.core.util.Preconditions;
import androidx.emoji2.viewsintegration.EmojiTextViewHelper;
import androidx.viewpager2.widget.ViewPager2;

import app.cloud.network.ResultCallback;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.pages.AddressFormat;
import veldenia.ambi.pages.MultiHolder;
import veldenia.ambi.pages.EditTextBinder;
import veldenia.ambi.pages.ValueSliderDialog;

import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.textfield.TextInputLayout;

import app.messaging.GenericItemBinding;

import com.typesafe.config.ConfigIncludeContext;
import com.typesafe.config.ConfigParseOptions;
import com.typesafe.config.ConfigParseable;
import com.typesafe.config.impl.ConfigImpl;
import com.typesafe.config.impl.Parseable;

import maps.lifecycle.LifecycleAction;
import app.log.DeviceLog;
import app.model.FixtureControl;
import maps.support.DeviceNameSource;
import app.ui.handlers.ConnectionState;

import java.lang.reflect.ParameterizedType;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import p.c_2;
import p.d_2;

import u3.x0_2;
import u3.z0_2;

public class TaggedWrapper implements AccessibilityViewCommand, RemoteCall, ResultCallback, PressController, MenuPresenter.Callback {

    public final Object value;
    public final int type;


    public TaggedWrapper(ViewGroup adapter, ViewGroup behavor, int type) {
        super();
        this.type = type;
        this.value = behavor;
    }

    public TaggedWrapper(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    /**
     * type picks the initial value: 9 a LinkedHashMap used by the renderer methods, 13 a
     * MutableStateFlow starting at UnInitialized, 27 an option bundle, and any other value a
     * HashSet.
     */
    public TaggedWrapper(int type) {
        this.type = type;
        switch (type) {
            case 9: {
                this.value = new LinkedHashMap();
                break;
            }
            case 13: {
                this.value = StateFlowKt.MutableStateFlow(UnInitialized.INSTANCE);
                break;
            }
            case 27: {

                // Both option reads may throw IllegalArgumentException, which leaves the local
                // null. A preset target class other than o.a_2 is rejected before anything is
                // written.
                p.a_2 ProcessedInsertions = q.a_2.a;
                p.a_2 targetCallback = q.a_2.b;
                d_2 bundle = new c_2(new TreeMap(d_2.b));
                this.value = bundle;
                Object targetName = null;
                Object targetClassValue = null;

                try {
                    targetClassValue = bundle.a(targetCallback);
                } catch (IllegalArgumentException e) {
                    // option not set
                }

                Class targetClass = (Class) targetClassValue;
                if (targetClass != null && !targetClass.equals(o.a_2.class)) {
                    throw new IllegalArgumentException("Invalid target class configuration for " + this + ": " + targetClass);
                }

                c_2 options = (c_2) this.value;
                options.c(targetCallback, o.a_2.class);

                try {
                    targetName = options.a(ProcessedInsertions);
                } catch (IllegalArgumentException e) {
                    // option not set
                }

                // A generated name, the canonical class name plus a random UUID, is added only
                // when none is present. A name that already exists is kept.
                if (targetName == null) {
                    options.c(ProcessedInsertions, o.a_2.class.getCanonicalName() + "-" + UUID.randomUUID());
                }

                return;
            }
            default: {
                this.value = new HashSet();
            }
        }
    }

    public TaggedWrapper(boolean flag) {
        this.type = 20;
        this.value = new AtomicBoolean(flag);
    }

    public TaggedWrapper(TextView value) {
        this.type = 23;
        Preconditions.checkNotNull(value, "textView cannot be null");

        this.value = new EmojiTextViewHelper(value);
    }

    public TaggedWrapper(ContentInfo value) {
        this.type = 3;
        // getClass() makes a null payload throw NullPointerException here rather than at first
        // use.
        value.getClass();

        this.value = value;
    }

    /**
     * Packs non-hierarchical collection info under type 4. rowCount, columnCount and selectionMode
     * go to the platform factory unchanged.
     */
    public static TaggedWrapper obtainCollectionInfo(int rowCount, int columnCount, int selectionMode) {
        AccessibilityNodeInfo.CollectionInfo result = AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, false, selectionMode);
        return new TaggedWrapper(4, result);
    }

    public static TaggedWrapper fromCharacter(String value) {
        // Only a string of exactly one character is converted; null, empty or longer input gives
        // UNINITIALIZED. For example, "ab" gives UNINITIALIZED, while "a" is passed to z0_2.c as
        // 'a'.
        x0_2 modulation = TextUtils.isEmpty(value) || value.length() > 1 ? x0_2.UNINITIALIZED : z0_2.c(value.charAt(0));
        return new TaggedWrapper(29, modulation);
    }

    /**
     * The payload accessors a, d, h and m all need an instance built from a ContentInfo; on any
     * other instance the cast fails.
     */
    public ClipData a() {
        return ((ContentInfo) this.value).getClip();
    }

    /**
     * Sends the held telemetry data in a single binder transaction. The parcel holds the service's
     * interface token followed by the data, and no reply parcel is passed. The parcel is recycled
     * even if transact throws, and the task completes with null only after the call returns.
     */
    @Override
    public void accept(Object connection, Object callback) {
        try {
            BaseGmsClient client = (BaseGmsClient) connection;
            TaskCompletionSource done = (TaskCompletionSource) callback;
            IInterface service = client.getService();
            Parcel parcel = Parcel.obtain();
            parcel.writeInterfaceToken(service.asBinder().getInterfaceDescriptor());
            parcel.writeTypedObject((TelemetryData) this.value, 0);
            try {
                service.asBinder().transact(1, parcel, null, 1);
            } finally {
                parcel.recycle();
            }

            done.setResult(null);
        } catch (Throwable thrown) {
            // Any failure, checked or not, is rethrown unchanged, and setResult is not reached.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Needs a Window value. A window without a callback makes closing do nothing.
     */
    @Override
    public void onCloseMenu(MenuBuilder menu, boolean mode) {
        Window.Callback window = ((Window) this.value).getCallback();
        if (window != null) {
            window.onPanelClosed(108, menu);
        }
    }

    @Override
    public void onResult(int resultCode, Object resultData) {
        DeviceLog.info(this + " crash report sent " + AddressFormat.statusName(resultCode));
        // value must be a GenericItemBinding whose first, second and third hold the connection,
        // the done callback and the connector.
        GenericItemBinding cleanup = (GenericItemBinding) this.value;

        // Result code 8 posts an ActionTask for the connection on the connector's handler after
        // 200 ms. Any other code reports false to the done callback at once.
        if (resultCode == 8) {
            ((BluetoothConnector) cleanup.third).eventHandler.postDelayed(new ActionTask((BtDeviceConnection) cleanup.first, 9, (DoneCallback) cleanup.second), 200L);
        } else {
            ((DoneCallback) cleanup.second).onDone(false);
        }

    }

    public int d() {
        return ((ContentInfo) this.value).getFlags();
    }

    @Override
    public void onRelease() {
        // Writes the current value back through its own setter, so the setter's work runs again on
        // release.
        ValueSliderDialog binding = (ValueSliderDialog) this.value;
        binding.setCurrentValue(binding.currentValue);
    }

    @Override
    public boolean perform(View v, AccessibilityViewCommand.CommandArguments arguments) {
        Object value = this.value;
        switch (this.type) {
            case 0:
                SwipeDismissBehavior behavior = (SwipeDismissBehavior) value;
                if (behavior.canSwipeDismissView(v)) {
                    boolean isRtl = v.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
                    int direction = swipeDirectionOf(behavior);
                    // The view moves a full width out and is made invisible. For example,
                    // direction 1 in left-to-right moves it by −width, direction 0 in
                    // left-to-right by +width, and direction 2 always by +width.
                    int offsetX = (direction == 0 && isRtl) ||
                            (direction == 1 && !isRtl)
                            ? -v.getWidth()
                            : v.getWidth();
                    v.offsetLeftAndRight(offsetX);
                    v.setAlpha(0.0f);
                    return true;
                }
                return false;
            // Every type other than 0 reaches this branch, so both value and v must be ViewPager2
            // instances.
            default:
                // The next index is read from v, but the page change goes to the held pager, and
                // only while it takes user input; true is returned either way.
                int nextItem = ((ViewPager2) v).getCurrentItem() + 1;
                ViewPager2 pager = (ViewPager2) value;
                if (pager.isUserInputEnabled()) {
                    pager.setCurrentItem(nextItem, true);
                }
                return true;
        }
    }

    /**
     * value must be a MultiHolder whose primary is a ConfigIncludeContext or null. Tracing only
     * logs and does not change the result.
     */
    public ConfigParseable g(final String containedFileArgument, final ConfigParseOptions errorReportArgument) {
        MultiHolder source = (MultiHolder) this.value;
        boolean tracing = ConfigImpl.traceLoadsEnabled();
        ConfigIncludeContext base = (ConfigIncludeContext) source.primary;
        // 打印日志，记录寻找 include 文件时的上下文and路径
        if (tracing) {
            ConfigImpl.trace("Looking for '" + containedFileArgument + "' relative to " + base);
        }

        ConfigParseable resolvedInclude;
        // 如果存在第一个 include 源文件
        if (base != null) {
            // 尝试根据路径查找参数文件
            resolvedInclude = base.relativeTo(containedFileArgument);
        } else {
            resolvedInclude = null;
        }
        // A missing include yields a not-found Parseable carrying the error instead of null.
        if (resolvedInclude == null) {
            // 如果都没有找到该参数文件，则返回一个包含错误信息的 Parseable 对象
            return Parseable.newNotFound(containedFileArgument, "include was not found: '" + containedFileArgument + "'", errorReportArgument);
        }
        return resolvedInclude;
    }

    public ContentInfo h() {
        return (ContentInfo) this.value;
    }

    @Override
    public float adjustValue(float value) {
        // E.g. with scale 120 the cap is 10: 5 becomes 7, and 8 becomes 10 rather than 11.2.
        return Math.min(value * 1.4F, ((ValueSliderDialog) this.value).scale / 12.0F);
    }

    public void j(int clipboardState) {
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder menu) {
        Window.Callback window = ((Window) this.value).getCallback();
        if (window != null) {
            window.onMenuOpened(108, menu);
        }

        // Always reports the submenu as handled, even when the window has no callback to notify.
        return true;
    }

    public void l(int visibility) {
    }

    public int m() {
        return ((ContentInfo) this.value).getSource();
    }

    /**
     * Needs type 9, whose value is the renderer map filled by registerRenderer.
     */
    public MultiHolder createRendererRegistry() {
        return new MultiHolder((java.util.Map) this.value);
    }

    /**
     * Needs type 13. Returns the flow's current state without waiting.
     */
    public State getCurrentState() {
        MutableStateFlow flow = (MutableStateFlow) this.value;
        return (State) flow.getValue();
    }

    /**
     * Maps the first type argument of the renderer's generic superclass to the renderer. The
     * argument's string form is split on spaces and its second word is loaded, so "class
     * java.lang.String" gives java.lang.String. A superclass that is not parameterized fails the
     * cast, and a later renderer for the same type replaces the earlier one.
     */
    public void registerRenderer(Class rendererClass) {
        try {
            ParameterizedType genericSuperClass = (ParameterizedType) rendererClass.getGenericSuperclass();
            Objects.requireNonNull(genericSuperClass);
            String classType = genericSuperClass.getActualTypeArguments()[0]
                    .toString().split(" ")[1];
            Class typeClass = Class.forName(classType);
            ((LinkedHashMap) value).put(typeClass, rendererClass);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Unable to find renderer item.", e);
        }
    }

    public void clearCallbacks(DeviceNameSource source) {
        // The delegate is stored first; each queued step runs before the queue is emptied, and
        // the saved state is cleared last.
        ConnectionState helper = (ConnectionState) this.value;
        helper.domain = source;
        Iterator iterator = ((LinkedList) helper.pendingRequests).iterator();
        while (iterator.hasNext()) {
            ((LifecycleAction) iterator.next()).run();
        }
        ((LinkedList) helper.pendingRequests).clear();
        helper.bluetooth = null;
    }

    public void setState(State state) {
        MutableStateFlow flow;
        Object prev;
        State update;
        // Compare-and-set loop: the state is re-read and the merge redone until compareAndSet
        // swaps prev for the result.
        do {
            flow = (MutableStateFlow) this.value;
            prev = flow.getValue();
            update = (State) prev;
            // A read error, or the uninitialized state, is replaced. Data is replaced only by a
            // state with a greater version, a final state is kept, and anything else throws.
            if (update instanceof ReadException || java.util.Objects.equals(update, UnInitialized.INSTANCE)) {
                update = state;
            } else if (update instanceof Data) {
                // keep the newer version
                if (state.getVersion() > update.getVersion()) {
                    update = state;
                }
            } else if (!(update instanceof Final)) {
                throw new kotlin.NoWhenBranchMatchedException();
            }
        } while (!flow.compareAndSet(prev, update));

    }


    @Override
    public String toString() {
        // Type 3 wraps the payload's text, and type 26 shows the fixture's label or an empty
        // string when none is held.
        switch (this.type) {
            case 3: {
                return "ContentInfoCompat{" + this.value + "}";
            }
            case 26: {
                FixtureControl value = (FixtureControl) this.value;
                return value != null ? value.getLabel() : "";
            }
            default: {
                return super.toString();
            }
        }
    }

    @Override
    public void setValue(float value) {
        ValueSliderDialog binding = (ValueSliderDialog) this.value;
        // For example, currentValue 0.5 with scale 100 is 50 steps, and a v of 10 leaves 40 before
        // dividing by scale.
        int v = binding.valueToStep(value);
        // currentValue is converted to steps of scale, v steps are subtracted, and the result is
        // converted back and normalized.
        binding.currentValue = veldenia.ambi.util.UiUtils.normalize((Math.round(binding.currentValue * binding.scale) - v) / binding.scale);
        // The edit text, if the layout has one, is handed to a new EditTextBinder; without one
        // nothing further happens.
        Optional.ofNullable(((TextInputLayout) binding.dialogViews.fourth).getEditText())
                .ifPresent(new EditTextBinder(binding, 2));
    }

    // The behaviour keeps its swipe direction in a package-private field and offers no getter.
    private static int swipeDirectionOf(SwipeDismissBehavior behavior) {
        try {
            java.lang.reflect.Field field = SwipeDismissBehavior.class.getDeclaredField("swipeDirection");
            field.setAccessible(true);
            return field.getInt(behavior);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates as it is.
        // The RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
