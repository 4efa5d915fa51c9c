package app.gateway;

import app.runtime.EventProcessor;
import app.scheduling.TaskScheduler;
import app.storage.EventSettings;
import app.store.EventStore;
import app.transport.TransportRegistry;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public final class EventService implements GatewayConnector
{
	/**
	 * The logger is named after EventProcessor, so records from this class appear under that name.
	 */
	public static final Logger logger = Logger.getLogger(EventProcessor.class.getName());
	
	/**
	 * Holds the dependencies built by a variant 0 ServiceProvider. DeferredTask uses transports
	 * and scheduler when it schedules events.
	 */
	public final Executor executor;
	public final TransportRegistry transports;
	public final EventStore store;
	public final EventSettings settings;
	public final TaskScheduler scheduler;
	
	public EventService(final Executor executor, final TransportRegistry transports, final EventStore store, final EventSettings settings, final TaskScheduler scheduler)
	{
		this.executor = executor;
		this.transports = transports;
		this.store = store;
		this.settings = settings;
		this.scheduler = scheduler;
	}
}
