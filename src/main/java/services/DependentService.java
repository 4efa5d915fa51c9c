package services;

import app.task.TaskProvider;

/** A component built on the TaskProvider it depends on. */
public final class DependentService {
    public final TaskProvider provider;

    public DependentService(TaskProvider provider) {
        this.provider = provider;
    }
}
