/*
 * A general-purpose two-slot holder. Each constructor sets kind and puts the objects for one role
 * into primary and secondary, and each method casts those slots back to the types that role needs,
 * so a method expects the slots that its role's constructor filled. The roles include a cron
 * builder (addField, then build), gradient stops, graph axis number formatting, transport backend
 * lookup from service metadata, map settings, Lottie frame values, a cached flag lookup, a handler
 * for bridge light responses and a lifecycle dispatcher for each fragment manager. Several methods
 * fill secondary lazily on their first call and reuse it afterwards. The lifecycle dispatchers
 * share a static weak registry keyed by fragment manager, and each dispatch climbs to the parent
 * manager's dispatcher before running its own entries.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import adapter.TypeMatcher;
import com.airbnb.lottie.value.LottieFrameInfo;
import app.bluetooth.gatt.DoneCallback;
import app.callbacks.BinaryFunction;
import app.cloud.network.CloudRequest;
import app.cloud.network.ResponseCallback;
import app.dispatch2.ActionTask;
import app.flow.CollectorAdapter;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import app.hue.HueDevice;
import app.hue.HueGateway;
import app.messaging.FormState;
import app.messaging.GenericItemBinding;
import app.window.InsetsHolder;
import app.window.InsetsListener;
import com.jjoe64.graphview.Viewport;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import com.cronutils.model.SingleCron;
import com.cronutils.model.definition.CronDefinition;
import com.cronutils.model.field.CronField;
import com.cronutils.model.field.CronFieldName;
import com.cronutils.model.field.constraint.FieldConstraints;
import com.cronutils.model.field.definition.FieldDefinition;
import com.cronutils.model.field.expression.FieldExpression;
import com.cronutils.model.field.expression.On;
import com.cronutils.model.field.expression.visitor.ValidationFieldExpressionVisitor;
import com.cronutils.model.field.value.IntegerFieldValue;
import com.airbnb.lottie.SimpleColorFilter;
import app.layout.RelativePadding;
import app.log.DeviceLog;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import app.model.ActionParameter;
import app.model.ButtonAction;
import app.model.ButtonConfig2;
import app.model.Fixture;
import app.model.KeyRole;
import app.model.SwitchConfig;
import app.model.ThrottledUpdater;
import app.model.Unit;
import rpc.GmsRpc;
import rpc.TaskExecutors;
import observers.GservicesObserver;
import kotlin.jvm.internal.Ref;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.typesafe.config.ConfigObject;
import com.typesafe.config.ConfigResolveOptions;
import com.typesafe.config.ConfigValue;
import com.google.android.gms.common.internal.TelemetryLogging;
import androidx.cardview.widget.CardView;
import androidx.cardview.widget.PaddingHolder;

import veldenia.ambi.ui.Casa;

import com.google.android.datatransport.cct.CctBackendFactory;
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery;

import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements several unrelated callback interfaces at once; which of them does useful work for an
 * instance depends on what its constructor put into primary and secondary.
 */
public class MultiHolder implements Continuation, OnCompleteListener, InsetsListener, Flow, PageListener2,
        com.google.android.gms.internal.measurement.C_2, ResponseCallback {
    /**
     * Fixed by the constructor. toString and onPageHidden branch on it; the other methods rely on
     * the caller having built the right kind.
     */
    public final int kind;
    public static MultiHolder instance;
    /**
     * First slot. Its type depends on the role: for example an EnumMap of cron fields, a
     * GoogleMap, a pair of NumberFormats or a list of lifecycle entries.
     */
    public Object primary;
    /**
     * Second slot. getUiSettings and getBackendFactory treat null here as not yet computed and
     * fill it on first use; refreshWith overwrites it on every call.
     */
    public Object secondary;

    /**
     * The boolean is accepted but not stored; only kind and the two objects are kept.
     */
    public MultiHolder(int kind, Object secondary, Object primary, boolean flag) {
        this.kind = kind;
        this.secondary = secondary;
        this.primary = primary;
    }

    /**
     * The layout argument is not kept. The view goes to primary and the label to secondary.
     */
    public MultiHolder(ConstraintLayout layout, View view, TextView label, int kind) {
        this.kind = kind;
        this.primary = view;
        this.secondary = label;
    }

    /**
     * Kind 20 leaves both slots null, and kind 22 gets a fresh LottieFrameInfo. Every other kind
     * gets a two-slot NumberFormat array that formatValue fills lazily: index 0 for y labels and
     * index 1 for x labels.
     */
    public MultiHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 20:
                break;
            case 22:
                this.primary = new LottieFrameInfo();
                this.secondary = null;
                break;
            default:
                this.primary = new NumberFormat[2];
                break;
        }
    }

    /**
     * Kind 0 owns a new LabelledLoadingView in primary. refreshView later reads back the disable
     * condition set here through the view's disableCondition field.
     */
    public MultiHolder(Casa casa) {
        this.kind = 0;
        LabelledLoadingView view = new LabelledLoadingView(casa);
        this.primary = view;
        androidx.fragment.app.FragmentManager ldef = casa.getSupportFragmentManager();
        // The condition is built from the activity's fragment manager and is consulted only on
        // refreshView's self path.
        view.setDisableCondition(new ValueSupplier(1, ldef));
    }

    public MultiHolder(Object object, int i, Object obj) {
        this.kind = i;
        this.primary = object;
        this.secondary = obj;
    }

    /**
     * Kind 28 wraps a GoogleMap. secondary starts null and later caches the map's UiSettings.
     */
    public MultiHolder(GoogleMap delegate) {
        this.kind = 28;
        new HashMap<>();
        new HashMap<>();
        // A null map is rejected before anything is stored.
        Preconditions.checkNotNull(delegate);
        this.primary = delegate;
    }

    /**
     * Copies two parallel lists into primitive arrays, so color i pairs with position i. positions
     * must hold at least as many items as colors, or get(i) throws; a null item fails when it is
     * unboxed.
     */
    public MultiHolder(ArrayList<Integer> colors, ArrayList<Float> positions) {
        this.kind = 2;
        // The array length comes from colors alone, so extra positions are ignored.
        final int n = colors.size();
        this.primary = new int[n];
        this.secondary = new float[n];
        for (int i = 0; i < n; i++) {
            ((int[])this.primary)[i] = (int) colors.get(i);
            ((float[])this.secondary)[i] = (float) positions.get(i);
        }
    }

    /**
     * Two stops at the ends. For example, start A and end B give colors [A, B] at positions [0.0,
     * 1.0].
     */
    public MultiHolder(int startColor, int endColor) {
        this.kind = 2;
        this.primary = new int[]{startColor, endColor};
        this.secondary = new float[]{0.0f, 1.0f};
    }

    /**
     * Three evenly spaced stops, with the middle color at 0.5.
     */
    public MultiHolder(int startColor, int midColor, int endColor) {
        this.kind = 2;
        this.primary = new int[]{startColor, midColor, endColor};
        this.secondary = new float[]{0.0f, 0.5f, 1.0f};
    }

    /**
     * Kind 29 wraps the card in a PaddingHolder, which setPadding uses; primary stays null.
     */
    public MultiHolder(CardView paddingHolder) {
        this.kind = 29;
        this.secondary = new PaddingHolder(paddingHolder);
    }

    /**
     * Kind 7. secondary is a LinkedHashMap copy of the argument, so it keeps that map's iteration
     * order and later changes to the caller's map do not reach it. primary starts empty.
     */
    public MultiHolder(Map map) {
        this.kind = 7;
        this.primary = new LinkedHashMap();
        // indexOfViewType reads the key order of this copy, so positions follow the order of the
        // map that was passed in.
        this.secondary = new LinkedHashMap(map);
    }

    /**
     * Kind 26 is a cron builder. Because the EnumMap is keyed by CronFieldName, build emits fields
     * in enum order whatever order addField was called in, and adding the same field again
     * replaces the earlier one.
     */
    public MultiHolder(CronDefinition cronDefinition) {
        this.kind = 26;
        this.primary = new EnumMap(CronFieldName.class);
        this.secondary = cronDefinition;
    }

    public MultiHolder(SimpleColorFilter iconSpec) {
        this.kind = 22;
        this.primary = new LottieFrameInfo();
        this.secondary = iconSpec;
    }

    /**
     * Resolves the root at construction, leaving unresolved substitutions in place.
     */
    public MultiHolder(ConfigObject source) {
        // primary keeps the unresolved source, so both the raw and the resolved forms stay
        // reachable from one instance.
        this.kind = 25;
        this.primary = source;
        this.secondary = source.toConfig().resolve(ConfigResolveOptions.defaults().setAllowUnresolved(true)).root();
    }

    /**
     * Kind 16 is the lifecycle dispatcher for one fragment manager. The copy-on-write entry list
     * lets a dispatch loop keep iterating while removeFragmentView removes entries. Registering
     * replaces any earlier dispatcher for the same manager, so lifecycleDispatcher returns the
     * newest one.
     */
    public MultiHolder(androidx.fragment.app.FragmentManager u) {
        this.kind = 16;
        this.primary = new CopyOnWriteArrayList();
        this.secondary = u;
        // Uses the same lock as lifecycleDispatcher, so a lookup never sees a half-updated
        // registry.
        synchronized (LIFECYCLE_DISPATCHERS) {
            LIFECYCLE_DISPATCHERS.put(u, new java.lang.ref.WeakReference<>(this));
        }
    }

    /**
     * The int is both the kind and the switch selector, so only kinds 6 and 27 get special slots.
     */
    public MultiHolder(Context context, int i) {
        this.kind = i;
        switch (i) {
            case 6:
                Preconditions.checkNotNull(context);
                Resources resources = context.getResources();
                this.primary = resources;
                // getStringResource looks names up in the package that this fixed resource id
                // belongs to, not necessarily the context's own package.
                this.secondary = resources.getResourcePackageName(2131820753);
                return;
            case 27:
                // Kind 27 keeps a telemetry client for the mlkit:vision API in primary, and a
                // counter starting at -1 in secondary.
                this.secondary = new AtomicLong(-1L);
                this.primary = TelemetryLogging.getClient(context, TelemetryLoggingOptions.builder().setApi("mlkit:vision").build());
                return;
            default:
                // Any other kind keeps the context itself. getBackendFactory expects this form,
                // with secondary null until its first call.
                this.secondary = null;
                this.primary = context;
                return;
        }
    }

    /**
     * Requires the kind 26 constructor. Field values are taken in EnumMap order, and validation
     * runs before anything is returned, so the caller gets either a checked expression or an
     * exception from validate.
     */
    public SingleCron build() {
        Collection collection = ((EnumMap)this.primary).values();
        ArrayList list = new ArrayList<>(collection);
        SingleCron cronExpression = new SingleCron((CronDefinition) this.secondary, list);
        cronExpression.validate();
        return cronExpression;
    }

    /**
     * Covers only the fields the definition declares. Second, minute and hour are on 0, day of
     * month and month on 1, and day of week is always.
     */
    public static SingleCron buildCronStrict(CronDefinition cronDefinition) {
        MultiHolder builder = new MultiHolder(cronDefinition);
        // SECOND is tested with containsFieldDefinition and every later field through one
        // retrieved map; both read the same definition.
        CronFieldName cronFieldName = CronFieldName.SECOND;
        if (cronDefinition.containsFieldDefinition(cronFieldName)) {
            builder.addField(cronFieldName, new On(new IntegerFieldValue(0)));
        }
        CronFieldName cronFieldName2 = CronFieldName.MINUTE;
        Map fields = cronDefinition.retrieveFieldDefinitionsAsMap();
        if (fields.containsKey(cronFieldName2)) {
            builder.addField(cronFieldName2, new On(new IntegerFieldValue(0)));
        }
        CronFieldName cronFieldName3 = CronFieldName.HOUR;
        if (fields.containsKey(cronFieldName3)) {
            builder.addField(cronFieldName3, new On(new IntegerFieldValue(0)));
        }
        CronFieldName cronFieldName4 = CronFieldName.DAY_OF_MONTH;
        if (fields.containsKey(cronFieldName4)) {
            // Each addField call validates the value against the field's own constraints, so a
            // definition whose day of month cannot be 1 would fail here.
            builder.addField(cronFieldName4, new On(new IntegerFieldValue(1)));
        }
        CronFieldName cronFieldName5 = CronFieldName.MONTH;
        if (fields.containsKey(cronFieldName5)) {
            builder.addField(cronFieldName5, new On(new IntegerFieldValue(1)));
        }
        CronFieldName cronFieldName6 = CronFieldName.DAY_OF_WEEK;
        if (fields.containsKey(cronFieldName6)) {
            builder.addField(cronFieldName6, FieldExpression.always());
        }
        // For a five-field definition without seconds (minute, hour, day of month, month, day of
        // week), the result fires at 00:00 on 1 January only, on any weekday.
        return builder.build();
    }

    /**
     * Matches buildCronStrict except that day of month and month are also always, so only
     * second, minute and hour are pinned.
     */
    public static SingleCron buildCronWildcards(CronDefinition cronDefinition) {
        // Builds fields one at a time in the same order as buildCronStrict, so a definition
        // without a field simply leaves it out.
        MultiHolder builder = new MultiHolder(cronDefinition);
        CronFieldName cronFieldName = CronFieldName.SECOND;
        if (cronDefinition.containsFieldDefinition(cronFieldName)) {
            builder.addField(cronFieldName, new On(new IntegerFieldValue(0)));
        }
        CronFieldName cronFieldName2 = CronFieldName.MINUTE;
        Map fields = cronDefinition.retrieveFieldDefinitionsAsMap();
        if (fields.containsKey(cronFieldName2)) {
            builder.addField(cronFieldName2, new On(new IntegerFieldValue(0)));
        }
        CronFieldName cronFieldName3 = CronFieldName.HOUR;
        if (fields.containsKey(cronFieldName3)) {
            builder.addField(cronFieldName3, new On(new IntegerFieldValue(0)));
        }
        CronFieldName cronFieldName4 = CronFieldName.DAY_OF_MONTH;
        if (fields.containsKey(cronFieldName4)) {
            // Unlike the strict variant, day of month is any value rather than 1.
            builder.addField(cronFieldName4, FieldExpression.always());
        }
        CronFieldName cronFieldName5 = CronFieldName.MONTH;
        if (fields.containsKey(cronFieldName5)) {
            builder.addField(cronFieldName5, FieldExpression.always());
        }
        CronFieldName cronFieldName6 = CronFieldName.DAY_OF_WEEK;
        if (fields.containsKey(cronFieldName6)) {
            builder.addField(cronFieldName6, FieldExpression.always());
        }
        // For the same five-field definition, the result fires every day at 00:00.
        return builder.build();
    }

    /**
     * With self true, the view is refreshed only when it is not attached to a window and its
     * disable condition is absent or false; otherwise nothing happens. With self false, the
     * DoneCallback in secondary is used and the work is either delayed or run on the UI thread
     * now.
     */
    public void refreshView(int delay, Casa activity, boolean self) {
        DoneCallback callback = null;
        LabelledLoadingView lv = (LabelledLoadingView) this.primary;
        if (self) {
            // An attached view returns at once, and so does a view whose condition reports true.
            if (!lv.isAttachedToWindow()) {
                Supplier<Boolean> dc = lv.disableCondition;
                // A null condition counts as not disabled.
                if (dc == null || !dc.get()) {
                    ActionTask task = new ActionTask(lv, 19, activity);
                    activity.runOnUiThread(task);
                    return;
                }
                return;
            }
            return;
        }
        // secondary must already hold the callback, which is why refreshWith stores it before
        // calling this method.
        callback = (DoneCallback) this.secondary;
        // A positive delay in milliseconds goes through ThrottledUpdater's handler; zero or a
        // negative delay runs the task on the UI thread right away.
        if (delay > 0) {
            ThrottledUpdater.handler.postDelayed(new DeviceUpdateTask(lv, activity, callback,
                    0), delay);
        } else {
            activity.runOnUiThread(new DeviceUpdateTask(lv, activity, callback, 1));
        }
    }

    /**
     * Showing a page needs no work; only onPageHidden acts.
     */
    @Override
    public void onPageShown(Unit unit) {
    }

    /**
     * z picks the x-axis formatter (index 1), and otherwise the y-axis one (index 0). secondary
     * must hold the graph Viewport before an axis is first formatted.
     */
    public String formatValue(double v, boolean z) {
        NumberFormat[] nFmt = (NumberFormat[])this.primary;
        // Each axis formatter is made once, and its fraction digits are fixed by the span at that
        // moment, so later zooming does not change them.
        if (nFmt[z ? 1 : 0] == null) {
            nFmt[z ? 1 : 0] = NumberFormat.getNumberInstance();
            final Viewport viewport = (Viewport)this.secondary;
            // With z (an x label) the span comes from the x range, otherwise from the y range.
            double d = z ? viewport.getMaxX(false) : viewport.getMaxY(false);
            final Viewport viewport2 = (Viewport)this.secondary;
            double diff = d - (z ? viewport2.getMinX(false) : viewport2.getMinY(false));
            // Narrower spans get more digits. Under 0.1 gives 6, under 1 gives 4, under 20 gives
            // 3, under 100 gives 1, and anything wider gives 0. A y range of 0 to 0.5 gives a span
            // of 0.5, so 4 digits, and 0.123456 is shown as 0.1235.
            if (diff < 0.1d) {
                nFmt[z ? 1 : 0].setMaximumFractionDigits(6);
            } else if (diff < 1.0d) {
                nFmt[z ? 1 : 0].setMaximumFractionDigits(4);
            } else if (diff < 20.0d) {
                nFmt[z ? 1 : 0].setMaximumFractionDigits(3);
            } else if (diff < 100.0d) {
                nFmt[z ? 1 : 0].setMaximumFractionDigits(1);
            } else {
                nFmt[z ? 1 : 0].setMaximumFractionDigits(0);
            }
        }
        // The cached formatter of the chosen axis is reused for every later value.
        return nFmt[z ? 1 : 0].format(v);
    }

    /**
     * On the first call, maps backend names to factory class names from the metadata of the
     * TransportBackendDiscovery service. The map, even an empty one, is cached in secondary and
     * never rebuilt. It then instantiates the class for the given name and returns null for an
     * unknown name or a failed instantiation.
     */
    public CctBackendFactory getBackendFactory(String name) {
        // Requires the default Context constructor, which leaves secondary null, so the metadata
        // is read just once per instance.
        if (this.secondary == null) {
            Context context = (Context)this.primary;
            BaseBundle bundle = null;
            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager == null) {
                    Log.w("BackendRegistry", "Context has no PackageManager.");
                } else {
                    // Flag 128 is PackageManager.GET_META_DATA; without it metaData would not be
                    // filled in.
                    ServiceInfo serviceInfo =
                            packageManager.getServiceInfo(new ComponentName(context, TransportBackendDiscovery.class),
                                    128);
                    if (serviceInfo != null) {
                        bundle = serviceInfo.metaData;
                    } else {
                        Log.w("BackendRegistry", "TransportBackendDiscovery has no service info.");
                    }
                }
            } catch (PackageManager.NameNotFoundException unused) {
                Log.w("BackendRegistry", "Application info not found.");
            }
            Map backendNameToClassMap;
            // Any failure above leaves bundle null, and an empty map is cached, so later calls
            // skip the lookup and return null.
            if (bundle == null) {
                Log.w("BackendRegistry", "Could not retrieve metadata, returning empty list of transport backends.");
                backendNameToClassMap = Collections.emptyMap();
            } else {
                HashMap backendNameToClassMap2 = new HashMap();
                for (String key : bundle.keySet()) {
                    Object metadata = bundle.get(key);
                    // Only string values under keys starting with backend: count; substring(8)
                    // drops that eight-character prefix and leaves the class name.
                    if ((metadata instanceof String) && key.startsWith("backend:")) {
                        // A limit of -1 keeps trailing empty pieces, which the isEmpty check then
                        // drops. For example, key backend:a.b.Factory with value "one, two," maps
                        // one and two to a.b.Factory.
                        for (String cN : ((String) metadata).split(",", -1)) {
                            String cN2 = cN.trim();
                            if (!cN2.isEmpty()) {
                                // A backend name listed under two keys keeps the class from
                                // whichever key is visited last.
                                backendNameToClassMap2.put(cN2, key.substring(8));
                            }
                        }
                    }
                }
                backendNameToClassMap = backendNameToClassMap2;
            }
            // Caching happens on both paths, so a metadata failure is not retried.
            this.secondary = backendNameToClassMap;
        }
        String str = (String) ((Map)this.secondary).get(name);
        if (str == null) {
            return null;
        }
        try {
            // A class that is not a CctBackendFactory subclass makes asSubclass throw
            // ClassCastException, which reaches the caller because no catch below covers it.
            Class cls = Class.forName(str).asSubclass(CctBackendFactory.class);
            // Uses the public no-argument constructor; a fresh factory is made on every call.
            return (CctBackendFactory) cls.getDeclaredConstructor((Class[]) null).newInstance((Object[]) null);
        } catch (ClassNotFoundException e) {
            Log.w("BackendRegistry", "Class " + str + " is not found.", e);
        } catch (IllegalAccessException | InstantiationException e2) {
            Log.w("BackendRegistry", "Could not instantiate " + str + ".", e2);
        } catch (NoSuchMethodException | InvocationTargetException e3) {
            Log.w("BackendRegistry", "Could not instantiate ".concat(str), e3);
        }
        return null;
    }

    /**
     * Returns the position, in the insertion order of secondary's keys, of the first type that
     * TypeMatcher accepts for the given class, and throws NoSuchElementException if none does.
     */
    public int indexOfViewType(Class<?> view) {
        List<Class<?>> types = new ArrayList<>(((LinkedHashMap) this.secondary).keySet());
        // findFirst stops at the earliest match, so when several registered types match, the first
        // one registered wins.
        return IntStream.range(0, types.size()).filter(new TypeMatcher(types, view)).findFirst().orElseThrow(() -> {
            return new NoSuchElementException("Unable to find view type for class " + view);
        });
    }

    /**
     * Requires kind 6, with the Resources in primary and the package name in secondary.
     */
    public String getStringResource(String str) {
        String packageName = (String) this.secondary;
        Resources resources;
        int stringResId = (resources = (Resources)this.primary).getIdentifier(str, "string", packageName);
        // getIdentifier gives 0 when no string resource has that name in the package, so this
        // returns null rather than throwing.
        if (stringResId == 0) {
            return null;
        }
        return resources.getString(stringResId);
    }

    /**
     * Fetches the map's UI settings once and caches them in secondary.
     */
    public UiSettings getUiSettings() {
        if (this.secondary == null) {
            this.secondary = ((GoogleMap)this.primary).getUiSettings();
        }
        return (UiSettings)this.secondary;
    }

    /**
     * The frame info is not read; the result is whatever secondary holds, which is the
     * SimpleColorFilter from the kind 22 constructor or null from the int constructor.
     */
    public Object getValue(LottieFrameInfo c) {
        return this.secondary;
    }

    /**
     * The same frame info is overwritten on every call, so anyone holding it sees only the latest
     * values.
     */
    public Object applyValues(float startPos, float endPos, Object startValue, Object endValue, float startFraction,
                              float endFraction, float overallFraction) {
        ((LottieFrameInfo) this.primary).set(startPos, endPos, startValue, endValue, startFraction, endFraction, overallFraction);
        return this.getValue((LottieFrameInfo) this.primary);
    }

    /**
     * Stores the callback first because refreshView reads secondary, then always takes the
     * non-self path.
     */
    public void refreshWith(Casa activity, int delay, ActionCallback2 actionCall) {
        // Each call overwrites the earlier callback, so only the latest one is used.
        this.secondary = actionCall;
        refreshView(delay, activity, false);
    }

    /** Turns the map's my-location layer on or off. */
    public void setEnabledFlag(boolean enabled) {
        ((GoogleMap)this.primary).setMyLocationEnabled(enabled);
    }

    /**
     * Records the requested padding in bounds, then applies it added to the holder's own padding.
     * For example, a request of (4, 0, 4, 0) with padding (2, 2, 2, 2) gives (6, 2, 6, 2).
     */
    public void setPadding(int v, int v1, int v2, int v3) {
        ((PaddingHolder) this.secondary).bounds.set(v, v1, v2, v3);
        // The sums are recomputed from padding on every call, so repeated calls do not add up.
        PaddingHolder.applyPadding
                (((PaddingHolder) this.secondary), v + ((PaddingHolder) this.secondary).padding.left, v1 +
                        ((PaddingHolder) this.secondary).padding.top, v2 + ((PaddingHolder) this.secondary).padding.right, v3 +
                        ((PaddingHolder) this.secondary).padding.bottom);
    }

    /**
     * Looks up the string flag whose key is in secondary through the shared cache, using the
     * context inside primary for the ContentResolver. Values are cached, and that includes a null
     * result for a missing key.
     */
    public Object getFlagValue() {
        com.google.android.gms.internal.measurement.P1_2 supplier = (com.google.android.gms.internal.measurement.P1_2)this.primary;
        String string = (String)this.secondary;
        ContentResolver contentResolver = ((Context) supplier.q).getContentResolver();
        com.google.android.gms.internal.measurement.GservicesCache cache = com.google.android.gms.internal.measurement.E1_2.a;

        // Checked before the cache is touched, so a missing resolver leaves the cache untouched.
        if (contentResolver == null) {
            throw new IllegalStateException("ContentResolver needed with GservicesDelegateSupplier.init()");
        }

        Object object;
        String result;
        synchronized (cache) {
            // The first use creates the value map with capacity 16 and load factor 1.0, a fresh
            // token object, and an observer on G1.a that also covers descendant URIs.
            if (cache.b == null) {
                cache.c.set(false);
                cache.b = new HashMap(16, 1.0f);
                cache.h = new Object();
                contentResolver.registerContentObserver(com.google.android.gms.internal.measurement.G1.a, true,
                        new GservicesObserver(1, cache));
            } else if (cache.c.getAndSet(false)) {
                cache.b.clear();
                cache.d.clear();
                cache.e.clear();
                cache.f.clear();
                cache.g.clear();
                cache.h = new Object();
                cache.a = false;
            }

            // The token is captured under the lock. The single-key read below happens outside it,
            // and its result is stored only if no reset has replaced the token in the meantime.
            object = cache.h;
            result = null;
            // A key can be cached with a null value, and that still counts as a hit, so a
            // known-missing key returns null without a new query.
            if (cache.b.containsKey(string)) {
                String collector = (String) cache.b.get(string);
                return collector != null ? collector : null;
            }

            String[] artificialOperatorSpan = cache.i;

            // Keys under any of the prefixes in cache.i never get a single-key query: they are
            // answered from the bulk load or return null.
            for (String str : artificialOperatorSpan) {
                if (string.startsWith(str)) {
                    // cache.a records a completed bulk load. An exception skips the assignment, so
                    // the load is tried again on the next prefixed lookup.
                    if (!cache.a) {
                        // Bulk-load all values under the known prefixes once.
                        loadPrefixes: {
                            HashMap map;
                            try {
                                map = com.google.android.gms.internal.measurement.r2_2.f(contentResolver, cache.i,
                                        new com.google.android.gms.internal.measurement.r2_2(2));
                            } catch (com.google.android.gms.internal.measurement.I1_2 e) {
                                break loadPrefixes;
                            }

                            if (!map.isEmpty()) {
                                Set keys = map.keySet();
                                // Keys already present in maps d to g are dropped from the loaded
                                // values before they are merged.
                                keys.removeAll(cache.d.keySet());
                                keys.removeAll(cache.e.keySet());
                                keys.removeAll(cache.f.keySet());
                                keys.removeAll(cache.g.keySet());
                            }

                            if (!map.isEmpty()) {
                                // An empty value map is replaced by the loaded one instead of
                                // being copied into; otherwise the loaded values are added on top.
                                if (cache.b.isEmpty()) {
                                    cache.b = map;
                                } else {
                                    cache.b.putAll(map);
                                }
                            }

                            // Set even when nothing was loaded, so an empty result is not fetched
                            // again until a reset.
                            cache.a = true;
                        }

                        if (cache.b.containsKey(string)) {
                            String value = (String) cache.b.get(string);
                            return value != null ? value : null;
                        }
                    }

                    // A prefixed key that is still missing returns null here, and the single-key
                    // query is skipped.
                    return null;
                }
            }
        }

        String value;
        try {
            // The query runs outside the lock, so other lookups are not held up by it.
            value = com.google.android.gms.internal.measurement.r2_2.e(contentResolver, string);
        } catch (com.google.android.gms.internal.measurement.I1_2 e) {
            // A failed query returns null and caches nothing, so the key is queried again next
            // time.
            return result;
        }

        if (value != null && value.equals((Object) null)) {
            value = null;
        }

        synchronized (cache) {
            // If the token has changed, a reset happened during the query and the value is not
            // stored, which keeps a stale value out of the new cache.
            if (object == cache.h) {
                cache.b.put(string, value);
            }
        }

        // result is null on this path, so this returns the fetched value or null.
        return value != null ? value : result;
    }

    /**
     * Only kinds 23 and 24 get a readable form; every other kind uses Object's default.
     */
    @Override
    public String toString() {
        String text;
        switch (this.kind) {
            case 23:
                text = "ResolveResult(" + ((ConfigValue)this.secondary) + ")";
                return text;
            case 24:
                text = "ValueWithPath(value=" + ((ConfigValue)this.primary) + ", pathFromRoot="
                        + ((com.google.android.gms.internal.measurement.P1_2)this.secondary) + ")";
                return text;
            default:
                return super.toString();
        }
    }

    /**
     * COROUTINE_SUSPENDED is passed back unchanged so the caller suspends; any completed result
     * becomes Unit.INSTANCE.
     */
    @Override
    public Object collect(FlowCollector collector, kotlin.coroutines.Continuation continuation) {
        // A fresh ObjectRef is made for each collect call, so whatever the adapter keeps in it is
        // not shared between collections.
        Ref.ObjectRef holder = new Ref.ObjectRef();
        Object result = ((Flow)this.primary).collect(new CollectorAdapter(holder, collector, (BinaryFunction)this.secondary), continuation);
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : kotlin.Unit.INSTANCE;
    }

    /**
     * Validates the expression against the definition's constraints for the field before storing
     * it. An invalid value throws, and the map is left unchanged.
     */
    public void addField(CronFieldName cronFieldName, FieldExpression cronField) {
        CronDefinition cronDefinition = (CronDefinition)this.secondary;
        // Fails when secondary holds no definition, for example on an instance not built with the
        // CronDefinition constructor.
        com.cronutils.utils.Preconditions.checkArgument(cronDefinition != null, "CronBuilder not initialized.");
        FieldDefinition fieldDefinition = cronDefinition.getFieldDefinition(cronFieldName);
        // Naming a field that the definition lacks also throws, which is why the buildCron methods
        // check each field before adding it.
        com.cronutils.utils.Preconditions.checkArgument(fieldDefinition != null, "Cron field definition does not exist: %s", cronFieldName);
        FieldConstraints cronFieldExpression = fieldDefinition.getConstraints();
        // Values outside the field's range are rejected here; in a definition whose minute range
        // is 0 to 59, On(60) for MINUTE fails.
        cronField.accept(new ValidationFieldExpressionVisitor(cronFieldExpression));
        ((AbstractMap)this.primary).put(cronFieldName, new CronField(cronFieldName, cronField, cronFieldExpression));
    }

    /**
     * Builds the returned state with primary's createState, adds the request under the key held in
     * secondary and marks that key pending with TRUE.
     */
    @Override
    public FormState b(com.google.android.gms.internal.measurement.o_2 request) {
        FormState state = ((FormState)this.primary).createState();
        String key = (String)this.secondary;
        state.addRequest(key, request);
        ((HashMap)state.pending).put(key, Boolean.TRUE);
        return state;
    }

    /**
     * Handles a bridge reply for the HueGateway in secondary. With status 200, a JSONObject merges
     * lights into the gateway's devices and the network's units, and a JSONArray records an error.
     * fetching is cleared on every path.
     */
    @Override
    public void onResult(int status, Object response) {
        HueGateway gateway = (HueGateway)this.secondary;
        // Any other status skips all processing and only reaches the final reset of fetching.
        if (status == 200) {
            if (response instanceof JSONObject) {
                // A successful object reply clears the failure count and the last error before
                // anything is parsed.
                gateway.failCount = 0;
                gateway.lastError = null;
                JSONObject root = (JSONObject)response;
                JSONObject lights;
                // A request whose URL ends in /lights returns the light map as the root; any other
                // request nests it under lights.
                if (((CloudRequest)this.primary).url.toString().endsWith("/lights")) {
                    lights = root;
                } else {
                    lights = root.optJSONObject("lights");
                }
                JSONObject config = root.optJSONObject("config");
                if (config != null) {
                    String apiVersion = config.optString("apiversion", null);
                    if (apiVersion != null) {
                        // For example, "1.3.0" becomes [1, 3, 0]. A part that is not a number
                        // makes Integer.parseInt throw.
                        String[] parts = apiVersion.split("\\.");
                        int[] version = new int[parts.length];
                        for (int i = 0; i < parts.length; i++) {
                            // Versions with fewer than two parts, such as "2", are left out of the
                            // check below.
                            version[i] = Integer.parseInt(parts[i]);
                        }
                        // Bridges from API 1.3 on are queried on /lights.
                        if (version.length >= 2) {
                            int major = version[0];
                            if (major == 1 && version[1] >= 3 || major > 1) {
                                gateway.query = "/lights";
                                lights = root.optJSONObject("lights");
                            }
                        }
                    }
                }

                // Lights are merged only when there is at least one and the gateway has a network;
                // otherwise the unit steps are skipped as well.
                if (lights != null && lights.length() > 0 && gateway.network != null) {
                    ArrayList devices = gateway.lights;
                    Iterator<String> keys = lights.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject lightJson = lights.optJSONObject(key);
                        if (lightJson != null) {
                            // Keys are parsed as integer light ids; a key that is not numeric
                            // throws.
                            int lightId = Integer.parseInt(key);
                            HueDevice existing = null;
                            for (Object item : devices) {
                                HueDevice candidate = (HueDevice)item;
                                if (candidate.deviceId == lightId) {
                                    existing = candidate;
                                    break;
                                }
                            }
                            // A light already known by id is updated in place, and a new one is
                            // appended. Lights missing from this reply stay in the list.
                            if (existing != null) {
                                existing.updateFromJson(lightJson);
                            } else {
                                HueDevice created = new HueDevice(gateway, lightId);
                                created.updateFromJson(lightJson);
                                devices.add(created);
                            }
                        }
                    }

                    // Iterates over a copy of the list, so changes to gateway.lights made by calls
                    // inside the loop do not disturb it.
                    for (HueDevice device : new ArrayList<HueDevice>(devices)) {
                        Network2 network = gateway.network;
                        int hueId = device.deviceId;
                        Unit unit = null;
                        // Ids of 0 or below are never matched to an existing unit and always get a
                        // new one.
                        if (hueId > 0) {
                            for (Object item : network.getUnits()) {
                                Unit candidate = (Unit)item;
                                if (candidate.hueId == hueId) {
                                    unit = candidate;
                                    break;
                                }
                            }
                        }
                        // A new unit is kept hidden while it is set up and is made visible just
                        // before it is added. Its hueId is set to the light id, and each change is
                        // marked.
                        if (unit == null) {
                            unit = new Unit(gateway.network);
                            unit.hidden = true;
                            int currentHueId = unit.hueId;
                            int deviceHueId = device.deviceId;
                            if (deviceHueId != currentHueId) {
                                unit.hueId = deviceHueId;
                                unit.markChanged(false, false);
                            }
                            // The unit's deviceId is the light id plus 1000; the admin clean-up
                            // below relies on this offset.
                            deviceHueId += 1000;
                            if (deviceHueId != unit.deviceId) {
                                unit.deviceId = deviceHueId;
                                unit.markChanged(false, false);
                            }
                            unit.setCustomName(device.name());
                            unit.setName(device.deviceName);
                            unit.initDefaults();
                            unit.hidden = false;
                            gateway.network.addUnit(unit);
                            DeviceLog.info("HUE.addUnit " + device + " -> " + unit);
                        }
                        // Runs for every light on every reply, so the online state follows the
                        // latest valid flag.
                        unit.setDevice(device);
                        unit.setOnline(device.state.valid);
                        // Mode and state are pushed only when the unit is newly paired with this
                        // device, not on each reply.
                        if (unit != device.unit) {
                            device.unit = unit;
                            // The unit takes the light's fixture (by its model or type), which both then share.
                            unit.setMode(device.fixture);
                            Fixture fixture = device.fixture = unit.mode;
                            unit.setStateFromAir(device.state.buildMessage(fixture), device.unit.sceneId, device.state.valid, true, 0, 0);
                        }
                    }

                    Network2 network = gateway.network;
                    // For example, unit 1007 stands for light 7. If that light is not among the
                    // gateway's devices, the unit is deleted. This runs only with the
                    // admin role.
                    if (network.hasRole(KeyRole.RoleAdmin)) {
                        // Units mapped to hue lights carry the light id offset by 1000.
                        for (Unit unit : gateway.network.getUnits()) {
                            int lightId = unit.deviceId;
                            if (lightId >= 1000) {
                                lightId -= 1000;
                                HueDevice match = null;
                                for (Object item : devices) {
                                    HueDevice candidate = (HueDevice)item;
                                    if (candidate.deviceId == lightId) {
                                        match = candidate;
                                        break;
                                    }
                                }
                                if (match == null) {
                                    unit.delete();
                                }
                            }
                        }
                    }
                }
            } else if (response instanceof JSONArray) {
                // Logged only when logging is on; the bridge user name is masked as *** and never
                // printed.
                if (gateway.network != null && DeviceLog.logEnabled) {
                    DeviceLog.info(this + " network=" + gateway.network.name + " hueuser="
                            + (gateway.network.hueUsername != null ? "***" : null) + " fetchState error " + response);
                }

                // Only the first element of the array is inspected for an error object.
                JSONObject error = null;
                JSONObject first = ((JSONArray)response).optJSONObject(0);
                if (first != null) {
                    error = first.optJSONObject("error");
                }
                if (error != null) {
                    int type = error.optInt("type");
                    String description = error.optString("description", "");
                    Locale locale = Locale.US;
                    // For example, type 3 with description "not available" gives "code=3,
                    // description=not available". Without an error object, lastError keeps its
                    // cleared or earlier value.
                    gateway.lastError = "code=" + type + ", description=" + description;
                }
                // Counted as a failure whether or not an error object was found.
                gateway.recordFetchFailure();
            }
        }

        // Cleared on every outcome, including non-200 statuses and other response types, so no
        // path leaves it set.
        gateway.fetching = false;
    }

    /**
     * Returns the task unchanged unless it succeeded with a bundle containing "google.messenger".
     * In that case it sends the bundle held in secondary again, not the task's result; a reply
     * that again names the messenger gives a null result.
     */
    @Override
    public Object then(Task task) {
        GmsRpc parser = (GmsRpc) this.primary;
        if (task.isSuccessful()) {
            Bundle extractResult = (Bundle)task.getResult();
            if (extractResult == null || !extractResult.containsKey("google.messenger")) {
                return task;
            }
            return parser
                    .send((Bundle) this.secondary)
                    .onSuccessTask(TaskExecutors.DIRECT, reply -> Tasks.forResult(
                            reply != null && reply.containsKey("google.messenger") ? null : reply));
        }
        return task;
    }

    /**
     * If this manager has a parent fragment, the dispatcher of the parent's manager is run first
     * with recursive true, so the walk reaches the root manager before any entry here runs. With
     * recursive true, only entries whose b is true are visited; with false, every entry is.
     */
    public void dispatchCreate(boolean recursive) {
        androidx.fragment.app.Fragment parent = androidx.fragment.app.FragmentManagerAccess.parent((androidx.fragment.app.FragmentManager)secondary);
        if (parent != null) {
            lifecycleDispatcher(parent.getParentFragmentManager()).dispatchCreate(true);
        }

        for (androidx.fragment.app.C_2 ref : (CopyOnWriteArrayList<androidx.fragment.app.C_2>)primary) {
            // For example, a call from a child manager reaches this level with recursive true and
            // skips entries whose b is false.
            if (!recursive || ref.b) {
                ref.a.getClass();
            }
        }
    }

    /**
     * Same order as dispatchCreate: ancestors first, then this manager's entries filtered by b
     * when recursive.
     */
    public void dispatchActivityCreated(boolean recursive) {
        androidx.fragment.app.FragmentManager casa = (androidx.fragment.app.FragmentManager)secondary;
        Context context = casa.getHost().getContext();
        androidx.fragment.app.Fragment parent = androidx.fragment.app.FragmentManagerAccess.parent(casa);
        if (parent != null) {
            lifecycleDispatcher(parent.getParentFragmentManager()).dispatchActivityCreated(true);
        }

        for (androidx.fragment.app.C_2 ref : (CopyOnWriteArrayList<androidx.fragment.app.C_2>)primary) {
            if (!recursive || ref.b) {
                ref.a.getClass();
            }
        }
    }

    /**
     * Climbs the parent chain the same way; lifecycleDispatcher makes and registers a dispatcher
     * for an ancestor manager that has none.
     */
    public void dispatchStart(boolean recursive) {
        androidx.fragment.app.Fragment parent = androidx.fragment.app.FragmentManagerAccess.parent((androidx.fragment.app.FragmentManager)secondary);
        if (parent != null) {
            lifecycleDispatcher(parent.getParentFragmentManager()).dispatchStart(true);
        }

        for (androidx.fragment.app.C_2 ref : (CopyOnWriteArrayList<androidx.fragment.app.C_2>)primary) {
            if (!recursive || ref.b) {
                ref.a.getClass();
            }
        }
    }

    /**
     * The parent's manager is always dispatched with recursive true, whatever this call was given.
     */
    public void dispatchResume(boolean recursive) {
        androidx.fragment.app.Fragment parent = androidx.fragment.app.FragmentManagerAccess.parent((androidx.fragment.app.FragmentManager)secondary);
        if (parent != null) {
            lifecycleDispatcher(parent.getParentFragmentManager()).dispatchResume(true);
        }

        for (androidx.fragment.app.C_2 ref : (CopyOnWriteArrayList<androidx.fragment.app.C_2>)primary) {
            if (!recursive || ref.b) {
                ref.a.getClass();
            }
        }
    }

    /**
     * Ancestors run before this manager's entries, the same order as for the other events.
     */
    public void dispatchPause(boolean recursive) {
        androidx.fragment.app.Fragment parent = androidx.fragment.app.FragmentManagerAccess.parent((androidx.fragment.app.FragmentManager)secondary);
        if (parent != null) {
            lifecycleDispatcher(parent.getParentFragmentManager()).dispatchPause(true);
        }

        for (androidx.fragment.app.C_2 ref : (CopyOnWriteArrayList<androidx.fragment.app.C_2>)primary) {
            if (!recursive || ref.b) {
                ref.a.getClass();
            }
        }
    }

    /**
     * Hands the listener in primary a fresh copy of the initial padding in secondary, so changes
     * the listener makes to it never alter the stored values.
     */
    @Override
    public InsetsHolder onApplyWindowInsets(View view, InsetsHolder insets) {
        // A new object on each call means every insets pass starts again from the initial padding.
        RelativePadding padding = new RelativePadding();
        RelativePadding initialPadding = (RelativePadding)this.secondary;
        padding.start = initialPadding.start;
        padding.top = initialPadding.top;
        padding.end = initialPadding.end;
        padding.bottom = initialPadding.bottom;
        return ((app.layout.InsetsListener)this.primary).onApplyWindowInsets(view, insets, padding);
    }

    /**
     * Whatever the outcome, the TaskCompletionSource in primary is removed from the map held in
     * secondary's r once the task completes.
     */
    @Override
    public void onComplete(Task task) {
        ((Map)((com.google.android.gms.internal.measurement.P1_2)this.secondary).r).remove((TaskCompletionSource)this.primary);
    }

    /**
     * Follows the same ancestor-first order as the other dispatch methods.
     */
    public void dispatchStop(boolean recursive) {
        androidx.fragment.app.Fragment parent = androidx.fragment.app.FragmentManagerAccess.parent((androidx.fragment.app.FragmentManager)secondary);
        if (parent != null) {
            lifecycleDispatcher(parent.getParentFragmentManager()).dispatchStop(true);
        }

        for (androidx.fragment.app.C_2 ref : (CopyOnWriteArrayList<androidx.fragment.app.C_2>)primary) {
            if (!recursive || ref.b) {
                ref.a.getClass();
            }
        }
    }

    /**
     * Ancestors are handled first, then the entries of this manager.
     */
    public void dispatchDestroyView(boolean recursive) {
        androidx.fragment.app.FragmentManager casa = (androidx.fragment.app.FragmentManager)secondary;
        Context context = casa.getHost().getContext();
        androidx.fragment.app.Fragment parent = androidx.fragment.app.FragmentManagerAccess.parent(casa);
        if (parent != null) {
            lifecycleDispatcher(parent.getParentFragmentManager()).dispatchDestroyView(true);
        }

        for (androidx.fragment.app.C_2 ref : (CopyOnWriteArrayList<androidx.fragment.app.C_2>)primary) {
            if (!recursive || ref.b) {
                ref.a.getClass();
            }
        }
    }

    /**
     * The ancestor dispatchers run before this one, with recursive true.
     */
    public void dispatchDestroy(boolean recursive) {
        androidx.fragment.app.Fragment parent = androidx.fragment.app.FragmentManagerAccess.parent((androidx.fragment.app.FragmentManager)secondary);
        if (parent != null) {
            lifecycleDispatcher(parent.getParentFragmentManager()).dispatchDestroy(true);
        }

        for (androidx.fragment.app.C_2 ref : (CopyOnWriteArrayList<androidx.fragment.app.C_2>)primary) {
            if (!recursive || ref.b) {
                ref.a.getClass();
            }
        }
    }

    /**
     * The page reports the picked unit when it is hidden.
     */
    @Override
    public void onPageHidden(Unit unit) {
        // Kind 16: the picked unit becomes the value of the edited action parameter.
        if (kind == 16) {
            ControlActionEditPage actionPage = (ControlActionEditPage)this.secondary;
            actionPage.action.setProperty((ActionParameter)this.primary, unit);
            actionPage.updateDoneButton();
            return;
        }
        // A null unit leaves the button unchanged.
        if (unit != null) {
            LampPage page = (LampPage)this.secondary;
            SwitchConfig switchConfig = page.unit.getSwitchConfigOrCreate();
            ButtonConfig2 button = (ButtonConfig2)this.primary;
            // The button is looked up by its index in the unit's switch config, which is created
            // if absent, and is set to control the picked unit.
            switchConfig.findButton(button.index, true).setTarget(unit,
                    ButtonAction.ButtonActionControlUnit);
            page.refreshButton(button);
        }

    }

    /**
     * Same ancestor-first walk and b filter as the other dispatch methods.
     */
    public void dispatchSaveInstanceState(boolean recursive) {
        androidx.fragment.app.Fragment parent = androidx.fragment.app.FragmentManagerAccess.parent((androidx.fragment.app.FragmentManager)secondary);
        if (parent != null) {
            lifecycleDispatcher(parent.getParentFragmentManager()).dispatchSaveInstanceState(true);
        }

        for (androidx.fragment.app.C_2 ref : (CopyOnWriteArrayList<androidx.fragment.app.C_2>)primary) {
            if (!recursive || ref.b) {
                ref.a.getClass();
            }
        }
    }

    /**
     * Climbs to the root manager first, then visits this manager's entries.
     */
    public void dispatchPictureInPicture(boolean recursive) {
        androidx.fragment.app.Fragment parent = androidx.fragment.app.FragmentManagerAccess.parent((androidx.fragment.app.FragmentManager)secondary);
        if (parent != null) {
            lifecycleDispatcher(parent.getParentFragmentManager()).dispatchPictureInPicture(true);
        }

        for (androidx.fragment.app.C_2 ref : (CopyOnWriteArrayList<androidx.fragment.app.C_2>)primary) {
            if (!recursive || ref.b) {
                ref.a.getClass();
            }
        }
    }

    /**
     * Parent managers are dispatched before this one, with recursive true.
     */
    public void dispatchMultiWindow(boolean recursive) {
        androidx.fragment.app.Fragment parent = androidx.fragment.app.FragmentManagerAccess.parent((androidx.fragment.app.FragmentManager)secondary);
        if (parent != null) {
            lifecycleDispatcher(parent.getParentFragmentManager()).dispatchMultiWindow(true);
        }

        for (androidx.fragment.app.C_2 ref : (CopyOnWriteArrayList<androidx.fragment.app.C_2>)primary) {
            if (!recursive || ref.b) {
                ref.a.getClass();
            }
        }
    }

    /**
     * The same order as the other events: ancestors, then the filtered entries here.
     */
    public void dispatchLowMemory(boolean recursive) {
        androidx.fragment.app.Fragment parent = androidx.fragment.app.FragmentManagerAccess.parent((androidx.fragment.app.FragmentManager)secondary);
        if (parent != null) {
            lifecycleDispatcher(parent.getParentFragmentManager()).dispatchLowMemory(true);
        }

        for (androidx.fragment.app.C_2 ref : (CopyOnWriteArrayList<androidx.fragment.app.C_2>)primary) {
            if (!recursive || ref.b) {
                ref.a.getClass();
            }
        }
    }

    /**
     * After notifying ancestors, handles each entry here whose binding is owned by this fragment:
     * the entry is removed from this manager's dispatcher and the view is added to the binding's
     * container through its adapter.
     */
    public void removeFragmentView(androidx.fragment.app.Fragment fragment, View view, boolean recursive) {
        androidx.fragment.app.Fragment parent = androidx.fragment.app.FragmentManagerAccess.parent((androidx.fragment.app.FragmentManager)this.secondary);
        if (parent != null) {
            lifecycleDispatcher(parent.getParentFragmentManager()).removeFragmentView(fragment, view, true);
        }

        for (androidx.fragment.app.C_2 ref : (CopyOnWriteArrayList<androidx.fragment.app.C_2>)primary) {
            // Entries whose b is false are skipped when the call came up from a child manager.
            if (recursive && !ref.b) {
                continue;
            }
            GenericItemBinding binding = ref.a;
            androidx.fragment.app.FragmentManager manager = (androidx.fragment.app.FragmentManager)this.secondary;
            // Ownership is compared by identity, not equals.
            if (fragment == (androidx.fragment.app.Fragment) binding.owner) {
                // Usually returns this same dispatcher. Removing from the copy-on-write list while
                // the loop runs is allowed because the loop's iterator walks a snapshot.
                MultiHolder dispatcher = lifecycleDispatcher(manager);
                // Unregister this binding's callbacks once its fragment view exists.
                synchronized ((CopyOnWriteArrayList) dispatcher.primary) {
                    int size = ((CopyOnWriteArrayList) dispatcher.primary).size();
                    // Only the first entry with this binding is removed; a duplicate would stay
                    // registered.
                    for (int i = 0; i < size; i++) {
                        if (((androidx.fragment.app.C_2) ((CopyOnWriteArrayList) dispatcher.primary).get(i)).a == binding) {
                            ((CopyOnWriteArrayList) dispatcher.primary).remove(i);
                            break;
                        }
                    }
                }

                androidx.viewpager2.adapter.FragmentStateAdapter adapter = (androidx.viewpager2.adapter.FragmentStateAdapter)binding.adapter;
                FrameLayout container = (FrameLayout)binding.container;
                // The view is attached after the entry is removed, so this step runs at most once
                // for that entry.
                androidx.viewpager2.adapter.FragmentStateAdapterAccess.addViewToContainer(adapter, view, container);
            }
        }
    }

    /**
     * Ancestors first, then the entries of this manager filtered by b when recursive.
     */
    public void dispatchDestroyOptions(boolean recursive) {
        androidx.fragment.app.Fragment parent = androidx.fragment.app.FragmentManagerAccess.parent((androidx.fragment.app.FragmentManager)secondary);
        if (parent != null) {
            lifecycleDispatcher(parent.getParentFragmentManager()).dispatchDestroyOptions(true);
        }

        for (androidx.fragment.app.C_2 ref : (CopyOnWriteArrayList<androidx.fragment.app.C_2>)primary) {
            if (!recursive || ref.b) {
                ref.a.getClass();
            }
        }
    }

    /**
     * The kind-16 lifecycle dispatchers by the fragment manager they serve (the newest one made
     * for a manager), held weakly so neither the manager nor the dispatcher is kept alive here.
     */
    private static final Map<androidx.fragment.app.FragmentManager, java.lang.ref.WeakReference<MultiHolder>> LIFECYCLE_DISPATCHERS =
            new java.util.WeakHashMap<>();

    /**
     * The lifecycle dispatcher of a fragment manager, made on first use: a fragment's dispatch is
     * handed on to the dispatcher of its parent's manager before its own callbacks run.
     */
    public static MultiHolder lifecycleDispatcher(androidx.fragment.app.FragmentManager manager) {
        // The constructor called below takes this same lock again, which Java monitors allow
        // because the lock is reentrant.
        synchronized (LIFECYCLE_DISPATCHERS) {
            java.lang.ref.WeakReference<MultiHolder> ref = LIFECYCLE_DISPATCHERS.get(manager);
            MultiHolder dispatcher = ref != null ? ref.get() : null;
            // A missing or collected entry gives a new dispatcher, which registers itself, so
            // later calls return that same one only while something else keeps it reachable.
            return dispatcher != null ? dispatcher : new MultiHolder(manager);
        }
    }

}
