package app.gateway;

import app.transport.StoreFactory;
import app.transport.TransportRegistry;

import lazy.LazyProvider;

import app.store.EventStore;
import app.store.StoreBuilder;
import app.store.StoreCatalog;
import app.store.StoreQueue;

import app.scheduling.TaskScheduler;

import app.values.Defaults;
import veldenia.ambi.pages.ValueSupplier;

import app.storage.EventSettings;
import app.storage.EventStorage;
import app.storage.EventStoreConfig;
import app.storage.Providers;
import app.storage.StorageSettings;
import app.storage.SwitchSupplier;

import java.util.concurrent.Executor;

import app.runtime.EventProcessor;

/**
 * One provider class for three products: variant 0 builds an EventService, 1 an EventStorage and 2
 * an EventProcessor. get() builds a new object on every call; nothing is cached here.
 */
public final class ServiceProvider implements LazyProvider {

    public final int variant;
    public final LazyProvider param0;
    public final LazyProvider param1;
    public final LazyProvider param2;
    public final LazyProvider param3;
    public final LazyProvider param4;

    /**
     * param2 has to yield the EventStore passed to EventService, as a variant 0 ProviderFactory
     * does.
     */
    public ServiceProvider(LazyProvider param0, LazyProvider param1, ProviderFactory param2, LazyProvider param3, LazyProvider param4) {
        this.variant = 0;
        this.param0 = param0;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
        this.param4 = param4;
    }

    public ServiceProvider(StoreFactory param0, LazyProvider param1) {
        this.variant = 1;
        SwitchSupplier first = Defaults.executor;
        SwitchSupplier second = Defaults.connector;
        SwitchSupplier config = Providers.configSupplier;
        this.param0 = first;
        this.param1 = second;
        this.param2 = config;
        this.param3 = param0;
        this.param4 = param1;
    }

    /**
     * param0 is resolved as a GatewayConnector, which a variant 0 ServiceProvider supplies through
     * EventService.
     */
    public ServiceProvider(ServiceProvider param0, StoreBuilder param1, ProviderFactory param2) {
        this.variant = 2;
        SwitchSupplier first = Defaults.executor;
        SwitchSupplier second = Defaults.connector;
        this.param0 = first;
        this.param1 = second;
        this.param2 = param0;
        this.param3 = param1;
        this.param4 = param2;
    }

    @Override
    public final Object get() {
        switch (this.variant) {
            case 0: {
                return new EventService((Executor)this.param0.get(), (TransportRegistry)this.param1.get(), (EventStore)this.param2.get(), (EventSettings)this.param3.get(), (TaskScheduler)this.param4.get());
            }
            case 1: {
                // param4 goes in as a provider, not resolved, so EventStorage decides when or
                // whether to call get().
                return new EventStorage((ValueSupplier)this.param0.get(), (ValueSupplier)this.param1.get(), (EventStoreConfig)this.param2.get(), (StorageSettings)this.param3.get(), this.param4);
            }
        }
        // Variant 2, reached by every variant other than 0 and 1.
        return new EventProcessor((ValueSupplier)this.param0.get(), (ValueSupplier)this.param1.get(), (GatewayConnector)this.param2.get(), (StoreCatalog)this.param3.get(), (StoreQueue)this.param4.get());
    }

}
