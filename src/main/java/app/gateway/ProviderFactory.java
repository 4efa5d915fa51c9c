/*
 * Assembles two datatransport scheduling objects from injected providers, choosing by a variant
 * fixed in the constructor. The three-argument constructor sets variant 0 and fills param3 with
 * the library's uptime clock provider, so callers supply only context, event store and scheduler
 * config. The four-argument constructor sets variant 1 and takes a ProviderFactory as param2,
 * whose variant 0 output becomes the WorkScheduler argument. The same variant 0 factory also feeds
 * ServiceProvider variant 0.
 */
package app.gateway;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer_Factory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.datatransport.runtime.time.TimeModule_UptimeClockFactory;

import javax.inject.Provider;

import lazy.LazyProvider;

import android.content.Context;

import java.util.concurrent.Executor;

/**
 * Builds a JobInfoScheduler (variant 0) or a WorkInitializer (variant 1). Each get() call creates
 * a new instance.
 */
public final class ProviderFactory implements LazyProvider, Provider {

    /**
     * Only 0 or 1 is set by the constructors; any value other than 0 falls through to the
     * WorkInitializer branch of get().
     */
    public final int variant;
    public final Provider param0;
    public final Provider param1;
    public final Provider param2;
    public final Provider param3;

    /**
     * param2 must yield a WorkScheduler, as a variant 0 factory does. param3 must yield a
     * SynchronizationGuard.
     */
    public ProviderFactory(Provider param0, Provider param1, ProviderFactory param2, Provider param3) {
        this.variant = 1;
        this.param0 = param0;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
    }

    public ProviderFactory(Provider param0, Provider param1, Provider param2) {
        this.variant = 0;
        Provider connector = TimeModule_UptimeClockFactory.create();
        this.param0 = param0;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = connector;
    }

    @Override
    public final Object get() {
        switch (this.variant) {
            case 0: {
                Context context = (Context)this.param0.get();
                EventStore settings = (EventStore)this.param1.get();
                // In variant 0, param2 yields a SchedulerConfig, while in variant 1 the same slot
                // must yield a WorkScheduler.
                SchedulerConfig options = (SchedulerConfig)this.param2.get();
                // Resolved but not passed to the store
                this.param3.get();
                return new JobInfoScheduler(context, settings, options);
            }
        }
        // The arguments are evaluated left to right, so param0 through param3 are each resolved
        // once per call, in that order.
        return WorkInitializer_Factory.newInstance((Executor)this.param0.get(), (EventStore)this.param1.get(), (WorkScheduler)this.param2.get(), (SynchronizationGuard)this.param3.get());
    }

}
