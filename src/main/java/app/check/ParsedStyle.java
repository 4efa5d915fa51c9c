/*
 * Immutable style record filled from a MessagingHelper. First, second and third become name, label
 * and size; handler becomes weight, callback the timestamp, and extra the FloatValues bounds. Each
 * cast throws on a wrong type.
 */
package app.check;

import app.messaging.MessagingHelper;

public final class ParsedStyle {
    public final String name;
    public final String label;
    public final Float size;
    public final Float weight;
    public final Long timestamp;
    public final FloatValues bounds;

    public ParsedStyle(MessagingHelper messagingHelper) {
        this.name = (String) messagingHelper.first;
        this.label = (String) messagingHelper.second;
        this.size = (Float) messagingHelper.third;
        this.weight = (Float) messagingHelper.handler;
        this.timestamp = (Long) messagingHelper.callback;
        this.bounds = (FloatValues) messagingHelper.extra;
    }
}
