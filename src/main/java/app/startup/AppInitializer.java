/*
 * Runs the startup initializers named in a metadata bundle. Each bundle key whose value equals the
 * app_initializer string resource is loaded as a class, and the class is kept if it implements
 * Initializer. Each kept class is then created after its dependencies. One process-wide instance,
 * made lazily under a lock, holds the application context and a map from initializer class to the
 * object its create returned, so later requests for a finished component get the cached object. A
 * set of classes in progress, shared through one run, detects dependency cycles.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import veldenia.ambi.R;

import androidx.startup.Initializer;
import androidx.startup.StartupException;


import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class AppInitializer {
    /**
     * Guards only the creation of the shared instance in getInstance.
     */
    public static final Object lock = new Object();
    public final Context context;
    public final HashSet discoveredInitializers;
    /**
     * Maps each initializer class to the object its create returned. An entry is added only after
     * all of the component's dependencies are done.
     */
    public final HashMap initializedComponents;
    /**
     * volatile so that the unlocked first check in getInstance sees a fully built instance
     * published by another thread.
     */
    public static volatile AppInitializer instance;

    public AppInitializer(Context context) {
        // Only the application context is kept, so the long-lived singleton does not hold on to
        // the activity or service that was passed in.
        this.context = context.getApplicationContext();
        this.discoveredInitializers = new HashSet();
        this.initializedComponents = new HashMap();
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance. Once the instance exists, the context argument of later calls is
     * ignored.
     */
    public static AppInitializer getInstance(Context context) {
        if (instance == null) {
            Object lock2 = lock;
            synchronized (lock2) {
                if (instance == null) {
                    instance = new AppInitializer(context);
                }
            }
        }
        return instance;
    }

    /**
     * A null bundle does nothing. Keys with other values, and classes not implementing
     * Initializer, are skipped. A listed class that cannot be loaded becomes a StartupException.
     */
    public final void discoveredInitializers(Bundle discoveredInitializers) {
        String tagsSet = this.context.getString(R.string.app_initializer);
        if (discoveredInitializers != null) {
            try {
                Set componentSet = discoveredInitializers.keySet();
                HashSet initializedSet = new HashSet();

                for (Iterator iterator = componentSet.iterator(); iterator.hasNext(); ) {
                    Object componentRep = iterator.next();
                    String value = discoveredInitializers.getString((String) componentRep, (String) null);

                    if (tagsSet.equals(value)) {
                        Class<?> initializerClass = Class.forName((String) componentRep);
                        if ((Initializer.class).isAssignableFrom(initializerClass)) {
                            this.discoveredInitializers.add(initializerClass);
                        }
                    }
                }
                // Iterates over every class discovered so far, including classes from earlier
                // calls; those already in initializedComponents just return their cached object.
                for (Class clazz : (HashSet<Class>) this.discoveredInitializers) {
                    initializeComponent(clazz, initializedSet);
                }
            } catch (ClassNotFoundException e) {
                throw new StartupException(e);
            }
        }
    }

    /**
     * Works depth-first: it marks the class as in progress, builds it through its no-argument
     * constructor, creates each dependency not yet cached, then calls create, caches the result
     * and unmarks the class. Meeting a class still in progress means a cycle. For example, A
     * depends on B and B on A: creating A recurses into B, which asks for A while A is still in
     * the set. Any failure in construction, in the dependencies or in create is rethrown wrapped
     * in StartupException, including a cycle found deeper down.
     */
    public final Object initializeComponent(Class component, HashSet initializedSet) {
        try {
            if (androidx.tracing.Trace.isEnabled()) {
                Trace.beginSection(component.getSimpleName());
            }
            if (initializedSet.contains(component)) {
                throw new IllegalStateException("Cannot initialize " + component.getName() + ". Cycle detected.");
            }
            if (!this.initializedComponents.containsKey(component)) {
                try {
                    initializedSet.add(component);
                    Constructor componentRep = component.getDeclaredConstructor(new Class[0]);
                    Initializer initializer = (Initializer) componentRep.newInstance(new Object[0]);
                    List dependencies = initializer.dependencies();

                    if (!dependencies.isEmpty()) {
                        for (Class clazz : (List<Class>) dependencies) {
                            if (!this.initializedComponents.containsKey(clazz)) {
                                initializeComponent(clazz, initializedSet);
                            }
                        }
                    }
                    Object createdObject = initializer.create(this.context);
                    initializedSet.remove(component);
                    this.initializedComponents.put(component, createdObject);
                    return createdObject;
                } catch (Throwable throwable) {
                    throw new StartupException(throwable);
                }
            }

            return this.initializedComponents.get(component);
        } finally {
            Trace.endSection();
        }
    }
}
