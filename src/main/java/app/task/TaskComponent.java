package app.task;

/**
 * The component DeviceItemHelper (mode 2) builds for the component builder, a new one on every
 * request; its users hold it by type only.
 */
public final class TaskComponent {
}
