package lazy;

/**
 * A provider that builds its object only when get() is first asked for it. The factories of the
 * injector implement it; Providers.single wraps one so that it builds once.
 */
public interface LazyProvider extends provider.Provider {
}
