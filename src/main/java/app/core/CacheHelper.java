/*
 * Bundles many separate callbacks and helpers into one class, and what it does depends on how it
 * was built. Most methods cast the shared value field to the one type they need, and a few also
 * branch on the type number. One group manages a network cache folder: it builds file names from a
 * URL, writes temporary files from a stream, and looks up cached files by probing each format,
 * always going through parentDir. Other groups adjust edge-effect pulls by API level, apply window
 * insets to a bottom sheet or to a top view with a status-bar guard, forward menu and toolbar
 * events, read barcode fields, send an install request over a binder, and record gateway failures.
 * Calls share no state of their own beyond value and the files in the cache folder.
 */
package app.core;

import veldenia.ambi.R;


import app.model.Scene;
import app.ui.SheetDialog;
import app.ui.SheetInsetsCallback;

import app.window.InsetsBuilderApi20;
import app.window.InsetsBuilderApi29;
import app.window.InsetsBuilderApi30;
import app.window.InsetsBuilderImpl;
import app.window.InsetsDispatch;
import app.window.InsetsHolder;
import app.window.InsetsListener;
import app.window.RootInsets;
import app.window.ViewCompatHelper;

import app.remote.RemoteCall;

import app.common.Checks;

import app.edge.EdgeEffectApi31;
import app.edge.EdgeEffectLegacy;

import app.install.InstallClient;
import app.install.InstallResultCallback;
import app.install.InstallServiceProxy;

import app.flow.FlowSink;
import app.flow.FlowSource;
import app.flow.StartMode;

import app.bluetooth.commands.CommandType;
import app.bluetooth.gatt.InputType;
import app.bluetooth.gatt.ResponseCallback;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Build;
import android.os.Parcel;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.inputmethod.InputContentInfo;
import android.widget.EdgeEffect;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.view.menu.BaseMenuPresenter;
import androidx.appcompat.widget.ToolbarMenuAccess;

import veldenia.ambi.gcm.GcmListenerService;
import veldenia.ambi.pages.PhotoViewModel;
import veldenia.ambi.pages.SettingsPage;
import veldenia.ambi.pages.TabbedPageFragment;
import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import com.google.android.gms.common.moduleinstall.internal.ApiFeatureRequest;
import com.google.android.gms.internal.mlkit_vision_barcode.zzyb;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.cloud.network.ConfirmCallback;
import app.cloud.network.StatusListener;

import app.ui2.AppDelegate;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.PresenterMenuAccess;
import androidx.appcompat.view.menu.SubMenuBuilder;

import app.widgetutil.ViewReflection;

import app.actions.ActionDispatcher;
import app.actions.TaggedDispatcher;
import app.barcode.BarcodeSource;
import app.compat.ColorResolver;
import app.compat.DrawableLoader;
import app.coroutine.Resumable;
import errors.ErrorLog;
import app.graphics.InsetValues;
import app.holder.HeldObject;
import app.hue.HueGateway;
import app.inject.AppComponent;
import app.instant.InstantAppCheck;
import app.listener.ValueCallback;
import app.log.DeviceLog;
import app.log.DocumentPathResolver;
import app.model.Unit;
import app.parcel.ParcelHelper;
import app.result.Completion;
import app.runner.ViewRunnable;
import app.suspend.SuspendMarker;
import app.tasks.CompletionListener;
import futures.ResultFuture;
import app.tasks.ResultSource;
import text.StringFormat;
import app.ui.listeners2.SceneItemCallbacks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * An instance supports only the methods whose cast matches the object it holds, and any other call
 * fails with ClassCastException. Only accept, onApplyWindowInsets and toString also branch on
 * type.
 */
public class CacheHelper implements InsetsListener, CompletionListener, ValueCallback, RemoteCall, BarcodeSource, FlowSource, ResponseCallback, ConfirmCallback, SceneItemCallbacks, StatusListener, MenuPresenter.Callback, MenuBuilder.Callback {
    // Selects which of the merged behaviours this instance provides.
    public final int type;
    /**
     * The object every behaviour works on, cast at each use. The int-only constructor leaves it
     * null for type 27 and sets StartMode.START for any other type.
     */
    public Object value;

    public CacheHelper(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    public CacheHelper(Object context, int type, Object value) {
        this.type = type;
        this.value = value;
    }

    /**
     * The type is fixed at 29, and the holder goes through Checks.checkNotNull before it is
     * stored.
     */
    public CacheHelper(HeldObject held) {
        this.type = 29;
        Checks.checkNotNull(held);
        this.value = held;
    }

    /**
     * Type 7 wraps a new EdgeEffect for the context. Any other type stores the app-id shared
     * preferences and uses a marker file to decide whether those preferences should be wiped.
     */
    public CacheHelper(Context context, int type) {
        this.type = type;
        switch (type) {
            case 7:
                this.value = new EdgeEffect(context);
                return;
            default:
                SharedPreferences sharedPreferences = context.getSharedPreferences("com.google.android.gms.appid", 0);
                this.value = sharedPreferences;
                // The marker lives in the directory returned by DrawableLoader.getNoBackupDir.
                // While it exists, the preferences are never touched here.
                File file = new File(DrawableLoader.getNoBackupDir(context), "com.google.android.gms.appid-no-backup");
                if (!file.exists()) {
                    try {
                        // Clearing happens only when this call itself creates the marker. If
                        // createNewFile returns false because the file appeared meanwhile, nothing
                        // is cleared. Preferences that are already present when the marker is
                        // first created are treated as restored state.
                        if (file.createNewFile()) {
                            boolean isEmpty;
                            synchronized (this) {
                                isEmpty = sharedPreferences.getAll().isEmpty();
                            }
                            if (!isEmpty) {
                                Log.i("FirebaseMessaging", "App restored, clearing state");
                                synchronized (this) {
                                    // commit() writes synchronously, so the emptied preferences
                                    // are stored before the constructor returns. Both the read and
                                    // the clear hold this instance's lock.
                                    sharedPreferences.edit().clear().commit();
                                }
                            }
                        }
                    } catch (IOException e) {
                        // A failure to create the marker leaves the preferences as they are. The
                        // error is logged only when debug logging is enabled for the tag.
                        if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                            Log.d("FirebaseMessaging", "Error creating file in no backup dir: " + e.getMessage());
                        }
                    }
                }
                return;
        }
    }

    /**
     * Type 27 leaves value null. Every other type holds StartMode.START, which collect later emits
     * to its sink.
     */
    public CacheHelper(int type) {
        this.type = type;
        switch (type) {
            case 27:
                return;
            default:
                this.value = StartMode.START;
                return;
        }
    }

    /**
     * The cast makes construction fail at once if info is not an InputContentInfo, which
     * requestPermission later relies on.
     */
    public CacheHelper(Object info) {
        this.type = 6;
        this.value = (InputContentInfo) info;
    }

    /**
     * On API 31 and up, the platform call returns how much of the pull the effect consumed. Older
     * versions only apply the pull and report all of deltaDistance as consumed: a delta of 0.2 on
     * API 30 returns 0.2.
     */
    public static float pullDistance(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 31) {
            return EdgeEffectApi31.onPullDistance(edgeEffect, deltaDistance, displacement);
        }
        EdgeEffectLegacy.onPull(edgeEffect, deltaDistance, displacement);
        return deltaDistance;
    }

    /**
     * Below API 31 there is no readable stretch distance, so 0 is returned.
     */
    public static float edgeDistance(EdgeEffect edgeEffect) {
        int sdkInt = Build.VERSION.SDK_INT;
        return sdkInt >= 31 ? EdgeEffectApi31.getDistance(edgeEffect) : 0.0f;
    }

    public static String filenameForUrl(String url, CacheFormat cacheFormat, boolean isTemp) {
        String suffix = isTemp ? StringFormat.concat(".temp", cacheFormat.extension) : cacheFormat.extension;
        String name = url.replaceAll("\\W+", "");
        // Names that would be too long are replaced by their MD5 hex digest.
        if (name.length() > 242 - suffix.length()) {
            try {
                byte[] digest = MessageDigest.getInstance("MD5").digest(name.getBytes());
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    sb.append(String.format("%02x", Byte.valueOf(b)));
                }
                name = sb.toString();
            } catch (NoSuchAlgorithmException e) {
                // Without MD5 the name is cut to the limit instead, for example to 237 characters
                // for ".json".
                name = name.substring(0, 242 - suffix.length());
            }
        }
        return ErrorLog.join("lottie_cache_", name, suffix);
    }

    @Override
    public void accept(Object client, Object result) {
        if (this.type == 18) {
            // The Wi-Fi item's button: the SSID and password typed go to the set-up page.
            ((veldenia.ambi.pages.NetworkSetupPage) this.value).saveCredentials((String) client, (String) result);
            return;
        }
        // Every type except 18 reads the arguments as an install client and a result source. It
        // then makes a binder call carrying the feature request held in value.
        InstallClient installClient = (InstallClient) client;
        ResultSource resultSource = (ResultSource) result;
        InstallResultCallback callback = new InstallResultCallback(resultSource, 1);
        InstallServiceProxy service = (InstallServiceProxy) installClient.getService();
        ApiFeatureRequest apiFeatureRequest = (ApiFeatureRequest) this.value;
        // The parcel fields go in a fixed order: interface token, callback binder, request, then a
        // null binder. The receiver reads a Parcel in write order, so this sequence must not
        // change. The call is made with code 2.
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(service.c);
        ParcelHelper.writeBinder(parcel, callback);
        ParcelHelper.writeParcelable(parcel, apiFeatureRequest);
        parcel.writeStrongBinder(null);
        service.f(parcel, 2);
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusClosing) {
        // Closing a submenu closes its root menu too, passing false so that not every menu is
        // closed. Only after that does the presenter's callback, if there is one, hear of the
        // close.
        if (menu instanceof SubMenuBuilder) {
            ((SubMenuBuilder) menu).getRootMenu().close(false);
        }
        MenuPresenter.Callback callback = ((BaseMenuPresenter) this.value).getCallback();
        if (callback != null) {
            callback.onCloseMenu(menu, allMenusClosing);
        }
    }

    /**
     * The barcode getters (getType, getCornerPoints, getRawValue, getFormat, getBoundingBox) read
     * fields of the zzyb held in value, so the instance must be built with one.
     */
    @Override
    public int getType() {
        return ((zzyb) this.value).u;
    }

    /**
     * Delegates to the package manager of the Context in value. An unknown package raises
     * NameNotFoundException to the caller.
     */
    public ApplicationInfo getApplicationInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return ((Context) this.value).getPackageManager().getApplicationInfo(packageName, flags);
    }

    @Override
    public Point[] getCornerPoints() {
        // Returns the held array itself, not a copy, so changes made by the caller also show up in
        // getBoundingBox.
        return ((zzyb) this.value).t;
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {
        // value must be the Toolbar whose menu changed mode.
        Toolbar toolbar = (Toolbar) this.value;
        // The menu providers prepare the menu only while the overflow menu is not showing.
        if (!toolbar.isOverflowMenuShowing()) {
            ToolbarMenuAccess.prepareMenu(toolbar, menu);
        }
    }

    @Override
    public void onItemSelected(Scene scene) {
        // The held page's activity is cast to Casa, and its ui shows the details of the selected
        // scene.
        PhotoViewModel photoViewModel = (PhotoViewModel) this.value;
        ((Casa) photoViewModel.requireActivity()).ui.showDeviceDetails(scene);
    }

    @Override
    public void onItemLongPress(Scene scene) {
        // A long press toggles the scene: a scene that is on goes to level 0, any other goes to
        // full level 1.
        if (scene.isOn()) {
            scene.setLevel(0.0f);
        } else {
            scene.setLevel(1.0f);
        }
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder menu) {
        BaseMenuPresenter presenter = (BaseMenuPresenter) this.value;
        // The presenter's own menu is never opened as a submenu. Otherwise the item id is recorded
        // before the callback is asked, and the result is false when there is no callback.
        if (menu == PresenterMenuAccess.menuOf(presenter)) {
            return false;
        }
        // Every menu that reaches this line is cast to SubMenuBuilder, so only submenus may arrive
        // besides the presenter's own menu.
        ToolbarMenuAccess.setOpenSubMenuId(presenter, ((SubMenuBuilder) menu).getItem().getItemId());
        MenuPresenter.Callback callback = presenter.getCallback();
        return callback != null ? callback.onOpenSubMenu(menu) : false;
    }

    /**
     * Returns the network cache folder under the target context's cache dir. A plain file with
     * that name is deleted first so that the folder can be created in its place. findCachedFile
     * calls this once per probe, so up to three times.
     */
    public File parentDir() {
        ActionDispatcher dispatcher = (ActionDispatcher) this.value;
        File file = new File(((Context) dispatcher.target).getCacheDir(), "lottie_network_cache");
        if (file.isFile()) {
            file.delete();
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public void requestPermission() {
        ((InputContentInfo) this.value).requestPermission();
    }

    /**
     * Chooses a view to post to. A view in edit mode or acting as a text editor asks for focus and
     * is used itself; any other view uses whatever has focus in its window, falling back to the
     * content root. Nothing is posted unless the chosen view has window focus.
     */
    public void postToFocusedView() {
        View view = (View) this.value;
        if (view == null) {
            return;
        }
        View target;
        if (!view.isInEditMode() && !view.onCheckIsTextEditor()) {
            target = view.getRootView().findFocus();
        } else {
            view.requestFocus();
            target = view;
        }
        if (target == null) {
            target = view.getRootView().findViewById(android.R.id.content);
        }
        if (target != null && target.hasWindowFocus()) {
            target.post(new ViewRunnable(5, target));
        }
    }

    /**
     * Copies the stream into a ".temp" file in the cache folder, 1 KB at a time, and returns that
     * file. A file with the same name is overwritten. The input stream is closed even when opening
     * or writing the output fails.
     */
    public File writeTempFile(String url, InputStream stream, CacheFormat cacheFormat) throws IOException {
        String fileName = filenameForUrl(url, cacheFormat, true);
        File file = new File(parentDir(), fileName);
        try {
            OutputStream output = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = stream.read(buffer);
                    // Only -1 marks the end of the stream. A read of 0 bytes writes nothing and
                    // the loop goes on.
                    if (read == -1) {
                        break;
                    }
                    output.write(buffer, 0, read);
                }
                output.flush();
            } finally {
                output.close();
            }
        } finally {
            stream.close();
        }
        return file;
    }

    @Override
    public void onComplete(ResultFuture resultFuture) {
        ((CountDownLatch) this.value).countDown();
    }

    @Override
    public void onConfirm(boolean confirmed) {
        if (confirmed) {
            DeviceLog.info(this + "openFeedback");
            SettingsPage settingsPage = (SettingsPage) this.value;
            UI.openPage((Casa) settingsPage.requireActivity(), "ContactPage", TabbedPageFragment.class, true, true, settingsPage, null, null);
        }
    }

    @Override
    public void onStatus(String error, int statusCode) {
        HueGateway hueGateway = (HueGateway) this.value;
        if (hueGateway.network != null && DeviceLog.logEnabled) {
            ErrorLog.appendAndLog(new StringBuilder().append(this).append(" network=").append(hueGateway.network).append(" hueuser=").append(hueGateway.network.hueUsername != null ? "<hidden>" : null).append(" fetchState onFailure status=").append(statusCode).append(" error="), error);
        }
        hueGateway.lastError = "statusCode=" + statusCode + ", error=" + error;
        hueGateway.recordFetchFailure();
        hueGateway.fetching = false;
    }

    @Override
    public InsetsHolder onApplyWindowInsets(View v, InsetsHolder insetsHolder) {
        InsetsHolder result = insetsHolder;
        switch (this.type) {
            // The old callback is removed before the new one is attached; the behavior adds a
            // callback only once.
            case 1:
                SheetDialog dialog = (SheetDialog) this.value;
                SheetInsetsCallback callback = dialog.insetsCallback;
                if (callback != null) {
                    dialog.behavior.removeBottomSheetCallback(callback);
                }
                dialog.insetsCallback = new SheetInsetsCallback(dialog.container, insetsHolder);
                dialog.insetsCallback.attach(dialog.getWindow());
                BottomSheetBehavior bottomSheetBehavior = dialog.behavior;
                SheetInsetsCallback newCallback = dialog.insetsCallback;
                if (newCallback != null) {
                    bottomSheetBehavior.addBottomSheetCallback(newCallback);
                }
                return insetsHolder;
            default:
                // Keeps the incoming top inset. The local top may be set to 0 below, and only a
                // difference between the two builds new insets.
                int statusBarHeight = insetsHolder.getTop();
                AppDelegate appDelegate = (AppDelegate) this.value;
                int top = insetsHolder.getTop();
                View topView = appDelegate.topView;
                boolean showGuard;
                // The top view is adjusted only when it exists and has margin layout params.
                // Otherwise no guard is shown.
                if (topView != null && (topView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) appDelegate.topView.getLayoutParams();
                    boolean paramsChanged;
                    // While the top view is shown, its margins follow the fitted insets. While
                    // hidden, only its top margin is reset to 0.
                    if (appDelegate.topView.isShown()) {
                        // Both rects are allocated once and reused on every later call.
                        if (appDelegate.insetsRect == null) {
                            appDelegate.insetsRect = new Rect();
                            appDelegate.localRect = new Rect();
                        }
                        Rect rect = appDelegate.insetsRect;
                        Rect rect2 = appDelegate.localRect;
                        rect.set(insetsHolder.getLeft(), insetsHolder.getTop(), insetsHolder.getRight(), insetsHolder.getBottom());
                        ViewGroup viewGroup = appDelegate.rootGroup;
                        // When the reflected method is null or throws, rect keeps the raw insets
                        // and localRect is left as it was. When it runs, rect holds the fitted
                        // insets.
                        Method method = ViewReflection.computeFitMethod;
                        if (method != null) {
                            try {
                                method.invoke(viewGroup, rect, rect2);
                            } catch (Exception e) {
                                Log.d("ViewUtils", "Could not invoke computeFitSystemWindows", e);
                            }
                        }
                        int rectTop = rect.top;
                        int rectLeft = rect.left;
                        int rectRight = rect.right;
                        ViewGroup viewGroup2 = appDelegate.rootGroup;
                        InsetsHolder rootInsets = RootInsets.get(viewGroup2);
                        // The guard's side margins follow the root view's own left and right
                        // insets, or 0 when the root has none.
                        int guardLeft = rootInsets == null ? 0 : rootInsets.getLeft();
                        int guardRight = rootInsets == null ? 0 : rootInsets.getRight();
                        // The params are written back only when one of the three margins changed,
                        // which avoids a needless relayout. Example: top margin 0 with fitted top
                        // 63 sets paramsChanged.
                        if (marginLayoutParams.topMargin != rectTop || marginLayoutParams.leftMargin != rectLeft || marginLayoutParams.rightMargin != rectRight) {
                            marginLayoutParams.topMargin = rectTop;
                            marginLayoutParams.leftMargin = rectLeft;
                            marginLayoutParams.rightMargin = rectRight;
                            paramsChanged = true;
                        } else {
                            paramsChanged = false;
                        }
                        Context context = appDelegate.context;
                        // A guard is created only the first time the fitted top is positive. After
                        // that, its height tracks the top margin and its sides track the root
                        // insets, and it is updated only when one of them differs.
                        if (rectTop <= 0 || appDelegate.guardView != null) {
                            View view = appDelegate.guardView;
                            if (view != null) {
                                ViewGroup.MarginLayoutParams marginLayoutParams2 = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                                if (marginLayoutParams2.height != marginLayoutParams.topMargin || marginLayoutParams2.leftMargin != guardLeft || marginLayoutParams2.rightMargin != guardRight) {
                                    marginLayoutParams2.height = marginLayoutParams.topMargin;
                                    marginLayoutParams2.leftMargin = guardLeft;
                                    marginLayoutParams2.rightMargin = guardRight;
                                    appDelegate.guardView.setLayoutParams(marginLayoutParams2);
                                }
                            }
                        } else {
                            // The new guard starts GONE with a height equal to the top margin and
                            // is appended to the root group.
                            appDelegate.guardView = new View(context);
                            appDelegate.guardView.setVisibility(View.GONE);
                            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(-1, marginLayoutParams.topMargin, 51);
                            layoutParams2.leftMargin = guardLeft;
                            layoutParams2.rightMargin = guardRight;
                            appDelegate.rootGroup.addView(appDelegate.guardView, -1, layoutParams2);
                        }
                        View view2 = appDelegate.guardView;
                        showGuard = view2 != null;
                        // The background is set only while the guard is not visible, which
                        // includes one just created. It picks one of two colours from a flag bit
                        // of the window's system UI visibility.
                        if (showGuard && view2.getVisibility() != 0) {
                            View view3 = appDelegate.guardView;
                            boolean lightStatusBar = (view3.getWindowSystemUiVisibility() & 8192) != 0;
                            view3.setBackgroundColor(lightStatusBar
                                    ? ColorResolver.getColor(context, 2131099654)
                                    : ColorResolver.getColor(context, 2131099653));
                        }
                        // Unless the delegate is in overlay mode, a shown guard covers the top
                        // area, so the top inset is passed on as 0.
                        if (!appDelegate.overlay && showGuard) {
                            top = 0;
                        }
                    } else if (marginLayoutParams.topMargin != 0) {
                        marginLayoutParams.topMargin = 0;
                        paramsChanged = true;
                        showGuard = false;
                    } else {
                        paramsChanged = false;
                        showGuard = false;
                    }
                    if (paramsChanged) {
                        appDelegate.topView.setLayoutParams(marginLayoutParams);
                    }
                } else {
                    showGuard = false;
                }
                // Visibility is set after every branch, so a guard from an earlier call is hidden
                // once the top view is hidden or loses its margin params.
                View view4 = appDelegate.guardView;
                if (view4 != null) {
                    view4.setVisibility(showGuard ? 0 : 8);
                }
                // Example: an incoming top of 63 with a shown guard and no overlay gives top 0, so
                // a copy is built with insets (left, 0, right, bottom). Equal values pass the
                // holder through unchanged. The builder class is chosen by API level: 30 and up,
                // 29, or older.
                if (statusBarHeight != top) {
                    int left = insetsHolder.getLeft();
                    int right = insetsHolder.getRight();
                    int bottom = insetsHolder.getBottom();
                    int sdkInt = Build.VERSION.SDK_INT;
                    InsetsBuilderImpl builder = sdkInt >= 30 ? new InsetsBuilderApi30(insetsHolder) : sdkInt >= 29 ? new InsetsBuilderApi29(insetsHolder) : new InsetsBuilderApi20(insetsHolder);
                    builder.setSystemWindowInsets(InsetValues.of(left, top, right, bottom));
                    result = builder.build();
                }
                WeakHashMap weakHashMap = ViewCompatHelper.viewMap;
                WindowInsets windowInsets = result.getWindowInsets();
                // The platform insets are applied to v. When InsetsDispatch.applyToView returns
                // different insets, they are wrapped for v and returned instead.
                if (windowInsets != null) {
                    WindowInsets applied = InsetsDispatch.applyToView(v, windowInsets);
                    if (!applied.equals(windowInsets)) {
                        result = InsetsHolder.createForAttachedView(v, applied);
                    }
                }
        }
        return result;
    }

    public boolean isCallerInstantApp() {
        // A call from this app's own uid checks this app. Any other caller's uid is mapped to a
        // package name and that package is checked, and a uid without a name gives false.
        if (Binder.getCallingUid() == android.os.Process.myUid()) {
            return InstantAppCheck.isInstantApp((Context) this.value);
        }
        Context context = (Context) this.value;
        String nameForUid = context.getPackageManager().getNameForUid(Binder.getCallingUid());
        return nameForUid != null && context.getPackageManager().isInstantApp(nameForUid);
    }

    @Override
    public void onResult(Object instance) {
        GcmListenerService gcmListenerService = (GcmListenerService) instance;
        // The component's provider is asked again on every call, and the service's storage is
        // replaced with a new resolver each time.
        gcmListenerService.storage = new DocumentPathResolver((app.model.VendorInfoPair) ((AppComponent) this.value).vendorInfoPairProvider.get());
    }

    @Override
    public void onResult(Unit luminaire, CommandType commandType, byte[] data) {
        InputType inputType = null;
        TaggedDispatcher actionDispatcher = (TaggedDispatcher) this.value;
        // Without a unit or data, the dispatcher gets (null, null). Otherwise the data is logged,
        // and the first byte (so data needs at least one) picks an InputType by position. A byte
        // of 0xFF reads as -1, and any index outside VALUES gives null. A null dispatcher gets
        // nothing either way.
        if (luminaire != null && data != null) {
            DeviceLog.info(this + "identify " + luminaire + " data=" + UiUtils.toHex(data));
            if (actionDispatcher != null) {
                byte index = data[0];
                if (index >= 0) {
                    InputType[] types = InputType.VALUES;
                    if (index < types.length) {
                        inputType = types[index];
                    }
                }
                actionDispatcher.onStateChanged(luminaire, inputType);
            }
        } else if (actionDispatcher != null) {
            actionDispatcher.onStateChanged(null, null);
        }
    }

    /**
     * Probes the final, non-temp names in the order JSON, ZIP, GZIP and returns the first that
     * exists, or null. When several formats exist for one URL, JSON wins over ZIP and ZIP over
     * GZIP.
     */
    public File findCachedFile(String url) {
        File file = new File(parentDir(), filenameForUrl(url, CacheFormat.JSON, false));
        if (file.exists()) {
            return file;
        }
        File file2 = new File(parentDir(), filenameForUrl(url, CacheFormat.ZIP, false));
        if (file2.exists()) {
            return file2;
        }
        File file3 = new File(parentDir(), filenameForUrl(url, CacheFormat.GZIP, false));
        if (file3.exists()) {
            return file3;
        }
        return null;
    }

    @Override
    public Object collect(FlowSink sink, Resumable continuation) {
        // Emits the held value once. A suspension marker is passed up unchanged so that the caller
        // can resume later, and any other result becomes Completion.INSTANCE.
        Object emitted = sink.emit(this.value, continuation);
        return emitted == SuspendMarker.COROUTINE_SUSPENDED ? emitted : Completion.INSTANCE;
    }

    @Override
    public String toString() {
        // Type 17 shows the held string in angle brackets, so "abc" gives "<abc>". Every other
        // type uses Object's default, which prefixes the log lines in onConfirm, onStatus and
        // onResult.
        switch (this.type) {
            case 17:
                return "<" + (String) this.value + ">";
        }
        return super.toString();
    }

    @Override
    public String getRawValue() {
        return ((zzyb) this.value).q;
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem menuItem) {
        return false;
    }

    @Override
    public Rect getBoundingBox() {
        // Returns the smallest rectangle holding every corner point, with the minimum and maximum
        // taken per axis: (0,0), (10,2) and (4,8) give Rect(0, 0, 10, 8). Null points give null.
        // An empty array leaves left and top at MAX_VALUE and right and bottom at MIN_VALUE.
        Point[] points = ((zzyb) this.value).t;
        if (points == null) {
            return null;
        }
        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;

        for (Point point : points) {
            minX = Math.min(minX, point.x);
            maxX = Math.max(maxX, point.x);
            minY = Math.min(minY, point.y);
            maxY = Math.max(maxY, point.y);
        }

        return new Rect(minX, minY, maxX, maxY);
    }

    public PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        // Delegates to the package manager of the Context in value. An unknown package raises
        // NameNotFoundException to the caller.
        return ((Context) this.value).getPackageManager().getPackageInfo(packageName, flags);
    }

    @Override
    public int getFormat() {
        return ((zzyb) this.value).p;
    }
}
