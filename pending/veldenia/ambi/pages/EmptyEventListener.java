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
 * override only the network added, removed and changed callbacks, plus domain, control, unit
 * changed and subscription. Overriding any other one will not compile.
 */
public abstract class EmptyEventListener extends GestureDetector.SimpleOnGestureListener implements SwitchListener {
    @Override
    public final void onDeviceFound(Device device) {
    }

    @Override
    public final void onDeviceLost(Device device) {
    }

    /**
     * Left non-final so subclasses can react to networks being added.
     */
    @Override
    public void onNetworkAdded(Network2 network) {
    }

    @Override
    public final void onConnected() {
    }

    @Override
    public final void onFixtureChanged(Fixture fixture) {
    }

    @Override
    public final void onUnitAdded(Unit unit) {
    }

    @Override
    public final void onDisconnected() {
    }

    @Override
    public void onDomainChanged(Domain domain) {
    }

    @Override
    public final void onSceneAdded(Scene scene) {
    }

    @Override
    public void onControlChanged(SensorControl control) {
    }

    @Override
    public final void onSyncStarted() {
    }

    @Override
    public void onNetworkRemoved(Network2 network) {
    }

    @Override
    public void onUnitChanged(Unit unit) {
    }

    @Override
    public final void onSyncFinished() {
    }

    @Override
    public final void onSceneRemoved(Scene scene) {
    }

    @Override
    public final void onNetworkOpened(Network2 network) {
    }

    @Override
    public final void onPhotoAdded(Photo photo) {
    }

    @Override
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

    @Override
    public final void onScanStopped() {
    }

    @Override
    public final void onPhotoChanged(Photo photo) {
    }

    @Override
    public final void onSettingsChanged() {
    }

    @Override
    public final void onControlRemoved(SensorControl control) {
    }

    @Override
    public final void onUnitRemoved(Unit unit) {
    }

    @Override
    public final void onTimeChanged() {
    }

    @Override
    public final void onLocationChanged() {
    }

    @Override
    public final void onModeChanged() {
    }

    /**
     * Final and empty, so change events routed here never reach a subclass.
     */
    @Override
    public final void onChangeEvent(ChangeEvent event) {
    }

    @Override
    public final void onUnitStateChanged(Unit unit) {
    }

    @Override
    public void onNetworkClosed(Network2 network) {
    }

    @Override
    public final void onNetworkSynced(Network2 network) {
    }

    @Override
    public final void onStateReset() {
    }

    @Override
    public final void onUpdateFinished() {
    }
}
