/*
 * Callback interface for model, device and network events. Every method has an empty default body,
 * so an implementation overrides only the events it cares about and ignores the rest. The events
 * fall into families for units, scenes, photos, devices, networks, subscriptions, cells and
 * domains, plus argument-free signals such as onReady, onDone and onCancel. ListenerEntry pairs an
 * implementation with an event-type mask and an argument filter, and these decide which events
 * reach it.
 */
package app.model;

import model.Network2;

import app.device.Device;
import veldenia.ambi.model.Domain;

import java.util.Map;

public interface SwitchListener {
    default void onFixtureChanged(Fixture controllable) {
    }

    default void onUnitAdded(Unit unit) {
    }

    default void onError() {
    }

    default void onTimeout() {
    }

    default void onRefresh() {
    }

    default void onPhotoAdded(Photo photo) {
    }

    default void onDomainChanged(Domain domain) {
    }

    default void onNetworkReset(Network2 network2) {
    }

    default void onNetworkSynced(Network2 network2) {
    }

    default void onRegularSceneChanged(RegularScene regularScene) {
    }

    default void onNetworkLoaded(Network2 network2) {
    }

    default void onDeviceUpdated(Device device) {
    }

    default void onUnitUpdated(Unit unit) {
    }

    default void onSceneChanged(Scene scene) {
    }

    default void onSubscribed(Subscription subscription) {
    }

    default void onChange(ChangeEvent changeEvent) {
    }

    default void onNetworkUpdated(Network2 network2) {
    }

    default void onCompleted() {
    }

    default void onSceneUpdated() {
    }

    default void onDone() {
    }

    default void onNetworkChanged(Network2 network2) {
    }

    default void onDeviceRemoved(Device device) {
    }

    default void onPhotoRemoved(Photo photo) {
    }

    default void onSceneRemoved(Scene scene) {
    }

    default void onPhotoChanged(Photo photo) {
    }

    default void onReady() {
    }

    default void onStarted() {
    }

    default void onUnitChanged(Unit unit) {
    }

    default void onCancel() {
    }

    default void onSubscriptionChanged(Subscription subscription) {
    }

    default void onRefreshed() {
    }

    default void onUnitRemoved(Unit unit) {
    }

    default void onFinished() {
    }

    default void onNetworkStateChanged(Network2 network2) {
    }

    default void onCleared() {
    }
    
    /**
     * Map is raw, so keys and values carry no declared types and an implementation has to cast
     * them; onMapChanged takes the same raw type.
     */
    default void onValuesChanged(Map map) {
    }

    default void onPhotoUpdated(Photo photo) {
    }

    default void onUnitStateChanged(Unit unit) {
    }

    default void onUnsubscribed(Subscription subscription) {
    }

    default void onSceneEdited() {
    }

    default void onSceneAdded(Scene scene) {
    }

    default void onAllScenesChanged() {
    }

    default void onCellsCleared() {
    }

    default void onCellsLoaded() {
    }

    default void onCellsSorted() {
    }

    default void onDataReset() {
    }

    /**
     * Overload with no network argument. Overriding onNetworkReset(Network2) does not catch calls
     * to this one, and the reverse holds too.
     */
    default void onNetworkReset() {
    }

    default void onNetworkSettingsChanged(Network2 network2) {
    }

    default void onNetworkDeleted(Network2 network2) {
    }

    default void onNetworkOffline(Network2 network2) {
    }

    default void onNetworkConnected() {
    }

    default void onDeviceAdded(Device device) {
    }

    default void onDeviceChanged(Device device) {
    }

    default void onDeviceOnline() {
    }

    default void onDeviceOffline() {
    }

    default void onDomainLoaded() {
    }

    default void onNetworkInitialized(Network2 network2) {
    }

    default void onDevicesCleared() {
    }

    default void onMapChanged(Map map) {
    }
}
