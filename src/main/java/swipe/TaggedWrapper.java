package swipe;

import app.dispatch2.ActionTask;

import P.e_2;

import Q.t_2;

import R2.i_2;

import app.touch.PressController;

import Z.c0_2;
import Z.f0_2;

import Z5.U_2;

import app.bluetooth.gatt.BtDeviceConnection;
import app.bluetooth.gatt.DoneCallback;

import android.content.ClipData;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.ContentInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import callbacks.ResultCallback;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.pages.AddressFormat;
import veldenia.ambi.pages.MultiHolder;
import veldenia.ambi.pages.EditTextBinder;
import veldenia.ambi.pages.ValueSliderDialog;

import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.internal.measurement.F_2;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.textfield.TextInputLayout;

import app.messaging.GenericItemBinding;
import holder.PagerHolder;

import i.l_2;
import i.x_2;

import j.W_2;

import j5.O_2;
import j5.T_2;
import j5.g0_2;
import j5.o_2;

import app.log.DeviceLog;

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

import model.LabelSource;

import app.check.R0_2;

import p.c_2;
import p.d_2;

import u3.x0_2;
import u3.z0_2;

import y3.h_2;

/**
 * type selects each instance's role and what value holds. Each method casts value to the class its
 * role needs, so calling a method meant for another type throws ClassCastException.
 */
public class TaggedWrapper implements t_2, e_2, i_2, ResultCallback, PressController, x_2, W_2, g0_2 {

    public final Object value;
    public final int type;


    /**
     * Only behavor is stored; adapter is not used.
     */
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
     * type picks the initial value: 9 a LinkedHashMap used by the renderer methods, 13 a U_2
     * starting at f0_2.b, 27 an option bundle, and any other value a HashSet.
     */
    public TaggedWrapper(int type) {
        this.type = type;
        switch (type) {
            case 9: {
                this.value = new LinkedHashMap();
                break;
            }
            case 13: {
                this.value = new U_2(f0_2.b);
                break;
            }
            case 27: {

                p.a_2 ProcessedInsertions = q.a_2.a;
                p.a_2 targetCallback = q.a_2.b;
                d_2 bundle = new c_2(new TreeMap(d_2.b));
                this.value = bundle;
                Object targetName = null;
                Object targetClassValue = null;

                // Reading an option that is not set throws IllegalArgumentException, which is
                // treated as absent.
                try {
                    targetClassValue = bundle.a(targetCallback);
                } catch (IllegalArgumentException e) {
                    // option not set
                }

                Class targetClass = (Class) targetClassValue;
                // Any target class other than o.a_2 is rejected before o.a_2 is stored.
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

                // Without a set name, the default is the canonical class name plus a random UUID,
                // so names differ per instance.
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
        R0_2.c(value, "textView cannot be null");

        this.value = new i0.g(value);
    }

    public TaggedWrapper(ContentInfo value) {
        this.type = 3;
        // getClass() throws NullPointerException for a null argument.
        value.getClass();

        this.value = (ContentInfo) value;
    }

    public static TaggedWrapper obtainCollectionInfo(int rowCount, int columnCount, int selectionMode) {
        AccessibilityNodeInfo.CollectionInfo result = AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, false, selectionMode);
        return new TaggedWrapper(4, result);
    }

    public static TaggedWrapper fromCharacter(String value) {
        // Only a one-character string is converted; null, empty or longer input gives
        // UNINITIALIZED.
        x0_2 modulation = TextUtils.isEmpty(value) || value.length() > 1 ? x0_2.UNINITIALIZED : z0_2.c(value.charAt(0));
        return new TaggedWrapper(29, modulation);
    }

    @Override
    public ClipData a() {
        return ((ContentInfo) this.value).getClip();
    }

    @Override
    public void accept(Object connection, Object callback) {
        try {
            S2.e_2 client = (U2.d_2) connection;
            h_2 done = (h_2) callback;
            F_2 service = (U2.a_2) client.t();
            Parcel parcel = Parcel.obtain();
            parcel.writeInterfaceToken(service.c);
            e3.b_2.c(parcel, (TelemetryData) this.value);
            try {
                // Flag 1 is IBinder.FLAG_ONEWAY, so no reply parcel is passed. The parcel is
                // recycled even when transact throws.
                service.b.transact(1, parcel, null, 1);
            } finally {
                parcel.recycle();
            }

            // done runs only after the transaction was sent.
            done.b(null);
        } catch (Throwable thrown) {
            // Every throwable, checked ones included, leaves unchanged rather than wrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void b(l_2 menu, boolean mode) {
        ((e.w_2) this.value).p(menu);
    }

    @Override
    public void onResult(int resultCode, Object resultData) {
        DeviceLog.info(this + " crash report sent " + AddressFormat.statusName(resultCode));
        GenericItemBinding cleanup = (GenericItemBinding) this.value;

        // Code 8 posts an ActionTask with code 9 on the connector's handler 200 ms later; any
        // other code reports done(false) at once.
        if (resultCode == 8) {
            ((BluetoothConnector) cleanup.third).eventHandler.postDelayed(new ActionTask((BtDeviceConnection) cleanup.first, 9, (DoneCallback) cleanup.second), 200L);
        } else {
            ((DoneCallback) cleanup.second).done(false);
        }

    }

    @Override
    public int d() {
        return ((ContentInfo) this.value).getFlags();
    }

    @Override
    public void onRelease() {
        ValueSliderDialog binding = (ValueSliderDialog) this.value;
        binding.applyValue(binding.currentValue);
    }

    @Override
    public boolean f(View v) {
        Object value = this.value;
        switch (this.type) {
            case 0:
                SwipeDismissBehavior behavior = (SwipeDismissBehavior) value;
                if (behavior.v(v)) {
                    boolean isRtl = v.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
                    int direction = behavior.d;
                    // Only when behavior.v allows it is the view moved one width toward its
                    // dismiss side and hidden. It moves left for direction 0 in RTL or direction 1
                    // in LTR, and right otherwise.
                    int offsetX = (direction == 0 && isRtl) ||
                            (direction == 1 && !isRtl)
                            ? -v.getWidth()
                            : v.getWidth();
                    v.offsetLeftAndRight(offsetX);
                    v.setAlpha(0.0f);
                    return true;
                }
                return false;
            default:
                // The next index is read from v, but the page change goes to the holder's pager,
                // and only when its G flag is set; true is returned either way.
                int nextItem = ((ViewPager2) v).getCurrentItem() + 1;
                ViewPager2 pager = (ViewPager2) ((PagerHolder) value).third;
                if (pager.G) {
                    pager.c(nextItem, true);
                }
                return true;
        }
    }

    @Override
    public i5.i_2 g(final String containedFileArgument, final i5.h_2 errorReportArgument) {
        MultiHolder source = (MultiHolder) this.value;
        // The log text is built only when tracing is on.
        boolean tracing = o_2.e();
        T_2 base = (T_2) source.first;
        // 打印日志，记录寻找 include 文件时的上下文and路径
        if (tracing) {
            o_2.c("Looking for '" + containedFileArgument + "' relative to " + base);
        }

        i5.i_2 resolvedInclude;
        // 如果存在第一个 include 源文件
        if (base != null) {
            // 尝试根据路径查找参数文件
            resolvedInclude = base.p(containedFileArgument);
        } else {
            resolvedInclude = null;
        }
        // A missing include yields an O_2 carrying the error instead of null.
        if (resolvedInclude == null) {
            // 如果都没有找到该参数文件，则返回一个包含错误信息的 O_2 对象
            return new O_2(containedFileArgument, "include was not found: '" + containedFileArgument + "'", errorReportArgument);
        }
        return resolvedInclude;
    }

    @Override
    public ContentInfo h() {
        return (ContentInfo) this.value;
    }

    @Override
    public float adjustValue(float value) {
        // E.g. with range 120 the cap is 10: 5 becomes 7, and 8 becomes 10 rather than 11.2.
        return Math.min(value * 1.4F, (float) ((ValueSliderDialog) this.value).range / 12.0F);
    }

    @Override
    public void j(int clipboardState) {
    }

    @Override
    public boolean k(l_2 menu) {
        Window.Callback window = ((e.w_2) this.value).A.getCallback();
        if (window != null) {
            window.onMenuOpened(108, menu);
        }

        // true is returned even when the window has no callback.
        return true;
    }

    @Override
    public void l(int visibility) {
    }

    @Override
    public int m() {
        return ((ContentInfo) this.value).getSource();
    }

    public MultiHolder createRendererRegistry() {
        return new MultiHolder((LinkedHashMap) this.value);
    }

    public c0_2 getCurrentState() {
        U_2 flow = (U_2) this.value;
        e2.c_2 none = a6.c_2.b;
        Object current = U_2.u.get(flow);
        // a6.c_2.b marks an empty state and is returned as null.
        return (c0_2) (current == none ? null : current);
    }

    public void registerRenderer(Class rendererClass) {
        try {
            // The renderer must directly extend a parameterized class whose first type argument is
            // a plain class or interface. That argument's toString, such as "class x.Y", is split
            // at the space. A later renderer for the same type replaces the earlier one.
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

    public void clearCallbacks(p3.e_2 source) {
        // Each queued callback gets b() before the queue is emptied; b is cleared last.
        I1.g helper = (I1.g) this.value;
        helper.a = source;
        Iterator iterator = ((LinkedList) helper.c).iterator();
        while (iterator.hasNext()) {
            ((b3.h_2) iterator.next()).b();
        }
        ((LinkedList) helper.c).clear();
        helper.b = null;
    }

    public void setState(c0_2 state) {
        U_2 flow;
        Object prev;
        Object available;
        // Compare-and-set loop: the state is re-read and the merge redone until h swaps prev for
        // the result.
        do {
            flow = (U_2) this.value;
            flow.getClass();
            available = a6.c_2.b;
            prev = U_2.u.get(flow);
            if (prev == available) {
                prev = null;
            }
            c0_2 update = (c0_2) prev;
            // A U_2 state, or one equal to f0_2.b, is replaced. A c_2 is replaced only by a state
            // with a greater a, an S_2 is kept, and anything else throws C5.b_2.
            if (update instanceof Z.U_2 || O5.g.a(update, f0_2.b)) {
                update = state;
            } else if (update instanceof Z.c_2) {
                // keep the newer version
                if (state.a > update.a) {
                    update = state;
                }
            } else if (!(update instanceof Z.S_2)) {
                throw new C5.b_2(1);
            }

            // null is stored as the a6.c_2.b marker, matching the read in getCurrentState.
            if (prev == null) {
                prev = available;
            }

            if (update != null) {
                available = update;
            }
        } while (!flow.h(prev, available));

    }


    @Override
    public String toString() {
        switch (this.type) {
            case 3: {
                return "ContentInfoCompat{" + this.value + "}";
            }
            case 26: {
                // A null label source prints as an empty string.
                LabelSource value = (LabelSource) this.value;
                return value != null ? value.label() : "";
            }
            default: {
                return super.toString();
            }
        }
    }

    @Override
    public void setValue(float value) {
        ValueSliderDialog binding = (ValueSliderDialog) this.value;
        int v = binding.toSteps(value);
        // currentValue is converted to steps of range, v steps are subtracted, and the result is
        // converted back and normalized.
        binding.currentValue = veldenia.ambi.util.UiUtils.normalize((Math.round(binding.currentValue * binding.range) - v) / binding.range);
        // The text field is refreshed only when the layout has an edit text.
        Optional.ofNullable(((TextInputLayout) binding.inputBinding.third).getEditText())
                .ifPresent(new EditTextBinder(binding, 2));
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the throwable passes through unchanged. T is inferred
        // as RuntimeException, so callers need no throws clause.
        throw (T) thrown;
    }
}
