/*
 * Implements the transport runtime's Scheduler by handing each event to an executor as a kind 0
 * DeferredTask, which reads the backend registry and the synchronization guard from this instance.
 * The fields hold the dependencies it is built with, supplied by a variant 0 ServiceProvider.
 */
package app.gateway;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.TransportRuntime;
import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.scheduling.Scheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public final class EventService implements Scheduler
{
	/**
	 * The logger is named after TransportRuntime, so records from this class appear under that name.
	 */
	public static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());
	
	public final Executor executor;
	/**
	 * DeferredTask looks up backends here by the context's backend name; an absent name leads to
	 * an IllegalArgumentException passed to the callback.
	 */
	public final BackendRegistry transports;
	public final WorkScheduler store;
	public final EventStore settings;
	public final SynchronizationGuard scheduler;
	
	public EventService(final Executor executor, final BackendRegistry transports, final WorkScheduler store, final EventStore settings, final SynchronizationGuard scheduler)
	{
		this.executor = executor;
		this.transports = transports;
		this.store = store;
		this.settings = settings;
		this.scheduler = scheduler;
	}

	/**
	 * Hands the event to the executor; a kind 0 DeferredTask decorates it for its backend and
	 * stores it.
	 */
	@Override
	public final void schedule(TransportContext transportContext, EventInternal event, TransportScheduleCallback callback)
	{
		// schedule returns once the task is queued; the callback fires later, whenever the
		// executor runs it, with null on success or the exception.
		executor.execute(new DeferredTask(this, transportContext, callback, event, 0));
	}
}
