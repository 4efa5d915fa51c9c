/*
 * Builds the gateway's transport objects from injected providers, with the product chosen by a
 * variant fixed in the constructor. The constructors pre-fill the clock and store config slots
 * from the library's TimeModule and EventStoreModule factories, so callers pass only the remaining
 * dependencies. The instances chain together: a variant 0 instance, passed as the first argument
 * of the variant 2 constructor, supplies the Scheduler. ProviderFactory instances supply the
 * WorkScheduler and the WorkInitializer. Because get() resolves the providers anew on each call,
 * the products are built fresh each time unless the providers given here cache.
 */
package app.gateway;

import com.google.android.datatransport.runtime.TransportRuntime_Factory;
import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.scheduling.Scheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader_Factory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_StoreConfigFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore_Factory;
import com.google.android.datatransport.runtime.scheduling.persistence.SchemaManager_Factory;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.datatransport.runtime.time.Clock;
import com.google.android.datatransport.runtime.time.TimeModule_EventClockFactory;
import com.google.android.datatransport.runtime.time.TimeModule_UptimeClockFactory;

import javax.inject.Provider;

import lazy.LazyProvider;

import java.util.concurrent.Executor;

/**
 * One provider class for three products: variant 0 builds an EventService, 1 a SQLiteEventStore
 * and 2 a TransportRuntime. get() builds a new object on every call; nothing is cached here.
 */
public final class ServiceProvider implements LazyProvider, Provider {

    /**
     * Only 0, 1 or 2 is set by the constructors; any value other than 0 or 1 reaches the
     * TransportRuntime branch.
     */
    public final int variant;
    public final Provider param0;
    public final Provider param1;
    public final Provider param2;
    public final Provider param3;
    public final Provider param4;

    /**
     * param2 has to yield the WorkScheduler passed to EventService, as a variant 0 ProviderFactory
     * does.
     */
    public ServiceProvider(Provider param0, Provider param1, ProviderFactory param2, Provider param3, Provider param4) {
        this.variant = 0;
        this.param0 = param0;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
        this.param4 = param4;
    }

    public ServiceProvider(SchemaManager_Factory param0, Provider param1) {
        this.variant = 1;
        // The slot order is fixed by get(): param0 is the event clock and param1 the uptime clock.
        // param2 is the store config, param3 the schema manager factory, and param4 the caller's
        // second provider.
        Provider first = TimeModule_EventClockFactory.create();
        Provider second = TimeModule_UptimeClockFactory.create();
        Provider config = EventStoreModule_StoreConfigFactory.create();
        this.param0 = first;
        this.param1 = second;
        this.param2 = config;
        this.param3 = param0;
        this.param4 = param1;
    }

    /**
     * param0 is resolved as a Scheduler, which a variant 0 ServiceProvider supplies through
     * EventService.
     */
    public ServiceProvider(ServiceProvider param0, Uploader_Factory param1, ProviderFactory param2) {
        this.variant = 2;
        // For variant 2, param0 and param1 are the event and uptime clocks. param2 is the
        // scheduler provider, param3 the uploader factory and param4 the work initializer
        // provider.
        Provider first = TimeModule_EventClockFactory.create();
        Provider second = TimeModule_UptimeClockFactory.create();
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
                // All five providers are resolved on each call, in parameter order, before the
                // EventService is constructed.
                return new EventService((Executor)this.param0.get(), (BackendRegistry)this.param1.get(), (WorkScheduler)this.param2.get(), (EventStore)this.param3.get(), (SynchronizationGuard)this.param4.get());
            }
            case 1: {
                // param4 goes in as a provider, not resolved, so the store decides when or
                // whether to call get().
                return SQLiteEventStore_Factory.newInstance((Clock)this.param0.get(), (Clock)this.param1.get(), this.param2.get(), this.param3.get(), this.param4);
            }
        }
        // The two clocks come first, then the Scheduler from param2; with a variant 0
        // ServiceProvider there, each call also builds a new EventService.
        return TransportRuntime_Factory.newInstance((Clock)this.param0.get(), (Clock)this.param1.get(), (Scheduler)this.param2.get(), (Uploader)this.param3.get(), (WorkInitializer)this.param4.get());
    }

}
