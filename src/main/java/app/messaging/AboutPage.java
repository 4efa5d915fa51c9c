package app.messaging;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.proto.AtProtobuf;

import events.ExtensionRecord;

/** Encodes the log extension: its event as field 1. */
final class AboutPage {
    static final FieldDescriptor EVENT = FieldDescriptor.builder("messagingClientEvent").withProperty(AtProtobuf.builder().tag(1).build()).build();

    static final ObjectEncoder<Object> FACTORY = (value, context) -> context.add(EVENT, ((ExtensionRecord) value).event);

    private AboutPage() {
    }
}
