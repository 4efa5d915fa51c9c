package registry;

import java.util.Set;

import platform.UserAgentSource;

/** The user agent made of every registered library: "name/version" entries joined by spaces. */
public final class Registry implements UserAgentSource {
    private final String userAgent;

    public Registry(Set entries) {
        StringBuilder builder = new StringBuilder();
        for (Object item : entries) {
            RegistryEntry entry = (RegistryEntry) item;
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(entry.name).append('/').append(entry.version);
        }
        this.userAgent = builder.toString();
    }

    @Override
    public String getUserAgent() {
        return this.userAgent;
    }
}
