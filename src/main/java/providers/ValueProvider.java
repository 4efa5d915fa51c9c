package providers;

import com.google.firebase.inject.Provider;

/** Hands out one value, made when first asked for. */
public interface ValueProvider extends Provider<Object> {
}
