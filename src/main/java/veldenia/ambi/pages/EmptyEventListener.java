/*
 * Serves as an abstract base for objects that must be both a SwitchListener and an Android gesture
 * listener. Every switch callback here has an empty body, and the gesture callbacks keep the no-op
 * defaults of SimpleOnGestureListener. A subclass overrides only the non-final callbacks it needs.
 * The final ones cannot be overridden, so events such as device discovery, sync, scans, photos and
 * scenes are ignored by every subclass.
 */
package veldenia.ambi.pages;



import model.Network2;
import app.model.Scene;
import android.view.GestureDetector;

import app.device.Device;
import app.model.ChangeEvent;
import app.model.Fixture;
import app.model.Photo;
import app.model.SensorControl;
import app.model.Subscription;
import app.model.SwitchListener;
import app.model.Unit;

import veldenia.ambi.model.Domain;

/**
 * Gives empty bodies for every SwitchListener callback. Most of them are final, so subclasses can
 * override only the network added, deleted and changed callbacks, plus domain, control, unit
 * changed and subscription. Overriding any other one will not compile.
 */
public abstract class EmptyEventListener extends GestureDetector.SimpleOnGestureListener implements SwitchListener {
    public final void onDeviceFound(Device device) {
    }

    public final void onDeviceLost(Device device) {
    }

    public void onNetworkAdded(Network2 network) {
    }

    public final void onConnected() {
    }

    @Override
    public final void onFixtureChanged(Fixture fixture) {
    }

    @Override
    public final void onUnitAdded(Unit unit) {
    }

    public final void onDisconnected() {
    }

    @Override
    public void onDomainChanged(Domain domain) {
    }

    @Override
    public final void onSceneAdded(Scene scene) {
    }

    public void onControlChanged(SensorControl control) {
    }

    public final void onSyncStarted() {
    }

    @Override
    public void onNetworkDeleted(Network2 network) {
    }

    @Override
    public void onUnitChanged(Unit unit) {
    }

    public final void onSyncFinished() {
    }

    @Override
    public final void onSceneRemoved(Scene scene) {
    }

    public final void onNetworkOpened(Network2 network) {
    }

    @Override
    public final void onPhotoAdded(Photo photo) {
    }

    public final void onScanStarted() {
    }

    @Override
    public void onNetworkChanged(Network2 network) {
    }

    @Override
    public void onSubscriptionChanged(Subscription subscription) {
    }

    @Override
    public final void onPhotoRemoved(Photo photo) {
    }

    public final void onScanStopped() {
    }

    @Override
    public final void onPhotoChanged(Photo photo) {
    }

    public final void onSettingsChanged() {
    }

    public final void onControlRemoved(SensorControl control) {
    }

    @Override
    public final void onUnitRemoved(Unit unit) {
    }

    public final void onTimeChanged() {
    }

    public final void onLocationChanged() {
    }

    public final void onModeChanged() {
    }

    /**
     * Generic change events are ignored by every subclass, because this method is final.
     */
    public final void onChangeEvent(ChangeEvent event) {
    }

    /**
     * This one is not final either, so a subclass may react to unit state changes as well as plain
     * unit changes.
     */
    @Override
    public void onUnitStateChanged(Unit unit) {
    }

    /**
     * This one is also open to subclasses, so a subclass can handle a network closing even though
     * onNetworkOpened and onNetworkSynced stay sealed.
     */
    public void onNetworkClosed(Network2 network) {
    }

    @Override
    public final void onNetworkSynced(Network2 network) {
    }

    public final void onStateReset() {
    }

    public final void onUpdateFinished() {
    }
}
