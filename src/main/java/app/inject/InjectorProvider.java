/*
 * Returns a new InjectorFactory on every get, built on component.appComponent, with its kind
 * remapped: 0 stays 0 (Casa), 1 becomes 2 (broadcast receiver), and any other value becomes 1
 * (listener service).
 */
package app.inject;

public final class InjectorProvider implements provider.Provider {
    public final AppComponent component;
    public final int kind;

    public InjectorProvider(AppComponent component, int kind) {
        this.kind = kind;
        this.component = component;
    }

    @Override
    public Object get() {
        InjectorFactory factory;
        switch (kind) {
            case 0:
                factory = new app.inject.InjectorFactory(component.appComponent, 0);
                break;
            case 1:
                factory = new app.inject.InjectorFactory(component.appComponent, 2);
                break;
            default:
                factory = new app.inject.InjectorFactory(component.appComponent, 1);
                break;
        }
        return factory;
    }
}
