package registry;

import ops.PageOp;

/** Registers the encoder for one type; returns the registry for chaining. */
public interface FactoryRegistry {
    FactoryRegistry registerFactory(Class key, PageOp factory);
}
