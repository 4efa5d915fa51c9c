/*
 * Builds a UI object from ten other providers. Each get call asks every provider for its value,
 * casts it to the expected type and passes the values to the UI constructor in a fixed order, so
 * each call makes a new UI. No provider is read before get runs. A provider that yields the wrong
 * type fails with a ClassCastException.
 */
package veldenia.ambi.pages;

import android.content.SharedPreferences;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.gateway.hue.HueConnector;
import veldenia.ambi.gcm.Gcm;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import lazy.LazyProvider;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class UiProvider implements LazyProvider {
    /**
     * Each field supplies one UI constructor argument, in the same order as the constructor's
     * parameters.
     */
    public final LazyProvider lifecycleOwner;
    public final LazyProvider casa;
    public final LazyProvider fragmentManager;
    public final LazyProvider preferences;
    public final LazyProvider gcm;
    public final LazyProvider domain;
    public final LazyProvider cloudConnector;
    public final LazyProvider bluetoothConnector;
    public final LazyProvider hueConnector;
    public final LazyProvider analytics;

    public UiProvider(LazyProvider lifecycleOwner, LazyProvider casa, LazyProvider fragmentManager, LazyProvider preferences, LazyProvider gcm, LazyProvider domain, LazyProvider cloudConnector, LazyProvider bluetoothConnector, LazyProvider hueConnector, LazyProvider analytics) {
        this.lifecycleOwner = lifecycleOwner;
        this.casa = casa;
        this.fragmentManager = fragmentManager;
        this.preferences = preferences;
        this.gcm = gcm;
        this.domain = domain;
        this.cloudConnector = cloudConnector;
        this.bluetoothConnector = bluetoothConnector;
        this.hueConnector = hueConnector;
        this.analytics = analytics;
    }

    @Override
    public final Object get() {
        // The value of lifecycleOwner is cast to Lifecycle, so that provider must yield a
        // Lifecycle.
        androidx.lifecycle.Lifecycle owner = (androidx.lifecycle.Lifecycle) this.lifecycleOwner.get();
        Casa casaActivity = (Casa) this.casa.get();
        androidx.fragment.app.FragmentManager manager = (androidx.fragment.app.FragmentManager) this.fragmentManager.get();
        SharedPreferences sharedPreferences = (SharedPreferences) this.preferences.get();
        Gcm gcmService = (Gcm) this.gcm.get();
        Domain domainModel = (Domain) this.domain.get();
        CloudConnector cloud = (CloudConnector) this.cloudConnector.get();
        BluetoothConnector bluetooth = (BluetoothConnector) this.bluetoothConnector.get();
        HueConnector hue = (HueConnector) this.hueConnector.get();
        FirebaseAnalytics firebaseAnalytics = (FirebaseAnalytics) this.analytics.get();
        // All values are read before construction, so a failing provider stops get before any UI
        // is made.
        return new UI(owner, casaActivity, manager, sharedPreferences, gcmService, domainModel, cloud, bluetooth, hue, firebaseAnalytics);
    }
}
