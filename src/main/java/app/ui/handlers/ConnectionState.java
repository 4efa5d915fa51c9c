/*
 * Holds loosely typed state whose Object fields mean different things depending on the constructor
 * used. One form wraps a fragment and waits for a map fragment delegate. Another bundles a domain
 * with Bluetooth and Hue connectors, and a third keeps a row of views. In the fragment form,
 * addRequest queues LifecycleAction steps and merges saved arguments, and startConnection then
 * creates the delegate once an Activity is present and attaches the OwnerHolder entries waiting in
 * pendingItems. The connector form serves disconnect and getSortedDevices, which cast bluetooth to
 * BluetoothConnector.
 */
package app.ui.handlers;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.internal.zzcc;
import com.google.android.gms.maps.internal.zzf;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import app.devices.items.DeviceItemFactory;
import maps.lifecycle.LifecycleAction;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import maps.support.DeviceNameSource;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import app.task.TaskQueue;
import swipe.TaggedWrapper;

import veldenia.ambi.core.view.FontFitTextView;
import veldenia.ambi.core.view.RoundedImageView;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.gateway.hue.HueConnector;
import veldenia.ambi.model.Domain;
import veldenia.ambi.pages.OwnerHolder;

import com.google.android.material.imageview.ShapeableImageView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

public final class ConnectionState {

    public Object activity;
    public Object domain;
    public Object bluetooth;
    public Object pendingRequests;
    public Object pendingItems;
    public final Object resultHandler;
    public final Object fragment;
    public Object hostHandler;

    /**
     * Fragment form: resultHandler wraps this object in a TaggedWrapper, and pendingItems starts
     * as an empty list for holders that wait for the delegate.
     */
    public ConnectionState(Fragment fragment) {
        resultHandler = new TaggedWrapper(16, this);
        pendingItems = new ArrayList<>();
        this.fragment = fragment;
    }

    /**
     * Connector form: pendingRequests holds the HueConnector, and resultHandler and fragment are
     * taken from the domain's scheduler and handler2.
     */
    public ConnectionState(Domain domain, BluetoothConnector bluetooth, HueConnector hue) {
        super();
        hostHandler = new DeviceItemFactory(2);
        activity = new TaskQueue(2);
        this.domain = domain;
        this.bluetooth = bluetooth;
        this.pendingRequests = hue;
        resultHandler = domain.scheduler;
        fragment = domain.handler2;
    }

    /**
     * View form: the eight views are stored in the Object fields in the order shown, whatever the
     * fields' names.
     */
    public ConnectionState(TextView titleText, RoundedImageView imgModel, ConstraintLayout clDetails, ImageView ivModel, TextView status, ShapeableImageView ivRoom, ImageView action, FontFitTextView roomName) {
        domain = titleText;
        bluetooth = imgModel;
        pendingRequests = clDetails;
        resultHandler = ivModel;
        fragment = status;
        hostHandler = ivRoom;
        activity = action;
        pendingItems = roomName;
    }

    /**
     * Clears pendingItems and, when a connector is present, resets its connecting flag; bluetooth
     * must be null or a BluetoothConnector.
     */
    public void disconnect() {
        pendingItems = null;
        BluetoothConnector connector = (BluetoothConnector) bluetooth;
        if (connector != null) {
            connector.connecting = false;
        }
    }

    /**
     * Copies the connector's devices and, through ItemFilter mode 0, drops those with no device
     * unless the domain is closing. It then sorts them with SignalComparator, where mode 2 puts
     * the highest signal quality first, and throws when there is no connector.
     */
    public List getSortedDevices(int comparatorType) {
        BluetoothConnector connector = (BluetoothConnector) bluetooth;
        if (connector == null) {
            throw new RuntimeException("Bluetooth not supported. ");
        }
        return (List) connector.copyDevices().stream()
                .filter(new ItemFilter(0, this))
                .sorted(new SignalComparator(comparatorType))
                .collect(Collectors.toList());
    }

    /**
     * Removes actions from the tail while the last one's state is at least the given state,
     * stopping at the first lower one; e.g. states 1, 3, 5 trimmed at 3 leave only 1.
     * pendingRequests must already hold a LinkedList.
     */
    public void trimPendingRequests(int state) {
        while (!((LinkedList) pendingRequests).isEmpty() && ((LifecycleAction) ((LinkedList) pendingRequests).getLast()).getState() >= state) {
            ((LinkedList) pendingRequests).removeLast();
        }
    }

    public void addRequest(Bundle arguments, LifecycleAction step) {
        // Runs at once when the delegate exists, otherwise queues until it is created.
        if (domain != null) {
            step.run();
            return;
        }
        if (pendingRequests == null) {
            pendingRequests = new LinkedList<>();
        }
        ((LinkedList) pendingRequests).add(step);
        // Arguments are cloned on first use, so later merges through putAll do not change the
        // caller's Bundle.
        if (arguments != null) {
            Bundle argsNow = (Bundle) bluetooth;
            if (argsNow == null) {
                bluetooth = (Bundle) arguments.clone();
            }
            else {
                argsNow.putAll(arguments);
            }
        }
        // Points hostHandler at the TaggedWrapper so that the hostHandler check in startConnection
        // can pass.
        hostHandler = (TaggedWrapper) resultHandler;
        startConnection();
    }

    public void startConnection() {
        Activity activityLocal = (Activity) activity;
        // Does nothing until an Activity has been stored in activity, hostHandler is set and no
        // delegate exists yet.
        if (activityLocal != null && hostHandler != null && domain == null) {
            try {
                synchronized (MapsInitializer.class) {
                    MapsInitializer.initialize(activityLocal);
                }
                zzf creator = zzcc.zza((Activity) activity, null);
                IMapFragmentDelegate connectionResult = creator.zzf(ObjectWrapper.wrap((Activity) activity));
                // When no delegate is created, queued holders stay in pendingItems for a later
                // call.
                if (connectionResult == null) {
                    return;
                }
                ((TaggedWrapper) hostHandler).clearCallbacks(new DeviceNameSource((Fragment) fragment, connectionResult));
                // Attaches each waiting holder through domain, then empties the list so none is
                // attached twice.
                for (OwnerHolder holder : (ArrayList<OwnerHolder>) pendingItems) {
                    ((DeviceNameSource) domain).attach(holder);
                }
                ((ArrayList) pendingItems).clear();
                return;
            } catch (RemoteException e) {
                // A RemoteException is fatal. A missing Play services is ignored, so a later
                // call can try again.
                throw new RuntimeRemoteException(e);
            } catch (GooglePlayServicesNotAvailableException e) {
                return;
            }
        }
    }
}
