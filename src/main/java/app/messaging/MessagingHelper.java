/*
 * Holds six untyped slots whose contents depend on which constructor built the instance, recorded
 * in kind, and each method casts the slots to the types its own role expects. The role 0
 * constructor stores a Firebase app, app info, an RPC client, two providers and the installations
 * API, which fillMessageBundle reads to fill a request bundle that sendBundle then dispatches as a
 * Task. The no-argument constructor stores drawable id arrays that getColorStateList searches,
 * build and putAutoMetadata treat the slots as event fields, and the getOrCreate methods lazily
 * put live data into callback and extra. Calling a method on an instance built for another role
 * fails with ClassCastException.
 */
package app.messaging;

import veldenia.ambi.R;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import veldenia.ambi.core.view.FontFitTextView;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.model.Domain;
import veldenia.ambi.pages.MultiHolder;

import com.google.android.material.button.MaterialButtonToggleGroup;

import app.actions.ActionDispatcher;
import app.actions.DeferredCall;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import androidx.core.graphics.ColorUtils;
import app.heartbeat.DeviceItemHelper;
import app.heartbeat.HeartbeatController;
import app.heartbeat.HeartbeatReader;
import app.heartbeat.HeartbeatStorage;
import info.AppInfo;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.installations.InstallationTokenResult;
import app.devices.items.DeviceItemFactory;
import app.log.Callback;
import app.log.DisplayUtils;
import app.log.PendingLiveData;
import measurement.ResultCallback;
import com.google.firebase.platforminfo.UserAgentPublisher;
import provider.Provider;
import androidx.appcompat.content.res.AppCompatResources;
import rpc.GmsRequest;
import rpc.GmsRpc;
import net.torranor.NetworkSettings;
import rpc.ResponseMapper;
import rpc.TaskExecutors;
import app.device.sync.DeviceSession;
import app.device.sync.ListenerSession;
import app.device.sync.ScanSession;
import app.device.sync.SessionStartTask;
import app.scan.ScanResult;
import app.events.PendingRequest;
import app.device.sync.DeviceGroup;
import text.StringFormat;
import com.google.android.datatransport.runtime.EncodedPayload;
import com.google.android.datatransport.runtime.EventInternal;
import types.ControlTypes;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.appcompat.widget.ResourceManagerInternal;
import android.util.StateSet;
import app.hub.Hub;
import widget.ThemeColors;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;

public final class MessagingHelper {
    // selects which role the shared methods serve for this instance
    public final int kind;
    public Object first;
    public Object second;
    public Object third;
    public Object handler;
    public Object callback;
    public Object extra;

    /**
     * Leaves every slot null, so the lazy getters create their values on first use and build
     * reports each required property as missing until it is set.
     */
    public MessagingHelper(int kind) {
        this.kind = kind;
    }

    /**
     * First and handler get two separate ListenerSession instances, second a DeviceSession and
     * third a ScanSession, all sharing the scheduler, main handler and callback;
     * attachStateListener relies on second being the DeviceSession.
     */
    public MessagingHelper(ScheduledExecutorService scheduler, Handler mainHandler, Hub sessionCallback) {
        this.kind = 7;
        this.first = new ListenerSession(scheduler, mainHandler, sessionCallback);
        this.second = new DeviceSession(scheduler, mainHandler, sessionCallback);
        this.third = new ScanSession(scheduler, mainHandler, sessionCallback);
        this.handler = new ListenerSession(scheduler, mainHandler, sessionCallback);
    }

    /**
     * Both branches fill the same slots and differ only in callback: kind 2 gets a
     * DeviceItemHelper, any other kind a DeviceItemFactory. The domain's scheduler and handler
     * references are read once here, so later reassignment of those domain fields is not seen.
     */
    public MessagingHelper(Domain domain, BluetoothConnector connector, int kind) {
        this.kind = kind;
        switch (kind) {
            case 2:
                this.callback = new DeviceItemHelper(4);
                this.extra = new LinkedBlockingDeque<>();
                this.first = domain;
                this.second = connector;
                this.third = domain.scheduler;
                this.handler = domain.handler2;
                break;
            default:
                this.callback = new DeviceItemFactory(4);
                this.extra = new LinkedBlockingDeque<>();
                this.first = domain;
                this.second = connector;
                this.third = domain.scheduler;
                this.handler = domain.handler2;
                break;
        }
    }

    /**
     * The root layout is not stored; the six views fill the slots in parameter order.
     */
    public MessagingHelper(ConstraintLayout root, ImageView icon, MaterialButtonToggleGroup buttonToggleGroup, SeekBar seekBar, ImageView leftButton, TextView leftLabel, FontFitTextView rightLabel) {
        this.kind = 3;
        this.first = icon;
        this.second = buttonToggleGroup;
        this.third = seekBar;
        this.handler = leftButton;
        this.callback = leftLabel;
        this.extra = rightLabel;
    }

    /**
     * Linear scan that returns on the first match: containsId({5, 7}, 7) checks 5, then matches at
     * index 1 and returns true. An empty array gives false, and a null array throws
     * NullPointerException.
     */
    public static boolean containsId(int[] values, int id) {
        int i = 0;
        while (true) {
            if (i >= values.length) {
                return false;
            }
            if (values[i] == id) {
                return true;
            }
            i++;
        }
    }

    /**
     * ColorStateList picks the first spec that matches, so the disabled entry wins over checked,
     * pressed or focused. Checked and pressed get the overlay composited over the surface color
     * and focused gets the raw overlay; an overlay of 0 is fully transparent, so compositing
     * leaves the plain surface color.
     */
    public static ColorStateList createColorStateList(Context context, int overlayColor) {
        int surfaceColor = ThemeColors.resolveColor(context, 2130968824);
        int surfaceVariantColor = ThemeColors.resolveColorFallback(context, 2130968821);
        return new ColorStateList(new int[][]{ThemeColors.STATE_DISABLED, ThemeColors.STATE_CHECKED, ThemeColors.STATE_PRESSED, ThemeColors.STATE_FOCUSED}, new int[]{surfaceVariantColor, ColorUtils.compositeColors(overlayColor, surfaceColor), ColorUtils.compositeColors(overlayColor, surfaceColor), overlayColor});
    }

    /**
     * Size is a dimension resource turned into a pixel edge for square layers. Each source
     * drawable is used as is when it is already a BitmapDrawable of exactly that size, and
     * otherwise drawn onto a new ARGB_8888 bitmap of that size.
     */
    public static LayerDrawable buildLayerDrawable(ResourceManagerInternal drawableProvider, Context context, int size) {
        int sizePx = context.getResources().getDimensionPixelSize(size);
        Drawable drawable = drawableProvider.getDrawable(context, 2131230824);
        Drawable accentDrawable = drawableProvider.getDrawable(context, 2131230825);
        BitmapDrawable backgroundDrawable;
        BitmapDrawable progressDrawable;
        if ((drawable instanceof BitmapDrawable) && drawable.getIntrinsicWidth() == sizePx && drawable.getIntrinsicHeight() == sizePx) {
            backgroundDrawable = (BitmapDrawable) drawable;
            progressDrawable = new BitmapDrawable(backgroundDrawable.getBitmap());
        } else {
            Bitmap backgroundBitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
            Canvas backgroundCanvas = new Canvas(backgroundBitmap);
            drawable.setBounds(0, 0, sizePx, sizePx);
            drawable.draw(backgroundCanvas);
            backgroundDrawable = new BitmapDrawable(backgroundBitmap);
            progressDrawable = new BitmapDrawable(backgroundBitmap);
        }
        // The progress layer shares the background bitmap but repeats it horizontally, so a layer
        // wider than one image shows it tiled across.
        progressDrawable.setTileModeX(Shader.TileMode.REPEAT);
        BitmapDrawable accentBitmapDrawable;
        if ((accentDrawable instanceof BitmapDrawable) && accentDrawable.getIntrinsicWidth() == sizePx && accentDrawable.getIntrinsicHeight() == sizePx) {
            accentBitmapDrawable = (BitmapDrawable) accentDrawable;
        } else {
            Bitmap accentBitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
            Canvas accentCanvas = new Canvas(accentBitmap);
            accentDrawable.setBounds(0, 0, sizePx, sizePx);
            accentDrawable.draw(accentCanvas);
            accentBitmapDrawable = new BitmapDrawable(accentBitmap);
        }
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{backgroundDrawable, accentBitmapDrawable, progressDrawable});
        // The background, secondaryProgress and progress ids are the ones progress-style widgets
        // look up to find each layer.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);
        return layerDrawable;
    }

    /**
     * Mutate comes first so the filter does not reach other drawables sharing the same constant
     * state; SRC_IN keeps the drawable's alpha and replaces its color with tint.
     */
    public static void tintDrawable(Drawable drawable, int tint) {
        PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
        int[] states = StateSet.WILD_CARD;
        drawable.mutate().setColorFilter(AppCompatDrawableManager.getPorterDuffColorFilter(tint, mode));
    }

    /**
     * Extra must already hold a Map, since nothing here creates one; with extra null the call
     * throws IllegalStateException.
     */
    public void putAutoMetadata(String key, String autoMetadata) {
        Map<String, String> meta = (Map) this.extra;
        if (meta == null) {
            throw new IllegalStateException("Property \"autoMetadata\" has not been set");
        }
        meta.put(key, autoMetadata);
    }

    /**
     * Required properties are checked one by one and their names gathered into one message: with
     * first and third null it throws Missing required properties: transportName encodedPayload.
     * The code held in second is not checked.
     */
    public EventInternal build() {
        String missing = "";
        if (((String) this.first) == null) {
            missing = " transportName";
        }
        if (((EncodedPayload) this.third) == null) {
            missing = missing + " encodedPayload";
        }
        if (((Long) this.handler) == null) {
            missing = StringFormat.append(missing, " eventMillis");
        }
        if (((Long) this.callback) == null) {
            missing = StringFormat.append(missing, " uptimeMillis");
        }
        if (((Map) this.extra) == null) {
            missing = StringFormat.append(missing, " autoMetadata");
        }
        if (missing.isEmpty()) {
            EventInternal.Builder builder = EventInternal.builder().setTransportName((String) this.first).setCode((Integer) this.second)
                    .setEncodedPayload((EncodedPayload) this.third).setEventMillis((Long) this.handler).setUptimeMillis((Long) this.callback);
            // Metadata is copied entry by entry into the builder after the scalar fields.
            for (Map.Entry<String, String> entry : ((Map<String, String>) this.extra).entrySet()) {
                builder.addMetadata(entry.getKey(), entry.getValue());
            }
            return builder.build();
        }
        throw new IllegalStateException("Missing required properties:".concat(missing));
    }

    /**
     * Returns a new task chained on future, whose continuation is built from this helper and run
     * through a ResultCallback executor.
     */
    public Task decorate(Task future) {
        return future.continueWith(new ResultCallback(), new ActionDispatcher(8, this));
    }

    /**
     * Goes through getOrCreateStore, so it never fails on a missing store and returns null until a
     * value is set; a stored value of another type throws ClassCastException.
     */
    public DeviceGroup getValue() {
        androidx.lifecycle.MutableLiveData store = getOrCreateStore();
        return (DeviceGroup) store.getValue();
    }

    /**
     * Created on the first call and reused after; extra must be null or a PendingLiveData, or the
     * cast throws.
     */
    public androidx.lifecycle.MutableLiveData getOrCreateCache() {
        if (((PendingLiveData) this.extra) == null) {
            this.extra = new PendingLiveData();
        }
        return (PendingLiveData) this.extra;
    }

    /**
     * Same lazy pattern as getOrCreateCache, but kept in callback.
     */
    public androidx.lifecycle.MutableLiveData getOrCreateStore() {
        if (((androidx.lifecycle.MutableLiveData) this.callback) == null) {
            this.callback = new androidx.lifecycle.MutableLiveData();
        }
        return (androidx.lifecycle.MutableLiveData) this.callback;
    }

    /**
     * Maps a drawable id to its tint list: a few fixed ids are checked first, then membership in
     * the int arrays held in second, callback and extra, which the no-argument constructor fills;
     * an id found nowhere gives null.
     */
    public ColorStateList getColorStateList(Context context, int id) {
        int accentColor;
        if (id == 2131230781) {
            return AppCompatResources.getColorStateList(context, 2131099669);
        }
        if (id == 2131230827) {
            return AppCompatResources.getColorStateList(context, 2131099672);
        }
        if (id == 2131230826) {
            ColorStateList baseColors = ThemeColors.resolveStateList(context, 2130968875);
            int[][] states = new int[3][];
            int[] colors = new int[3];
            // Without a stateful themed list all three colors come from theme attributes;
            // otherwise the disabled color is read from that list for the disabled state and its
            // default color serves for focused.
            if (baseColors == null || !baseColors.isStateful()) {
                states[0] = ThemeColors.STATE_DISABLED;
                colors[0] = ThemeColors.resolveColorFallback(context, 2130968875);
                states[1] = ThemeColors.STATE_ENABLED;
                colors[1] = ThemeColors.resolveColor(context, 2130968823);
                states[2] = ThemeColors.STATE_FOCUSED;
                colors[2] = ThemeColors.resolveColor(context, 2130968875);
            } else {
                states[0] = ThemeColors.STATE_DISABLED;
                colors[0] = baseColors.getColorForState(states[0], 0);
                states[1] = ThemeColors.STATE_ENABLED;
                colors[1] = ThemeColors.resolveColor(context, 2130968823);
                states[2] = ThemeColors.STATE_FOCUSED;
                colors[2] = baseColors.getDefaultColor();
            }
            return new ColorStateList(states, colors);
        }
        // These three ids share createColorStateList and differ only in the overlay: two theme
        // colors and 0.
        if (id == 2131230769) {
            accentColor = ThemeColors.resolveColor(context, 2130968821);
            return createColorStateList(context, accentColor);
        }
        if (id == 2131230763) {
            return createColorStateList(context, 0);
        }
        if (id == 2131230768) {
            accentColor = ThemeColors.resolveColor(context, 2130968819);
            return createColorStateList(context, accentColor);
        }
        if (id == 2131230822 || id == 2131230823) {
            return AppCompatResources.getColorStateList(context, 2131099671);
        }
        if (containsId((int[]) second, id)) {
            return ThemeColors.resolveStateList(context, 2130968825);
        }
        if (containsId((int[]) callback, id)) {
            return AppCompatResources.getColorStateList(context, 2131099668);
        }
        if (containsId((int[]) extra, id)) {
            return AppCompatResources.getColorStateList(context, 2131099667);
        }
        if (id == 2131230819) {
            return AppCompatResources.getColorStateList(context, 2131099670);
        }
        return null;
    }

    /**
     * Handler must hold a Handler; kind 1 posts a DeferredCall with code 2 and any other kind code
     * 3, so resultCallback runs later on the handler's thread rather than inside this call.
     */
    public void postResult(DisplayUtils result, Callback resultCallback) {
        switch (this.kind) {
            case 1:
                ((Handler) this.handler).post(new DeferredCall(resultCallback, result, 2));
                break;
            default:
                ((Handler) this.handler).post(new DeferredCall(resultCallback, result, 3));
                break;
        }
    }

    /**
     * Blocks on Tasks.await, so it must run off the main thread, where Tasks.await throws
     * IllegalStateException. The from value is written as both sender and subtype.
     */
    public void fillMessageBundle(String from, String subject, Bundle payloadBundle) throws ExecutionException, InterruptedException {
        payloadBundle.putString("scope", subject);
        payloadBundle.putString("sender", from);
        payloadBundle.putString("subtype", from);
        FirebaseApp firebaseApp = (FirebaseApp) this.first;
        payloadBundle.putString("gmp_app_id", firebaseApp.getOptions().getApplicationId());
        AppInfo appInfo = (AppInfo) this.second;
        int versionCode;
        // The Play services version code is cached in appInfo under its lock; if the package info
        // is missing it stays 0, gmsv is sent as 0 and the lookup is retried on the next call.
        synchronized (appInfo) {
            if (appInfo.versionCode == 0) {
                PackageInfo packageInfo = appInfo.getPackageInfo("com.google.android.gms");
                if (packageInfo != null) {
                    appInfo.versionCode = packageInfo.versionCode;
                }
            }
            versionCode = appInfo.versionCode;
        }
        payloadBundle.putString("gmsv", Integer.toString(versionCode));
        payloadBundle.putString("osv", Integer.toString(Build.VERSION.SDK_INT));
        payloadBundle.putString("app_ver", ((AppInfo) this.second).getAppVersion());
        AppInfo appInfo2 = (AppInfo) this.second;
        String versionName;
        // The version name is loaded lazily under appInfo's lock in the same way.
        synchronized (appInfo2) {
            if ((String) appInfo2.versionName == null) {
                appInfo2.loadVersionName();
            }
            versionName = (String) appInfo2.versionName;
        }
        payloadBundle.putString("app_ver_name", versionName);
        FirebaseApp firebaseApp2 = (FirebaseApp) this.first;
        String firebaseAppName = firebaseApp2.getName();
        // The placeholder stays when SHA-1 is unavailable; getBytes uses the platform default
        // charset.
        String base64 = "[HASH-ERROR]";
        try {
            byte[] bytes = firebaseAppName.getBytes();
            MessageDigest instance = MessageDigest.getInstance("SHA-1");
            base64 = Base64.encodeToString(instance.digest(bytes), 11);
        } catch (NoSuchAlgorithmException ignored) {
        }
        payloadBundle.putString("firebase-app-name-hash", base64);
        // A failed or empty installations token is only logged and its entry left out, and filling
        // continues.
        try {
            String token = Tasks.await(((FirebaseInstallationsApi) this.extra).getToken(false)).getToken();
            if (!TextUtils.isEmpty(token)) {
                payloadBundle.putString("Goog-Firebase-Installations-Auth", token);
            } else {
                Log.w("FirebaseMessaging", "FIS auth token is empty");
            }
        } catch (ExecutionException | InterruptedException e) {
            Log.e("FirebaseMessaging", "Failed to get FIS auth token", e);
        }
        // Unlike the token, a failure getting the installation id propagates to the caller.
        payloadBundle.putString("appid", Tasks.await(((FirebaseInstallationsApi) this.extra).getId()));
        payloadBundle.putString("cliv", "fcm-24.0.1");
        HeartbeatReader heartbeatInfo = (HeartbeatReader) ((Provider) this.callback).get();
        UserAgentPublisher userAgentPublisher = (UserAgentPublisher) ((Provider) this.handler).get();
        // Either provider may yield null, in which case no heartbeat entries are added.
        if (heartbeatInfo != null && userAgentPublisher != null) {
            HeartbeatController heartbeatController = (HeartbeatController) heartbeatInfo;
            int logType;
            // The controller lock is held around the storage lock; when the store reports due, the
            // current date is committed synchronously and remembered before logType becomes 3,
            // while a call that is not due keeps logType 1 and adds no client entries.
            synchronized (heartbeatController) {
                long now = System.currentTimeMillis();
                HeartbeatStorage heartbeatStore = (HeartbeatStorage) heartbeatController.storage.get();
                boolean due;
                synchronized (heartbeatStore) {
                    due = heartbeatStore.isDue(now);
                }
                if (due) {
                    synchronized (heartbeatStore) {
                        String nowDate = heartbeatStore.formatDate(System.currentTimeMillis());
                        heartbeatStore.prefs.edit().putString("last-used-date", nowDate).commit();
                        heartbeatStore.remember(nowDate);
                    }
                    logType = 3;
                } else {
                    logType = 1;
                }
            }
            if (logType != 1) {
                payloadBundle.putString("Firebase-Client-Log-Type", Integer.toString(ControlTypes.toLogType(logType)));
                payloadBundle.putString("Firebase-Client", userAgentPublisher.getUserAgent());
            }
        }
    }

    /**
     * Enabled is false for any state that is not a ScanResult, including null. The listener
     * is installed and the start task submitted only when the session has no listener yet;
     * otherwise the new one is dropped.
     */
    public void attachStateListener() {
        DeviceGroup syncState = getValue();
        boolean enabled = false;
        if (syncState instanceof ScanResult) {
            enabled = ((ScanResult) syncState).enabled;
        }
        PendingRequest listener = new PendingRequest(this, enabled);
        // Second must hold the DeviceSession, as the kind 7 constructor sets it.
        DeviceSession deviceSession = (DeviceSession) this.second;
        if (deviceSession.listener == null) {
            deviceSession.listener = listener;
            deviceSession.submitTask(new SessionStartTask(deviceSession, 0));
        }
    }

    /**
     * Failures from fillMessageBundle return as a failed task rather than being thrown. When
     * rpc.info reports a version below 12000000 the direct send path is taken, which fails with an
     * IOException if the mode is 0; otherwise a request is queued through NetworkSettings.
     */
    public Task sendBundle(String from, String subject, Bundle extraBundle) {
        try {
            fillMessageBundle(from, subject, extraBundle);
            GmsRpc rpc = (GmsRpc) this.third;
            if (rpc.info.getVersion() < 12000000) {
                return rpc.info.getMode() != 0 ? rpc.send(extraBundle).continueWith(TaskExecutors.DIRECT, new MultiHolder(rpc, 3, extraBundle)) : Tasks.forException(new IOException("MISSING_INSTANCEID_SERVICE"));
            }
            NetworkSettings networkSettings = NetworkSettings.getInstance(rpc.context);
            int requestId;
            // Request ids come from a counter shared through NetworkSettings and taken under its
            // lock, so concurrent sends get distinct ids: with count 4 this request uses 4 and
            // leaves 5.
            synchronized (networkSettings) {
                requestId = networkSettings.count;
                networkSettings.count = requestId + 1;
            }
            return ResponseMapper.toTask(networkSettings.enqueue(new GmsRequest(requestId, 1, extraBundle, 1))).continueWith(TaskExecutors.DIRECT, ResponseMapper.IDENTITY);
        } catch (InterruptedException | ExecutionException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Six arrays of drawable ids; getColorStateList tests membership in second, callback and
     * extra.
     */
    public MessagingHelper() {
        this.kind = 4;
        this.first = new int[]{2131230837, 2131230835, 2131230761};
        this.second = new int[]{2131230785, 2131230820, 2131230792, 2131230787, 2131230788, 2131230791, 2131230790};
        this.third = new int[]{2131230834, 2131230836, 2131230778, 2131230830, 2131230831, 2131230832, 2131230833};
        this.handler = new int[]{2131230810, 2131230776, 2131230809};
        this.callback = new int[]{2131230828, 2131230838};
        this.extra = new int[]{2131230764, 2131230770, 2131230765, 2131230771};
    }

    /**
     * Role 0, used by fillMessageBundle and sendBundle. That code casts extra to
     * FirebaseInstallationsApi.
     */
    public MessagingHelper(FirebaseApp firebaseApp, AppInfo appInfo, Provider userAgentProvider, Provider heartbeatProvider, FirebaseInstallationsApi installationsApi) {
        this.kind = 0;
        int version = GmsRpc.VERSION;
        // The RPC client is built from the application context and kept in third for sendBundle.
        GmsRpc gmsRpc = new GmsRpc(firebaseApp.getApplicationContext());
        this.first = firebaseApp;
        this.second = appInfo;
        this.third = gmsRpc;
        // The user agent provider goes into handler and the heartbeat provider into callback,
        // matching the reads in fillMessageBundle; swapping them breaks those casts.
        this.handler = userAgentProvider;
        this.callback = heartbeatProvider;
        this.extra = installationsApi;
    }
}
