/*
 * A single class implementing many callback and registrar interfaces, with behaviour chosen by the
 * kind fixed at construction. getSystemInfo reports the installer package, the target or minimum
 * SDK, or the device form factor. accepts filters cells, either to dimmable units at zero level or
 * to controllable units that are ready and accessible. createService returns a scheduled executor,
 * a shared empty holder or a transport object. Of the other methods, onDrag accepts every event,
 * onConfirm only logs, and removeItem, onStatus and onResult change nothing.
 */
package veldenia.ambi.pages;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.DragEvent;
import android.view.View;

import com.google.firebase.components.ComponentContainer;
import app.cloud.network.ConfirmCallback;
import app.cloud.network.ResultCallback;
import app.cloud.network.StatusListener;
import app.devices.items2.ItemLongClickListener;
import app.devices.items2.Sink;
import app.model.Cell;
import app.model.Unit;
import app.vnode.NodeController;
import app.log.DeviceLog;

import veldenia.ambi.model.Domain;

import registry.FirebaseCommonRegistrar;
import com.google.firebase.components.ComponentRegistrar;
import concurrent.ExecutorsRegistrar;
import registry.TransportRegistrar;

import concurrent.EmptyHolder;
import dispatch.Dispatcher;
import com.google.firebase.inject.Provider;
import registry.Reporter;
import registry.Tracker;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

public final class SwitchDelegate implements SceneFilter, ConfirmCallback, Dispatcher, StatusListener, ResultCallback, Reporter,
        Tracker, ItemLongClickListener, Sink {

    /**
     * Selects the branch taken in getSystemInfo, accepts and createService; a kind with no
     * matching case falls to each switch's default.
     */
    public final int kind;

    public SwitchDelegate(final int kind) {
        this.kind = kind;
    }

    public String getSystemInfo(final Context context) {
        switch (kind) {
            // Any kind other than 7, 8 and 9 reports the installer package, passed through
            // safeValue, or "" when the package manager gives no installer.
            default: {
                final String src = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                return src != null ? FirebaseCommonRegistrar.safeValue(src) : "";
            }
            case 7: {
                final ApplicationInfo inf = context.getApplicationInfo();
                // Returns "" when there is no application info; the same holds for case 8.
                return inf != null ? String.valueOf(inf.targetSdkVersion) : "";
            }
            case 8: {
                final ApplicationInfo inf = context.getApplicationInfo();
                return inf != null ? String.valueOf(inf.minSdkVersion) : "";
            }
            case 9: {
                // The first matching feature wins, in the order tv, watch, auto, embedded; a
                // device with none of them, such as a phone, gives "".
                return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEVISION) ? "tv"
                        : context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH) ? "watch"
                        : context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE) ? "auto"
                        : context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_EMBEDDED) ? "embedded"
                        : "";
            }
        }
    }

    @Override
    public List getComponents(final ComponentRegistrar registrar) {
        return registrar.getComponents();
    }

    @Override
    public boolean onDrag(final View v, final DragEvent event) {
        return true;
    }

    @Override
    public void onConfirm(final boolean canSend) {
        DeviceLog.info("internet access " + canSend);
    }

    @Override
    public void removeItem(final Unit device) {
    }

    @Override
    public void onStatus(String tag, int status) {
    }

    @Override
    public void onResult(int status, Object result) {
        final ThreadPoolExecutor executor = Domain.threadPool;
    }

    @Override
    public boolean accepts(Cell cell) {
        switch (kind) {
            case 0:
                // Kind 0 keeps units that are off (average level at or below 0) and dimmable;
                // unlike the default branch, it does not check cell.unit for null.
                return cell.unit.getAverageLevel() <= 0 && cell.unit.isDimmable();
            default: {
                final Unit unit = cell.unit;
                // A locked unit passes only when its context grants access. Example: a locked unit
                // without access returns false, and NodeController is never asked.
                return unit != null && (!unit.locked || unit.context.hasAccess()) && unit.context.isReady()
                        ? NodeController.isControllable(unit) : false;
            }
        }
    }

    @Override
    public Object createService(ComponentContainer builder) {
        switch (kind) {
            // Kinds 12 to 14 each return the current value of a different executor provider, cast
            // to ScheduledExecutorService.
            case 12:
                return (ScheduledExecutorService) ExecutorsRegistrar.a.get();
            case 13:
                return (ScheduledExecutorService) ExecutorsRegistrar.c.get();
            case 14:
                return (ScheduledExecutorService) ExecutorsRegistrar.b.get();
            // Returns the shared EmptyHolder instance and ignores the builder.
            case 15: {
                final Provider executors = ExecutorsRegistrar.a;
                return EmptyHolder.INSTANCE;
            }
            case 16:
                return TransportRegistrar.c(builder);
            case 17:
                return TransportRegistrar.b(builder);
            // Kind 17 and below, other than 12 to 16, all reach this default transport factory.
            default:
                return TransportRegistrar.a(builder);
        }
    }
}
