package components;

/** The name to use when none is given, from the two names at hand; null when there is none. */
public interface NameFallback {
    String fallbackName(String str1, String str2);
}
